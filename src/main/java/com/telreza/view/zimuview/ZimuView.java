/*
 * loadLrcByUrl clears the view, then reads and parses the file on a background thread and posts
 * the sorted entries to the main thread. setEntries then builds one StaticLayout per line, with
 * its top in tops. offset is the content y that sits at the view's vertical centre, and onDraw
 * places each line relative to it. updateTime picks the playing line and animates offset to it.
 * Dragging sets picking, which leaves the view where the user put it until a play tap or
 * endPicking brings it back to the current line.
 */
package com.telreza.view.zimuview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scrolling subtitles from an LRC file ("[mm:ss.xx]text" lines). The line being played is kept
 * in the middle and highlighted. When draggable, the user can scroll the text: a centre line with
 * the time under it appears, and tapping its play mark asks to play from that line.
 */
public class ZimuView extends View {

    public interface OnPlayClickListener {
        /** @return true when playback moved to time, which ends the dragging mode. */
        boolean onPlayClick(long time);

        /** The line now being played. */
        void onNowText(String text);
    }

    /**
     * Matches one time tag, e.g. [01:23.45], [01:23:4] or [01:23]: minutes, seconds and an
     * optional fraction.
     */
    private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
    private static final int NORMAL = 0xFF999999, CURRENT = 0xFF1962E8, PICKED = 0xFF333333;

    private final List<ZimuEntry> entries = new ArrayList<>();
    private final List<StaticLayout> layouts = new ArrayList<>();
    private final List<Float> tops = new ArrayList<>();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final float gap, playSize;
    private final int touchSlop;

    /**
     * -1 means playback has not yet reached the first line.
     */
    private int current = -1;
    private float offset;
    /**
     * draggable allows touch handling. dragging means the finger has moved past the slop. picking
     * means the centre line and its time are shown. playTap means the press began on the play
     * mark.
     */
    private boolean draggable, dragging, picking, playTap;
    private float downY, lastY;
    private OnPlayClickListener listener;
    private ValueAnimator animator;

    /**
     * Posted 3 s after a drag ends, and removed again when a new touch or new entries arrive.
     */
    private final Runnable endPicking = new Runnable() {
        @Override
        public void run() {
            picking = false;
            scrollTo(current);
        }
    };

    public ZimuView(Context context) {
        this(context, null);
    }

    public ZimuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        markPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        gap = 16 * d;
        playSize = 24 * d;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDraggable(boolean draggable, OnPlayClickListener listener) {
        this.draggable = draggable;
        this.listener = listener;
    }

