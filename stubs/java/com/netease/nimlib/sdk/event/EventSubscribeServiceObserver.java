// Stand-in for the NetEase NIM SDK: observers of events published by subscribed accounts.
package com.netease.nimlib.sdk.event;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.event.model.Event;

import java.util.ArrayList;
import java.util.List;

public class EventSubscribeServiceObserver {
    private final List<Observer<List<Event>>> observers = new ArrayList<>();

    public void observeEventChanged(Observer<List<Event>> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /**
     * Test hook: the server delivers events other accounts published (each stamped with Event.setPublisher).
     */
    public void eventsChanged(List<Event> events) {
        for (Observer<List<Event>> observer : new ArrayList<>(observers)) {
            observer.onEvent(events);
        }
    }
}
