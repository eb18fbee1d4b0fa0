/*
 * Lets the user change the student's alias. The trimmed input must be 6 to 28 characters and pass
 * StringUtils.isNickName before anything is sent; otherwise a toast is shown. A valid alias is
 * posted together with the stored student id. On status 0 the alias is saved to preferences,
 * RESULT_OK is returned to the caller and the screen closes.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.content.Intent;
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

/**
 * 修改学生名称
 */
public class UpdateStudentNicknameActivity extends BaseActivity {
    private EditText et_student_nickname;
    private TextView tv_title;
    private TextView tv_change;
    private Button bt_submit;
    private ImageView iv_finish;

    @Override
    public void initView(View view) {
        bt_submit = $(R.id.bt_submit);
        et_student_nickname = $(R.id.et_student_nickname);
        iv_finish = $(R.id.iv_finish);
        tv_title = $(R.id.tv_title);
        tv_change = $(R.id.tv_change);

    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.bt_submit:
                updateNickName();
                break;
            case R.id.iv_finish:
                finish();
                break;
        }
    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
    }

    @Override
    public void initData(Context mContext) {
        tv_title.setText("修改用户名");
        tv_change.setVisibility(View.GONE);

    }

    private void updateNickName() {
        // Trimming first means leading and trailing spaces neither count toward the length nor
        // reach the server.
        final String nickname = et_student_nickname.getText().toString().trim();
        // The bounds are exclusive, so 6 to 28 characters pass: a 5-character name is rejected and
        // a 28-character one is accepted.
        if (nickname.length() > 5 && nickname.length() <29){

                if (StringUtils.isNickName(nickname)) {
                    // Falls back to -1 when no student id is stored.
                    final int studentId = (int) SPUtils.get(UpdateStudentNicknameActivity.this, "studentid", -1);
                    // E.g. alias "tom123" for student 7 gives "alias=tom123&studentId=7".
                    String param = "alias=" + nickname + "&studentId=" + studentId;
                    ResultCallback<ResponseData<String>> onRequestCallback = new ResultCallback<ResponseData<String>>() {
                        @Override
                        public void onSuccess(ResponseData<String> response) {
                            if (response.getStatus() == 0) {
                                ToastUtils.showShort(mContext, "修改用户名成功!");
                                // The local copy changes only after the server reports status 0,
                                // so a rejected update leaves the stored alias as it was.
                                SPUtils.put(mContext, "studentalias", nickname);
                                Intent intent = new Intent(UpdateStudentNicknameActivity.this, NewMyInformationActivity.class);
                                // The caller receives RESULT_OK with an intent that carries no
                                // extras.
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // A non-zero status keeps the screen open with the input intact,
                                // so the user can retry.
                                ToastUtils.showShort(mContext, "请求失败!");
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {

                        }
                    };
                    HttpNetWork.post(mContext, "https://api.parent.example/app/parent/updateStudentAlias", true, "加载中...", false, false, onRequestCallback, param);
                } else {
                    ToastUtils.showShort(mContext, "用户名只支持字母和数字，6-28位，不能用纯数字");
                }

        }else {
            // The length check and the isNickName check show the same message, so the user cannot
            // tell which rule failed.
            ToastUtils.showShort(mContext, "用户名只支持字母和数字，6-28位，不能用纯数字");
        }


    }

    @Override
    public int bindLayout() {
        return R.layout.activity_update_student_nickname;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }
}
