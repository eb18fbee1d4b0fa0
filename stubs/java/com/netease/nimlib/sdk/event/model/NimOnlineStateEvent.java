// Stand-in for the NetEase NIM SDK: the built-in online-state event type.
package com.netease.nimlib.sdk.event.model;

import java.util.Collections;
import java.util.List;

public class NimOnlineStateEvent {
    public static final int EVENT_TYPE = 1;

    public static boolean isOnlineStateEvent(Event event) {
        return event != null && event.getEventType() == EVENT_TYPE;
    }

    /**
     * The client types the publisher is online on: the one client that published the event.
     */
    public static List<Integer> getOnlineClients(Event event) {
        if (!isOnlineStateEvent(event) || event.getPublisherAccount() == null) {
            return null;
        }
        return Collections.singletonList(Event.ANDROID);
    }
}
