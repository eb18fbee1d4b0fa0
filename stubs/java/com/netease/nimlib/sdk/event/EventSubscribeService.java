// Stand-in for the NetEase NIM SDK: publishes this account's events; the server that passes them to subscribers is out of reach.
package com.netease.nimlib.sdk.event;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.event.model.Event;

import java.util.ArrayList;
import java.util.List;

public class EventSubscribeService {
    /**
     * What this client has published, oldest first; a test can read it.
     */
    public final List<Event> published = new ArrayList<>();

    /**
     * Only a logged-in client publishes.
     */
    public void publishEvent(Event event) {
        AuthService auth = NIMClient.getService(AuthService.class);
        if (auth.getStatus() == StatusCode.LOGINED) {
            event.setPublisher(auth.getAccount(), System.currentTimeMillis());
            published.add(event);
        }
    }
}
