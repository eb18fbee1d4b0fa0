// Stand-in for the NetEase NIM SDK: the pending result of a service call, handed to its callback on the main thread.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * In the NIM SDK InvocationFuture is an interface and the SDK supplies its results; this stub is a
 * class that callers complete themselves through done or finish.
 */
public class InvocationFuture<T> {
    private RequestCallback<T> callback;
    private boolean done;
    private int code;
    private T result;
    private Throwable exception;

    public static <T> InvocationFuture<T> done(int code, T result) {
        InvocationFuture<T> future = new InvocationFuture<>();
        future.finish(code, result, null);
        return future;
    }

    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        if (done) {
            deliver();
        }
    }

    /**
     * code 200 is success; an exception wins over the code.
     */
    public synchronized void finish(int code, T result, Throwable exception) {
        this.code = code;
        this.result = result;
        this.exception = exception;
        done = true;
        if (callback != null) {
            deliver();
        }
    }

    private void deliver() {
        final RequestCallback<T> c = callback;
        callback = null;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    c.onException(exception);
                } else if (code != 200) {
                    c.onFailed(code);
                } else {
                    c.onSuccess(result);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
