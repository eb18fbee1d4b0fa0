// Stand-in for the NetEase NIM SDK: log-in state of the IM client; any non-empty account and token log in.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

public class AuthService {
    final List<Observer<StatusCode>> observers = new ArrayList<>();
    private StatusCode status = StatusCode.UNLOGIN;
    private String account;

    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        boolean ok = !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
        account = ok ? info.getAccount() : null;
        change(ok ? StatusCode.LOGINED : StatusCode.UNLOGIN);
        return InvocationFuture.done(ok ? 200 : 302, ok ? info : null);
    }

    /**
     * Observers hear of it only when the client was logged in (after a kick-out it already is not).
     */
    public void logout() {
        account = null;
        if (status == StatusCode.LOGINED) {
            change(StatusCode.UNLOGIN);
        } else {
            status = StatusCode.UNLOGIN;
        }
    }

    /**
     * Test hook: the server drops this client because its account logged in on another device.
     */
    public void kickOut() {
        if (status == StatusCode.LOGINED) {
            account = null;
            change(StatusCode.KICKOUT);
        }
    }

    public StatusCode getStatus() {
        return status;
    }

    public String getAccount() {
        return account;
    }

    private void change(StatusCode code) {
        status = code;
        for (Observer<StatusCode> observer : new ArrayList<>(observers)) {
            observer.onEvent(code);
        }
    }
}
