/*
 * Adds another parent to the student whose id, school, name and code are kept in preferences.
 * initData shows the stored school, student name and student code. The phone watcher from
 * setListener asks the server whether a full number is already registered; if so it fills and
 * locks the name field, otherwise it unlocks it. The add button checks the three inputs and posts
 * them with the student id, and on status 0 it returns RESULT_OK and closes.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
 * initData writes into text views found in initView, and setListener adds a watcher to
 * et_phonenum, so initView has to run before both.
 */
public class AddParentActivity extends BaseActivity {

    private ImageView iv_finish;

    private TextView tv_school;
    private TextView tv_student_name;
    private TextView tv_student_num;

    private EditText et_phonenum; //  家长电话号码
    private EditText et_parent_name; //   家长姓名
    private EditText et_nickname; //  称谓


    private Button bt_finish;


    @Override
    public int bindLayout() {
        return R.layout.activity_add_parent;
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
            case R.id.bt_finish: //    添加按钮
                // The fields are checked in screen order, and the first empty one shows its toast
                // and returns, so nothing is sent until all three hold text after trimming.
                String phoneNum = et_phonenum.getText().toString().trim();
                if (StringUtils.isEmpty(phoneNum)) {
                    ToastUtils.showShort(mContext, "请输入登录手机号");
                    return;
                }

                String parentName = et_parent_name.getText().toString().trim();
                if (StringUtils.isEmpty(parentName)) {
                    ToastUtils.showShort(mContext, "请输入家长姓名");
                    return;
                }


                String nickname = et_nickname.getText().toString().trim();
                if (StringUtils.isEmpty(nickname)) {
                    ToastUtils.showShort(mContext, "请输入称谓");
                    return;
                }

                // Falls back to -1 when no student id is stored, and that -1 is then sent as is.
                int studentId = (int) SPUtils.get(mContext, "studentid", -1);
                // Name and nickname go through Uri.encode so spaces, '&' or Chinese text cannot
                // split the form string; for example "a&b" becomes "a%26b". The phone number is
                // appended as typed.
                String parm = "studentId=" + studentId + "&mobile=" + phoneNum +"&name="+Uri.encode(parentName)+"&nickname="+Uri.encode(nickname);

                String url = "https://api.school.example/app/parent/addParent";

                HttpNetWork.post(mContext, url, true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {

                    @Override
                    public void onSuccess(ResponseData<String> stringResponseData) {
                        // Only status 0 counts as added; any other status leaves the screen open
                        // with no message from this code.
                        if (stringResponseData.getStatus() == 0) {

                            ToastUtils.showShort(mContext, "添加成功");
                            setResult(RESULT_OK);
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

        iv_finish = $(R.id.iv_finish);
        iv_finish.setOnClickListener(this);

        tv_school = $(R.id.tv_school);
        tv_student_name = $(R.id.tv_student_name);
        tv_student_num = $(R.id.tv_student_num);
        et_phonenum = $(R.id.et_phonenum);
        et_parent_name = $(R.id.et_parent_name);
        et_nickname = $(R.id.et_nickname);
        bt_finish = $(R.id.bt_finish);
        bt_finish.setOnClickListener(this);
    }

    @Override
    public void initData(Context context) {
        // The casts rely on these keys holding strings; a missing key yields the "" default and an
        // empty label.
        tv_school.setText((String) SPUtils.get(context, "studentschool", ""));
        tv_student_name.setText((String) SPUtils.get(context, "studentname", ""));
        tv_student_num.setText((String) SPUtils.get(context, "studentcode", ""));
    }

    @Override
    public void setListener() {

        /*
        说明：检验手机号(通过输入位数)
         */
        et_phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phone = editable.toString().trim();
                // Only a complete number triggers a lookup: "1380000000" (10 characters) returns
                // here, while "13800000000" (11 characters, leading 1) goes on to query the
                // server.
                if (StringUtils.isEmpty(phone) || phone.length() != 11 || !phone.startsWith("1")) {
                    return;
                }

                /*
                说明：查询手机号是否存在
                 */

                int studentId = (int) SPUtils.get(mContext, "studentid", -1);
                String parm = "studentId=" + studentId + "&mobile=" + phone;
                String url = "https://api.school.example/app/parent/addParentCheck";

                // A request goes out on every edit that leaves a qualifying number, so retyping
                // the last digit queries again.
                HttpNetWork.post(mContext, url, true, "加载中", false, false, new ResultCallback<ResponseData<String>>() {
                    @Override
                    public void onSuccess(ResponseData<String> stringResponseData) {
                        // The result holds the registered parent's name, or is empty when the
                        // server does not know the number.
                        String parentName = stringResponseData.getResult();
                        if (StringUtils.isEmpty(parentName)) {
                            /*
                            说明：查询结果为空可输家长姓名
                             */
                            // A name filled in for an earlier, registered number is not this one's.
                            if (!et_parent_name.isFocusable()) {
                                et_parent_name.setText("");
                            }
                            // setFocusableInTouchMode(true) also makes the view focusable again,
                            // which undoes the lock from the other branch and resets the
                            // isFocusable check above.
                            et_parent_name.setFocusableInTouchMode(true);
                            et_nickname.setFocusable(true);
                        } else {
                            /*
                            说明：手机号存在赋值为家长姓名
                             */
                            et_parent_name.setText(parentName);
                            // Locking the field stops the server's name from being edited, and its
                            // non-focusable state marks that the text came from a lookup.
                            et_parent_name.setFocusable(false);
                            et_nickname.setFocusable(true);
                        }

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                }, parm);
            }
        });
    }
}
