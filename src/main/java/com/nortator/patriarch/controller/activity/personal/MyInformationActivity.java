/*
 * Shows a parent's profile from shared preferences and lets the user change either the parent's or
 * the student's password, on one screen whose tabs are made by swapping visibility. Tapping a
 * header row sets passType and shows either the profile panel or the shared password form. The
 * submit button runs changePsd, which validates the three fields and posts to one of two endpoints
 * chosen by passType. On success it switches back to the profile panel and clears the form. Other
 * buttons open related screens, and the add-parent button first asks the server for a count before
 * allowing another parent.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

/**
 * 家长个人信息页面
 */
public class MyInformationActivity extends BaseActivity {

    private ImageView iv_finish;
    // 个人资料
    private LinearLayout ll_grzl, ll_changepsd_stu, ll_grzl_data;
    private TextView tv_grzl;
    private View view_grzl;
    /*修改密码*/
    private LinearLayout ll_changepsd, ll_changepsd_data;
    private TextView tv_changepsd;
    /**
     * Underline indicators: view_changepsd marks the parent-password tab and view_changepsd_stu
     * the student-password tab, while tv_changepsd is darkened for either.
     */
    private View view_changepsd, view_changepsd_stu;
    private EditText et_forgetpsd_psdold, et_forgetpsd_psd1, et_forgetpsd_psd2;
    private Button bt_changepsd, bt_changephone, bt_lookparent, bt_addparent;
    /**
     * Each checkbox toggles plain or masked text on one field: 1 on the old password, 2 on the new
     * one, 3 on the confirmation.
     */
    private CheckBox cb_forgetpsdnewpsd1, cb_forgetpsdnewpsd2, cb_forgetpsdnewpsd3;

    /**
     * Picks the request changePsd sends: 1 sends the student request, and any other value sends
     * the parent request, including the initial -1 when no password tab was tapped.
     */
    private int passType = -1;

    private TextView tv_change;


    /**
     * Profile value views, filled in onResume from shared preferences; going by the code,
     * tv_teachersex shows the stored parent name and tv_teachereml the parent nickname.
     */
    private TextView tv_teachernum, tv_teacherclass, tv_teachername, tv_teachersex, tv_teachereml, tv_teacherphonenum;


