// Stand-in for NetEase NIM AVChatKit: a logger the app can install.
package com.netease.nim.avchatkit.common.log;

public interface ILogUtil {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void e(String tag, String msg);

    void ui(String msg);
}
