/*
 * Read-only record of a parent bound to the student: name, nickname and mobile number.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：绑定的家长
 */
public class LookParentsBean {

    private String name;
    private String nickname;
    private String mobile;

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }
}
