/*
 * A horizontal scroller that sorts each finished touch by how far the finger moved between press
 * and release. A touch counts as a tap, a left swipe that opens it, a right swipe that closes it,
 * or a short move that keeps the current state. Each case is reported through
 * OnScrollClickListener. 300 ms after release the view snaps fully right when open or fully left
 * when closed. Scroll position changes go separately to OnScrollListener.
 */
package com.telreza.view.custom.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.nostra13.universalimageloader.utils.L;

public class CHorizontalScrollView extends HorizontalScrollView {
    /**
     * Open state: set by left swipes past critical and cleared by right swipes past it; read by
     * the delayed snap and by getExpand.
     */
    private boolean expand = false;
    /**
     * Touch point of the last ACTION_DOWN, in view pixels, compared against the release point.
     */
    private int lastX,lastY;
    /**
     * 临界值
     */
    private int critical = 300;
    /**
     * Y轴移动的最大距离
     */
    private int maxY = 300;

    private OnScrollListener listener;

    public CHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCritical(int critical) {
        this.critical = critical;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    private CHorizontalScrollView.OnScrollClickListener scrollClickListener;

    public void setScrollClickListener(CHorizontalScrollView.OnScrollClickListener scrollClickListener) {
        this.scrollClickListener = scrollClickListener;
    }


    public boolean getExpand() {
        return expand;
    }

    public interface OnScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt, CHorizontalScrollView scrollView);
    }

    public interface OnScrollClickListener {
        void onItemUpdate(CHorizontalScrollView scrollView, boolean clickable);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrolled(l, t, oldl, oldt, this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int currentX = (int) ev.getX();
        int currentY = (int) ev.getY();
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:

                lastX = currentX;
                lastY = currentY;
                break;

            case MotionEvent.ACTION_UP:
                int dX = currentX - lastX;
                int dY = currentY- lastY;
                // Zero movement on both axes counts as a tap, and this is the only case reported
                // with true.
                if (dX==0&&dY==0) {
                    Log.e("", "控件点击");
                    if (scrollClickListener != null) {
                        scrollClickListener.onItemUpdate(this, true);
                    }

                }else if(dX <-critical && Math.abs(dY) < (maxY)){//横向展开
                    expand =true;
                    Log.e("", "控件展开");
                    if (scrollClickListener != null) {
                        scrollClickListener.onItemUpdate(this, false);
                    }
                }else if(-critical < dX && dX <critical&& Math.abs(dY) < (maxY)){
                    if(expand){
                        Log.e("", "控件展开");
                        if (scrollClickListener != null) {
                            scrollClickListener.onItemUpdate(this, false);
                        }
                    }else{
                        Log.e("", "控件关闭");
                        if (scrollClickListener != null) {
                            scrollClickListener.onItemUpdate(this, false);
                        }
                    }
                }else if( dX > critical  && Math.abs(dY) < (maxY)){//横向关闭
                    L.e("", "控件关闭");
                    if (scrollClickListener != null) {
                        scrollClickListener.onItemUpdate(this, false);
                    }
                    expand =false;
                }
                Log.e("", "临界距离为："+critical);
                Log.e("", "X滑动的距离为："+dX);
                Log.e("", "Y滑动的距离为："+dY);
                //延迟300毫秒后进行操作
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after every release, taps included, so the view settles at one
                        // end according to expand as set above.
                        if (expand) {
                            expandView(CHorizontalScrollView.this);
                        } else {
                            closeView(CHorizontalScrollView.this);
                        }
                    }
                }, 300);

                break;
            default: break;
        }
        // Passing the event on to HorizontalScrollView keeps its own dragging and flinging; the
        // delayed snap runs after that motion.
        return super.onTouchEvent(ev);
    }

    //控件展开
    private void expandView(CHorizontalScrollView view) {
        view.fullScroll(FOCUS_RIGHT);
    }

    //控件收缩
    public void closeView(CHorizontalScrollView view) {
        view.fullScroll(FOCUS_LEFT);
    }
}
