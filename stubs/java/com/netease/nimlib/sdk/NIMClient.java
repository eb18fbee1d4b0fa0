// Stand-in for the NetEase NIM SDK (the IM service is out of reach): an in-memory client whose services live as long as the process.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * Starts a fresh client, as at process start; with a login info it logs in at once.
     */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        synchronized (services) {
            services.clear();
        }
        getService(MsgService.class).attach(context.getApplicationContext(), options);
        if (info != null) {
            getService(AuthService.class).login(info);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        synchronized (services) {
            Object service = services.get(clazz);
            if (service == null) {
                try {
                    service = clazz.newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException(clazz.getName(), e);
                }
                services.put(clazz, service);
            }
            return clazz.cast(service);
        }
    }

    public static StatusCode getStatus() {
        return getService(AuthService.class).getStatus();
    }
}
