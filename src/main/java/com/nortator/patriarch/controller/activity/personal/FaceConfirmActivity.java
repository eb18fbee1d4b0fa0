/*
 * Shows a captured photo for the user to accept or retake. The photo location arrives as a string
 * under the "Uri" key, is parsed in initParms and shown in the round head image once the views are
 * bound. A click then closes the screen, restarts capture in FaceCollectActivity, or moves on to
 * FaceResultActivity.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.vschoolpatriarch.R;
import com.netease.nim.avchatkit.common.imageview.CircleImageView;
import com.nortator.patriarch.controller.base.BaseActivity;

/**
 * 照片确认
 */
public class FaceConfirmActivity extends BaseActivity {
    private ImageView iv_finish;
    private TextView tv_change;
    private TextView tv_title;
    private CircleImageView iv_head_pic;
    private TextView tv_name;
    private TextView tv_take_photo;
    private TextView tv_confirm_photo;
    /**
     * Parsed from the launch bundle; it must be set before initView assigns it to iv_head_pic.
     */
    private Uri imageUri;

    @Override
    public int bindLayout() {
        return R.layout.activity_face_confirm;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        imageUri = Uri.parse(parms.getString("Uri"));
    }

    @Override
    public void initView(View view) {
        tv_title = $(R.id.tv_title);
        tv_change = $(R.id.tv_change);
        iv_finish = $(R.id.iv_finish);
        // The title bar's right-hand action is hidden on this screen; only the close icon is
        // wired.
        tv_change.setVisibility(View.GONE);
        tv_title.setText("照片确认");

        tv_name = $(R.id.tv_face_name);
        tv_take_photo = $(R.id.tv_take_photo);
        iv_head_pic = $(R.id.iv_head_pic);
        tv_confirm_photo = $(R.id.tv_confirm_photo);

        iv_head_pic.setImageURI(imageUri);
    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
        tv_take_photo.setOnClickListener(this);
        tv_confirm_photo.setOnClickListener(this);
    }

    @Override
    public void initData(Context context) {

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish://关闭
                finish();
                break;
            case R.id.tv_take_photo://重新拍摄
                startActivity(new Intent(mContext, FaceCollectActivity.class));
                // Both forward paths finish this screen, so pressing back from the next screen
                // does not return to the photo being confirmed.
                finish();
                break;
            case R.id.tv_confirm_photo://确定照片
                // No photo or extras are passed to the result screen.
                startActivity(new Intent(mContext, FaceResultActivity.class));
                finish();
                break;
        }
    }
}
