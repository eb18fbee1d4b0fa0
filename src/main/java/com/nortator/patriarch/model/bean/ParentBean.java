/*
 * Mutable profile holder for a parent account: identity and display fields, membership flags and
 * dates, yxin credentials, and three int counters. It holds plain state only, and nothing is
 * computed from other fields.
 */
package com.nortator.patriarch.model.bean;

/**
 * 家长信息
 */
public class ParentBean {

    /**
     * classes and code are free-form strings; no format is applied to them here.
     */
    private String classes;
    private String code;
    /**
     * Compared with StudentBean, this class adds videoTime and lacks alias, type and
     * noticeNotRead; the fields the two classes share have the same names and types.
     */
    private int id; //家长ID
    /**
     * The membership dates are kept as Strings and memberd is a separate boolean; nothing here
     * parses the dates or recomputes memberd from them, so a caller that updates one must keep the
     * others consistent itself.
     */
    private String memberDate; //会员开通日期
    private String memberEndDate; //会员结束日期
    private boolean memberd;//是否会员
    private String name; //家长真实姓名
    private String nickname; //家长昵称
    private String pic; //家长头像
    private String school; //家长的学校
    // 家长云信accid
    private String yxinAccId;
    // 家长云信token
    private String yxinToken;
    /**
     * noticeFinish defaults to false; phoneTime, printNum and videoTime are ints that read 0 until
     * set and accept negative values unchanged.
     */
    private boolean noticeFinish;
    private int phoneTime;
    private int printNum;
    private int videoTime;

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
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
