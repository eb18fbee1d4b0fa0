/*
 * Groups four ErrorTagBean lists under one object, one list for each tag category whose name
 * matches a String field of NewErrorBookSavePaiMsgBean.
 */
package com.nortator.patriarch.model.bean;

import java.util.List;

public class NewErrorBookSearchTermBean {

    /**
     * Each list is null until it is set. Setters keep the passed reference and getters return it
     * directly, so the caller's list and the bean's list are the same object, and a change made
     * through either shows in the other.
     */
    private List<ErrorTagBean> errorCausesList;
    private List<ErrorTagBean> importanceDegreeList;
    private List<ErrorTagBean> masteryLevelList;
    private List<ErrorTagBean> testqQuestionSourcesList;

    public List<ErrorTagBean> getErrorCausesList() {
        return errorCausesList;
    }

    public void setErrorCausesList(List<ErrorTagBean> errorCausesList) {
        this.errorCausesList = errorCausesList;
    }

    public List<ErrorTagBean> getImportanceDegreeList() {
        return importanceDegreeList;
    }

    public void setImportanceDegreeList(List<ErrorTagBean> importanceDegreeList) {
        this.importanceDegreeList = importanceDegreeList;
    }

    public List<ErrorTagBean> getMasteryLevelList() {
        return masteryLevelList;
    }

    public void setMasteryLevelList(List<ErrorTagBean> masteryLevelList) {
        this.masteryLevelList = masteryLevelList;
    }

    public List<ErrorTagBean> getTestqQuestionSourcesList() {
        return testqQuestionSourcesList;
    }

    public void setTestqQuestionSourcesList(List<ErrorTagBean> testqQuestionSourcesList) {
        this.testqQuestionSourcesList = testqQuestionSourcesList;
    }
}
