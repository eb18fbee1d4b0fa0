/*
 * Changes a password in one of two ways: with an SMS code sent to the stored login phone, or with
 * the current old password. Each way ends in a POST, and a reply status of 0 closes the screen.
 * The type extra read in initParms sets the layout: 0 shows only the old-password panel with the
 * tabs and tips hidden, while 1 lets the two tabs swap the code panel and the old-password panel.
 * Clicks go through widgetClick to the code flow, the old-password flow, the code request or
 * finish. A CountDownTimer, started after a code request succeeds, locks the get-code text for 60
 * seconds and is cancelled in onDestroy.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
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
import com.nortator.patriarch.controller.base.BaseActivity;

public class SetPwdActivity extends BaseActivity {

    /**
     * Mode taken from the "type" extra; initView and the tab listener read it, so initParms must
     * run before them. Bundle.getInt gives 0 when the key is absent, which selects the
     * old-password-only layout. In mode 1, changePsd posts to the student-password endpoint
     * together with the stored student id.
     */
    private int type;

    private TabLayout tl_title;
    private TextView tv_tips;
    private TextView tv_title;
    private TextView tv_change;
    private ImageView iv_finish;

    //更改密码
    private LinearLayout ll_changepsd_data;
    private EditText et_forgetpsd_psdold;
    private EditText et_forgetpsd_psd1;
    private EditText et_forgetpsd_psd2;
    private CheckBox cb_forgetpsdnewpsd1;
    private CheckBox cb_forgetpsdnewpsd2;
    private CheckBox cb_forgetpsdnewpsd3;
    private Button bt_changepsd;

    //验证码获取密码
    private LinearLayout ll_yzm_data;
    private EditText et_forgetpsd_code;
    private EditText et_yzm_psd1;
    private EditText et_yzm_psd2;
    private CheckBox cb_yzm_newpsd1;
    private CheckBox cb_yzm_newpsd2;
    private TextView tv_forgetpsd_getcode;
    private Button tv_shangepsdfinish;

    /**
     * Set only after a code request succeeds; it is null before that and again after clearTimer.
     */
    private MyCountDownTimer myCountDownTimer;//倒计时类

    /**
     * Tab order matters: onTabSelected treats position 0 as the phone-code panel and any other
     * position as the old-password panel.
     */
    private String[] mTitles = new String[]{
            "手机号验证", "旧密码验证"
    };

    @Override
    public void initView(View mRootView) {
        tl_title = $(R.id.tl_title);
        tv_tips = $(R.id.tv_tips);
        tv_title = $(R.id.tv_title);
        tv_title.setText("修改密码");
        tv_change = $(R.id.tv_change);
        iv_finish = $(R.id.iv_finish);

        tv_change.setVisibility(View.GONE);

        //更改密码组件
        ll_changepsd_data = $(R.id.ll_changepsd_data);
        et_forgetpsd_psdold = $(R.id.et_forgetpsd_psdold);
        et_forgetpsd_psd1 = $(R.id.et_forgetpsd_psd1);
        et_forgetpsd_psd2 = $(R.id.et_forgetpsd_psd2);
        cb_forgetpsdnewpsd1 = $(R.id.cb_forgetpsdnewpsd1);
        cb_forgetpsdnewpsd2 = $(R.id.cb_forgetpsdnewpsd2);
        cb_forgetpsdnewpsd3 = $(R.id.cb_forgetpsdnewpsd3);
        bt_changepsd = $(R.id.bt_changepsd);

        //验证码
        ll_yzm_data = $(R.id.ll_yzm_data);
        et_forgetpsd_code = $(R.id.et_forgetpsd_code);
        et_yzm_psd1 = $(R.id.et_yzm_psd1);
        et_yzm_psd2 = $(R.id.et_yzm_psd2);
        cb_yzm_newpsd1 = $(R.id.cb_yzm_newpsd1);
        cb_yzm_newpsd2 = $(R.id.cb_yzm_newpsd2);
        tv_forgetpsd_getcode = $(R.id.tv_forgetpsd_getcode);
        tv_shangepsdfinish = $(R.id.tv_shangepsdfinish);

        // Mode 0 hides the tab strip and the tips, so only the old-password form can be reached.
        // Other modes keep the visibility the layout itself sets.
        if (type == 0) {
            ll_changepsd_data.setVisibility(View.VISIBLE);
            ll_yzm_data.setVisibility(View.GONE);
            tl_title.setVisibility(View.GONE);
            tv_tips.setVisibility(View.GONE);
        }

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_shangepsdfinish://验证码修改密码
                getCodeChangePwd();
                break;
            case R.id.bt_changepsd://原密码修改密码
                // Passes the mode along so the old-password request can choose its endpoint from
                // it.
                changePsd(type);
                break;
            case R.id.iv_finish:
                finish();
                break;
            case R.id.tv_forgetpsd_getcode:
                getVCode();
                break;
        }
    }

    @Override
    public void initParms(Bundle parms) {
        type = parms.getInt("type");
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_set_pwd;
    }

    @Override
    public void setListener() {
        // Needs the views found in initView; the activity itself is the click listener, and each
        // click is dispatched in widgetClick.
        tv_shangepsdfinish.setOnClickListener(this);
        bt_changepsd.setOnClickListener(this);
        iv_finish.setOnClickListener(this);
        tv_forgetpsd_getcode.setOnClickListener(this);

        //Tab切换
        tl_title.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Panels switch only in mode 1; in mode 0 the tabs are hidden and a selection
                // changes nothing.
                if (type == 1)
                    if (tab.getPosition() == 0) {
                        ll_changepsd_data.setVisibility(View.GONE);
                        ll_yzm_data.setVisibility(View.VISIBLE);
                    } else {
                        ll_changepsd_data.setVisibility(View.VISIBLE);
                        ll_yzm_data.setVisibility(View.GONE);
                    }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //添加密码变更监听
        addListen(cb_forgetpsdnewpsd1, et_forgetpsd_psdold);
        addListen(cb_forgetpsdnewpsd2, et_forgetpsd_psd1);
        addListen(cb_forgetpsdnewpsd3, et_forgetpsd_psd2);
        addListen(cb_yzm_newpsd1, et_yzm_psd1);
        addListen(cb_yzm_newpsd2, et_yzm_psd2);
    }

    @Override
    public void initData(Context context) {
        //添加Tab内容
        addTabToTabLayout();

        //更改提示
        tv_tips.setText(Html.fromHtml("更换密码后，学生在伴学机上登录将使用新密码登录</br><strong>手机号验证方式：</strong>系统会发送验证码到当前家长手机号，用户需先通过验证，密码才能修改完成</br><strong>原始密码验证方式：</strong>需旧密码通过验证，密码才能修改完成"));
    }

    /**
     * 添加Tab内容
     */
    private void addTabToTabLayout() {
        // Adding the first tab to an empty TabLayout selects it, so if the tab listener is already
        // registered, the phone-code panel at position 0 becomes the visible one in mode 1.
        for (String mTitle : mTitles) {
            tl_title.addTab(tl_title.newTab().setText(mTitle));
        }
    }

    /**
     * 短信验证更换密码
     */
    private void getCodeChangePwd() {
        // Checks run in a fixed order and stop at the first failure with a toast: code, new
        // password, confirmation, equality, then StringUtils.ispassword. Each input is trimmed
        // first, so surrounding spaces are neither checked nor sent.
        String code = et_forgetpsd_code.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            ToastUtils.showShort(mContext, "请输入验证码!");
            return;
        }

        String newPsd = et_yzm_psd1.getText().toString().trim();
        if (StringUtils.isEmpty(newPsd)) {
            ToastUtils.showShort(mContext, "请输入新密码!");
            return;
        }


        String yzmNewPsd2 = et_yzm_psd2.getText().toString().trim();
        if (StringUtils.isEmpty(yzmNewPsd2)) {
            ToastUtils.showShort(mContext, "请确认新密码!");
            return;
        }

        if (!newPsd.equals(yzmNewPsd2)) {
            ToastUtils.showShort(mContext, "密码不一致!");
            return;
        }

        //检测密码格式
        if (!StringUtils.ispassword(newPsd)) {
            ToastUtils.showShort(mContext, "密码必须包含数字、字母、符合至少两种，长度6-16位");
            return;
        }

        // The new password goes through Uri.encode so characters such as & or = can't split the
        // form body. The student id comes from the stored "studentid" preference, or -1 when none
        // is stored.
        String params = "checkCode=" + code + "&newPsd=" + Uri.encode(newPsd) + "&studentId=" + (int) SPUtils.get(this, "studentid", -1);
        HttpNetWork.post(mContext, "https://app.school.example/app/parent/updateStudentPassword", true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> tResponseData) {
                // Status 0 is the only value treated as success; any other status keeps the screen
                // open and shows a generic toast.
                if (tResponseData.getStatus() == 0) {
                    ToastUtils.showShort(mContext, "修改密码成功!");
                    et_forgetpsd_psdold.setText("");
                    et_forgetpsd_psd1.setText("");
                    et_forgetpsd_psd2.setText("");

                    finish();
                } else {
                    ToastUtils.showShort(mContext, "请求失败!");
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params);
    }

    /**
     * 密码方式更换密码
     */
    private void changePsd(int type) {
        // Same validation order as the code flow, except that the old password is checked first.
        String oldPsd = et_forgetpsd_psdold.getText().toString().trim();
        if (StringUtils.isEmpty(oldPsd)) {
            ToastUtils.showShort(mContext, "请输入旧密码!");
            return;
        }

        String newPsd = et_forgetpsd_psd1.getText().toString().trim();
        if (StringUtils.isEmpty(newPsd)) {
            ToastUtils.showShort(mContext, "请输入新密码!");
            return;
        }

        String newPsd2 = et_forgetpsd_psd2.getText().toString().trim();
        if (StringUtils.isEmpty(newPsd2)) {
            ToastUtils.showShort(mContext, "请确认新密码!");
            return;
        }

        if (!newPsd.equals(newPsd2)) {
            ToastUtils.showShort(mContext, "密码不一致!");
            return;
        }

        //检测密码格式
        if (!StringUtils.ispassword(newPsd)) {
            ToastUtils.showShort(mContext, "密码必须包含数字、字母、符合至少两种，长度6-16位");
            return;
        }

        // Mode 1 posts to the student-password endpoint and includes studentId; any other mode
        // posts to updatePassword with only the old and new passwords.
        if (type == 1) {
            String params = "oldPsd=" + Uri.encode(oldPsd) + "&newPsd=" + Uri.encode(newPsd) + "&studentId=" + (int) SPUtils.get(this, "studentid", -1);
            HttpNetWork.post(mContext, "https://app.school.example/app/parent/updateStudentPassword", true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
                @Override
                public void onSuccess(ResponseData<String> tResponseData) {
                    if (tResponseData.getStatus() == 0) {
                        ToastUtils.showShort(mContext, "修改密码成功!");
                        et_forgetpsd_psdold.setText("");
                        et_forgetpsd_psd1.setText("");
                        et_forgetpsd_psd2.setText("");

                        finish();
                    } else {
                        ToastUtils.showShort(mContext, "请求失败!");
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            }, params);
        } else {

            String params = "oldPsd=" + Uri.encode(oldPsd) + "&newPsd=" + Uri.encode(newPsd);
            HttpNetWork.post(mContext, "https://app.school.example/app/parent/updatePassword", true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
                @Override
                public void onSuccess(ResponseData<String> tResponseData) {
                    if (tResponseData.getStatus() == 0) {
                        ToastUtils.showShort(mContext, "修改密码成功!");
                        et_forgetpsd_psdold.setText("");
                        et_forgetpsd_psd1.setText("");
                        et_forgetpsd_psd2.setText("");

                        finish();
                    } else {
                        ToastUtils.showShort(mContext, "请求失败!");
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            }, params);
        }
    }

    private void getVCode() {
        // The phone number is read from the stored "loginPhone" preference, or an empty string
        // when it is absent.
        String params = "mobile=" + (String) SPUtils.get(this, "loginPhone", "") + "&type=0";
        HttpNetWork.get(mContext, "https://app.school.example/auth/getAuthCode", true, "加载中...", false, new ResultCallback<ResponseData<String>>(true) {
            @Override
            public void onSuccess(ResponseData<String> tResponseData) {
                // The timer starts only on success, so a failed request leaves the get-code text
                // clickable. CountDownTimer ticks once right away, so the text shows 59秒 almost at
                // once (for example 59990 ms / 1000 = 59 with integer division) and then counts
                // down each second.
                myCountDownTimer = new MyCountDownTimer(60000, 1000);
                myCountDownTimer.start();

                // The server's result string is shown directly as the toast text.
                ToastUtils.showShort(mContext, tResponseData.getResult());
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick and onFinish from writing to the text view after the
        // activity is gone.
        clearTimer();
    }

    private void clearTimer() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
    }

    /**
     * 密码是否可见监听器
     */
    private void addListen(CheckBox checkBox, final EditText editText) {
        // Called once for each checkbox in setListener; the listener keeps its own EditText and
        // changes only that field.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Checked shows the characters and unchecked masks them. Both branches install the
                // same MyInputFilter, so toggling changes only visibility.
                if (checked) {
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    InputFilter[] inputFilters = new InputFilter[]{new MyInputFilter("<![CDATA[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!@#$%^&*()_+-=[]|{};:\\'\\\"<>?,./`]]>")};
                    editText.setFilters(inputFilters);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    InputFilter[] inputFilters = new InputFilter[]{new MyInputFilter("<![CDATA[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!@#$%^&*()_+-=[]|{};:\\'\\\"<>?,./`]]>")};
                    editText.setFilters(inputFilters);
                }
            }

        });
    }

    /**
     * 倒计时内部类
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        // 在倒计时过程中调用
        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is cleared on every tick, so the get-code text can't start a second
            // request until onFinish restores it.
            tv_forgetpsd_getcode.setClickable(false);
            // Integer division rounds the remaining milliseconds down to whole seconds; for
            // example, 12500 ms shows as 12秒.
            tv_forgetpsd_getcode.setText(millisUntilFinished / 1000 + "秒");
        }

        // 计时结束时调用
        @Override
        public void onFinish() {
            // After the countdown ends, the text invites a retry and becomes clickable again.
            tv_forgetpsd_getcode.setText("重新获取");
            tv_forgetpsd_getcode.setClickable(true);
        }
    }
}
