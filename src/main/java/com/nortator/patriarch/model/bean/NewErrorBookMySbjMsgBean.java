/*
 * Read-only pair of a subject code object and its error count for the error book home page.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：错题本首页科目及错题数
 */
public class NewErrorBookMySbjMsgBean {

    private int count;
    private SubjListBean.CodeBean code;

    public int getCount() {
        return count;
    }

    public SubjListBean.CodeBean getCode() {
        return code;
    }
}
