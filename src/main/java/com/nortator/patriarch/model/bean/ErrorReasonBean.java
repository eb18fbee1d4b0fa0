/*
 * Read-only error-reason option: a code and its display name.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：错因
 */
public class ErrorReasonBean {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
