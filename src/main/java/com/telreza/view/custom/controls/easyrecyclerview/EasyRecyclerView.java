/*
 * Composite list view: a FrameLayout holds a SwipeRefreshLayout, whose inner FrameLayout stacks a
 * RecyclerView with centred empty and progress views. An AdapterDataObserver on the current
 * adapter switches between the list and the empty view whenever items are changed, inserted or
 * removed. Every switch goes through show, which leaves exactly one of the three views visible and
 * stops the refresh spinner. Pull-to-refresh stays off until a refresh listener is set.
 */
package com.telreza.view.custom.controls.easyrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telreza.vschoolpatriarch.R;

/**
 * A RecyclerView inside pull-to-refresh, with a progress view while the first data loads and an
 * empty view when the adapter has no data. The views come from erv_layoutProgress /
 * erv_layoutEmpty, else a spinner and the text "暂无数据".
 */
public class EasyRecyclerView extends FrameLayout {

    private SwipeRefreshLayout swipe;
    private RecyclerView recycler;
    private View emptyView, progressView;
    private RecyclerView.Adapter adapter;

    /**
     * Only whole changes, inserts and removes are observed; range changes and moves leave the item
     * count as it was, so they never need a switch.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }
    };

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Zero means no custom layout was given for that view.
        int emptyRes = 0, progressRes = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EasyRecyclerView);
            emptyRes = a.getResourceId(R.styleable.EasyRecyclerView_erv_layoutEmpty, 0);
            progressRes = a.getResourceId(R.styleable.EasyRecyclerView_erv_layoutProgress, 0);
            a.recycle();
        }
        swipe = new SwipeRefreshLayout(context);
        // Off until setRefreshListener, so a pull does nothing while no one handles refresh.
        swipe.setEnabled(false);
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // SwipeRefreshLayout works with a single child, so the list and the overlay views share
        // this inner FrameLayout.
        FrameLayout content = new FrameLayout(context);
        swipe.addView(content, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recycler = new RecyclerView(context);
        content.addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(context);
        if (emptyRes != 0) {
            // Inflated with the content as parent but not attached, so the layout's own width and
            // height become layout params that centred() can read.
            emptyView = inflater.inflate(emptyRes, content, false);
        } else {
            TextView tv = new TextView(context);
            tv.setText("暂无数据");
            tv.setTextColor(Color.GRAY);
            tv.setGravity(Gravity.CENTER);
            emptyView = tv;
        }
        progressView = progressRes != 0 ? inflater.inflate(progressRes, content, false) : new ProgressBar(context);
        content.addView(emptyView, centred(emptyView));
        content.addView(progressView, centred(progressView));
        // Both start hidden, leaving the list visible until a show call changes it.
        emptyView.setVisibility(GONE);
        progressView.setVisibility(GONE);
        // The refresh gesture starts only when the list itself cannot scroll further up.
        swipe.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // While the list is hidden behind the empty or progress view, this is false, so a
                // pull can start at once.
                return recycler.getVisibility() == VISIBLE && recycler.canScrollVertically(-1);
            }
        });
    }

    /**
     * Only width and height carry over, or wrap content when the view has no params; the gravity
     * is always centre.
     */
    private static LayoutParams centred(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        LayoutParams lp = p == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(p.width, p.height);
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    public RecyclerView getRecyclerView() {
        return recycler;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipe;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recycler.setLayoutManager(manager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recycler.addItemDecoration(decoration);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // Setting a listener also switches the pull gesture on.
        swipe.setEnabled(true);
        swipe.setOnRefreshListener(listener);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The list shows straight away even when the adapter is empty; the empty view appears only
        // after the adapter next reports a change.
        attach(adapter);
        showRecycler();
    }

    /** Shows the progress view until the adapter first reports data (or reports it has none). */
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        attach(adapter);
        // With a null adapter no observer is registered, so the progress view stays until another
        // show call.
        if (adapter == null || adapter.getItemCount() == 0) {
            show(progressView);
        } else {
            showRecycler();
        }
    }

    private void attach(RecyclerView.Adapter a) {
        // The observer leaves the previous adapter first, so that adapter's later changes no
        // longer toggle this view.
        if (adapter != null) adapter.unregisterAdapterDataObserver(observer);
        adapter = a;
        recycler.setAdapter(a);
        if (a != null) a.registerAdapterDataObserver(observer);
    }

    private void update() {
        // update runs only from observer callbacks, and the observer is registered only on the
        // current non-null adapter, so adapter is not null here.
        if (adapter.getItemCount() == 0) {
            showEmpty();
        } else {
            showRecycler();
        }
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showRecycler() {
        show(recycler);
    }

    private void show(View v) {
        // Each switch also stops the refresh spinner, so a refresh ends once the adapter reports
        // its new data.
        swipe.setRefreshing(false);
        // The list is hidden, not just covered, while another view shows; canChildScrollUp relies
        // on that.
        recycler.setVisibility(v == recycler ? VISIBLE : GONE);
        emptyView.setVisibility(v == emptyView ? VISIBLE : GONE);
        progressView.setVisibility(v == progressView ? VISIBLE : GONE);
    }
}
