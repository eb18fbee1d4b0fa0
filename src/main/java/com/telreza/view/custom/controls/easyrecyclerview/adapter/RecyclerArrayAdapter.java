/*
 * Maps a list of T onto RecyclerView positions laid out as header views first, then data rows,
 * then at most one load-more footer. Each header gets its own view type, TYPE_HEADER minus its
 * index, which onCreateViewHolder turns back into the header; data rows use the subclass's
 * getViewType and onCreateViewHolders. moreState moves from NONE to READY in setMore, from READY
 * to LOADING when the footer is bound with a listener, from LOADING back to READY when data is
 * added, to PAUSED in pauseMore and to NONE in clear. Every change refreshes the whole list with
 * notifyDataSetChanged.
 */
package com.telreza.view.custom.controls.easyrecyclerview.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter: the data rows come after the header views and, while load-more is set up, a
 * footer that asks for the next page when it comes into view (or shows "no more" once paused).
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    /**
     * Header types count down from here: header 0 is -10000 and header 2 is -10002. Types returned
     * by getViewType must stay out of that range and off TYPE_MORE.
     */
    private static final int TYPE_HEADER = -10000;
    private static final int TYPE_MORE = -20000;
    /**
     * NONE means no footer. READY means the footer will ask for a page when it is next bound.
     * LOADING means a page was asked for and has not arrived. PAUSED means the "no more" view is
     * shown.
     */
    private static final int MORE_NONE = 0, MORE_READY = 1, MORE_LOADING = 2, MORE_PAUSED = 3;

    protected List<T> mObjects = new ArrayList<>();
    protected ArrayList<ItemView> headers = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener itemClickListener;
    private OnMoreListener moreListener;
    private int moreRes, noMoreRes;
    private int moreState = MORE_NONE;

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void setMore(@LayoutRes int res, OnMoreListener listener) {
        moreRes = res;
        moreListener = listener;
        // Only NONE becomes READY, so calling setMore again after pauseMore keeps the "no more"
        // view until clear resets the state.
        if (moreState == MORE_NONE) moreState = MORE_READY;
        notifyDataSetChanged();
    }

    public void setNoMore(@LayoutRes int res) {
        noMoreRes = res;
        notifyDataSetChanged();
    }

    /** Stops asking for more pages; the footer shows the "no more" view. */
    public void pauseMore() {
        if (moreState != MORE_NONE) moreState = MORE_PAUSED;
        notifyDataSetChanged();
    }

    public void add(T object) {
        mObjects.add(object);
        dataAdded();
    }

    public void addAll(Collection<? extends T> collection) {
        // A null collection adds nothing but still runs dataAdded, so it still re-arms the footer.
        if (collection != null) mObjects.addAll(collection);
        dataAdded();
    }

    private void dataAdded() {
        // An arriving page re-arms the footer so its next bind asks for the following page. A
        // PAUSED state is left as it is.
        if (moreState == MORE_LOADING) moreState = MORE_READY;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mObjects.remove(position);
        notifyDataSetChanged();
    }

    /** Empties the list; load-more waits to be set up again for the new first page. */
    public void clear() {
        mObjects.clear();
        // Resetting to NONE removes the footer until setMore is called again.
        moreState = MORE_NONE;
        notifyDataSetChanged();
    }

    public List<T> getAllData() {
        return mObjects;
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public int getCount() {
        return mObjects.size();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    private boolean hasMoreFooter() {
        // An empty list has no footer, so onMoreShow is never fired before the first page is
        // there.
        return moreState != MORE_NONE && !mObjects.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 10 items and load-more set gives 2 + 10 + 1 = 13 positions.
        return headers.size() + mObjects.size() + (hasMoreFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) return TYPE_HEADER - position;
        position -= headers.size();
        // The slot just after the last data row is the footer. getItemCount only includes that
        // slot while hasMoreFooter is true.
        if (position == mObjects.size()) return TYPE_MORE;
        return getViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(footer);
        }
        // With 3 headers this accepts -10000 down to -10002, and -10001 maps back to
        // headers.get(1).
        if (viewType <= TYPE_HEADER && viewType > TYPE_HEADER - headers.size()) {
            return new BaseViewHolder(headers.get(TYPE_HEADER - viewType).onCreateView(parent));
        }
        return onCreateViewHolders(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // Set on every bind because holders are recycled between adapters and rows, and
        // getDataPosition and getOwnerAdapter read it.
        holder.owner = this;
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
            return;
        }
        if (position - headers.size() == mObjects.size()) {
            bindMore((FrameLayout) holder.itemView);
            return;
        }
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a row that moved since it was bound
                    // reports its current data index. Header, footer and NO_POSITION results fall
                    // outside 0..size-1 and are dropped.
                    int pos = holder.getAdapterPosition() - headers.size();
                    if (itemClickListener != null && pos >= 0 && pos < mObjects.size()) {
                        itemClickListener.onItemClick(pos);
                    }
                }
            });
        }
        // The data index is the adapter position minus the header count, e.g. position 5 with 2
        // headers binds mObjects.get(3).
        holder.setData(mObjects.get(position - headers.size()));
    }

    private void bindMore(FrameLayout footer) {
        // The footer frame is reused across binds, so the old content view is removed before the
        // view for the current state is inflated.
        footer.removeAllViews();
        // READY and LOADING show moreRes and PAUSED shows noMoreRes. A resource of 0 leaves the
        // footer empty, but onMoreShow can still fire.
        int res = moreState == MORE_PAUSED ? noMoreRes : moreRes;
        if (res != 0) {
            View v = LayoutInflater.from(footer.getContext()).inflate(res, footer, false);
            footer.addView(v);
            // Only the loading view is clickable: it lets the user ask again through onMoreClick.
            if (moreState != MORE_PAUSED) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (moreListener != null) moreListener.onMoreClick();
                    }
                });
            }
        }
        // Shown once per page: asks again only after the next page has been added.
        if (moreState == MORE_READY && moreListener != null) {
            moreState = MORE_LOADING;
            // Posted: the listener may change the data, which is not allowed during layout.
            footer.post(new Runnable() {
                @Override
                public void run() {
                    moreListener.onMoreShow();
                }
            });
        }
    }
}
