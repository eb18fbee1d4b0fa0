/*
 * Shows ErrorTagBean tags as selectable chips, plus add-tag items for beans whose type is 1.
 * Selection is tracked in two places that onBindViewHolder reads: positionSet drives each chip's
 * colors and background, and each bean's isChecked drives the CheckableLayout state. A chip click
 * clears isChecked on every other bean and empties positionSet. It then either unchecks the
 * clicked bean or records it through addOrRemove, which refreshes the whole list, so after a click
 * at most one chip is selected.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.view.CheckableLayout;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.ErrorTagBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SingleChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Adapter positions whose chips are drawn highlighted. It is public so callers can read the
     * current choice, and each chip click clears it before adding back at most the clicked
     * position.
     */
    public Set<Integer> positionSet = new HashSet<>();
    /**
     * The constructor replaces this with the caller's list object, so update appends into that
     * same list.
     */
    private List<ErrorTagBean> mListData = new ArrayList<>();

    /**
     * View type for beans whose getType is 1; DEFAULT_ITEM covers every other type value.
     */
    private int ADD_ITEM = 1;
    private int DEFAULT_ITEM = 0;

    public SingleChoiceAdapter(Context context, List<ErrorTagBean> listData) {
        this.mContext = context;
        this.mListData = listData;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Appends rather than replaces; a null or empty list changes nothing and triggers no refresh.
     */
    public void update(List<ErrorTagBean> listData) {
        if (listData != null && listData.size() > 0) {
            mListData.addAll(listData);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 1, including 0 or negative values, gets the default chip layout.
        if (mListData.get(position).getType() != 1) {
            return DEFAULT_ITEM;
        } else {
            return ADD_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // ADD_ITEM rows inflate item_add_tag into an AddViewHolder, and all others inflate
        // item_error_tag1 into a DefaultViewHolder. onBindViewHolder tells the two apart with
        // instanceof.
        if (viewType == ADD_ITEM) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_add_tag, viewGroup, false);
            return new AddViewHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_error_tag1, viewGroup, false);
            return new DefaultViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DefaultViewHolder) {
            final DefaultViewHolder viewHolder = (DefaultViewHolder) holder;
            // Colors and background follow positionSet. Both branches set all three properties, so
            // a recycled view does not keep another row's look.
            if (positionSet.contains(position)) {
                viewHolder.rootLayout.setChecked(true);
                viewHolder.typeTv.setTextColor(mContext.getResources().getColor(com.netease.nim.avchatkit.R.color.white));
                viewHolder.typeTv.setBackgroundResource(R.drawable.bg_tag_selected);
            } else {
                viewHolder.rootLayout.setChecked(false);
                viewHolder.typeTv.setTextColor(mContext.getResources().getColor(R.color.grey));
                viewHolder.typeTv.setBackgroundResource(R.drawable.bg_tag_un_selected);
            }
            ErrorTagBean bean = mListData.get(position);
            viewHolder.typeTv.setText(bean.getCodeDesc());
            // Runs after the positionSet branch and overrides its checked state, so the
            // CheckableLayout follows the bean's isChecked while the colors still follow
            // positionSet.
            if (bean.getIsChecked() == 0) {
                viewHolder.rootLayout.setChecked(false);
            } else {
                viewHolder.rootLayout.setChecked(true);
            }
            // The chip click handler is attached only when mOnItemClickListener is non-null at
            // bind time.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback gets getLayoutPosition read at click time, while
                        // addOrRemove below uses the position captured when the row was bound.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.OnItemClick(holder.itemView, pos);
                        viewHolder.rootLayout.setChecked(true);
                        // Resetting the other beans and positionSet before deciding leaves the
                        // clicked bean as the only one that can stay selected.
                        for (ErrorTagBean other : mListData) if (other != bean) other.setIsChecked(0);
                        positionSet.clear();
                        // A chip that was already checked is unchecked directly, with no list
                        // refresh. For example, tapping chip 2 once selects it through
                        // addOrRemove, and tapping it again takes this branch and deselects it.
                        if (bean.getIsChecked() == 1) {
                            viewHolder.rootLayout.setChecked(false);
                            viewHolder.typeTv.setTextColor(mContext.getResources().getColor(R.color.grey));
                            viewHolder.typeTv.setBackgroundResource(R.drawable.bg_tag_un_selected);
                            bean.setIsChecked(0);
                        } else {
                            // positionSet was just cleared, so addOrRemove always takes its add
                            // branch here: it marks the bean checked and redraws every row.
                            addOrRemove(position);
                        }
                    }
                });
            }
        } else if (holder instanceof AddViewHolder) {
            // Add-tag rows report the position captured at bind time and leave the selection
            // unchanged.
            holder.itemView.setOnClickListener((view -> {
                mOnItemClickListener.OnItemClick(view, position);
            }));
        }
    }

    /**
     * Toggles a position in positionSet and mirrors it into that bean's isChecked, 1 when added
     * and 0 when removed. It then redraws every row so the colors and the checked state update
     * together.
     */
    private void addOrRemove(int position) {
        if (positionSet.contains(position)) {
            positionSet.remove(position);
            mListData.get(position).setIsChecked(0);
        } else {
            positionSet.add(position);
            mListData.get(position).setIsChecked(1);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the constructor was given a null list.
        return mListData != null ? mListData.size() : 0;
    }

    class AddViewHolder extends RecyclerView.ViewHolder {
        TextView addTag;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            addTag = itemView.findViewById(R.id.tv_tag_add);
        }
    }

    /**
     * Holder for a tag chip: typeTv shows the code description, and rootLayout carries the checked
     * state.
     */
    class DefaultViewHolder extends RecyclerView.ViewHolder {

        TextView typeTv;
        CheckableLayout rootLayout;

        public DefaultViewHolder(@NonNull View itemView) {
            super(itemView);
            typeTv = itemView.findViewById(R.id.tv_tag_name);
            rootLayout = itemView.findViewById(R.id.root_layout);
        }
    }

    /**
     * Receives the clicked row view and its position, for both chip rows and add-tag rows.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }
}
