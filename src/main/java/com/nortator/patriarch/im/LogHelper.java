/*
 * Installs a logging hook into AVChatKit.
 */
package com.nortator.patriarch.im;

import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.common.log.ILogUtil;

public class LogHelper {

    public static void init() {
        // All four callbacks (d, i, e and ui) have empty bodies, so any log routed through this
        // hook is discarded.
        AVChatKit.setiLogUtil(new ILogUtil() {
            @Override
            public void d(String tag, String msg) {

            }

            @Override
            public void i(String tag, String msg) {

            }

            @Override
            public void e(String tag, String msg) {

            }

            @Override
            public void ui(String msg) {

            }
        });
    }
}
