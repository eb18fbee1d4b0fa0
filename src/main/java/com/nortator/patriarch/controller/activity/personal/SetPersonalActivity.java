/*
 * Lets the parent edit their own name and form of address for the current student and saves them
 * to the server. initData fills the screen from stored preferences: the student code, class and
 * name are only shown, while the parent's name and title go into the two editable fields. submit
 * checks both fields and posts them with the student id. On success it writes them back to the
 * preferences and returns RESULT_OK.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class SetPersonalActivity extends BaseActivity {

    private ImageView iv_finish;

    private TextView tv_teachernum;
    private TextView tv_teacherclass;
    /**
     * Shows the student name; it is filled in initData but never sent by submit.
     */
    private TextView et_name;
    /**
     * Holds the parent's name, which is stored under "patriarchname".
     */
    private EditText et_eml;
    /**
     * Holds the parent's title, which is stored under "patriarchnickname".
     */
    private EditText et_chengwei;
    private Button bt_submet;

    @Override
    public int bindLayout() {
        return R.layout.activity_set_personal;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle bundle) {

    }

    @Override
    public void initView(View view) {
        iv_finish = findViewById(R.id.iv_finish);
        tv_teachernum = findViewById(R.id.tv_teachernum);
        tv_teacherclass = findViewById(R.id.tv_teacherclass);
        et_name = findViewById(R.id.et_name);
        et_eml = findViewById(R.id.et_eml);
        et_chengwei = findViewById(R.id.et_chengwei);
        bt_submet = findViewById(R.id.bt_submet);

    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
        bt_submet.setOnClickListener(this);

    }

    @Override
    public void initData(Context context) {
        tv_teachernum.setText((String) SPUtils.get(context, "studentcode", ""));
        tv_teacherclass.setText((String) SPUtils.get(context, "studentclasses", ""));
        et_name.setText((String) SPUtils.get(context, "studentname", ""));
        et_eml.setText((String) SPUtils.get(context, "patriarchname", ""));
        et_chengwei.setText((String) SPUtils.get(context, "patriarchnickname", ""));
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.bt_submet:
                submit();
                break;
        }
    }

    private void submit() {


        // The parameter string starts with the student id, so each later field is appended with a
        // leading "&".
        String param = "studentId=" + ((int) SPUtils.get(mContext, "studentid", -1));

        final String name = et_eml.getText().toString().trim();
        // An empty or blank name stops the submit with a prompt before any request is made.
        if (!StringUtils.isEmpty(name)) {
            if (param.length() == 0) {
                param = param + "name=" + Uri.encode(name);
            } else {
                // Uri.encode escapes spaces and reserved characters, so "Li Ming" becomes
                // "Li%20Ming" and a value containing "&" cannot split the parameter string.
                param = param + "&name=" + Uri.encode(name);
            }
        } else {
            ToastUtils.showShort(mContext, "请输入家长姓名!");
            return;
        }
        final String nickname = et_chengwei.getText().toString().trim();
        // The title is checked only after the name passes, and a blank title stops the submit with
        // its own prompt.
        if (!StringUtils.isEmpty(nickname)) {
            if (param.length() == 0) {
                param = param + "nickname=" + Uri.encode(nickname);
            } else {
                param = param + "&nickname=" + Uri.encode(nickname);
            }
        } else {
            ToastUtils.showShort(mContext, "请输入称谓!");

            return;
        }

        HttpNetWork.post(mContext, "https://api.example/app/parent/updateInfo", true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> data) {
                // The stored values change only when the server reports status 0. Any other status
                // leaves the screen open with a failure message.
                if (data.getStatus() == 0) {
                    SPUtils.put(mContext, "patriarchname", name);
                    SPUtils.put(mContext, "patriarchnickname", nickname);
                    Intent intent = new Intent(SetPersonalActivity.this, NewMyInformationActivity.class);
                    // The intent carries no extras, so the caller must reload from preferences.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showShort(mContext, "请求失败!");
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, param);
    }

}
