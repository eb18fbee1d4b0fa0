/*
 * Carries one boolean flag; only code in this package can construct it.
 */
package com.nortator.patriarch.network.receiver;

public class NetEvent {

    private boolean isNet;

    NetEvent(boolean isNet){
        this.isNet=isNet;
    }

    public boolean isNet() {
        return isNet;
    }
}
