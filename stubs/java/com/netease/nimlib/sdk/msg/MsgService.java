// Stand-in for the NetEase NIM SDK: the message store of this client, filled by receive() as the IM server would.
package com.netease.nimlib.sdk.msg;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MsgService {
    /**
     * Oldest first.
     */
    private final List<IMMessage> messages = new ArrayList<>();
    private final Map<String, Integer> unread = new LinkedHashMap<>();
    private Context context;
    private SDKOptions options;
    private int startedActivities;

    /**
     * Called by NIMClient.init; counts started activities to know when the app is in the background.
     */
    public void attach(Context context, SDKOptions options) {
        this.context = context;
        this.options = options;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Test hook: a message from the other account (its session id) arrives, as the child's device sends it.
     * It counts as unread; in the background it is shown as a notification.
     */
    public void receive(IMMessage message) {
        messages.add(message);
        Collections.sort(messages, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                return Long.compare(a.getTime(), b.getTime());
            }
        });
        Integer count = unread.get(message.getSessionId());
        unread.put(message.getSessionId(), count == null ? 1 : count + 1);
        if (context != null && startedActivities == 0 && options != null && options.statusBarNotificationConfig != null) {
            notify(message, options.statusBarNotificationConfig);
        }
    }

    /**
     * Only the config's small icon and entrance activity are used here, so its ring, vibrate, LED
     * and quiet-time settings have no effect, unlike the NIM SDK, which applies them to the
     * notification it shows.
     */
    private void notify(IMMessage message, StatusBarNotificationConfig config) {
        String text = options.messageNotifierCustomization != null
                ? options.messageNotifierCustomization.makeNotifyContent(message.getSessionId(), message) : message.getContent();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("nim_message", "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, config.notificationEntrance).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.notify(message.getSessionId().hashCode(), new NotificationCompat.Builder(context, "nim_message")
                .setSmallIcon(config.notificationSmallIconId)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        if (unread.containsKey(account)) {
            unread.put(account, 0);
        }
    }

    /**
     * Up to limit messages of the anchor's conversation older (or newer) than the anchor, nearest first taken,
     * returned in ascending time order when asc.
     */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage m : messages) {
            if (!m.getUuid().equals(anchor.getUuid()) && m.getSessionId().equals(anchor.getSessionId())
                    && (old ? m.getTime() <= anchor.getTime() : m.getTime() >= anchor.getTime())) {
                found.add(m);
            }
        }
        found = new ArrayList<>(old ? found.subList(Math.max(0, found.size() - limit), found.size()) : found.subList(0, Math.min(limit, found.size())));
        if (!asc) {
            Collections.reverse(found);
        }
        return InvocationFuture.done(200, found);
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> contacts = new ArrayList<>();
        for (Map.Entry<String, Integer> e : unread.entrySet()) {
            contacts.add(new RecentContact(e.getKey(), e.getValue()));
        }
        return InvocationFuture.done(200, contacts);
    }

    /**
     * Copies the audio attachment's URL into the storage root on a worker thread; the message then holds the local path.
     */
    public InvocationFuture<Void> downloadAttachment(final IMMessage message, boolean thumb) {
        final InvocationFuture<Void> future = new InvocationFuture<>();
        // Only audio attachments are handled: any other attachment makes this cast throw, and the
        // thumb flag is ignored, unlike the NIM SDK, which also downloads image, video and file
        // attachments and their thumbnails.
        final AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        final String root = options != null && options.sdkStorageRootPath != null ? options.sdkStorageRootPath : System.getProperty("java.io.tmpdir");
        message.setAttachStatus(AttachStatusEnum.transferring);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(root, "audio/" + message.getUuid());
                try {
                    file.getParentFile().mkdirs();
                    try (InputStream in = new URL(attachment.getUrl()).openStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    attachment.setPath(file.getPath());
                    message.setAttachStatus(AttachStatusEnum.transferred);
                    future.finish(200, null, null);
                } catch (Exception e) {
                    message.setAttachStatus(AttachStatusEnum.fail);
                    future.finish(1000, null, e);
                }
            }
        }).start();
        return future;
    }

    /**
     * Stores the message's current state (e.g. read) over the stored one with the same uuid.
     */
    public void updateIMMessageStatus(IMMessage message) {
        int i = indexOf(message);
        if (i >= 0) {
            messages.set(i, message);
        }
    }

    public void deleteChattingHistory(IMMessage message) {
        int i = indexOf(message);
        if (i >= 0) {
            messages.remove(i);
        }
    }

    private int indexOf(IMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getUuid().equals(message.getUuid())) {
                return i;
            }
        }
        return -1;
    }
}
