/*
 * Builds the SDKOptions used to start the IM SDK. The options cover status-bar notification
 * behaviour, notification text taken from each message's content, a storage directory under
 * external storage named after the app package, thumbnail preloading, and a user-info provider
 * backed by UserCache. Each call builds and returns a new options object, and nothing is kept
 * between calls.
 */
package com.nortator.patriarch.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;

import org.devio.takephoto.R;

public  class IMInit {


    public static SDKOptions options(final Context app_context) {
        SDKOptions options = new SDKOptions();
        /**
         * 如果将新消息通知提醒托管给SDK完成，需要添加以下配置。否则无需设置。
         */
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = MyFragmentActivity.class; // 点击通知栏跳转到该Activity
        config.notificationSmallIconId = R.mipmap.ic_launcher;
        // 呼吸灯配置
        config.ledARGB = Color.GREEN;
        // The LED blinks green, on for 1000 ms and off for 1500 ms; vibration is off and the ring
        // is on.
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        config.downTimeToggle = false;
        config.vibrate = false;
        config.ring = true;
        options.statusBarNotificationConfig = config;

        // The notification body and the ticker both show the raw message content, and the nick
        // argument is not used.
        options.messageNotifierCustomization = new MessageNotifierCustomization() {
            @Override
            public String makeNotifyContent(String nick, IMMessage message) {
                message.getRemoteExtension();
                return message.getContent();
            }

            @Override
            public String makeTicker(String nick, IMMessage message) {
                message.getRemoteExtension();
                return message.getContent();
            }

            @Override
            public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
                // No custom text is supplied for revoke tips.
                return null;
            }
        };

        // 配置保存图片，文件，log等数据的目录
        String sdkPath = Environment.getExternalStorageDirectory() + "/" + app_context.getPackageName() + "/nim";
        // For package com.example.app the root becomes the external storage path followed by
        // /com.example.app/nim.
        options.sdkStorageRootPath = sdkPath;

// 配置是否需要预下载附件缩略图
        options.preloadAttach = true;
// 配置附件缩略图的尺寸大小，
        options.thumbnailSize = 400;
// 用户信息提供者
        options.userInfoProvider = new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                // Goes through UserCache, so repeated lookups for a cached account skip the SDK
                // query.
                return UserCache.getUserInfo(account);
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
                NimUserInfo user = UserCache.getUserInfo(account);
                // Uses an empty name when no profile is found for the account.
                if (user != null)
                    return user.getName();
                else
                    return "";
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String account) {
                // No avatar bitmap is supplied for notifications.
                return null;
            }
        };
        return options;
    }

}
