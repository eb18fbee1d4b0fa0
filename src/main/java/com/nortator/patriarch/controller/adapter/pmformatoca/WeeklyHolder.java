/*
 * Binds one WeeklyBean to a list row from item_weekly, showing a check toggle, a collection date
 * range, a creation date, print state, question and knowledge-point counts, a subject label and a
 * cover image. setData redraws every view from the bean on each bind. A tap on the check icon runs
 * singleCheck, which flips the bean's own flag, redraws the icon and reports the row through the
 * OnCheckListener given to the constructor.
 */
package com.nortator.patriarch.controller.adapter.pmformatoca;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.utils.TimeUtils;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.utils.GlideUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.WeeklyBean;

public class WeeklyHolder extends BaseViewHolder<WeeklyBean> {
    private TextView tv_title;
    private TextView tv_subj;
    private TextView tv_time;
    private TextView tv_type;
    private ImageView iv_bg;
    private LinearLayout ll_tags;
    private TextView tv_knowladge;
    private TextView tv_num;
    private ImageView item_check;
    /**
     * Supplied by the adapter; singleCheck calls it without a null check, so it has to be non-null
     * before the toggle is tapped.
     */
    OnCheckListener onCheckListener;
    public interface OnCheckListener{
        /**
         * Receives the already flipped check flag and the row's adapter position from
         * getDataPosition.
         */
        void OnCheck(boolean isCheck,int position);
    }
    public WeeklyHolder(ViewGroup parent,OnCheckListener onCheckListener) {
        super(parent, R.layout.item_weekly);
        this.onCheckListener=onCheckListener;
        tv_title=$(R.id.tv_title);
        tv_subj=$(R.id.tv_subj);
        tv_time=$(R.id.tv_time);
        tv_type=$(R.id.tv_type);
        iv_bg=$(R.id.iv_bg);
        ll_tags=$(R.id.ll_tags);
        tv_knowladge=$(R.id.tv_knowladge);
        tv_num=$(R.id.tv_num);
        item_check=$(R.id.item_check);
    }
    @Override
    @SuppressLint("SetTextI18n")
    public void setData(WeeklyBean data) {
        super.setData(data);

        // Both branches set visibility and the icon, because a recycled row keeps whatever the
        // previous bean left on it.
        if(data.isShowCheck()){
            item_check.setVisibility(View.VISIBLE);
        }else{
            item_check.setVisibility(View.GONE);
        }

        if (data.isCheck()) {
            item_check.setImageResource(R.drawable.icon_weekly_check);
        } else {
            item_check.setImageResource(R.drawable.icon_weekly_un_check);
        }

        // A new listener is attached on each bind, so a tap acts on the bean shown now and not on
        // one from an earlier bind.
        item_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleCheck(data);
            }
        });
        // Start and end go through Long.valueOf and are formatted as yyyy/MM/dd, joined by a dash
        // after the label.
        tv_title.setText("采集时间："+ TimeUtils.longToString(Long.valueOf(data.getStart()),"yyyy/MM/dd") + "-" + TimeUtils.longToString(Long.valueOf(data.getEnd()),"yyyy/MM/dd"));
        tv_time.setText("生成时间："+TimeUtils.longToString(Long.valueOf(data.getCreateTime()),"yyyy/MM/dd"));
        // Only status 1 counts as printed; any other value shows the not-printed label.
        if(data.getPrintStatus()==1){
            tv_type.setText("已打印");
        }else{
            tv_type.setText("未打印");
        }
        // A count of zero hides the label instead of showing 0; a count of 12 shows as "12道题".
        if(data.getStudentQuestionCount()==0){
            tv_num.setVisibility(View.GONE);
        }else{
            tv_num.setVisibility(View.VISIBLE);
            tv_num.setText(data.getStudentQuestionCount()+"道题");
        }

        if(data.getKnowledgePointCount()==0){
            tv_knowladge.setVisibility(View.GONE);
        }else{
            tv_knowladge.setVisibility(View.VISIBLE);
            tv_knowladge.setText(data.getKnowledgePointCount()+"个知识点");
        }
        // getSubject() must not return null here, because its description is read directly.
        tv_subj.setText(data.getSubject().getCodeDesc());
        GlideUtils.display(getContext(),iv_bg,data.getCoverUrl());
    }
    /**
     * Toggles the selection without rebinding the row; the icon is redrawn before the listener
     * runs, so the listener sees the bean already flipped.
     */
    public void singleCheck(WeeklyBean data){
        data.setCheck(!data.isCheck());
        if (data.isCheck()) {
            item_check.setImageResource(R.drawable.icon_weekly_check);
        } else {
            item_check.setImageResource(R.drawable.icon_weekly_un_check);
        }
        onCheckListener.OnCheck(data.isCheck(),getDataPosition());
    }

}
