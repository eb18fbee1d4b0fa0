/*
 * Shows the user service agreement page with the title bar set to its name. The only interaction
 * is the close icon: setListener routes its clicks to widgetClick, which finishes the screen.
 */
package com.nortator.patriarch.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.patriarch.controller.base.BaseActivity;
import com.telreza.vschoolpatriarch.R;

/**
 * 用户服务协议
 */
public class ServiceAgreementActivity extends BaseActivity {
    private ImageView iv_finish;

    @Override
    public int bindLayout() {
        return R.layout.activity_service_agreement;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public void initView(View view) {
        iv_finish = $(R.id.iv_finish);
        ((TextView) $(R.id.tv_title)).setText("用户服务协议");
    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
    }

    @Override
    public void initData(Context mContext) {
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.iv_finish) {
            finish();
        }
    }
}
