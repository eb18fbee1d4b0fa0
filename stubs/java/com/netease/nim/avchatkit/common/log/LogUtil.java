// Stand-in for NetEase NIM AVChatKit: logs through the installed ILogUtil, else android.util.Log.
package com.netease.nim.avchatkit.common.log;

import android.util.Log;

import com.netease.nim.avchatkit.AVChatKit;

public class LogUtil {
    public static void ui(String msg) {
        ILogUtil log = AVChatKit.getiLogUtil();
        if (log != null) {
            log.ui(msg);
        } else {
            Log.i("ui", msg);
        }
    }
}
