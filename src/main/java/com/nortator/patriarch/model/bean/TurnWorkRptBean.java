/*
 * Mutable holder for one attendance report: five head counts and an int type, stored as given with
 * no derived values.
 */
package com.nortator.patriarch.model.bean;

public class TurnWorkRptBean {

    /**
     * The counts are stored independently; nothing checks that the absent, late, on-leave and
     * present counts add up to any total, or that any count is non-negative.
     */
    private int abnormalTemperatureNum;//温度异常人数
    private int lackNum;//缺勤人数
    private int lateNum;//迟到人数
    private int leaveNum;//请假人数
    private int workNum;//出勤人数
    /**
     * type defaults to 0 and has no range check; no code here gives it a meaning.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAbnormalTemperatureNum() {
        return abnormalTemperatureNum;
    }

    public void setAbnormalTemperatureNum(int abnormalTemperatureNum) {
        this.abnormalTemperatureNum = abnormalTemperatureNum;
    }

    public int getLackNum() {
        return lackNum;
    }

    public void setLackNum(int lackNum) {
        this.lackNum = lackNum;
    }

    public int getLateNum() {
        return lateNum;
    }

    public void setLateNum(int lateNum) {
        this.lateNum = lateNum;
    }

    public int getLeaveNum() {
        return leaveNum;
    }

    public void setLeaveNum(int leaveNum) {
        this.leaveNum = leaveNum;
    }

    public int getWorkNum() {
        return workNum;
    }

    public void setWorkNum(int workNum) {
        this.workNum = workNum;
    }
}
