/*
 * Shows one course learning record from NewTeacherRecordBean: the course name, a formatted date,
 * and a completion status with its own text, color and icon. The time text depends on the status:
 * unfinished records show progress over total length, and finished ones show only the total
 * length.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.utils.TimeUtils;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.NewTeacherRecordBean;

public class NewTeacherClassRecordHolder extends BaseViewHolder<NewTeacherRecordBean> {
    private TextView tvClassName;
    private TextView tvClassData;
    private TextView tvStatue;
    private TextView tvTime;
    private ImageView ivStatus;


    public NewTeacherClassRecordHolder(ViewGroup parent) {
        super(parent, R.layout.item_teacher_class_record);
        tvClassName = $(R.id.tv_class_name);
        tvClassData = $(R.id.tv_class_data);
        tvStatue = $(R.id.tv_statue);
        tvTime = $(R.id.tv_time);
        ivStatus = $(R.id.iv_status);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setData(NewTeacherRecordBean data) {
        super.setData(data);
        // Only a learnCompleted of 0 is treated as unfinished; any other value takes the finished
        // branch.
        if (data.getLearnCompleted() == 0) {
            tvStatue.setText("未学完");
            tvStatue.setTextColor(getContext().getResources().getColor(R.color.teacher_record_color_yellow));
            ivStatus.setImageResource(R.drawable.icon_no_complite);
            // Both values go through TimeUtils.secToTime and are joined by a slash, so a progress
            // of 90 and a total of 300 show as formatted 90, slash, formatted 300.
            tvTime.setText(TimeUtils.secToTime(data.getProgressBarTime()) +"/"+ TimeUtils.secToTime(data.getMiniCourseVm().getTotalTimeLength()));
        } else {
            tvStatue.setText("已学完");
            tvStatue.setTextColor(getContext().getResources().getColor(R.color.teacher_record_color_red));
            ivStatus.setImageResource(R.drawable.icon_complite);
            tvTime.setText(TimeUtils.secToTime(data.getMiniCourseVm().getTotalTimeLength()));
        }
        tvClassName.setText(data.getMiniCourseVm().getName());
        // getDate is passed through Long.valueOf and then formatted by TimeUtils.longToString as
        // yyyy-MM-dd.
        tvClassData.setText(TimeUtils.longToString(Long.valueOf(data.getDate()), "yyyy-MM-dd"));
    }
}
