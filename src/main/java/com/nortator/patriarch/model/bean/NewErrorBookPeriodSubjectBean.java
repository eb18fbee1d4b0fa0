/*
 * One school period with its subjects, used as the two columns of a picker. toString on both
 * classes supplies the displayed text.
 */
package com.nortator.patriarch.model.bean;

import java.util.List;

/**
 * 名 称：学段及其科目（选择器的两列，toString 为显示文字）
 */
public class NewErrorBookPeriodSubjectBean {

    private NewBookPeriodBean period;
    private List<SubjectsBean> subjects;

    public NewBookPeriodBean getPeriod() {
        return period;
    }

    public List<SubjectsBean> getSubjects() {
        return subjects;
    }

    @Override
    public String toString() {
        // A null period shows as an empty entry instead of "null".
        return period == null ? "" : period.getName();
    }

    public static class SubjectsBean {

        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            // Returns the name as is, so a null name is shown the way the picker renders null.
            return name;
        }
    }
}
