/*
 * Displays the activity_set_new_psd layout from onCreate and does nothing else. Every BaseActivity
 * hook is empty, bindLayout returns 0 and bindView returns null, so no views are looked up and no
 * listeners or data are set.
 */
package com.nortator.patriarch.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.base.BaseActivity;

public class SetNewPsdActivity extends BaseActivity{


    @Override
    public int bindLayout() {
        return 0;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData(Context context) {

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set directly here, after super.onCreate, rather than through the
        // bindLayout or bindView hooks.
        setContentView(R.layout.activity_set_new_psd);
    }
}
