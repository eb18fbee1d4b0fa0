/*
 * Shows one subject entry: the error count with a fixed suffix, the description of the subject
 * code, and an icon chosen from that same description.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.utils.SubjectGetImgUtil;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.NewErrorBookMySbjMsgBean;

public class NewErrorBookHolder extends BaseViewHolder<NewErrorBookMySbjMsgBean> {
    private TextView tv_error_num;
    private TextView tv_new_subject;
    private ImageView iv_new_subject;

    public NewErrorBookHolder(ViewGroup parent) {
        super(parent, R.layout.item_new_book_error_home);
        tv_error_num = $(R.id.tv_error_num);
        tv_new_subject = $(R.id.tv_new_subject);
        iv_new_subject = $(R.id.iv_new_subject);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setData(NewErrorBookMySbjMsgBean data) {
        super.setData(data);
        // The count is concatenated with a fixed suffix, so a count of 4 shows as 4 followed by
        // the suffix; SetTextI18n is suppressed because the string is built in code.
        tv_error_num.setText(data.getCount() + "道错题");
        tv_new_subject.setText(data.getCode().getCodeDesc());
        // SubjectGetImgUtil.getImg is keyed by the same description text shown above, so the icon
        // always matches the label on the row.
        iv_new_subject.setImageResource(SubjectGetImgUtil.getImg(data.getCode().getCodeDesc()));
    }
}
