/*
 * Fills one attendance row: a status label with a matching background, and the record's time
 * formatted as year.month.day hour:minute:second. The mode passed by the adapter picks which field
 * is read: mode 1 uses the temperature status, any other mode uses the card entry/exit type. The
 * read marker in the row is hidden on every bind.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.utils.TimeUtils;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.TurnWorkBean;

public class TurnWorkHolder extends BaseViewHolder<TurnWorkBean.StudentAttendsBean> {


    private LinearLayout ll_item;
    private TextView tv_date;
    private TextView tv_isread;
    private TextView tv_type;
    /**
     * Fixed for the holder's life; the adapter gives all its rows the same value.
     */
    private int type;

    public TurnWorkHolder(ViewGroup parent, int type) {
        super(parent, R.layout.item_turnwork);
        ll_item = $(R.id.ll_item);
        tv_date = $(R.id.tv_date);
        tv_isread = $(R.id.tv_isread);
        tv_type = $(R.id.tv_type);
        this.type = type;
    }


    @Override
    public void setData(TurnWorkBean.StudentAttendsBean data) {
        super.setData(data);
        // Mode 1: status 0 gets one background plus the abnormal-temperature label and color,
        // status 1 another background with the normal label and color; other status values change
        // neither.
        if (type == 1) {
            //0为体温异常 1为体温正常
            if (data.getTemperatureStatus() == 0) {
                ll_item.setBackgroundColor(Color.parseColor("#FFF7F4"));
                tv_type.setTextColor(getContext().getResources().getColor(R.color.yichang_tiwen));
                tv_type.setText("体温异常");
            } else if (data.getTemperatureStatus() == 1) {
                ll_item.setBackgroundColor(Color.parseColor("#F6F9FF"));
                tv_type.setTextColor(getContext().getResources().getColor(R.color.error_book_text));
                tv_type.setText("体温正常");
            }
        } else {
            //类型0为刷卡入校 1为刷卡出校
            if (data.getTurnWorkType() == 0) {
                ll_item.setBackgroundColor(Color.parseColor("#F6F9FF"));
                tv_type.setText("刷卡入校");
            } else if (data.getTurnWorkType() == 1) {
                ll_item.setBackgroundColor(Color.parseColor("#FFF7F4"));
                tv_type.setText("刷卡出校");
            }
        }
        tv_isread.setVisibility(View.GONE);
        // The creation time is converted to a long before formatting, so it must hold a whole
        // number.
        tv_date.setText(TimeUtils.longToString(Long.valueOf(data.getCreateTime()), "yyyy.MM.dd HH:mm:ss"));
    }

}
