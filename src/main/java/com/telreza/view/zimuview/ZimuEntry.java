package com.telreza.view.zimuview;

/**
 * One subtitle line: the time it starts (ms) and its text.
 */
public class ZimuEntry implements Comparable<ZimuEntry> {

    private final long time;
    private final String text;

    public ZimuEntry(long time, String text) {
        this.time = time;
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    @Override
    public int compareTo(ZimuEntry o) {
        return Long.compare(time, o.time);
    }
}
