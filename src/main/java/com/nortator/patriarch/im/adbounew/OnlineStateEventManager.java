/*
 * Publishes this device's online state through the IM SDK and reacts to state events, login-status
 * changes and network changes. init first decides from the package name whether the feature is on.
 * If it is, init registers an event observer, a login-status observer and a connectivity receiver;
 * if not, it returns before registering anything. Login-status changes and network changes both
 * lead to publishOnlineStateEvent, which shares pubNetState with them so that an unchanged network
 * type is not published again. Incoming events pass through EventFilter to drop stale ones before
 * online-state events are picked out.
 */
package com.nortator.patriarch.im.adbounew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.telreza.store.sp.SPUtils;
import com.netease.nim.avchatkit.common.log.LogUtil;
import com.netease.nim.avchatkit.common.util.NetworkUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.NimOnlineStateEvent;
import com.nortator.patriarch.controller.activity.LoginActivity;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.nortator.patriarch.controller.app.MyApplication;
import com.nortator.patriarch.im.DemoCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OnlineStateEventManager {

    /**
     * 事件后台过期时间
     */
    private static final long EVENT_EXPIRY = 7 * 24 * 60 * 60;

    /**
     * Set only by enableOnlineStateEvent. While it is false, publishOnlineStateEvent returns at
     * once, so init must run before any publish can happen.
     */
    private static boolean enable = false;

    /**
     * Holds the network type of the last publish. The value -1 means nothing has been published
     * yet, or a republish is wanted.
     */
    private static int pubNetState = -1;

    /**
     * Registration order does not matter here, but all three registrations are skipped when the
     * package check fails.
     */
    public static void init() {
        if (!enableOnlineStateEvent()) {
            return;
        }
        registerEventObserver(true);
        registerOnlineStatusObserver();
        registerNetTypeChangeObserver();
    }

    /**
     * Reacts to connectivity broadcasts by publishing the state again, without forcing, so only a
     * changed network type leads to a new event.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return; // 只处理网络变化广播
            }
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Losing the network or having no usable network publishes nothing; only a usable
            // connection is reported.
            if (info == null || !info.isAvailable()) {
                return;
            }

            LogUtil.ui("BroadcastReceiver CONNECTIVITY_ACTION " + info.getType() + info.getTypeName() + info.getExtraInfo());

            // Publishing is attempted only while logged in to the IM SDK.
            StatusCode status = NIMClient.getStatus();
            if (status == StatusCode.LOGINED) {
                publishOnlineStateEvent(false);
            }
        }
    };


    private static void registerOnlineStatusObserver() {
        // Runs on every login status change. KICKOUT wipes the saved session, logs out and opens
        // the login screen. UNLOGIN shows an error toast. LOGINED marks the user logged in and
        // opens the main screen when none is open. After any status, a publish is attempted.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode statusCode) {
                if (statusCode == StatusCode.KICKOUT) {

                    // A kickout resets every stored login and student value: strings become empty,
                    // the two ids become -1, and the two flags become false.
                    SPUtils.put(DemoCache.getContext(),"token","");
                    SPUtils.put(DemoCache.getContext(),"loginPhone","");
                    SPUtils.put(DemoCache.getContext(),"patriarchid",-1);
                    SPUtils.put(DemoCache.getContext(),"patriarchname","");
                    SPUtils.put(DemoCache.getContext(),"patriarchnickname","");
                    SPUtils.put(DemoCache.getContext(),"patriarchpic","");
                    SPUtils.put(DemoCache.getContext(),"patriarchyxinAccId","");
                    SPUtils.put(DemoCache.getContext(),"patriarchyxinToken","");
                    SPUtils.put(DemoCache.getContext(),"studentclasses","");
                    SPUtils.put(DemoCache.getContext(),"studentcode","");
                    SPUtils.put(DemoCache.getContext(),"studentid",-1);
                    SPUtils.put(DemoCache.getContext(),"studentname","");
                    SPUtils.put(DemoCache.getContext(),"studentpic","");
                    SPUtils.put(DemoCache.getContext(),"studentschool","");
                    SPUtils.put(DemoCache.getContext(),"studentyxinAccId","");
                    SPUtils.put(DemoCache.getContext(),"memberd",false);
                    SPUtils.put(DemoCache.getContext(),"havelogin",false);
                    NIMClient.getService(AuthService.class).logout();
                    Intent intent = new Intent();
                    intent.setClass(DemoCache.getContext(),LoginActivity.class);
                    // This flag lets the login screen start from a context that is not tied to an
                    // activity task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DemoCache.getContext().startActivity(intent);
                    Toast.makeText(DemoCache.getContext(),"当前账号已在其他设备登录!",Toast.LENGTH_LONG).show();
                }
                if (statusCode == StatusCode.UNLOGIN) {
                    Toast.makeText(DemoCache.getContext(),"账号或密码错误!",Toast.LENGTH_LONG).show();
                }
                if(statusCode == StatusCode.LOGINED) {
                    SPUtils.put(DemoCache.getContext(),"havelogin",true);
                    Intent intent = new Intent(DemoCache.getContext(), MyFragmentActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The main screen is started only when no instance is recorded, so an
                    // already-open screen is not launched a second time.
                    if (MyFragmentActivity.instance == null) {
                        DemoCache.getContext().startActivity(intent);
                    }
                }
                LogUtil.ui("status change to login so publish state and subscribe");
                // Resetting to -1 makes the next call publish even if the network type has not
                // changed. For example, with type 1 stored, the value becomes -1, then 1 ≠ -1, so
                // the event is sent.
                pubNetState = -1;
                publishOnlineStateEvent(false);
            }

        }, true);
    }

    private static void registerNetTypeChangeObserver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        DemoCache.getContext().registerReceiver(receiver, filter, null, null);
    }


    /**
     * The register flag is passed straight to the SDK, which registers the observer when it is
     * true; init passes true.
     */
    private static void registerEventObserver(boolean register) {

        NIMClient.getService(EventSubscribeServiceObserver.class).observeEventChanged(new Observer<List<Event>>() {
                                                                                         @Override
                                                                                         public void onEvent(List<Event> events) {
                                                                                             // EventFilter returns null only for null or empty
                                                                                             // input, which ends handling. Otherwise its
                                                                                             // stale-free list is narrowed to online-state
                                                                                             // events.
                                                                                             List<Event> filterEventList = EventFilter.getInstance().filterOlderEvent(events);
                                                                                             if (filterEventList == null) {
                                                                                                 return;
                                                                                             }
                                                                                             List<Event> olEvents = new ArrayList<>();
                                                                                             for (int i = 0; i < filterEventList.size(); i++) {
                                                                                                 Event e = filterEventList.get(i);
                                                                                                 if (NimOnlineStateEvent.isOnlineStateEvent(e)) {
                                                                                                     olEvents.add (e);
                                                                                                 }
                                                                                             }
                                                                                             receivedOnlineStateEvents(olEvents);
                                                                                         }
                                                                                     }
                , register);
    }


    /**
     * 根据收到的通知，解析该用户在各端的登录信息
     *
     * @param event 订阅在线状态变化通知
     */
    private static Map<Integer, OnlineState> getOnlineStateFromEvent(Event event) {
        // Returns null for events that are not online-state events or that carry no client list.
        // Otherwise it returns one entry per listed client type.
        if (!NimOnlineStateEvent.isOnlineStateEvent(event)) {
            return null;
        }

        List<Integer> onlineClients = NimOnlineStateEvent.getOnlineClients(event);
        if (onlineClients == null) {
            return null;
        }

        Map<Integer, OnlineState> stateMap = new HashMap<>();
        for (int i = 0; i < onlineClients.size(); i++) {
            int clientType = onlineClients.get(i);
            String config = event.getConfigByClient(clientType);

            // Each client's config string is parsed on its own, keyed by that client's type.
            OnlineState state = OnlineStateEventConfig.parseConfig(config, clientType);

            // 未解析出该端状态时，先填充为在线
            if (state == null) {
                state = new OnlineState(clientType, NetStateCode.Unkown, OnlineStateCode.Online);
            }
            // If the same client type appears twice in the list, the later state overwrites the
            // earlier one.
            stateMap.put(clientType, state);
        }

        return stateMap;
    }

    /**
     * cross goes to setSyncSelfEnable and onlyOnline goes to setBroadcastOnlineOnly. The config
     * encodes netState and onlineState through OnlineStateEventConfig.
     */
    public static Event buildOnlineStateEvent(int netState, int onlineState, boolean cross, boolean onlyOnline, long expiryTime) {
        // Built with the online-state event type, a fixed event value, and the expiry passed in
        // unchanged.
        Event event = new Event(NimOnlineStateEvent.EVENT_TYPE, 0x2711, expiryTime);
        event.setSyncSelfEnable(cross);
        event.setBroadcastOnlineOnly(onlyOnline);
        event.setConfig(OnlineStateEventConfig.buildConfig(netState, onlineState));
        return event;
    }


    /**
     * Collects each distinct publisher account among the online-state events into a local set, so
     * two events from the same account give one entry.
     */
    private static void receivedOnlineStateEvents(List<Event> events) {
        Set<String> needUpdatePersons = new HashSet<>();

        for (Event event : events) {
            if (NimOnlineStateEvent.isOnlineStateEvent(event)) {
                needUpdatePersons.add(event.getPublisherAccount());
            }
        }
    }


    /**
     * 发布自己的在线状态事件
     */
    public static void publishOnlineStateEvent(boolean force) {
        // Nothing is published unless enableOnlineStateEvent found the feature on.
        if (!enable) {
            return;
        }

        int currNetState = getNetWorkType(DemoCache.getContext());

        // Without force, a repeated network type is skipped. For example, with 1 stored and 1
        // current, the method returns; with 2 current, it stores 2 and publishes.
        if (!force && currNetState == pubNetState) {
            return;
        }
        pubNetState = currNetState;


        // Always publishes Online, syncs the event to this user's other clients, does not limit
        // broadcast to online subscribers, and expires after EVENT_EXPIRY.
        Event event = buildOnlineStateEvent(currNetState, OnlineStateCode.Online.getValue(), true, false, EVENT_EXPIRY);
        LogUtil.ui("publish online event value = " + event.getEventValue() + " config = " + event.getConfig());

        NIMClient.getService(EventSubscribeService.class).publishEvent(event);
    }

    private static int getNetWorkType(Context context) {

       return NetworkUtil.getNetworkTypeForLink(context);
    }

    private static boolean isOnline(OnlineState online) {
        // Null and Offline both count as not online, while Busy counts as online.
        return online != null && online.getOnlineState() != OnlineStateCode.Offline;
    }


    /**
     * @return 判断本端是否开启多端在线状态
     */
    private static boolean enableOnlineStateEvent() {
        // The flag is reset first, so every call re-evaluates it, and it becomes true only when
        // the package name matches the single hard-coded name.
        enable = false;

        String packageName = MyApplication.getInstance().getPackageName();
        if (packageName != null && (packageName.equals("com.telreza.vschoolpatriarch"))) {
            enable = true;
        }

        return enable;
    }

}