    @Override
    protected void onResume() {
        super.onResume();
        tv_teachernum.setText((String) SPUtils.get(mContext, "studentcode", ""));
        tv_teacherclass.setText((String) SPUtils.get(mContext, "studentclasses", ""));
        tv_teachername.setText((String) SPUtils.get(mContext, "studentname", ""));
        tv_teachersex.setText((String) SPUtils.get(mContext, "patriarchname", ""));
        tv_teachereml.setText((String) SPUtils.get(mContext, "patriarchnickname", ""));
        tv_teacherphonenum.setText((String) SPUtils.get(mContext, "loginPhone", ""));
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_my_information;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView(final View view) {
        iv_finish = $(R.id.iv_finish);
        iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_grzl = $(R.id.ll_grzl);
        ll_changepsd_stu = $(R.id.ll_changepsd_stu);
        tv_grzl = $(R.id.tv_grzl);
        view_grzl = $(R.id.view_grzl);

        ll_changepsd = $(R.id.ll_changepsd);
        tv_changepsd = $(R.id.tv_changepsd);
        view_changepsd = $(R.id.view_changepsd);
        view_changepsd_stu = $(R.id.view_changepsd_stu);


        ll_grzl_data = $(R.id.ll_grzl_data);
        ll_changepsd_data = $(R.id.ll_changepsd_data);

        // Initial state matches the profile tab: profile panel shown, password form hidden.
        ll_grzl_data.setVisibility(View.VISIBLE);
        ll_changepsd_data.setVisibility(View.GONE);


        tv_change = $(R.id.tv_change);

        tv_teachernum = $(R.id.tv_teachernum);
        tv_teacherclass = $(R.id.tv_teacherclass);
        tv_teachername = $(R.id.tv_teachername);
        tv_teachersex = $(R.id.tv_teachersex);
        tv_teachereml = $(R.id.tv_teachereml);
        tv_teacherphonenum = $(R.id.tv_teacherphonenum);

        et_forgetpsd_psdold = $(R.id.et_forgetpsd_psdold);
        et_forgetpsd_psd1 = $(R.id.et_forgetpsd_psd1);
        et_forgetpsd_psd2 = $(R.id.et_forgetpsd_psd2);

        bt_changepsd = $(R.id.bt_changepsd);
        bt_changephone = $(R.id.bt_changephone);
        bt_lookparent = $(R.id.bt_lookparent);
        bt_addparent = $(R.id.bt_addparent);

        cb_forgetpsdnewpsd1 = $(R.id.cb_forgetpsdnewpsd1);
        cb_forgetpsdnewpsd2 = $(R.id.cb_forgetpsdnewpsd2);
        cb_forgetpsdnewpsd3 = $(R.id.cb_forgetpsdnewpsd3);
    }

    @Override
    public void setListener() {
        // The activity itself is the click listener for these views, and widgetClick switches on
        // their ids, so a view added here needs a case there.
        tv_change.setOnClickListener(this);
        ll_grzl.setOnClickListener(this);
        ll_changepsd.setOnClickListener(this);
        ll_changepsd_stu.setOnClickListener(this);
        bt_changepsd.setOnClickListener(this);
        bt_changephone.setOnClickListener(this);
        bt_lookparent.setOnClickListener(this);
        bt_addparent.setOnClickListener(this);

        cb_forgetpsdnewpsd1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the old password as plain text and unchecked masks it; the same
                // filter is set in both branches, so either state ends with that filter installed
                // after the input type change.
                if (isChecked) {
                    //显示密码
                    et_forgetpsd_psdold.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    InputFilter[] filters = {new MyInputFilter("<![CDATA[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!@#$%^&*()_+-=[]|{};:\\'\\\"<>?,./`]]>")};
                    et_forgetpsd_psdold.setFilters(filters);

                } else {
                    //隐藏密码
                    et_forgetpsd_psdold.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    InputFilter[] filters = {new MyInputFilter("<![CDATA[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!@#$%^&*()_+-=[]|{};:\\'\\\"<>?,./`]]>")};
                    et_forgetpsd_psdold.setFilters(filters);
                }
            }
        });

        cb_forgetpsdnewpsd2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same show and hide switch as above, applied to the new-password field.
                if (isChecked) {
                    //显示密码
                    et_forgetpsd_psd1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    InputFilter[] filters = {new MyInputFilter("<![CDATA[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!@#$%^&*()_+-=[]|{};:\\'\\\"<>?,./`]]>")};
                    et_forgetpsd_psd1.setFilters(filters);

                } else {
                    //隐藏密码
                    et_forgetpsd_psd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    InputFilter[] filters = {new MyInputFilter("<![CDATA[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!@#$%^&*()_+-=[]|{};:\\'\\\"<>?,./`]]>")};
                    et_forgetpsd_psd1.setFilters(filters);
                }
            }
        });

        cb_forgetpsdnewpsd3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same switch again, for the confirmation field.
                if (isChecked) {
                    //显示密码
                    et_forgetpsd_psd2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    InputFilter[] filters = {new MyInputFilter("<![CDATA[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!@#$%^&*()_+-=[]|{};:\\'\\\"<>?,./`]]>")};
                    et_forgetpsd_psd2.setFilters(filters);

                } else {
                    //隐藏密码
                    et_forgetpsd_psd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    InputFilter[] filters = {new MyInputFilter("<![CDATA[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!@#$%^&*()_+-=[]|{};:\\'\\\"<>?,./`]]>")};
                    et_forgetpsd_psd2.setFilters(filters);
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        // Three cases act as tab switches and only change colours and visibility; the others start
        // other screens, submit the password form, or query the server.
        switch (v.getId()) {
            case R.id.tv_change:
                startActivityForResult(new Intent(this, SetPersonalActivity.class), 1000);
                break;
            case R.id.ll_grzl:
                // 我的个人资料
                tv_grzl.setTextColor(getResources().getColor(R.color.black_shen));
                view_grzl.setVisibility(View.VISIBLE);
                tv_changepsd.setTextColor(getResources().getColor(R.color.black));
                view_changepsd.setVisibility(View.GONE);
                view_changepsd_stu.setVisibility(View.GONE);
                ll_grzl_data.setVisibility(View.VISIBLE);
                ll_changepsd_data.setVisibility(View.GONE);
                break;
            case R.id.ll_changepsd:
                // 修改家长密码
                passType = 0;
                tv_grzl.setTextColor(getResources().getColor(R.color.black));
                view_grzl.setVisibility(View.GONE);
                view_changepsd_stu.setVisibility(View.GONE);
                tv_changepsd.setTextColor(getResources().getColor(R.color.black_shen));
                view_changepsd.setVisibility(View.VISIBLE);
                ll_grzl_data.setVisibility(View.GONE);
                ll_changepsd_data.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_changepsd_stu:
                // 修改学生密码
                passType = 1;
                tv_grzl.setTextColor(getResources().getColor(R.color.black));
                view_grzl.setVisibility(View.GONE);
                tv_changepsd.setTextColor(getResources().getColor(R.color.black_shen));
                view_changepsd.setVisibility(View.GONE);
                view_changepsd_stu.setVisibility(View.VISIBLE);
                ll_grzl_data.setVisibility(View.GONE);
                ll_changepsd_data.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_changepsd:
                changePsd();
                break;
            case R.id.bt_changephone:
                startActivityForResult(new Intent(this, ChangePhoneActivity.class), 1000);
                break;
            case R.id.bt_lookparent:
                startActivity(new Intent(mContext, LookParentActivity.class));
                break;
            case R.id.bt_addparent:
                // The student id comes from preferences and defaults to -1 when none is stored, so
                // the query then carries studentId=-1.
                String params = "studentId=" + (Integer) SPUtils.get(this, "studentid", -1);
                HttpNetWork.get(this, "https://app-host.example/app/parent/findParentNum", false, "", false, new ResultCallback<ResponseData<Integer>>() {
                    @Override
                    public void onSuccess(ResponseData<Integer> responseData) {
                        int parentCount = responseData.getResult();
                        // The returned integer is checked against a limit of four: a result of 3
                        // opens the add screen, while 4 or more shows the maximum-four toast
                        // instead.
                        if (parentCount < 4) {
                            startActivity(new Intent(mContext, AddParentActivity.class));
                        } else {
                            ToastUtils.showShort(MyInformationActivity.this, "最多添加4位家长");
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                }, params);
                break;
            default:
                break;
        }
    }

    @Override
    public void initData(Context context) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    /**
     * 修改家长|学生密码
     */
    private void changePsd() {
        // Checks run in order and stop at the first failure, each with its own toast: old, new and
        // confirmation must each be non-empty after trimming, then the two new entries must match,
        // then the strength rule must pass. Because of trimming, leading or trailing spaces are
        // never part of a submitted password.
        String oldpsd = et_forgetpsd_psdold.getText().toString().trim();
        if (StringUtils.isEmpty(oldpsd)) {
            ToastUtils.showShort(mContext, "请输入旧密码!");
            return;
        }

        String newpsd1 = et_forgetpsd_psd1.getText().toString().trim();
        if (StringUtils.isEmpty(newpsd1)) {
            ToastUtils.showShort(mContext, "请输入新密码!");
            return;
        }

        String newpsd2 = et_forgetpsd_psd2.getText().toString().trim();
        if (StringUtils.isEmpty(newpsd2)) {
            ToastUtils.showShort(mContext, "请确认新密码!");
            return;
        }
        // Compared after trimming, so "abc123 " and "abc123" count as equal.
        if (!newpsd1.equals(newpsd2)) {
            ToastUtils.showShort(mContext, "密码不一致!");
            return;
        }

        // Only newpsd1 is checked, which is enough because it already equals newpsd2.
        if (!StringUtils.ispassword(newpsd1)) {
            ToastUtils.showShort(mContext, "密码必须包含数字、字母、符合至少两种，长度6-16位");
            return;
        }

        // Any passType other than 1 falls to the parent branch.
        if (passType == 1) {
            // Uri.encode percent-escapes characters such as & and = so a password cannot split the
            // form body; for example a&b=1 is sent as a%26b%3D1.
            String params = "oldPsd=" + Uri.encode(oldpsd) + "&newPsd=" + Uri.encode(newpsd1) + "&studentId=" + (Integer) SPUtils.get(MyInformationActivity.this, "studentid", -1);
            HttpNetWork.post(mContext, "https://app-host.example/app/parent/updateStudentPassword", true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
                @Override
                public void onSuccess(ResponseData<String> data) {
                    // Status 0 counts as success; any other status gives a generic failure toast
                    // and leaves the form filled.
                    if (data.getStatus() == 0) {
                        ToastUtils.showShort(mContext, "修改密码成功!");
                        // Switches back to the profile tab, repeating the ll_grzl case, but
                        // passType keeps its value, so a later submit without tapping a tab goes
                        // to the same endpoint.
                        tv_grzl.setTextColor(getResources().getColor(R.color.black_shen));
                        view_grzl.setVisibility(View.VISIBLE);
                        tv_changepsd.setTextColor(getResources().getColor(R.color.black));
                        view_changepsd.setVisibility(View.GONE);
                        view_changepsd_stu.setVisibility(View.GONE);
                        ll_grzl_data.setVisibility(View.VISIBLE);
                        ll_changepsd_data.setVisibility(View.GONE);

                        // Clears all three fields so the form starts empty when it is shown again.
                        et_forgetpsd_psdold.setText("");
                        et_forgetpsd_psd1.setText("");
                        et_forgetpsd_psd2.setText("");
                    } else {
                        ToastUtils.showShort(mContext, "请求失败!");
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            }, params);
        } else {
            // 家长
            String params = "oldPsd=" + Uri.encode(oldpsd) + "&newPsd=" + Uri.encode(newpsd1);
            // The parent variant sends only the two passwords with no student id, and its success
            // handling matches the student branch.
            HttpNetWork.post(mContext, "https://app-host.example/app/parent/updatePassword", true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
                @Override
                public void onSuccess(ResponseData<String> data) {
                    if (data.getStatus() == 0) {
                        ToastUtils.showShort(mContext, "修改密码成功!");
                        tv_grzl.setTextColor(getResources().getColor(R.color.black_shen));
                        view_grzl.setVisibility(View.VISIBLE);
                        tv_changepsd.setTextColor(getResources().getColor(R.color.black));
                        view_changepsd.setVisibility(View.GONE);
                        view_changepsd_stu.setVisibility(View.GONE);
                        ll_grzl_data.setVisibility(View.VISIBLE);
                        ll_changepsd_data.setVisibility(View.GONE);

                        et_forgetpsd_psdold.setText("");
                        et_forgetpsd_psd1.setText("");
                        et_forgetpsd_psd2.setText("");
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
}
