/*
 * Shows one notice that arrives as the "title", "time", "pic" and "content" string extras, which
 * SystemInformationActivity fills from the tapped item. initParms stores these values, and
 * initView writes each non-empty one into its view; an empty or missing value leaves the layout's
 * own text.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.utils.StringUtils;
import com.telreza.view.custom.controls.MyImageView;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.base.BaseActivity;

public class SystemDetailActivity extends BaseActivity {

    private String title;
    private String time;
    private String pic;
    private String content;

    private ImageView iv_finish;

    private TextView tv_title;
    private TextView tv_time;
    private MyImageView iv_pic;
    private TextView tv_content;

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_system_detail;
    }

    @Override
    public void initParms(Bundle parms) {
        title = parms.getString("title");
        time = parms.getString("time");
        // pic holds a path, not a full URL; initView puts the host in front of it.
        pic = parms.getString("pic");
        content = parms.getString("content");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initView(View mRootView) {
        iv_finish = $(R.id.iv_finish);
        // The back arrow gets its listener here, which is why setListener has nothing left to do.
        iv_finish.setOnClickListener(v -> finish());

        tv_title = $(R.id.tv_title);
        if (!StringUtils.isEmpty(title))
            tv_title.setText(title);

        tv_time = $(R.id.tv_time);
        if (!StringUtils.isEmpty(time))
            tv_time.setText(time);

        iv_pic = $(R.id.iv_pic);
        // The image view is shown only when a path exists, so a notice without a picture takes up
        // no space.
        if (!StringUtils.isEmpty(pic)) {
            iv_pic.setVisibility(View.VISIBLE);
            iv_pic.setUrl("https://app.school.example" + pic);
        } else
            iv_pic.setVisibility(View.GONE);

        tv_content = $(R.id.tv_content);
        if (!StringUtils.isEmpty(content))
            tv_content.setText(content);
    }

    @Override
    public void initData(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {

    }
}
