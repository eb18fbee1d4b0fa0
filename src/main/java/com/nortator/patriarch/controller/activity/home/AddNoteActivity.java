/*
 * Lets the user edit a note's text and attach at most one image, then sends both back to the
 * caller. initParms seeds noteText and noteUrl from the extras before initView fills the editor
 * and picks between the image preview and the add button. Adding an image runs a chain of screens:
 * album or camera, then CropActivity, then SetImageActivity, each answered in onActivityResult by
 * its request code. The final image is previewed and uploaded, and the string the server returns
 * replaces noteUrl. Submitting checks the text and returns the text with whatever noteUrl holds at
 * that moment.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telreza.network.UploadFileHttpNetWork;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.utils.LoginDialog;
import com.telreza.network.utils.MyUtils;
import com.telreza.utils.FileUtils;
import com.telreza.utils.PpwAccessoryUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.utils.validatorUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.base.BaseActivity;

import java.io.File;

/**
 * 添加笔记
 * <p>
 * Edits a note's text and single image and returns both to the caller as "noteText" and
 * "noteImg" with RESULT_OK.
 */

public class AddNoteActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back, iv_add_img, iv_img, iv_delete;
    private TextView tv_title, tv_submit, tv_change;
    private RelativeLayout rl_img_layout;
    private EditText edit_note_text;
    private String noteText, noteUrl;
    /**
     * Request codes for the image chain; album and camera share IMAGE_TAKE_PIC, so adderrorType
     * tells their results apart.
     */
    private final int IMAGE_TAKE_PIC = 8001;
    private final int IMAGE_CROP = 8002;
    private final int IMAGE_SET = 8003;
    Uri uri = null;
    Uri dUri;
    /**
     * 0 when the album was chosen last, 1 for the camera; onActivityResult reads it to know where
     * the picked image URI is.
     */
    private int adderrorType = 0;


    @Override
    public int bindLayout() {
        return R.layout.activity_add_note;
    }

    @Override
    public void initData(Context mContext) {

    }

    @Override
    public void initParms(Bundle parms) {
        // Missing extras default to "", so initView's isEmpty check shows the add button instead
        // of a preview.
        noteText = parms.getString("noteText", "");
        noteUrl = parms.getString("noteImg", "");
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_img:
                PpwAccessoryUtils.showPpWin(this, v, new PpwAccessoryUtils.OnAccessoryClickListener() {
                    @Override
                    public void onPhotoClick() {
                        adderrorType = 0;
                        openSysAlbum();
                    }

                    @Override
                    public void onCameraClick() {
                        adderrorType = 1;
                        Intent intent = new Intent();
                        intent.putExtra("cameraType", 1);
                        intent.setClass(AddNoteActivity.this, TakePhoteActivity.class);
                        startActivityForResult(intent, IMAGE_TAKE_PIC);
                    }
                });
                break;
            case R.id.iv_finish:
                finish();
                break;
            case R.id.iv_delete:
                // Confirming only hides the preview and nulls noteUrl; the typed text is kept, and
                // a later submit sends "" as the image.
                PpwDesDialogUtils.showDialogPPw2(mContext, "是否删除笔记图片", "", "删除", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener() {
                    @Override
                    public void doOnButtonClick() {
                        rl_img_layout.setVisibility(View.GONE);
                        iv_add_img.setVisibility(View.VISIBLE);
                        noteUrl = null;
                    }
                });
                break;
            case R.id.tv_submit:
                // Length is checked before emoji, so a 151-character text that also has emoji only
                // shows the length toast.
                if (edit_note_text.getText().toString().length() > 150) {
                    ToastUtils.showShort(mContext, "最多输入150个字");
                } else if (validatorUtils.containsEmoji(edit_note_text.getText().toString())) {
                    ToastUtils.showShort(mContext, "不能输入表情！");
                } else {
                    Intent it = new Intent();
                    // noteUrl is null after a delete but may also be "" from the extras; both
                    // reach the caller as "".
                    if (noteUrl != null) {
                        it.putExtra("noteImg", noteUrl);
                    } else {
                        it.putExtra("noteImg", "");
                    }
                    it.putExtra("noteText", edit_note_text.getText().toString());
                    setResult(RESULT_OK, it);
                    finish();
                }
                break;
        }
    }

    @Override
    public void initView(View view) {
        tv_submit = $(R.id.tv_submit);
        tv_title = $(R.id.tv_title);
        tv_change = $(R.id.tv_change);
        iv_back = $(R.id.iv_finish);
        iv_add_img = $(R.id.iv_add_img);
        iv_img = $(R.id.iv_img);
        iv_delete = $(R.id.iv_delete);
        rl_img_layout = $(R.id.rl_img_layout);
        edit_note_text = $(R.id.edit_note_text);
        tv_title.setText("新增笔记");
        iv_back.setImageResource(R.mipmap.icon_close);
        tv_change.setVisibility(View.GONE);
        edit_note_text.setText(noteText);
        if (!TextUtils.isEmpty(noteUrl)) {
            // The stored value is a relative path, so it is appended to a fixed host prefix before
            // Glide loads it.
            Glide.with(mContext).load("https://app.example" + noteUrl).into(iv_img);
            rl_img_layout.setVisibility(View.VISIBLE);
            iv_add_img.setVisibility(View.GONE);
        } else {
            rl_img_layout.setVisibility(View.GONE);
            iv_add_img.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        tv_submit.setOnClickListener(this);
        iv_img.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_add_img.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    //调用系统相册
    private void openSysAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, IMAGE_TAKE_PIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled step at any stage ends the chain silently, leaving the previous preview and
        // noteUrl untouched.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            switch (requestCode) {
                case IMAGE_TAKE_PIC:
                    if (adderrorType == 1) {//拍照返回
                        // The camera screen returns its picture as a string extra "imageUri",
                        // while the album result carries it as the intent data.
                        dUri = Uri.parse(data.getStringExtra("imageUri"));
                    } else {//相册返回
                        dUri = data.getData();
                    }
                    // Each step hands the image forward as a URI string under "imageUri", with the
                    // same type 0 and cameraType 1 extras.
                    intent.putExtra("imageUri", dUri.toString());
                    intent.putExtra("type", 0);
                    intent.putExtra("cameraType", 1);
                    intent.setClass(this, CropActivity.class);
                    startActivityForResult(intent, IMAGE_CROP);
                    break;
                case IMAGE_CROP:
                    dUri = Uri.parse(data.getStringExtra("imageUri"));
                    intent.putExtra("imageUri", dUri.toString());
                    intent.putExtra("cameraType", 1);
                    intent.putExtra("type", 0);
                    intent.setClass(this, SetImageActivity.class);
                    startActivityForResult(intent, IMAGE_SET);
                    break;
                case IMAGE_SET:
                    dUri = Uri.parse(data.getStringExtra("imageUri"));
                    // The local file is previewed at once, before the upload ends; noteUrl only
                    // changes if the upload succeeds.
                    Glide.with(this).load(dUri).into(iv_img);
                    rl_img_layout.setVisibility(View.VISIBLE);
                    iv_add_img.setVisibility(View.GONE);
                    // FileUtils.getPath turns the content URI into a file path so the upload can
                    // read it.
                    getImgUrl(new File(FileUtils.getPath(mContext, dUri)));
                    break;
            }

        }
    }

    /**
     * Uploads the file to "file/upload" behind a progress dialog; a submit made before the
     * callback runs returns the old noteUrl.
     */
    private void getImgUrl(File file) {
        LoginDialog.showDialog(mContext, "上传中...", false);
        UploadFileHttpNetWork.upLoadFile(mContext, "file/upload", file.getPath(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String userIcon) {
                if (LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
                // The returned string is what submit sends back as "noteImg" and what initView
                // later prefixes to load the preview.
                noteUrl = userIcon;
                ToastUtils.showShort(mContext, "上传成功");
            }

            @Override
            public void onFailure(Exception e) {
                // On failure noteUrl keeps its earlier value, and the preview goes back to it.
                MyUtils.toastLong(mContext, "上传失败，请重试");
                if (TextUtils.isEmpty(noteUrl)) {
                    rl_img_layout.setVisibility(View.GONE);
                    iv_add_img.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(mContext).load("https://app.example" + noteUrl).into(iv_img);
                }
                if (LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
                e.printStackTrace();
            }
        });
    }

}
