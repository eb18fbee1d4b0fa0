/*
 * Shows one upload record: its formatted upload date, a summary built from the upload and create
 * counts, and a background that alternates from row to row.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.utils.TimeUtils;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.NewErrorBookDjbListBean;

public class NewRecordHolder extends BaseViewHolder<NewErrorBookDjbListBean> {
    private TextView item_record_time;
    private TextView item_record_title;
    private RelativeLayout ll_record_bg;

    public NewRecordHolder(ViewGroup parent) {
        super(parent, R.layout.item_record);
        item_record_time = $(R.id.item_record_time);
        item_record_title = $(R.id.item_record_title);
        ll_record_bg = $(R.id.ll_record_bg);
    }

    @Override
    public void setData(NewErrorBookDjbListBean data) {
        super.setData(data);
        // The upload date is formatted as yyyy-MM-dd.
        item_record_time.setText(TimeUtils.longToString(data.getUploadDate(), "yyyy-MM-dd"));
        // Both counts are spliced into fixed text; for example, uploadCount 10 and createCount 3
        // put 10 and 3 into their places in the summary.
        item_record_title.setText("上传" + data.getUploadCount()
                + "道题,新增" + data.getCreateCount() + "道题");
        // Striping uses getDataPosition: positions 0, 2 and 4 get white, while 1, 3 and 5 get
        // new_record_item_bg. Setting a color in both branches keeps a recycled row from keeping a
        // stale stripe.
        if (getDataPosition() % 2 == 0) {
            ll_record_bg.setBackgroundColor(getContext().getResources().getColor(com.netease.nim.avchatkit.R.color.white));
        } else {
            ll_record_bg.setBackgroundColor(getContext().getResources().getColor(R.color.new_record_item_bg));
        }
    }
}
