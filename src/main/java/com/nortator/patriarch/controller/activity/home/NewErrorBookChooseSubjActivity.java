/*
 * Shows the photo in a crop view with one question box and hands that box back to the caller as
 * the activity result. The caller supplies a serialized RectBean, an image URI string and a mode:
 * mode 0 adds a new box and hides the remove button, and any other mode edits an existing box.
 * Submitting returns the box read from the crop view with result type 0. Removing returns the box
 * as it was received, with result type 1. The back button closes the screen without setting a
 * result.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.utils.FileUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.PhotoCropView;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.RectBean;

public class NewErrorBookChooseSubjActivity extends BaseActivity {

    private ImageView iv_finish;
    private TextView tv_submit;
    private TextView tv_remove;
    private TextView tv_change;
    private TextView tv_title;
    private PhotoCropView rectView;
    private RectBean bean;
    private Uri mImageUri;
    private int type;//0 加入错题本    1 编辑

    @Override
    public int bindLayout() {
        return R.layout.activity_new_error_book_choose_subj;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.tv_submit:
                // The box is read from the crop view only at submit time, so the returned bean
                // holds the user's final adjustment rather than the box that was passed in.
                bean = rectView.getXYData();
                intent.putExtra("bean", bean);
                intent.putExtra("type", 0);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_remove:
                // Removal sends back the bean received in initParms without reading the crop view,
                // because the shown caller deletes by its own stored index once it sees type 1.
                intent.putExtra("bean", bean);
                intent.putExtra("type", 1);
                setResult(RESULT_OK, intent);
                finish();
                break;

        }
    }

    @Override
    public void initData(Context mContext) {

    }

    @Override
    public void initParms(Bundle parms) {
        // In add mode the caller passes a null bean, so bean is null here and setBmpPath receives
        // no preset box.
        bean = (RectBean) parms.getSerializable("bean");
        mImageUri = Uri.parse(parms.getString("imageUri"));
        type = parms.getInt("type");
    }

    @Override
    public void initView(View view) {
        String path = FileUtils.getPath(this, mImageUri);
        rectView = $(R.id.rect_view);
        // A picture that cannot be read closes the screen, as if cancelled.
        if (!rectView.setBmpPath(path, bean)) {
            ToastUtils.showShort(mContext, "图片读取失败");
            finish();
        }
        tv_remove = $(R.id.tv_remove);
        tv_submit = $(R.id.tv_submit);
        tv_title = $(R.id.tv_title);
        tv_change = $(R.id.tv_change);
        tv_change.setVisibility(View.GONE);
        iv_finish = $(R.id.iv_finish);
        // Mode 0 creates a box, so there is nothing to remove and the remove button is hidden.
        if (type == 0) {
            tv_remove.setVisibility(View.GONE);
            tv_submit.setText("加入错题本");
            tv_title.setText("增加选框");
        } else {
            tv_remove.setVisibility(View.VISIBLE);
            tv_submit.setText("确定");
            tv_title.setText("试题选择");
            tv_title.setText("编辑选框");
        }
    }

    @Override
    public void setListener() {
        tv_remove.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_finish.setOnClickListener(this);
    }
}
