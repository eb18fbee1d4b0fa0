/*
 * Mutable profile holder for a student account. It has the same identity, membership, yxin and
 * counter fields as ParentBean, plus alias, type and noticeNotRead, and it lacks videoTime.
 * Nothing is validated or derived between fields.
 */
package com.nortator.patriarch.model.bean;

/**
 * 学生信息
 */
public class StudentBean {

    /**
     * alias sits beside name and nickname as a third independent string; no getter falls back from
     * one to another when a value is null.
     */
    private String alias; //学生别名
    private String classes; //学生班级
    private String code;
    private int id; //学生ID
    /**
     * type is an int with no allowed range here; it reads 0 until setType is called.
     */
    private int type;
    /**
     * memberDate and memberEndDate are unparsed Strings and memberd is stored separately, so the
     * flag is not recomputed when the dates change.
     */
    private String memberDate; //会员开通日期
    private String memberEndDate; //会员结束日期
    private boolean memberd;//是否会员
    private String name; //学生真实姓名
    private String nickname; //学生昵称
    private String pic; //学生头像
    private String school; //学生的学校
    // 学生云信accid
    private String yxinAccId;
    // 学生云信token
    private String yxinToken;
    /**
     * noticeFinish and noticeNotRead are independent booleans, both false by default; setting one
     * does not touch the other, so a record can hold both as true at once.
     */
    private boolean noticeFinish;
    /**
     * phoneTime and printNum are unchecked ints: they read 0 until set, and negative or very large
     * values are kept as given.
     */
    private int phoneTime;
    private int printNum;
    private boolean noticeNotRead;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMemberDate() {
        return memberDate;
    }

    public void setMemberDate(String memberDate) {
        this.memberDate = memberDate;
    }

    public String getMemberEndDate() {
        return memberEndDate;
    }

    public void setMemberEndDate(String memberEndDate) {
        this.memberEndDate = memberEndDate;
    }

    public boolean isMemberd() {
        return memberd;
    }

    public void setMemberd(boolean memberd) {
        this.memberd = memberd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isNoticeFinish() {
        return noticeFinish;
    }

    public void setNoticeFinish(boolean noticeFinish) {
        this.noticeFinish = noticeFinish;
    }

    public int getPhoneTime() {
        return phoneTime;
    }

    public void setPhoneTime(int phoneTime) {
        this.phoneTime = phoneTime;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getPrintNum() {
        return printNum;
    }

    public void setPrintNum(int printNum) {
        this.printNum = printNum;
    }

    public String getSchool() {
        return school;
    }

    /**
     * The order of members has no effect on behaviour; the noticeNotRead accessors sit between the
     * school getter and setter purely as a matter of layout.
     */
    public boolean isNoticeNotRead() {
        return noticeNotRead;
    }

    public void setNoticeNotRead(boolean noticeNotRead) {
        this.noticeNotRead = noticeNotRead;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getYxinAccId() {
        return yxinAccId;
    }

    public void setYxinAccId(String yxinAccId) {
        this.yxinAccId = yxinAccId;
    }

    public String getYxinToken() {
        return yxinToken;
    }

    public void setYxinToken(String yxinToken) {
        this.yxinToken = yxinToken;
    }
}
