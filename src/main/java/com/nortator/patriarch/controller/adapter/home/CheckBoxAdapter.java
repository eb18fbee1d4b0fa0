/*
 * Shows error tags as toggleable chips (view type 0) and an add entry (view type 1), using two
 * layouts registered in the constructor. A chip's checked state is kept both in the bean's
 * isChecked and in positionSet. Binding a checked bean adds its position, and a tap flips the
 * bean, the set and the chip's look. Chip tap handlers are attached only if a listener was set
 * before the row was bound. The listener hears about every tap before the chip changes, and
 * selectMode limits how many chips a tap can turn on.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telreza.view.CheckableLayout;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.ErrorTagBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckBoxAdapter extends BaseMultiItemQuickAdapter<ErrorTagBean, BaseViewHolder> {
    /**
     * Supplied by the caller; the tap handler compares it with positionSet's size to limit how
     * many chips can be on.
     */
    private int selectMode = 0;//选择模式

    /**
     * Layout positions of the tags that are on: checked in the data when bound, or turned on by a
     * tap here.
     */
    public Set<Integer> positionSet = new HashSet<>();
    private Context mContext;

    public CheckBoxAdapter(Context mContext, List<ErrorTagBean> data, int selectMode) {
        super(data);

        // The bean's item type picks which of these two layouts a row uses.
        addItemType(0, R.layout.item_error_tag1);
        addItemType(1, R.layout.item_add_tag);
        this.mContext = mContext;
        this.selectMode = selectMode;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ErrorTagBean item) {
        switch (helper.getItemViewType()) {
            case 0:
                //已选中状态
                if (item.getIsChecked() == 1) {
                    // Positions are only added on bind, never removed, so a position stays in the
                    // set until a tap turns that chip off.
                    positionSet.add(helper.getLayoutPosition());
                    ((CheckableLayout)helper.getView(R.id.root_layout)).setChecked(true);
                    helper.setTextColor(R.id.tv_tag_name, mContext.getResources().getColor(com.netease.nim.avchatkit.R.color.white));
                    helper.setBackgroundRes(R.id.tv_tag_name, R.drawable.bg_tag_selected);

                } else {
                    ((CheckableLayout)helper.getView(R.id.root_layout)).setChecked(false);
                    helper.setTextColor(R.id.tv_tag_name, mContext.getResources().getColor(R.color.grey));
                    helper.setBackgroundRes(R.id.tv_tag_name, R.drawable.bg_tag_un_selected);

                }
                // Text is set in both states so a recycled chip shows this tag's description.
                helper.setText(R.id.tv_tag_name, item.getCodeDesc())
                        .addOnClickListener(R.id.tv_tag_name);
                if (mOnItemClickListener != null) {
                    helper.getView(R.id.tv_tag_name).setOnClickListener((v) -> {
                        // The listener is called before the state flips, so it sees isChecked as
                        // it was before the tap.
                        mOnItemClickListener.onItemClick(v, helper.getLayoutPosition());
                        // The bean's flag, read at tap time, decides the direction, so repeated
                        // taps alternate.
                        if (item.getIsChecked() == 1) {
                            ((CheckableLayout)helper.getView(R.id.root_layout)).setChecked(false);
                            helper.setTextColor(R.id.tv_tag_name, mContext.getResources().getColor(R.color.grey));
                            helper.setBackgroundRes(R.id.tv_tag_name, R.drawable.bg_tag_un_selected);
                            // Removes the position value from the set; the bean is then marked
                            // unchecked.
                            positionSet.remove(helper.getLayoutPosition());
                            item.setIsChecked(0);
                        } else {
                            // A chip turns on only while the set holds at most selectMode
                            // positions, so up to selectMode + 1 chips can be on: with 0 the first
                            // tap gives size 1 and later taps are refused, and with 2 sizes 0, 1
                            // and 2 pass, giving three chips.
                            if (positionSet.size() <= selectMode) {
                                positionSet.add(helper.getLayoutPosition());
                                ((CheckableLayout)helper.getView(R.id.root_layout)).setChecked(true);
                                helper.setTextColor(R.id.tv_tag_name, mContext.getResources().getColor(com.netease.nim.avchatkit.R.color.white));
                                helper.setBackgroundRes(R.id.tv_tag_name, R.drawable.bg_tag_selected);
                                item.setIsChecked(1);
                            }
                        }
                    });
                }
                break;
            case 1:
              helper.addOnClickListener(R.id.tv_tag_add);
                // The add entry only forwards its position to the listener; it changes no
                // selection state.
                helper.getView(R.id.tv_tag_add).setOnClickListener((v) -> {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, helper.getLayoutPosition());
                    }
                });
                break;
            default:
                break;
        }

    }
}
