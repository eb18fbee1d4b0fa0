/*
 * Shows the outcome of syncing a face photo and offers ways to recapture. nowStatue maps a status
 * code to a coloured label and icon, and decides which of the retake button and the tips link is
 * visible. initData sets the success state and loads the student list used by the arrow's picker.
 * Picking a student switches the view to the failure state. The retake button and the tips dialog
 * both reopen FaceCollectActivity and close this screen.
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
import com.netease.nim.avchatkit.common.imageview.CircleImageView;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.StudentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 结果显示
 */
public class FaceResultActivity extends BaseActivity {
    private ImageView iv_finish;
    private TextView tv_change;
    private TextView tv_title;
    private CircleImageView iv_head_pic;
    private ImageView iv_type;
    private TextView tv_type;
    private TextView tv_name;
    private TextView tv_take_photo;
    private TextView tv_tips;
    private TextView tv_time;
    private ImageView iv_jt;
    /**
     * Filled by getStudent and read by the picker opened from iv_jt.
     */
    private List<StudentBean> studentBeanList = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.activity_face_result;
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
        tv_change.setVisibility(View.GONE);
        tv_title.setText("照片采集");

        tv_name = $(R.id.tv_face_name);
        tv_type = $(R.id.tv_type);
        tv_take_photo = $(R.id.tv_take_photo);
        tv_tips = $(R.id.tv_tips);
        tv_time = $(R.id.tv_time);
        iv_head_pic = $(R.id.iv_head_pic);
        iv_type = $(R.id.iv_type);
        iv_jt = $(R.id.iv_jt);
    }

    @Override
    public void setListener() {
        tv_take_photo.setOnClickListener(this);
        tv_tips.setOnClickListener(this);
        tv_take_photo.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        iv_jt.setOnClickListener(this);
        iv_finish.setOnClickListener(this);
    }

    @Override
    public void initData(Context context) {
        //默认状态同步成功 传值正好 0 提交同步审核中 1 同步失败，照片读取失败 2 同步成功
        nowStatue(2);
        getStudent();

        tv_time.setText("同步时间：2020-02-03 15:30:12");
    }

    //根据传值修改页面状态
    private void nowStatue(int status) {
        switch (status) {
            case 0:
                tv_type.setTextColor(getResources().getColor(R.color.face_auditing));
                tv_type.setText("提交同步审核中");
                iv_type.setImageResource(R.drawable.icon_face_auditing);
                // While the photo is under review, neither recapture path is offered.
                tv_take_photo.setVisibility(View.GONE);
                tv_tips.setVisibility(View.GONE);
                break;
            case 1:
                tv_type.setTextColor(getResources().getColor(R.color.face_fail));
                tv_type.setText("同步失败，照片读取失败");
                iv_type.setImageResource(R.drawable.icon_face_fail);
                // Only the failure state shows the retake button directly.
                tv_take_photo.setVisibility(View.VISIBLE);
                tv_tips.setVisibility(View.GONE);
                break;
            case 2:
                tv_type.setTextColor(getResources().getColor(R.color.face_success));
                tv_type.setText("同步成功");
                iv_type.setImageResource(R.drawable.icon_face_success);
                tv_take_photo.setVisibility(View.GONE);
                // On success, recapture stays reachable through the tips link, which asks for
                // confirmation first.
                tv_tips.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void getStudent() {
        HttpNetWork.get(mContext, "https://api.school.example/app/home/studentList", true, "加载中...", false, new ResultCallback<ResponseData<List<StudentBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<StudentBean>> response) {
                List<StudentBean> result = response.getResult();
                // A null or empty result keeps the previous list.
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
            case R.id.iv_jt://切换学生
                PpwDesDialogUtils.showDialogStudentList(mContext, v, studentBeanList, new PpwDesDialogUtils.OnPpwItemListener() {
                    @Override
                    public void OnListItemClick(Object object) {
                        // The chosen object is not read; every pick shows the failure state,
                        // whichever student was chosen.
                        nowStatue(1);
                    }
                });
                break;
            case R.id.tv_take_photo://拍照
                startActivity(new Intent(mContext, FaceCollectActivity.class));
                finish();
                break;
            case R.id.tv_tips://同步成功tips
                // Recapture starts from the dialog's button callback, not directly from the tap on
                // the tips link.
                PpwDesDialogUtils.showDialogPPw2(mContext, "是否重新采集？", "", "确定", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener() {
                    @Override
                    public void doOnButtonClick() {
                        startActivity(new Intent(mContext, FaceCollectActivity.class));
                        finish();
                    }
                });
                break;
        }
    }
}
