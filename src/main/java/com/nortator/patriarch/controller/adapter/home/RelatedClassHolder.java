/*
 * Shows one NewClassListBean as a class card: a cover image loaded with Glide, the class name, an
 * optional teacher line and a learned-count line.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.NewClassListBean;

public class RelatedClassHolder extends BaseViewHolder<NewClassListBean> {
    private TextView tvName;
    private TextView tvTeacher;
    private TextView tvNum;
    private ImageView ivClass;

    /**
     * Package-private, so only code in this package, such as RelatedClassAdapter, can construct
     * it.
     */
    RelatedClassHolder(ViewGroup parent) {
        super(parent, R.layout.item_related_class);
        tvName = $(R.id.tv_name);
        tvTeacher = $(R.id.tv_teacher);
        tvNum = $(R.id.tv_num);
        ivClass = $(R.id.iv_class);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setData(NewClassListBean data) {
        super.setData(data);
        // Glide loads getCover into ivClass with center crop. The default cover drawable shows
        // while the image loads and stays if the load fails.
        Glide.with(getContext())
                .setDefaultRequestOptions(
                        new RequestOptions()
                                .centerCrop()
                                .error(R.drawable.icon_default_class_cover)
                                .placeholder(R.drawable.icon_default_class_cover))
                .load(data.getCover())
                .into(ivClass);
        tvName.setText(data.getName());
        // The teacher line is hidden when the teacher is null or its name is null or empty. The
        // else branch sets VISIBLE again, so a recycled row that was hidden shows the teacher line
        // once more.
        if (data.getTeacher() == null || TextUtils.isEmpty(data.getTeacher().getName())) {
            tvTeacher.setVisibility(View.GONE);
        } else {
            tvTeacher.setVisibility(View.VISIBLE);
            tvTeacher.setText("讲师：" + data.getTeacher().getName());
        }
        // The learned count is concatenated with a fixed suffix, so 12 shows as 12 followed by the
        // suffix.
        tvNum.setText(data.getLearnedCount() + "人已学习");
    }
}
