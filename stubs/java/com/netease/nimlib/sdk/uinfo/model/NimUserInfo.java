// Stand-in for the NetEase NIM SDK: a user's profile as the IM service keeps it.
package com.netease.nimlib.sdk.uinfo.model;

public class NimUserInfo implements UserInfo {
    private final String name;

    public NimUserInfo(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
