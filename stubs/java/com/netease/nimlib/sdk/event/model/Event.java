// Stand-in for the NetEase NIM SDK: a subscribable event an account publishes.
package com.netease.nimlib.sdk.event.model;

public class Event {
    /**
     * The client type of an Android client; every publisher here is one.
     */
    static final int ANDROID = 1;
    private final int eventType;
    private final int eventValue;
    private final long expirySeconds;
    private String config;
    private boolean syncSelfEnable;
    private boolean broadcastOnlineOnly;
    private String publisherAccount;
    private long publishTime;

    public Event(int eventType, int eventValue, long expirySeconds) {
        this.eventType = eventType;
        this.eventValue = eventValue;
        this.expirySeconds = expirySeconds;
    }

    /**
     * Set by the service when the event is published.
     */
    public void setPublisher(String account, long time) {
        publisherAccount = account;
        publishTime = time;
    }

    public int getEventType() {
        return eventType;
    }

    public int getEventValue() {
        return eventValue;
    }

    public String getPublisherAccount() {
        return publisherAccount;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getConfigByClient(int clientType) {
        return clientType == ANDROID ? config : null;
    }

    public void setSyncSelfEnable(boolean syncSelfEnable) {
        this.syncSelfEnable = syncSelfEnable;
    }

    public void setBroadcastOnlineOnly(boolean broadcastOnlineOnly) {
        this.broadcastOnlineOnly = broadcastOnlineOnly;
    }
}
