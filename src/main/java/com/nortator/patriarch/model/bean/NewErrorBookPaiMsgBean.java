/*
 * Mutable, serializable holder for one error-book question record: its text, answer and options,
 * the subject and period as both key and value, several image URLs, note and tag strings, and the
 * owning student. Every field of NewErrorBookSavePaiMsgBean appears here with the same name and
 * type, so a save request can be filled by copying those seventeen properties across. The
 * remaining fields, such as content, options, method and the photo URLs, have no counterpart
 * there. Nothing is validated or derived: each getter returns what its setter last stored, or null
 * (0 for the two int fields) if it was never set.
 */
package com.nortator.patriarch.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the serialization runtime computes one from the class
 * structure; adding, removing or retyping a field changes it, and instances serialized before the
 * change then fail to deserialize. Every field is non-transient and therefore part of the
 * serialized form, and the two List fields serialize only if the list objects stored in them are
 * themselves serializable.
 */
public class NewErrorBookPaiMsgBean implements Serializable {

    private String answer;
    private String content;
    private String knowledgePointName;
    private String mistakeMarkId;
    private String periodValue;
    private String subjectValue;
    private String studentMistakeId;
    private String questionId;
    private String noteText;
    private String noteUrl;
    private String errorCauses;
    private String importanceDegree;
    private String masteryLevel;
    private int studentId;


    /**
     * subjectKey and periodKey are kept as fields separate from subjectValue and periodValue
     * above; no method here keeps a key and its value in step, so a caller that changes one must
     * set the other itself.
     */
    private String subjectKey;
    private String originalQuestionUrl;
    private String periodKey;
    private String misinterpretationUrl;
    private String newQuestionUrl;
    private String answerUrl;
    /**
     * recognitionMark is an int with no range check; it reads 0 until set, so a stored 0 cannot be
     * told apart from a value that was never assigned.
     */
    private int recognitionMark;
    private String unrecognizedQuestionId;
    private String testqQuestionSources;
    private String method;
    /**
     * The answer photo is a single URL string, whereas the question-content photos below are a
     * list.
     */
    private String questionAnswerPhotoUrl;
    /**
     * options and questionContentPhotoUrl hold whatever List reference the setter received, with
     * no copy, and either may be null.
     */
    private List<String> options;
    private List<String> questionContentPhotoUrl;

    /**
     * Returns the stored list itself, so adding to or clearing the result changes this bean's
     * state, including what gets serialized.
     */
    public List<String> getQuestionContentPhotoUrl() {
        return questionContentPhotoUrl;
    }

    public void setQuestionContentPhotoUrl(List<String> questionContentPhotoUrl) {
        this.questionContentPhotoUrl = questionContentPhotoUrl;
    }

    public String getQuestionAnswerPhotoUrl() {
        return questionAnswerPhotoUrl;
    }

    public void setQuestionAnswerPhotoUrl(String questionAnswerPhotoUrl) {
        this.questionAnswerPhotoUrl = questionAnswerPhotoUrl;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getKnowledgePointName() {
        return knowledgePointName;
    }

    public void setKnowledgePointName(String knowledgePointName) {
        this.knowledgePointName = knowledgePointName;
    }

    public String getMistakeMarkId() {
        return mistakeMarkId;
    }

    public void setMistakeMarkId(String mistakeMarkId) {
        this.mistakeMarkId = mistakeMarkId;
    }

    public String getPeriodValue() {
        return periodValue;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = periodValue;
    }

    public String getSubjectValue() {
        return subjectValue;
    }

    public void setSubjectValue(String subjectValue) {
        this.subjectValue = subjectValue;
    }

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
