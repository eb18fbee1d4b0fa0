/*
 * Runs a password screen in two modes, picked by the "changeType" intent extra. Mode 0 resets a
 * forgotten password with a phone number and an SMS code; mode 1 sets a new password with no code.
 * initView binds the widgets, setListener sends clicks to widgetClick and wires the two show/hide
 * checkboxes, and initData reads the mode. getVCode asks for a code and starts a 60-second
 * countdown on the get-code label. changePsdFinish checks both password fields and posts to the
 * endpoint for the current mode; on success it either closes the screen or logs into NIM and opens
 * MyFragmentActivity.
 */
package com.nortator.patriarch.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.MyInputFilter;
import com.telreza.utils.StringUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.im.DemoCache;

import java.util.regex.Pattern;

public class ForgetPasswordActivity extends BaseActivity {

    private ImageView iv_finish;
    private EditText et_forgetpsd_phone;
    private EditText et_forgetpsd_code;
    private TextView tv_forgetpsd_getcode;
    private EditText et_forgetpsd_psd1;
    private CheckBox cb_forgetpsdnewpsd1;
    private EditText et_forgetpsd_psd2;
    private CheckBox cb_forgetpsdnewpsd2;
    private TextView tv_shangepsdfinish;
    /**
     * Set only in initData from the intent; any value other than 1 takes the forgot-password
     * branch in changePsdFinish.
     */
    private int changeType = 0;//changeType:0忘记密码；1证明修改密码（第一次登录时需要修改密码）
    private LinearLayout ll_forgetpsd_code;
    /**
     * Created only in getVCode's success callback; clearTimer cancels it and sets it back to null
     * before the activity finishes, so the countdown stops updating the label.
     */
    private MyCountDownTimer myCountDownTimer;
    public boolean matches;
    /**
     * Eleven digits: a leading 1, then one digit from 3 to 9, then nine more digits. For example,
     * 13800000000 matches and 12000000000 does not.
     */
    public static final String REGEX_MOBILE = "^[1][3456789][0-9]{9}$";

