/*
 * Changes the stored login phone after a verification code check. Asking for a code sends the new
 * number to getAuthCode, and on success it starts a 60-second countdown that keeps the code button
 * disabled. Submitting sends the number and code to codeCheck, and a status 0 reply saves the
 * number under "loginPhone" and returns RESULT_OK. The timer is built in initView and cancelled in
 * onDestroy.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.StringUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.base.BaseActivity;

public class ChangePhoneActivity extends BaseActivity {

    private ImageView iv_finish;

    /**
     * 输入新手机号
     */
    private EditText et_forgetpsd_phone;

    /**
     * 输入验证码
     */
    private EditText et_forgetpsd_code;

    /**
     * 获取验证码
     */
    private TextView tv_forgetpsd_getcode;

    private TextView tv_sub;

    @Override
    public int bindLayout() {
        return R.layout.activity_change_phone;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.tv_forgetpsd_getcode:  //     获取验证码
                String phone = et_forgetpsd_phone.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    ToastUtils.showShort(mContext, "请输入新手机号!");
                    return;
                }
                // Only emptiness is checked; the number is sent as typed, together with type=1.
                String params = "mobile=" + phone + "&type=1";

                String url = "https://api.school.example/auth/getAuthCode";

                HttpNetWork.get(mContext, url, true, "加载中...", false, new ResultCallback<ResponseData<String>>(true) {
                    @Override
                    public void onSuccess(ResponseData<String> stringResponseData) {
                        // The countdown starts only after the server accepts the request, so a
                        // failed request leaves the button usable; the server's result text is
                        // shown as the toast.
                        myCountDownTimer.start();
                        ToastUtils.showShort(mContext, stringResponseData.getResult());
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                }, params);
                break;
            case R.id.tv_sub:  //     提交
                /*
                说明：提交新手机号和验证码进行校验
                 */
                String newPhone = et_forgetpsd_phone.getText().toString().trim();
                if (StringUtils.isEmpty(newPhone)) {
                    ToastUtils.showShort(mContext, "请输入新手机号!");
                    return;
                }
                String code = et_forgetpsd_code.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    ToastUtils.showShort(mContext, "请输入验证码!");
                    return;
                }
                // Number and code are read from the fields at submit time, not taken from the
                // earlier code request.
                String parm = "mobile=" + newPhone + "&checkCode=" + code;
                HttpNetWork.get(mContext, "https://api.school.example/app/parent/codeCheck", true, "加载中...", false, new ResultCallback<ResponseData<String>>(true) {
                    @Override
                    public void onSuccess(ResponseData<String> stringResponseData) {
                        if (stringResponseData.getStatus() == 0) {
                            ToastUtils.showShort(mContext, "更换手机号成功!");
                            // Preferences are updated only after the server confirms the code.
                            SPUtils.put(mContext, "loginPhone", newPhone);
                            // The intent is never started; it only travels to the caller as result
                            // data with RESULT_OK.
                            Intent intent = new Intent(ChangePhoneActivity.this, NewMyInformationActivity.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                }, parm);
                break;
        }
    }

    @Override
    public void initView(View view) {
        iv_finish = findViewById(R.id.iv_finish);
        et_forgetpsd_phone = findViewById(R.id.et_forgetpsd_phone);
        et_forgetpsd_code = findViewById(R.id.et_forgetpsd_code);
        tv_forgetpsd_getcode = findViewById(R.id.tv_forgetpsd_getcode);
        tv_sub = findViewById(R.id.tv_sub);

        // Runs 60 000 ms in 1 000 ms steps. onDestroy cancels this timer, so it has to be created
        // here first.
        myCountDownTimer = new MyCountDownTimer(60 * 1000, 1000);
    }

    @Override
    public void initData(Context context) {
    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
        tv_forgetpsd_getcode.setOnClickListener(this);

        tv_sub.setOnClickListener(this);
    }

    private ChangePhoneActivity.MyCountDownTimer myCountDownTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer ticks on this screen's views once it is gone.
        myCountDownTimer.cancel();
    }

    /**
     * An inner class, so its callbacks can update tv_forgetpsd_getcode directly.
     */
    private class MyCountDownTimer extends CountDownTimer { //     计时器
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Setting the button unclickable on every tick keeps it disabled for the whole minute;
            // onFinish restores it.
            tv_forgetpsd_getcode.setClickable(false);
            // Integer division truncates, so 59 400 ms left shows "59秒".
            tv_forgetpsd_getcode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Makes the button clickable again so the user can request another code.
            tv_forgetpsd_getcode.setText("重新获取");
            tv_forgetpsd_getcode.setClickable(true);
        }
    }

    private void clearTimer() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
    }
}
