/*
 * Lets a parent pick one of their students and start photo capture for that student. initData
 * fetches the student list into studentBeanList. The name text or the arrow opens a picker over
 * that same list, and a pick fills the name, school and class texts. Taking a photo opens
 * FaceCollectActivity without closing this screen, so back returns here.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.StudentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸信息--头像采集（第一次）
 */
public class FaceOneMsgActivity extends BaseActivity {
    private ImageView iv_finish;
    private TextView tv_change;
    private TextView tv_title;
    private ImageView iv_head_pic;
    private TextView tv_no_head_pic;
    private TextView tv_name;
    private TextView tv_take_photo;
    private TextView tv_school;
    private TextView tv_class;
    private ImageView iv_jt;
    /**
     * Shared between the request callback, which fills it, and the picker, which reads it. The
     * list object is never replaced, only cleared and refilled.
     */
    private List<StudentBean> studentBeanList = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.activity_face_one_msg;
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
        tv_title = $(R.id.tv_title);
        tv_change = $(R.id.tv_change);
        iv_finish = $(R.id.iv_finish);
        // The title bar's right action is hidden; only the close icon is wired.
        tv_change.setVisibility(View.GONE);
        tv_title.setText("照片采集");

        tv_name = $(R.id.tv_face_name);
        tv_school = $(R.id.tv_school);
        tv_class = $(R.id.tv_class);
        tv_no_head_pic = $(R.id.tv_no_head_pic);
        tv_take_photo = $(R.id.tv_take_photo);
        iv_head_pic = $(R.id.iv_head_pic);
        iv_jt = $(R.id.iv_jt);
    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
        tv_take_photo.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        iv_jt.setOnClickListener(this);
    }

    @Override
    public void initData(Context context) {
        getStudent();
    }

    private void getStudent() {
        // The trailing empty string is the parameter string, so this request sends no
        // student-specific parameters.
        HttpNetWork.get(mContext, "https://api.school.example/app/home/studentList", true, "加载中...", false, new ResultCallback<ResponseData<List<StudentBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<StudentBean>> response) {
                List<StudentBean> result = response.getResult();
                // A null or empty result leaves the previously loaded list in place; with no
                // earlier load the picker shows nothing. For example, a response of 2 students
                // replaces the list with those 2, but a response of 0 keeps the old entries.
                if (result != null && result.size() > 0) {
                    studentBeanList.clear();
                    studentBeanList.addAll(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, "");
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish://关闭
                finish();
                break;
            // The arrow and the name open the same picker. The list stays empty until the request
            // returns.
            case R.id.iv_jt:
            case R.id.tv_face_name://切换学生
                PpwDesDialogUtils.showDialogStudentList(mContext, v, studentBeanList, new PpwDesDialogUtils.OnPpwItemListener() {
                    @Override
                    public void OnListItemClick(Object object) {
                        // The picker hands back the chosen item as an Object; the item comes from
                        // studentBeanList, so the cast holds.
                        StudentBean student = (StudentBean) object;
                        tv_name.setText(student.getName());
                        tv_school.setText(student.getSchool());
                        tv_class.setText(student.getClasses());
                    }
                });
                break;
            case R.id.tv_take_photo://拍照
                // Unlike the confirm and result screens, this screen stays on the back stack.
                startActivity(new Intent(mContext, FaceCollectActivity.class));
                break;
        }
    }
}
