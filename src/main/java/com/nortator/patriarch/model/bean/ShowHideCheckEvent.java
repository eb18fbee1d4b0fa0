/*
 * Immutable event carrying one show-or-hide flag, fixed at construction and read through isShow.
 */
package com.nortator.patriarch.model.bean;

public class ShowHideCheckEvent {

    private boolean isShow;

    public ShowHideCheckEvent(boolean isShow){
        this.isShow = isShow;
    }

    public boolean isShow() {
        return isShow;
    }
}
