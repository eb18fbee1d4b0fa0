/*
 * Shows a list of subject tags as selectable chips in a recycler list, and reorders them when a
 * tag is dragged. convert styles each chip as checked or unchecked from the item's code flag, sets
 * its label, and registers a child click on the label so the owner can handle taps through the
 * base adapter's child-click callback. move shifts the backing data and then tells the list which
 * row moved.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telreza.view.CheckableLayout;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.SubjListBean;

import java.util.Collections;
import java.util.List;

public class SubjListAdapter extends BaseQuickAdapter<SubjListBean, BaseViewHolder> {


    private Context mContext;

    public SubjListAdapter(Context context, List<SubjListBean> data) {
        super(R.layout.item_error_tag1, data);
        this.mContext = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SubjListBean item) {


        // The checked state drives three things together: the layout's checked flag, white text
        // and the selected background; the else branch resets all three because rows are reused.
        if (item.getCode().isCheck()) {
            ((CheckableLayout) helper.getView(R.id.root_layout)).setChecked(true);
            helper.setTextColor(R.id.tv_tag_name, mContext.getResources().getColor(com.netease.nim.avchatkit.R.color.white));
            helper.setBackgroundRes(R.id.tv_tag_name, R.drawable.bg_tag_selected);
        } else {
            ((CheckableLayout) helper.getView(R.id.root_layout)).setChecked(false);
            helper.setTextColor(R.id.tv_tag_name, mContext.getResources().getColor(R.color.grey));
            helper.setBackgroundRes(R.id.tv_tag_name, R.drawable.bg_tag_un_selected);
        }
        helper.setText(R.id.tv_tag_name, item.getCode().getCodeDesc()).addOnClickListener(R.id.tv_tag_name);
    }


    /**
     * 拖拽时交换2个位置之间的数据
     *
     * @param fromPosition 起始位置
     * @param toPosition   被拖拽到目标位置
     */
    public void move(int fromPosition, int toPosition) {
        // Swapping neighbours one step at a time carries the dragged item to its target while the
        // items between shift back by one, e.g. [A,B,C,D] with move(0,2) gives [B,A,C,D] then
        // [B,C,A,D].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(getData(), i, i + 1);
            }
        }
        // Moving upward mirrors this, e.g. move(2,0) on [A,B,C,D] gives [A,C,B,D] then [C,A,B,D];
        // equal positions swap nothing.
        if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(getData(), i, i - 1);
            }
        }
        // A single move is reported, which matches the data because the net effect of the swaps is
        // one item taken from fromPosition and placed at toPosition.
        notifyItemMoved(fromPosition, toPosition);
    }
}
