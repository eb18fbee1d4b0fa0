/*
 * Wraps one subject as CodeBean; only its check flag can change after loading, through setCheck.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：科目（周报科目页）
 */
public class SubjListBean {

    private CodeBean code;

    public CodeBean getCode() {
        return code;
    }

    /**
     * 科目代码及名称；check 为本地选中状态
     */
    public static class CodeBean {

        /**
         * The same CodeBean type is the subject of WeeklyBean, so its check flag there is separate
         * from WeeklyBean's own check.
         */
        private String code;
        private String codeDesc;
        private boolean check;

        public String getCode() {
            return code;
        }

        public String getCodeDesc() {
            return codeDesc;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
