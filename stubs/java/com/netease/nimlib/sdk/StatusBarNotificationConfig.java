// Stand-in for the NetEase NIM SDK: how an incoming message is shown in the status bar.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
    public int ledARGB;
    public int ledOnMs;
    public int ledOffMs;
    public boolean downTimeToggle;
    public boolean vibrate;
    public boolean ring;
}
