/*
 * Turns an eye-protection mode on or off with a switch and keeps the choice as an int in shared
 * preferences under "protect". Each toggle calls openEye or closeEye and stores 1 or 0, and on
 * start the stored value sets the switch.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.telreza.store.sp.SPUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.base.BaseActivity;

/**
 * 护眼设置页面
 */
public class ProtectEyesActivity extends BaseActivity {
    private TextView tv_title, tv_change;
    private ImageView iv_finish;
    private Switch sh_protect_eyes;


    @Override
    public int bindLayout() {
        return R.layout.activity_protect_eyes;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView(View view) {
        tv_title = $(R.id.tv_title);
        tv_change = $(R.id.tv_change);
        iv_finish = $(R.id.iv_finish);
        sh_protect_eyes = $(R.id.sh_protect_eyes);

        tv_change.setVisibility(View.GONE);
        tv_title.setText("护眼模式");
        // The listener is attached before the saved state is restored, so restoring to on fires
        // it: openEye runs and 1 is written again. Restoring to off fires it only if the switch
        // starts out checked.
        sh_protect_eyes.setOnCheckedChangeListener((sw, isCheck) -> {
            if(isCheck){
                openEye();
                SPUtils.put(mContext,"protect",1);

            }else{
                closeEye();
                SPUtils.put(mContext,"protect",0);
            }
        });

    // Any stored value other than 0 counts as on, and with nothing stored the default 0 means off.
    if((int)SPUtils.get(mContext,"protect",0)==0){
        sh_protect_eyes.setChecked(false);
    }else{
        sh_protect_eyes.setChecked(true);
    }

    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
        }
    }

    @Override
    public void initData(Context context) {

    }

    @Override
    public void initParms(Bundle parms) {

    }
}
