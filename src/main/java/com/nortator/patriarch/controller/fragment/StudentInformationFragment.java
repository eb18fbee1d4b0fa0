/*
 * Shows the student's name, class, number and nickname, read from values kept in the SPUtils
 * store, and opens screens for setting a password or changing the nickname. initView binds the
 * views, initListener sends clicks on the password row and the nickname button to onClick, and
 * initData fills the labels. initListener uses fields set in initView, so it must run after it.
 * When the nickname screen returns RESULT_OK for request 1003, the label is re-read from the
 * stored "studentalias" value; the returned Intent is not read.
 */
package com.nortator.patriarch.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.store.sp.SPUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.personal.SetPwdActivity;
import com.nortator.patriarch.controller.activity.personal.UpdateStudentNicknameActivity;
import com.nortator.patriarch.controller.base.BaseFragment;

public class StudentInformationFragment extends BaseFragment{

    private TextView tv_studentname;
    private TextView tv_studentclass;
    private TextView tv_studentnum;
    private TextView tv_studentnickname;
    private Button bt_changenickname;
    private LinearLayout ll_set_pwd;

    /**
     * Takes no arguments, because every displayed value is read from the store in initData.
     */
    public static StudentInformationFragment newInstance(){
        return new StudentInformationFragment();
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_student_information;
    }

    @Override
    public void initView() {
        tv_studentname = $(R.id.tv_studentname);
        tv_studentclass = $(R.id.tv_studentclass);
        tv_studentnum = $(R.id.tv_studentnum);
        tv_studentnickname = $(R.id.tv_studentnickname);
        bt_changenickname = $(R.id.bt_changenickname);
        ll_set_pwd = $(R.id.ll_set_pwd);
    }

    @Override
    public void initListener() {
        // Passing this makes both views report to this fragment's onClick override.
        ll_set_pwd.setOnClickListener(this);
        bt_changenickname.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs before the switch below.
        super.onClick(v);

        final Intent intent = new Intent();

        switch (v.getId()){
            case R.id.ll_set_pwd: //密码设置
                Bundle extras = new Bundle();
                // The password screen receives the int extra "type" set to 1, wrapped in a Bundle.
                extras.putInt("type", 1);
                intent.putExtras(extras);
                intent.setClass(mContext, SetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_changenickname: //修改昵称
                Intent nicknameIntent = new Intent(getActivity(), UpdateStudentNicknameActivity.class);
                // 1003 must match the check in onActivityResult, or the nickname label is not
                // refreshed after editing.
                startActivityForResult(nicknameIntent, 1003);
                break;
        }
    }

    @Override
    public void initData() {
        // Each key falls back to "" when missing; the cast requires the stored value to be a
        // String, otherwise it throws ClassCastException.
        tv_studentnum.setText((String)SPUtils.get(mContext, "studentcode", ""));
        tv_studentclass.setText((String)SPUtils.get(mContext, "studentclasses", ""));
        tv_studentname.setText((String)SPUtils.get(mContext, "studentname", ""));
        tv_studentnickname.setText((String)SPUtils.get(mContext, "studentalias", ""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or any other request code leaves the label as it was.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK){
            tv_studentnickname.setText((String)SPUtils.get(mContext, "studentalias", ""));
        }
    }

    @Override
    protected void onStartLoadData() {

    }
}
