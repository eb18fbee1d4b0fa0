/*
 * Read-only list of entries and exits for a student, each with a temperature state, a direction
 * and a time; the outer type has no meaning given here.
 */
package com.nortator.patriarch.model.bean;

import java.util.List;

/**
 * 名 称：进出校记录
 */
public class TurnWorkBean {

    private int type;
    private List<StudentAttendsBean> studentAttends;

    public int getType() {
        return type;
    }

    public List<StudentAttendsBean> getStudentAttends() {
        return studentAttends;
    }

    public static class StudentAttendsBean {

        private int temperatureStatus;//0 异常 1 正常
        private int turnWorkType;//0 进校 1 离校
        /**
         * Milliseconds as text: parse it with Long.parseLong before turning it into a date.
         */
        private String createTime;//毫秒

        public int getTemperatureStatus() {
            return temperatureStatus;
        }

        public int getTurnWorkType() {
            return turnWorkType;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
