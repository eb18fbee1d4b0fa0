/*
 * Immutable event carrying one int position, which is fixed in the constructor and has no setter.
 */
package com.nortator.patriarch.model.bean;

public class PositioEvent {

    private int position;

    public PositioEvent(int position){
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
