/*
 * Lets the user crop and rotate an image and then either uploads it or hands it back to the
 * caller. onCreate reads the imageUri, type and cameraType extras. If there is no URI it first
 * handles a permission request or opens an image picker, and the crop view's listeners are
 * attached only between onStart and onStop. Confirming saves the crop asynchronously and leads to
 * onCropImageComplete. There, type 0 compresses the image to about 60 KB: cameraType 0 then
 * uploads it and runs a question search that opens BeatSearchActivity, while any other cameraType
 * returns the compressed file's URI. A non-zero type uploads the file uncompressed with the
 * student id. Cancelling either returns RESULT_CANCELED or reopens TakePhoteActivity.
 */
package com.nortator.patriarch.controller.activity.home;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.telreza.network.HttpNetWork;
import com.telreza.network.UploadFileHttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.utils.LoginDialog;
import com.telreza.network.utils.MyUtils;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.FileUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.tencent.mm.opensdk.utils.Log;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.NewErrorBookPaiMsgBean;

import java.io.File;
import java.io.IOException;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImageUtil;

public class CropActivity extends BaseActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener, View.OnClickListener {

    /** 要裁剪的图像的URI */
    private Uri mCropImageUri;
    /**
     * Default crop options; they supply the rotation step, output URI and format, the
     * noOutputImage switch and the optional initial crop rectangle and rotation.
     */
    private CropImageOptions mOptions;
    private CropImageView mCropImageView;
    private ImageView iv_rotate, iv_yes,iv_no;
    /**
     * From the type extra: 0 takes the compress path, and any other value uploads the file
     * directly and turns the three buttons to -90 degrees.
     */
    private int type;
    /**
     * From the cameraType extra: 0 leads to the search upload and, on cancel, back to
     * TakePhoteActivity; any other value returns the image as this activity's result.
     */
    private int cameraType = 0;
    /**
     * Read from preferences with -1 as the default and sent with the direct file upload.
     */
    private int studentId;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 去掉标题栏  */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /**  全屏显示 */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The title feature and fullscreen flags are applied before setContentView because window
        // features cannot be requested once content has been added.
        setContentView(R.layout.activity_crop);
        studentId = (int) SPUtils.get(this, "studentid", -1);
        mCropImageView = findViewById(R.id.cropImageView);
        iv_no = findViewById(R.id.iv_no);
        iv_rotate = findViewById(R.id.iv_rotate);
        iv_yes = findViewById(R.id.iv_yes);

        iv_no.setOnClickListener(this);
        iv_rotate.setOnClickListener(this);
        iv_yes.setOnClickListener(this);

        mCropImageUri = Uri.parse(getIntent().getExtras().getString("imageUri"));//得到Uri路径
        type = getIntent().getExtras().getInt("type");
        cameraType = getIntent().getExtras().getInt("cameraType");

        mOptions = new CropImageOptions();


        mOptions.validate();