    @Override
    public int bindLayout() {
        return R.layout.activity_forget_password;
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
        et_forgetpsd_phone = $(R.id.et_forgetpsd_phone);
        et_forgetpsd_code = $(R.id.et_forgetpsd_code);
        tv_forgetpsd_getcode = $(R.id.tv_forgetpsd_getcode);
        et_forgetpsd_psd1 = $(R.id.et_forgetpsd_psd1);
        cb_forgetpsdnewpsd1 = $(R.id.cb_forgetpsdnewpsd1);
        et_forgetpsd_psd2 = $(R.id.et_forgetpsd_psd2);
        cb_forgetpsdnewpsd2 = $(R.id.cb_forgetpsdnewpsd2);
        tv_shangepsdfinish = $(R.id.tv_shangepsdfinish);
        ll_forgetpsd_code = $(R.id.ll_forgetpsd_code);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            // Stops the countdown first so its callbacks do not keep updating the label after the
            // screen closes.
            case R.id.iv_finish:
                clearTimer();
                finish();
                break;
            case R.id.tv_forgetpsd_getcode:
                getVCode();
                break;
            case R.id.tv_shangepsdfinish:
                changePsdFinish();
                break;
        }
    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
        tv_forgetpsd_getcode.setOnClickListener(this);
        tv_shangepsdfinish.setOnClickListener(this);
        // Both branches set the input type and then install the same MyInputFilter built from the
        // same character-set string, so the field keeps that filter whether the text is shown or
        // hidden.
        cb_forgetpsdnewpsd1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示密码
                    et_forgetpsd_psd1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    InputFilter[] filters1 = {new MyInputFilter("<![CDATA[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!@#$%^&*()_+-=[]|{};:\\\'\\\"<>?,./`]]>")};
                    et_forgetpsd_psd1.setFilters(filters1);
                } else {
                    // 隐藏密码
                    et_forgetpsd_psd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    InputFilter[] filters1 = {new MyInputFilter("<![CDATA[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!@#$%^&*()_+-=[]|{};:\\\'\\\"<>?,./`]]>")};
                    et_forgetpsd_psd1.setFilters(filters1);
                }
            }
        });
        // Same show/hide handling as above, for the confirmation field.
        cb_forgetpsdnewpsd2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示密码
                    et_forgetpsd_psd2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    InputFilter[] filters2 = {new MyInputFilter("<![CDATA[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!@#$%^&*()_+-=[]|{};:\\\'\\\"<>?,./`]]>")};
                    et_forgetpsd_psd2.setFilters(filters2);
                } else {
                    // 隐藏密码
                    et_forgetpsd_psd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    InputFilter[] filters2 = {new MyInputFilter("<![CDATA[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!@#$%^&*()_+-=[]|{};:\\\'\\\"<>?,./`]]>")};
                    et_forgetpsd_psd2.setFilters(filters2);
                }
            }
        });
    }

    @Override
    public void initData(Context context) {
        // Falls back to 0, the forgot-password mode, when the extra is absent.
        changeType = getIntent().getIntExtra("changeType", 0);
        if (changeType == 1) {
            // Hides the code row in mode 1; changePsdFinish then never reads the phone or code
            // fields.
            ll_forgetpsd_code.setVisibility(View.GONE);
        }
    }


    private void clearTimer() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
    }


    private void changePsdFinish() {
        // The checks run in order: new password empty, confirmation empty, mismatch, then
        // StringUtils.ispassword. The first one that fails shows a toast and returns before any
        // request is sent. Both values are trimmed, so surrounding spaces are ignored when they
        // are compared and stored.
        String psd1 = et_forgetpsd_psd1.getText().toString().trim();
        if (StringUtils.isEmpty(psd1)) {
            ToastUtils.showShort(mContext, "请输入新密码!");
            return;
        }
        String psd2 = et_forgetpsd_psd2.getText().toString().trim();
        if (StringUtils.isEmpty(psd2)) {
            ToastUtils.showShort(mContext, "请确认新密码!");
            return;
        }
        if (!psd1.equals(psd2)) {
            ToastUtils.showShort(mContext, "密码不一致!");
            return;
        }
        if (!StringUtils.ispassword(psd1)) {
            ToastUtils.showShort(mContext, "密码必须包含数字、字母、符合至少两种，长度6-16位");
            return;
        }
        // The countdown is cleared only once the reset succeeds, so a failed attempt leaves it
        // running and the get-code label comes back when it ends.
        if (changeType == 0) {
            // The code is checked before the phone, so when both are blank the user sees the code
            // prompt first.
            String code = et_forgetpsd_code.getText().toString().trim();
            if (StringUtils.isEmpty(code)) {
                ToastUtils.showShort(mContext, getString(R.string.input_vcode));
                return;
            }
            String phone = et_forgetpsd_phone.getText().toString().trim();
            if (StringUtils.isEmpty(phone)) {
                ToastUtils.showShort(mContext, "请输入手机号!");
                return;
            }
            // Form body in the order mobile, checkCode, newPsd; the password is URL-encoded.
            String params = "mobile=" + phone + "&checkCode=" + code + "&newPsd=" + Uri.encode(psd1);
            // Example: the password ab&123 goes out as newPsd=ab%26123, while the phone and code
            // are sent as typed. On success it shows a toast, stops the countdown and closes the
            // screen. onFailure is empty, so a failed request leaves the form as it was.
            HttpNetWork.post(mContext, "https://parent-api.example/auth/forgetPassword", true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
                @Override
                public void onSuccess(ResponseData<String> response) {
                    ToastUtils.showShort(mContext, "修改密码成功!");
                    clearTimer();
                    finish();
                }

                @Override
                public void onFailure(Exception e) {

                }
            }, params);
        } else {
            // Mode 1 sends only the new password, with no phone or code.
            String params = "newPsd=" + Uri.encode(psd1);
            HttpNetWork.post(mContext, "https://parent-api.example/app/home/updateFirstPwd", true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
                @Override
                public void onSuccess(ResponseData<String> response) {
                    // After a successful update it reads the stored NIM account id and token, both
                    // with empty defaults, and logs into NIM. It then records the account in
                    // DemoCache, sets havelogin to true and opens MyFragmentActivity. finish()
                    // removes this screen, so Back does not return to it.
                    String accid = (String) SPUtils.get(ForgetPasswordActivity.this, "patriarchyxinAccId", "");
                    String token = (String) SPUtils.get(ForgetPasswordActivity.this, "patriarchyxinToken", "");
                    LoginInfo info = new LoginInfo(accid, token);
                    NIMClient.getService(AuthService.class).login(info);
                    DemoCache.setAccount(accid);
                    SPUtils.put(mContext, "havelogin", true);
                    startActivity(new Intent(mContext, MyFragmentActivity.class));
                    finish();
                }

                @Override
                public void onFailure(Exception e) {

                }
            }, params);
        }
    }




    private void getVCode() {
        // A blank number shows the input_user prompt and returns; a number whose length is not 11
        // shows an error and returns. Only after both checks does it send a GET with type=0.
        String mobile = et_forgetpsd_phone.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)) {
            ToastUtils.showShort(mContext, getString(R.string.input_user));
            return;
        }
        // The pattern result is stored in matches; whether the request is sent depends on the
        // length test that follows.
        matches = Pattern.matches(REGEX_MOBILE, mobile);
        if (mobile.length() != 11) {
            ToastUtils.showShort(mContext, "账号输入错误!");
            return;
        }
        String params = "mobile=" + mobile + "&type=0";
        // On success it starts a 60000 ms countdown that ticks every 1000 ms and shows the
        // server's result text as a toast.
        HttpNetWork.get(mContext, "https://parent-api.example/auth/getAuthCode", true, "加载中...", false, new ResultCallback<ResponseData<String>>(true) {
            @Override
            public void onSuccess(ResponseData<String> response) {
                myCountDownTimer = new MyCountDownTimer(60000, 1000);
                myCountDownTimer.start();
                ToastUtils.showShort(mContext, response.getResult());
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params);
    }

    /**
     * An inner class so its callbacks can reach tv_forgetpsd_getcode directly.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the label unclickable. Integer division drops the fraction, so 59999
            // ms left shows as 59秒.
            tv_forgetpsd_getcode.setClickable(false);
            tv_forgetpsd_getcode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label shows 重新获取 and can be clicked again to request a
            // new code.
            tv_forgetpsd_getcode.setText("重新获取");
            tv_forgetpsd_getcode.setClickable(true);
        }
    }
}
