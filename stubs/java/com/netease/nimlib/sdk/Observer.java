// Stand-in for the NetEase NIM SDK: an observer of service events.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