        // Loading starts only on a fresh create, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            // With no image URI, an image picker is opened. If the library reports that camera
            // permission is needed, that permission is requested first under code 2011, and the
            // picker is opened from onRequestPermissionsResult.
            if (mCropImageUri == null || mCropImageUri.equals(Uri.EMPTY)) {
                if (CropImage.isExplicitCameraPermissionRequired(this)) {
                    // 根据权限要求继续进行挑选
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
                } else {
                    CropImage.startPickImageActivity(this);
                }
            } else if (CropImage.isReadExternalStoragePermissionsRequired(this, mCropImageUri)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                // 没有权限要求,直接加载图片
                mCropImageView.setImageUriAsync(mCropImageUri);
            }
        }

        // Any non-zero type rotates the cancel, confirm and rotate buttons from 0 to -90 degrees
        // over 500 ms.
        if (type != 0) {
            viewRotation(iv_no, 0, -90);
            viewRotation(iv_yes, 0, -90);
            viewRotation(iv_rotate, 0, -90);
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are attached here and removed in onStop, so load and crop callbacks reach the
        // activity only while it is started.
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCropImageView.setOnSetImageUriCompleteListener(null);
        mCropImageView.setOnCropImageCompleteListener(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back uses mode 1, which sets no result; with cameraType 0 it also relaunches
        // TakePhoteActivity before finishing.
        setResultCancel(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // With code 201, a granted permission loads the image, and a denial shows a toast and ends
        // with RESULT_CANCELED.
        if (requestCode == 201) { // 要求的权限
            if (
                    mCropImageUri != null
                            && grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 需要的权限被授予，设置图像URI以开始设置图像
                mCropImageView.setImageUriAsync(mCropImageUri);
            } else {
                // 没有权限取消
                Toast.makeText(this, "请打开相应权限", Toast.LENGTH_LONG).show();
                setResultCancel(0);
            }
        }
        // With code 2011, the picker is opened whatever the grant result was.
        if (requestCode == 2011) { // 要求的权限

            CropImage.startPickImageActivity(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image replaces mCropImageUri and is loaded. A cancelled or empty pick ends the
        // activity with RESULT_CANCELED.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                mCropImageUri = data.getData();
                mCropImageView.setImageUriAsync(mCropImageUri);
            } else {
                setResultCancel(0);
            }
        }
    }

    /** 加载图片URI后的回调 */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // On success, the initial crop rectangle and rotation are applied only when the options
        // set them. A load error ends the activity with an error result and a sample size of 1.
        if (error == null) {
            // 设置初始裁剪区域
            if (mOptions.initialCropWindowRectangle != null) {
                mCropImageView.setCropRect(mOptions.initialCropWindowRectangle);
            }

            if (mOptions.initialRotation > -1) {
                mCropImageView.setRotatedDegrees(mOptions.initialRotation);
            }
        } else {
            setResult(null, error, 1);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Uses the saved crop's URI when there is one, otherwise falls back to the original image,
        // and converts either to a file path with FileUtils.getPath.
        String picPath;
        if (result.getUri()!=null){
            picPath = FileUtils.getPath(this, result.getUri());
        }else {
            picPath = FileUtils.getPath(this, mCropImageUri);
        }
        if (type == 0) {
            // The size limit is 60 * 1024 = 61440 bytes, and the uncompressed copy is not kept;
            // the outcome arrives in GetCompressImageListener.
            final int size = 60;
            CompressConfig config = new CompressConfig.Builder()
                    .setMaxSize(size * 1024)
                    .enableReserveRaw(false)
                    .create();

            CompressImageUtil compressImageUtil = new CompressImageUtil(CropActivity.this, config);
            compressImageUtil.compress(picPath, new GetCompressImageListener()
            );
        } else {
            // A non-zero type skips compression and uploads the file at the cropped path as it is.
            File file = new File(picPath);
            getUploadDjb(file);
        }
    }

    /** 更新图片以显示裁剪的图片 */
    protected void cropImage() {
        // When noOutputImage is set, the activity finishes with RESULT_OK and a null URI without
        // saving anything.
        if (mOptions.noOutputImage) {
            setResult(null, null, 1);
        } else {
            Uri outputUri = getOutputUri();
            // The save runs asynchronously and its result arrives in onCropImageComplete, but only
            // while the activity is started.
            mCropImageView.saveCroppedImageAsync(
                    outputUri
            );
        }
    }

    /** 更新图片以显示旋转的图片 */
    protected void rotateImage(int degrees) {
        mCropImageView.rotateImage(degrees);
    }

    /** 获取我们应该将结果保存到哪里的Uri. */
    protected Uri getOutputUri() {
        // Uses the configured output URI when present, otherwise a new temp file whose extension
        // follows the compress format: JPEG gives .jpg, PNG gives .png and anything else gives
        // .webp. Failure to create the file is rethrown unchecked.
        Uri outputUri = mOptions.outputUri;
        if (outputUri == null || outputUri.equals(Uri.EMPTY)) {
            try {
                String ext =
                        mOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG
                                ? ".jpg"
                                : mOptions.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext));
            } catch (IOException e) {
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }

    /** 使用结果uri或错误结束活动 */
    protected void setResult(Uri uri, Exception error, int sampleSize) {
        // The result is RESULT_OK when error is null, otherwise the library's crop error code, and
        // the activity always finishes afterwards.
        setResult(error == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, getResultIntent(uri, error, sampleSize));
        finish();
    }

    /** 取消活动 */
    protected void setResultCancel(int mode) {
        // Mode 0 reports RESULT_CANCELED. Any other mode sets no result and, when cameraType is 0,
        // opens TakePhoteActivity with cameraType 0. The activity finishes in both cases.
        if (mode == 0) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            if (cameraType == 0) {
                Intent intent = new Intent();
                intent.putExtra("cameraType", 0);
                intent.setClass(this, TakePhoteActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    /** 获取包含结果和错误的结果。 */
    protected Intent getResultIntent(Uri uri, Exception error, int sampleSize) {
        // Packs the source URI, output URI, error, crop points and rectangle, rotation,
        // whole-image rectangle and sample size into the library's result object. The grant flags
        // let the receiving activity open the URI.
        CropImage.ActivityResult result =
                new CropImage.ActivityResult(
                        mCropImageView.getImageUri(),
                        uri,
                        error,
                        mCropImageView.getCropPoints(),
                        mCropImageView.getCropRect(),
                        mCropImageView.getRotatedDegrees(),
                        mCropImageView.getWholeImageRect(),
                        sampleSize);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result);
        return intent;
    }

    @Override
    public void initView(View view) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_no:
                setResultCancel(1);
                break;
            case R.id.iv_rotate:
                // Each tap rotates the image by the options' rotationDegrees step.
                rotateImage(mOptions.rotationDegrees);
                break;
            case R.id.iv_yes:
                cropImage();
                break;
        }
    }


    private void viewRotation(View v, float start, float end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", start, end);
        animator.setDuration(500);//设置动画时间
        animator.setInterpolator(new LinearInterpolator());//动画时间线性渐变
        animator.start();
    }

    /**
     * Shows a non-cancellable progress dialog and uploads the file together with the student id.
     * On success it toasts, dismisses the dialog and finishes. On failure it toasts and dismisses
     * but keeps the screen open.
     */
    private void getUploadDjb(File file) {
        LoginDialog.showDialog(this, "上传中..", false);
        UploadFileHttpNetWork.upLoadFile(this, "https://mparent.eduapp.example/app/question/quesUpload", file.getPath(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                MyUtils.toastLong(CropActivity.this, "登记表上传成功!");
                if (LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                MyUtils.toastLong(CropActivity.this, "登记表上传失败!");
                if (LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
            }
        }, String.valueOf(studentId));
    }

    /**
     * Works in two steps: the upload returns a string that is posted as fileUrl to the search
     * service. A successful search opens BeatSearchActivity with the local file's URI and the
     * search result, then finishes. An upload failure finishes the activity, while a search
     * failure only dismisses the dialog.
     */
    private void getImgUrl(File file) {
        LoginDialog.showDialog(this, "上传中..", false);
        UploadFileHttpNetWork.upLoadFile(CropActivity.this, "file/upload", file.getPath(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
                String params = "&fileUrl=" + data;
                Log.e("图片路径", data);
                HttpNetWork.post(CropActivity.this, "https://mparent.eduapp.example/app/seekPai/searchQuestion", true, "", false, true, new ResultCallback<ResponseData<NewErrorBookPaiMsgBean>>() {
                    @Override
                    public void onSuccess(ResponseData<NewErrorBookPaiMsgBean> data) {
                        // file here is the compressed file passed to getImgUrl, not the server
                        // copy.
                        Uri imageUri = Uri.fromFile(file);//得到Uri路径
                        Intent intent = new Intent();
                        intent.putExtra("imageUri", imageUri.toString());
                        intent.putExtra("response", data.getResult());
                        intent.setClass(CropActivity.this, BeatSearchActivity.class);
                        startActivity(intent);
                        finish();
                        if (LoginDialog.dialogIsShowIng()) {
                            LoginDialog.dismissDialog();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (LoginDialog.dialogIsShowIng()) {
                            LoginDialog.dismissDialog();
                        }
                    }
                }, params);
            }

            @Override
            public void onFailure(Exception e) {
                MyUtils.toastLong(CropActivity.this, "上传失败，请重试");
                if (LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
                finish();
            }
        });
    }

    /**
     * Receives the compressed image path. cameraType 0 sends it to getImgUrl; any other value
     * returns its file URI as RESULT_OK and finishes. A compression failure only shows a toast and
     * leaves the screen open.
     */
    private class GetCompressImageListener implements CompressImageUtil.CompressListener {

        @Override
        public void onCompressSuccess(String imgPath) {
            File file = new File(imgPath);

            Uri imageUri = Uri.fromFile(file);
            if (cameraType == 0) {
                getImgUrl(file);
            } else {
                Intent intent = new Intent();
                intent.putExtra("imageUri", imageUri.toString());

                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }

        @Override
        public void onCompressFailed(String imgPath, String msg) {
            ToastUtils.showShort(CropActivity.this, "上传失败");
        }
    }


    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initData(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void setListener() {

    }

    @Override
    public int bindLayout() {
        // Returns 0 because the layout is set directly with setContentView in onCreate.
        return 0;
    }

    @Override
    public View bindView() {
        return null;
    }
}
