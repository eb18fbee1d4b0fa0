/*
 * Scans QR codes, either live from the camera or from an image picked in the gallery, and opens a
 * course video when the scanned text holds a miniCourseId marker. The ZXingView set up in initView
 * reports every decode to this activity as its delegate, whether it came from the camera or the
 * gallery, so onScanQRCodeSuccess is the single place results are handled. The lifecycle methods
 * pair starting the camera in onResume with stopping it in onPause and onStop, and they release
 * the view in onDestroy.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.base.BaseActivity;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class QRCodeActivity extends BaseActivity implements QRCodeView.Delegate {
    ZXingView zXingView;
    private TextView tvChange;
    private ImageView ivFinish;

    /**
     * Request code that ties the gallery pick in widgetClick to the branch in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;


    @Override
    protected void onResume() {
        super.onResume();
        // The camera is restarted on every resume because onPause stops it, and spotting with its
        // frame is switched on after the camera is running.
        zXingView.startCamera();
        zXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        zXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        zXingView.stopCamera();
    }


    @Override
    protected void onDestroy() {
        // Releases the scanner view's resources before the activity is torn down.
        zXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change:
                Intent intent = new Intent();
                // ACTION_PICK with an image MIME type lets the user choose any image, and the
                // chosen item comes back in onActivityResult.
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY);
                break;
            case R.id.iv_finish:
                finish();
                break;
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_qrcode;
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
        zXingView = $(R.id.zxingview);
        tvChange = $(R.id.tv_change);
        ivFinish = $(R.id.iv_finish);
        zXingView.setDelegate(this);
    }

    @Override
    public void setListener() {
        tvChange.setOnClickListener(this);
        ivFinish.setOnClickListener(this);
    }

    @Override
    public void initData(Context context) {
    }


    /*********************二维码回调************************************/
    @Override
    public void onScanQRCodeSuccess(String result) {
        // Everything after the first marker is taken as the course id, so "...?miniCourseId=42"
        // gives "42". If the text ends with the marker, split drops the empty tail, the length is
        // 1, and the scan counts as a failure.
        if (result != null && result.split("miniCourseId=").length > 1) {
            String[] split = result.split("miniCourseId=");
            Intent intent = new Intent(mContext, VideoPlayActivity.class);
            intent.putExtra("id", split[1]);
            startActivity(intent);
            finish();
        } else {
            ToastUtils.showShort(mContext, "扫描失败，请扫描小龙上学的二维码。");
            // Spotting is started again so the user can retry without leaving the screen.
            zXingView.startSpot();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Toast.makeText(mContext, "扫码失败", Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
                try {
                    // The picked image is decoded into a bitmap and handed to the scanner, and its
                    // result arrives through the same delegate callbacks as a camera scan.
                    InputStream is = getContentResolver().openInputStream(data.getData());
                    Bitmap bm = BitmapFactory.decodeStream(is);
                    zXingView.decodeQRCode(bm);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
