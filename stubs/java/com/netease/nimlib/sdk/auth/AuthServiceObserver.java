// Stand-in for the NetEase NIM SDK: registers observers of the client's online status.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public class AuthServiceObserver {
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) {
            NIMClient.getService(AuthService.class).observers.add(observer);
        } else {
            NIMClient.getService(AuthService.class).observers.remove(observer);
        }
    }
}