    /** Downloads and shows the subtitles at url (UTF-8 LRC); the old ones go at once. */
    public void loadLrcByUrl(final String url) {
        // The old lines are cleared at once on the caller's thread, so they are gone while the
        // download runs.
        setEntries(new ArrayList<ZimuEntry>());
        if (TextUtils.isEmpty(url)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ZimuEntry> list = new ArrayList<>();
                try {
                    URLConnection conn = new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(20000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) parseLine(line, list);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A line with several tags adds its entries out of order, and updateTime's
                // backward scan needs ascending times. The sort is stable, so lines with equal
                // times keep their file order.
                Collections.sort(list);
                // setEntries changes view state, so it runs on the main looper.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        setEntries(list);
                    }
                });
            }
        }).start();
    }

    private static void parseLine(String line, List<ZimuEntry> out) {
        Matcher m = TAG.matcher(line.trim());
        List<Long> times = new ArrayList<>();
        int end = 0;
        // Tags count only when they follow each other from the start of the line.
        // "[00:01.00][00:05.00]Hi" gives entries at 1000 and 5000 ms, both with text "Hi". A line
        // that does not start with a tag adds nothing, and a tag later in the text ends the loop.
        while (m.find() && m.start() == end) {
            String f = m.group(3) == null ? "0" : m.group(3);
            // The fraction is scaled by its digit count: "5" gives 500, "45" gives 450 and "450"
            // gives 450 ms.
            long ms = Long.parseLong(f) * (f.length() == 1 ? 100 : f.length() == 2 ? 10 : 1);
            // Example: [01:23.45] gives (1 * 60 + 23) * 1000 + 450 = 83450 ms.
            times.add((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000 + ms);
            end = m.end();
        }
        // The text is whatever follows the last tag and may be empty, which gives a blank entry.
        String text = line.trim().substring(end).trim();
        for (Long t : times) out.add(new ZimuEntry(t, text));
    }

    private void setEntries(List<ZimuEntry> list) {
        entries.clear();
        entries.addAll(list);
        current = -1;
        picking = false;
        main.removeCallbacks(endPicking);
        buildLayouts();
        // Places the first line at the middle, or 0 when there are no layouts.
        offset = centre(0);
        invalidate();
    }

    private void buildLayouts() {
        layouts.clear();
        tops.clear();
        // Leaves two play-mark widths on each side, for the play mark on the left and the time on
        // the right. With no width yet, no layouts are built and onSizeChanged builds them later.
        int width = (int) (getWidth() - getPaddingLeft() - getPaddingRight() - playSize * 4);
        if (width <= 0) return;
        float top = 0;
        for (ZimuEntry e : entries) {
            StaticLayout l = new StaticLayout(e.getText(), paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            layouts.add(l);
            tops.add(top);
            // Each line starts below the previous one plus the gap.
            top += l.getHeight() + gap;
        }
    }

    private float centre(int i) {
        if (i < 0 || i >= layouts.size()) return 0;
        // Example: a line at top 100 with height 40 has its centre at 120.
        return tops.get(i) + layouts.get(i).getHeight() / 2f;
    }

    /**
     * Finds the line whose centre is closest to offset. Ties keep the lower index, and 0 is
     * returned when there are no layouts.
     */
    private int centredLine() {
        int best = 0;
        for (int i = 1; i < layouts.size(); i++) {
            if (Math.abs(centre(i) - offset) < Math.abs(centre(best) - offset)) best = i;
        }
        return best;
    }

    /** Moves the highlight to the line playing at time (ms) and reports it when it changes. */
    public void updateTime(long time) {
        int i = entries.size() - 1;
        while (i >= 0 && entries.get(i).getTime() > time) i--;
        // An unchanged line fires no callback and starts no scroll.
        if (i == current) return;
        current = i;
        if (i >= 0 && listener != null) listener.onNowText(entries.get(i).getText());
        // While picking, the highlight moves but the view stays where the user scrolled it.
        if (!picking) scrollTo(i);
        invalidate();
    }

    private void scrollTo(int line) {
        if (animator != null) animator.cancel();
        // A current line of -1 scrolls to the first line.
        animator = ValueAnimator.ofFloat(offset, centre(Math.max(line, 0)));
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                offset = (float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildLayouts();
        // After a resize the layouts are rebuilt and the view jumps, without animating, to the
        // current line or the first.
        offset = centre(Math.max(current, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        if (layouts.isEmpty()) {
            paint.setColor(NORMAL);
            canvas.drawText("暂无字幕", (getWidth() - paint.measureText("暂无字幕")) / 2, cy, paint);
            return;
        }
        int picked = picking ? centredLine() : -1;
        float x = getPaddingLeft() + playSize * 2;
        for (int i = 0; i < layouts.size(); i++) {
            // Line i is drawn at cy - offset + tops[i], so the line whose centre equals offset
            // sits in the middle.
            float y = cy - offset + tops.get(i);
            StaticLayout l = layouts.get(i);
            if (y > getHeight() || y + l.getHeight() < 0) continue;
            // The playing line keeps its colour even when it is also the picked one.
            paint.setColor(i == current ? CURRENT : i == picked ? PICKED : NORMAL);
            canvas.save();
            canvas.translate(x, y);
            l.draw(canvas);
            canvas.restore();
        }
        if (picking) {
            float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
            Path play = new Path();
            play.moveTo(left + playSize * 0.3f, cy - playSize / 2);
            play.lineTo(left + playSize, cy);
            play.lineTo(left + playSize * 0.3f, cy + playSize / 2);
            play.close();
            markPaint.setColor(0x66999999);
            canvas.drawLine(left + playSize * 1.5f, cy, right - playSize * 2, cy, markPaint);
            markPaint.setColor(PICKED);
            canvas.drawPath(play, markPaint);
            // The picked line's start as mm:ss, e.g. 83450 ms becomes "01:23".
            long t = entries.get(picked).getTime() / 1000;
            String s = String.format(Locale.CHINA, "%02d:%02d", t / 60, t % 60);
            canvas.drawText(s, right - markPaint.measureText(s), cy + markPaint.getTextSize() / 3, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!draggable || layouts.isEmpty()) return super.onTouchEvent(e);
        float y = e.getY();
        // The play mark's hit area is a strip 1.5 play-mark widths wide on the left, reaching one
        // play-mark size above and below the centre line.
        boolean onPlay = picking && e.getX() < getPaddingLeft() + playSize * 1.5f
                && Math.abs(y - getHeight() / 2f) < playSize;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press stops any scroll animation and pending return so the content holds
                // still under the finger.
                if (animator != null) animator.cancel();
                main.removeCallbacks(endPicking);
                downY = lastY = y;
                playTap = onPlay;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging starts once the finger moves past the touch slop. The parent is then
                // told not to intercept, so an enclosing scroller doesn't take the gesture.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = picking = true;
                    playTap = false;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // The content moves with the finger, so dragging up brings later lines in.
                    // offset stays between the centres of the first and last lines.
                    offset = Math.max(centre(0), Math.min(centre(layouts.size() - 1), offset - (y - lastY)));
                    invalidate();
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Play fires only for a press that began and ended on the mark with no drag. If
                // the listener returns true, picking ends at once; otherwise the centre line stays
                // for 3 s.
                if (playTap && onPlay && e.getAction() == MotionEvent.ACTION_UP && listener != null
                        && listener.onPlayClick(entries.get(centredLine()).getTime())) {
                    picking = false;
                    scrollTo(current);
                } else if (picking) {
                    main.postDelayed(endPicking, 3000);
                }
                playTap = false;
                return true;
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending returns and animations are stopped so they don't run against a detached view.
        main.removeCallbacks(endPicking);
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }
}
