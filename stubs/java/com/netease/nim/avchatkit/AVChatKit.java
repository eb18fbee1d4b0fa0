// Stand-in for NetEase NIM AVChatKit: holds the app's logger.
package com.netease.nim.avchatkit;

import com.netease.nim.avchatkit.common.log.ILogUtil;

public class AVChatKit {
    private static ILogUtil iLogUtil;

    public static void setiLogUtil(ILogUtil logUtil) {
        iLogUtil = logUtil;
    }

    public static ILogUtil getiLogUtil() {
        return iLogUtil;
    }
}
