/*
 * Shows the student and parent details cached in SPUtils and sends taps to the phone, parent,
 * password and personal-info screens. initView looks up the views, and initListener then sends
 * each tracked click to onClick, so both must run before any click arrives. onStartLoadData fills
 * the text views from stored keys. The phone-change and personal-info screens are started for
 * results 1001 and 1002, and onActivityResult rereads only the keys tied to that request instead
 * of calling the server.
 */
package com.nortator.patriarch.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.personal.AddParentActivity;
import com.nortator.patriarch.controller.activity.personal.ChangePhoneActivity;
import com.nortator.patriarch.controller.activity.personal.LookParentActivity;
import com.nortator.patriarch.controller.activity.personal.SetPersonalActivity;
import com.nortator.patriarch.controller.activity.personal.SetPwdActivity;
import com.nortator.patriarch.controller.base.BaseFragment;

public class ParentInformationFragment extends BaseFragment {

    /**
     * These show, in order, the student code, class and name, then the parent name, parent
     * nickname and login phone, as set in onStartLoadData.
     */
    private TextView tv_teachernum, tv_teacherclass, tv_teachername, tv_teachersex, tv_teachereml, tv_teacherphonenum;
    private Button bt_changephone,bt_lookparent,bt_addparent;
    private LinearLayout ll_set_pwd,ll_parent_name,ll_parent_nick_name;

    public static ParentInformationFragment newInstance() {
        return new ParentInformationFragment();
    }

    @Override
    public void initView() {
        tv_teachernum = $(R.id.tv_teachernum);
        tv_teacherclass = $(R.id.tv_teacherclass);
        tv_teachername = $(R.id.tv_teachername);
        tv_teachersex = $(R.id.tv_teachersex);
        tv_teachereml = $(R.id.tv_teachereml);
        tv_teacherphonenum = $(R.id.tv_teacherphonenum);
        bt_changephone = $(R.id.bt_changephone);
        bt_lookparent=$(R.id.bt_lookparent);
        bt_addparent=$(R.id.bt_addparent);
        ll_set_pwd = $(R.id.ll_set_pwd);
        ll_parent_name = $(R.id.ll_parent_name);
        ll_parent_nick_name = $(R.id.ll_parent_nick_name);

    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_parent_information;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        bt_changephone.setOnClickListener(this);
        bt_lookparent.setOnClickListener(this);
        bt_addparent.setOnClickListener(this);
        ll_set_pwd.setOnClickListener(this);
        ll_parent_name.setOnClickListener(this);
        ll_parent_nick_name.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only the password and personal-info branches use this Intent; the other branches build
        // their own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bt_changephone:
                startActivityForResult(new Intent(getActivity(), ChangePhoneActivity.class),1001);
                break;
            case R.id.bt_addparent:
                // Reads the stored student id; -1 is the read default when none was saved, and it
                // is still sent as studentId=-1.
                int studentid = (int) SPUtils.get(mContext, "studentid", -1);
                String params = "studentId=" + studentid;

                // Asks the server for the student's current parent count before opening the add
                // screen, so the limit is checked on each tap. No loading dialog is shown, and a
                // failed request shows nothing and opens nothing.
                HttpNetWork.get(mContext, "https://api.schoolapp.example/app/parent/findParentNum", false, "", false
                        , new ResultCallback<ResponseData<Integer>>() {
                    @Override
                    public void onSuccess(ResponseData<Integer> data) {
                        // Example: a count of 3 opens AddParentActivity; 4 or more shows a toast
                        // saying that at most four parents may be added.
                        if (data.getResult()<4) {
                            startActivity(new Intent(mContext, AddParentActivity.class));
                        }else {
                            ToastUtils.showShort(mContext,"最多添加4位家长");
                        }

                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                }, params);

                break;
            case R.id.bt_lookparent:
                startActivity(new Intent(mContext, LookParentActivity.class));
                break;
            case R.id.ll_set_pwd:
                Bundle bundle = new Bundle();
                // type 0 is handed to SetPwdActivity as a Bundle extra; its meaning is decided in
                // that activity.
                bundle.putInt("type", 0);
                intent.putExtras(bundle);
                intent.setClass(mContext, SetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_parent_name:
            // Both name rows open the same screen with the same request code, so either edit comes
            // back through the 1002 branch.
            case R.id.ll_parent_nick_name:
                intent.setClass(mContext, SetPersonalActivity.class);
                startActivityForResult(intent,1002);
                break;
        }
    }

    @Override
    protected void onStartLoadData() {
        // Each value falls back to an empty string when its key is absent; the casts assume each
        // key was stored as a String.
        tv_teachernum.setText((String) SPUtils.get(mContext,"studentcode", ""));
        tv_teacherclass.setText((String) SPUtils.get(mContext,"studentclasses", ""));
        tv_teachername.setText((String) SPUtils.get(mContext, "studentname", ""));
        tv_teachersex.setText((String) SPUtils.get(mContext, "patriarchname", ""));
        tv_teachereml.setText((String) SPUtils.get(mContext, "patriarchnickname", ""));
        tv_teacherphonenum.setText((String) SPUtils.get(mContext, "loginPhone", ""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers a reread; a cancelled screen leaves the shown values as they
        // were, and other request codes are ignored.
        if (requestCode==1001){
            if (resultCode==Activity.RESULT_OK){
                tv_teacherphonenum.setText((String) SPUtils.get(mContext, "loginPhone", ""));
            }
        }else if (requestCode==1002){
            if (resultCode==Activity.RESULT_OK){
                tv_teachersex.setText((String) SPUtils.get(mContext, "patriarchname", ""));
                tv_teachereml.setText((String) SPUtils.get(mContext, "patriarchnickname", ""));
            }
        }

    }

}
