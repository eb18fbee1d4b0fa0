/*
 * Binds one notice to a row that has two modes fixed by the isSystem flag. System mode shows the
 * title, an unread marker, the content, the send time and an optional picture; the other mode
 * shows the title, the creation time, a completion badge and the unread marker while hiding the
 * picture and send time. Each branch sets the visibility of the same four views, so a reused row
 * never keeps the other mode's arrangement.
 */
package com.nortator.patriarch.controller.adapter.pmformatoca;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.utils.StringUtils;
import com.telreza.view.custom.controls.MyImageView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.InformationBean;

public class InformaticaHolder extends BaseViewHolder<InformationBean> {


    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_isred;
    private TextView tv_sendtime;
    private TextView tv_finishsize;
    private MyImageView iv_hedimg;
    private boolean isSystem;

    public InformaticaHolder(ViewGroup parent,boolean isSystem) {
        super(parent, R.layout.item_informatica);
        this.isSystem = isSystem;
        tv_name = $(R.id.tv_name);
        tv_date = $(R.id.tv_date);
        tv_isred = $(R.id.tv_isred);
        tv_sendtime = $(R.id.tv_sendtime);
        iv_hedimg = $(R.id.iv_hedimg);
        tv_finishsize = $(R.id.tv_finishsize);
    }

    @Override
    public void setData(InformationBean data) {
        super.setData(data);
        tv_name.setText(data.getTitle());
        // In system mode tv_date carries the content text, not a date, and the creation time goes
        // to tv_sendtime.
        if (isSystem) {
            tv_finishsize.setVisibility(View.GONE);
            if (data.isAlRead()) {
                tv_isred.setVisibility(View.GONE);
            } else {
                tv_isred.setVisibility(View.VISIBLE);
            }
            tv_sendtime.setVisibility(View.VISIBLE);
            // The picture is hidden when the path is empty; otherwise it is loaded from the fixed
            // image host prefix plus that path.
            if (StringUtils.isEmpty(data.getPic())) {
                iv_hedimg.setVisibility(View.GONE);
            } else {
                iv_hedimg.setVisibility(View.VISIBLE);
                iv_hedimg.setUrl("https://img.example" + data.getPic());
            }
            tv_sendtime.setText(data.getCreateTime());
            tv_date.setText(data.getContent());
        } else {
            tv_finishsize.setVisibility(View.VISIBLE);
            tv_sendtime.setVisibility(View.GONE);
            iv_hedimg.setVisibility(View.GONE);
            // Outside system mode tv_date holds the creation time and tv_finishsize acts only as a
            // badge whose background switches between the complete and not-complete images.
            tv_date.setText(data.getCreateTime());
            if (data.isFinish()) {
                tv_finishsize.setBackgroundResource(R.mipmap.notice_complete);
            } else {
                tv_finishsize.setBackgroundResource(R.mipmap.notice_not_complete);
            }
            if (data.isAlRead()) {
                tv_isred.setVisibility(View.GONE);
            } else {
                tv_isred.setVisibility(View.VISIBLE);
            }
        }
    }
}
