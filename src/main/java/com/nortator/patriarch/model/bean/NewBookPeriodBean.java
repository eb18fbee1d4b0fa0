/*
 * One school period with a code and a name, and a local checked flag that the setter changes for
 * selection.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：学段
 */
public class NewBookPeriodBean {

    private String code;
    private String name;
    private boolean checked;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
