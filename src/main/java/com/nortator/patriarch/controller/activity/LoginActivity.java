/*
 * Signs a parent in. login() checks the phone and password fields, posts them to the login
 * endpoint, and on success stores the returned session with save(). It then sends the parent
 * either to the forced password-change screen or through IM login to the main tab screen, and
 * finishes itself. The BaseActivity overrides split the setup: initParms reads the launch type
 * that initData later uses to decide on the expired-login toast. initView binds the views, and
 * setListener sends both clickable views to widgetClick.
 */
package com.nortator.patriarch.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.im.DemoCache;
import com.nortator.patriarch.im.LoginImUtils;
import com.nortator.patriarch.model.bean.LoginBean;
import com.nortator.patriarch.model.bean.ParentBean;
import com.nortator.patriarch.model.bean.StudentBean;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.config.Config;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.StringUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
    private EditText et_phone;
    private EditText et_password;
    private Button bt_login;
    private TextView tv_forget;
    /**
     * -1 when a forced logout opened this screen.
     */
    private int type;

    @Override
    public int bindLayout() {
        return R.layout.activity_login;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // A null bundle or a missing key gives 0, so the expired-login toast in initData shows
        // only when the caller explicitly passes type -1.
        type = parms == null ? 0 : parms.getInt("type", 0);
    }

    @Override
    public void initView(View view) {
        et_phone = $(R.id.et_phone);
        et_password = $(R.id.et_password);
        bt_login = $(R.id.bt_login);
        tv_forget = $(R.id.tv_forget);
    }

    @Override
    public void setListener() {
        bt_login.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
    }

    @Override
    public void initData(Context context) {
        // Pre-fills the phone that save() stored on the last successful login; before any login
        // the default "" leaves the field empty.
        et_phone.setText((String) SPUtils.get(this, "loginPhone", ""));
        if (type == -1) {
            ToastUtils.showShort(this, "登录已失效，请重新登录");
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.tv_forget:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                // changeType 0 opens the password screen in forgot-password mode; the first-login
                // path below passes 1 to the same screen.
                intent.putExtra("changeType", 0);
                startActivity(intent);
                break;
        }
    }

    private void login() {
        final String phone = et_phone.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        // An empty phone is reported before the password is checked, and either empty field
        // returns before any request is sent.
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showShort(this, getString(R.string.input_user));
            return;
        }
        if (StringUtils.isEmpty(password)) {
            ToastUtils.showShort(this, "请输入密码");
            return;
        }
        // The password is URI-encoded so characters such as & or = cannot split the form body; for
        // example "a&b" is sent as "a%26b".
        String params = "mobile=" + phone + "&password=" + Uri.encode(password);
        // The response body is parsed as ResponseData wrapping a LoginBean, and params is passed
        // as the last argument. onFailure is empty, so a failed request leaves the form as it is
        // and the parent can try again.
        HttpNetWork.post(this, Config.LOGIN, true, "登录中...", false, false, new ResultCallback<ResponseData<LoginBean>>() {
            @Override
            public void onSuccess(ResponseData<LoginBean> response) {
                LoginBean bean = response.getResult();
                // save() runs before the branch so both the password-change screen and the main
                // screen find the token and ids already stored.
                save(phone, bean);
                if (bean.isFirstLogin()) {
                    // The school's first password must be changed before the app opens.
                    Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                    intent.putExtra("changeType", 1);
                    startActivity(intent);
                } else {
                    // The IM account and token come from the parent record. When loginim returns
                    // null the IM login and account caching are skipped, but the main screen still
                    // opens.
                    String accid = bean.getParent().getYxinAccId();
                    LoginInfo info = LoginImUtils.loginim(accid, bean.getParent().getYxinToken());
                    if (info != null) {
                        NIMClient.getService(AuthService.class).login(info);
                        DemoCache.setAccount(accid);
                    }
                    // The havelogin flag is written only on this path, so a first-login parent is
                    // not marked as logged in until a later normal login.
                    SPUtils.put(LoginActivity.this, "havelogin", true);
                    startActivity(new Intent(LoginActivity.this, MyFragmentActivity.class));
                }
                // Runs in both branches, so Back from the next screen does not return to this
                // form.
                finish();
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, params);
    }

    /**
     * Writes the session keys that the other screens read and the logout clears.
     */
    private void save(String phone, LoginBean bean) {
        // Both parent and student are dereferenced without checks, so the response must carry
        // both.
        ParentBean parent = bean.getParent();
        StudentBean student = bean.getStudent();
        SPUtils.put(this, "token", bean.getToken());
        SPUtils.put(this, "loginPhone", phone);
        SPUtils.put(this, "patriarchid", parent.getId());
        SPUtils.put(this, "patriarchname", parent.getName());
        SPUtils.put(this, "patriarchnickname", parent.getNickname());
        SPUtils.put(this, "patriarchpic", parent.getPic());
        SPUtils.put(this, "patriarchyxinAccId", parent.getYxinAccId());
        SPUtils.put(this, "patriarchyxinToken", parent.getYxinToken());
        SPUtils.put(this, "studentid", student.getId());
        SPUtils.put(this, "studentname", student.getName());
        SPUtils.put(this, "studentpic", student.getPic());
        SPUtils.put(this, "studentschool", student.getSchool());
        SPUtils.put(this, "studentclasses", student.getClasses());
        SPUtils.put(this, "studentcode", student.getCode());
        SPUtils.put(this, "studentyxinAccId", student.getYxinAccId());
        // A null alias is stored as "" so readers of studentalias always get a string.
        SPUtils.put(this, "studentalias", student.getAlias() == null ? "" : student.getAlias());
        SPUtils.put(this, "studentType", student.getType());
        SPUtils.put(this, "memberd", student.isMemberd());
        SPUtils.put(this, "student_period", bean.getStudentPeriod());
        SPUtils.put(this, "student_time", bean.getStudentTime());
    }
}
