// Stand-in for the NetEase NIM SDK: user profiles; the profile server is out of reach, so an account's
// profile is one with no nickname set, which the service names by the account itself.
package com.netease.nimlib.sdk.uinfo;

import android.text.TextUtils;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class UserService {
    public NimUserInfo getUserInfo(String account) {
        return TextUtils.isEmpty(account) ? null : new NimUserInfo(account);
    }
}
