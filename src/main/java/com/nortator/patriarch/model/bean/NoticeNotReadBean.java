/*
 * Holds the unread counts inside result, so callers read getResult().getNoticeNum() and
 * getSysNoticeNum(); result stays null when the payload lacks it.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：未读通知数（整个响应，不经 ResponseData）
 */
public class NoticeNotReadBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private int noticeNum;
        private int sysNoticeNum;

        public int getNoticeNum() {
            return noticeNum;
        }

        public int getSysNoticeNum() {
            return sysNoticeNum;
        }
    }
}
