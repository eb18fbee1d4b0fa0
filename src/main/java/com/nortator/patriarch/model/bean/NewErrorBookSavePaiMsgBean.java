/*
 * Mutable carrier for the fields sent when one error-book record is saved. Its fields are a strict
 * subset of NewErrorBookPaiMsgBean's, with identical names and types, so it can be filled by
 * copying property by property from that bean. Unlike that bean it does not implement
 * Serializable, so it cannot go through Java object serialization as it stands. Every setter just
 * stores its argument, with no checks.
 */
package com.nortator.patriarch.model.bean;

public class NewErrorBookSavePaiMsgBean {

    /**
     * studentMistakeId and questionId are held as Strings, unlike the int studentId below; any
     * conversion between those forms happens outside this class.
     */
    private String studentMistakeId;
    private String questionId;
    private String subjectKey;
    /**
     * The URL fields are opaque strings: no format, emptiness or null check is applied before they
     * are stored.
     */
    private String originalQuestionUrl;
    private String periodKey;
    private String misinterpretationUrl;
    private String newQuestionUrl;
    private String answerUrl;
    /**
     * recognitionMark defaults to 0 and accepts any int; unrecognizedQuestionId is a separate
     * string that is neither cleared nor set when the mark changes.
     */
    private int recognitionMark;
    private String unrecognizedQuestionId;
    private String noteText;
    private String noteUrl;
    /**
     * errorCauses, importanceDegree, masteryLevel and testqQuestionSources share their names with
     * the four ErrorTagBean lists in NewErrorBookSearchTermBean, but here each is a single string;
     * nothing in this class checks a value against those lists.
     */
    private String errorCauses;
    private String importanceDegree;
    private String masteryLevel;
    /**
     * studentId is a primitive int, so an unset value reads 0 rather than null.
     */
    private int studentId;
    private String testqQuestionSources;

    public String getStudentMistakeId() {
        return studentMistakeId;
    }

    public void setStudentMistakeId(String studentMistakeId) {
        this.studentMistakeId = studentMistakeId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getSubjectKey() {
        return subjectKey;
    }

    public void setSubjectKey(String subjectKey) {
        this.subjectKey = subjectKey;
    }

    public String getOriginalQuestionUrl() {
        return originalQuestionUrl;
    }

    public void setOriginalQuestionUrl(String originalQuestionUrl) {
        this.originalQuestionUrl = originalQuestionUrl;
    }

    public String getPeriodKey() {
        return periodKey;
    }

    public void setPeriodKey(String periodKey) {
        this.periodKey = periodKey;
    }

    public String getMisinterpretationUrl() {
        return misinterpretationUrl;
    }

    public void setMisinterpretationUrl(String misinterpretationUrl) {
        this.misinterpretationUrl = misinterpretationUrl;
    }

    public String getNewQuestionUrl() {
        return newQuestionUrl;
    }

    public void setNewQuestionUrl(String newQuestionUrl) {
        this.newQuestionUrl = newQuestionUrl;
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    public void setAnswerUrl(String answerUrl) {
        this.answerUrl = answerUrl;
    }

    public int getRecognitionMark() {
        return recognitionMark;
    }

    public void setRecognitionMark(int recognitionMark) {
        this.recognitionMark = recognitionMark;
    }

    public String getUnrecognizedQuestionId() {
        return unrecognizedQuestionId;
    }

    public void setUnrecognizedQuestionId(String unrecognizedQuestionId) {
        this.unrecognizedQuestionId = unrecognizedQuestionId;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public String getNoteUrl() {
        return noteUrl;
    }

    public void setNoteUrl(String noteUrl) {
        this.noteUrl = noteUrl;
    }

    public String getErrorCauses() {
        return errorCauses;
    }

    public void setErrorCauses(String errorCauses) {
        this.errorCauses = errorCauses;
    }

    public String getImportanceDegree() {
        return importanceDegree;
    }

    public void setImportanceDegree(String importanceDegree) {
        this.importanceDegree = importanceDegree;
    }

    public String getMasteryLevel() {
        return masteryLevel;
    }

    public void setMasteryLevel(String masteryLevel) {
        this.masteryLevel = masteryLevel;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public String getTestqQuestionSources() {
        return testqQuestionSources;
    }

    public void setTestqQuestionSources(String testqQuestionSources) {
        this.testqQuestionSources = testqQuestionSources;
    }
}
