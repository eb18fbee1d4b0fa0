// Stand-in for the NetEase NIM SDK: a voice clip at a URL (http(s) or file), with its local copy once downloaded.
package com.netease.nimlib.sdk.msg.attachment;

public class AudioAttachment implements MsgAttachment {
    private final String url;
    private final long duration;
    private String path;

    /**
     * @param duration length in milliseconds
     */
    public AudioAttachment(String url, long duration) {
        this.url = url;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
