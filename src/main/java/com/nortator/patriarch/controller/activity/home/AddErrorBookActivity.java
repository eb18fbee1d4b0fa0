/*
 * Uploads a question image, whose path comes in the "imagepath" extra, together with a chosen
 * subject index and an error-reason code, and optionally a second camera photo. Choosing a subject
 * stores its index in opt and fetches that subject's reasons into srtListCuoyin as "code(name)"
 * strings. Choosing a reason sets optCuoyin and fills tv_cy, from which submit later parses the
 * code. The answer image runs through TakePhoto capture, crop and compression, and takeSuccess
 * stores its path in answerPath, which switches submit to the two-file upload.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.telreza.network.HttpNetWork;
import com.telreza.network.UploadFileHttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.utils.LoginDialog;
import com.telreza.network.utils.MyUtils;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.TakePhotoSystemActivity;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.MyImageView;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.ErrorReasonBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;

public class AddErrorBookActivity extends TakePhotoSystemActivity implements View.OnClickListener {

    private ImageView iv_finish;
    private LinearLayout ll_km;
    private LinearLayout ll_cy;
    private TextView tv_kmname;
    private TextView tv_cy;
    private MyImageView iv_errorimg;
    private MyImageView iv_answer;
    private Button bt_tijiao;
    private Context mContext;

    /**
     * Required extra: initData builds a File from it, and new File(null) throws
     * NullPointerException. This image is sent on every upload.
     */
    private String imagepath;
    /**
     * Compressed path of the captured answer photo. It stays null until takeSuccess runs, and
     * while it is empty, submit uses the single-file upload.
     */
    private String answerPath;
    /**
     * Fixed subject names. The server receives the picked index, not the name.
     */
    private List<String> srtList = new ArrayList<>();
    /**
     * Error reasons for the current subject as "code(name)" strings. The list is cleared whenever
     * the subject changes.
     */
    private List<String> srtListCuoyin = new ArrayList<>();

    /**
     * Index into srtList, or -1 until a subject is picked. It is sent as "subject" in the reason
     * request and as the upload's subject argument. Example: picking the second entry sends 1.
     */
    private int opt = -1;
    /**
     * Selected reason index, or -1 when none is chosen. It serves only as a chosen/not-chosen
     * flag, since the code itself is parsed from tv_cy.
     */
    private int optCuoyin = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_error_book);
        mContext = this;

        Intent intent = getIntent();
        imagepath = intent.getStringExtra("imagepath");

        // Views must be found first, because initData writes to iv_errorimg and setListener
        // attaches to the views.
        initView();
        initData();
        setListener();
    }


    private void initView() {
        iv_finish = findViewById(R.id.iv_finish);
        ll_km = findViewById(R.id.ll_km);
        ll_cy = findViewById(R.id.ll_cy);
        tv_kmname = findViewById(R.id.tv_kmname);
        tv_cy = findViewById(R.id.tv_cy);
        iv_errorimg = findViewById(R.id.iv_errorimg);
        iv_answer = findViewById(R.id.iv_answer);
        bt_tijiao = findViewById(R.id.bt_tijiao);
    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
        ll_km.setOnClickListener(this);
        ll_cy.setOnClickListener(this);
        bt_tijiao.setOnClickListener(this);
        iv_answer.setOnClickListener(this);
    }

    /**
     * Rebuilds the subject list, so the order here fixes which index each subject sends, and shows
     * the incoming image.
     */
    public void initData() {
        srtList.clear();
        srtList.add("语文");
        srtList.add("数学");
        srtList.add("英语");
        srtList.add("历史");
        srtList.add("政治");
        srtList.add("物理");
        srtList.add("化学");
        srtList.add("地理");
        srtList.add("生物");
        srtList.add("文数");
        srtList.add("文综");
        srtList.add("理综");
        srtList.add("理数");
        srtList.add("其他");

        Uri uri = Uri.fromFile(new File(imagepath));
        iv_errorimg.setImageURI(uri);
    }


    /**
     * 获取错因列表
     */
    private void getErrorReson() {
        // The student id defaults to -1 when it is not stored. Example query:
        // "subject=1&studentId=123".
        int studentId = (int) SPUtils.get(mContext, "studentid", -1);
        String params = "subject=" + opt + "&studentId=" + studentId;
        HttpNetWork.get(this, "https://api.host.example/app/question/quesErrorList", false,
                "", false, new ResultCallback<ResponseData<List<ErrorReasonBean>>>() {
                    @Override
                    public void onSuccess(ResponseData<List<ErrorReasonBean>> response) {
                        List<ErrorReasonBean> result = response.getResult();
                        // The list is replaced on each successful response. A failure leaves it
                        // empty, so the reason picker reports no reasons.
                        srtListCuoyin.clear();
                        for (ErrorReasonBean reason : result) {
                            String code = reason.getCode();
                            String name = reason.getName();
                            // Example: code "A1" with name "x" becomes "A1(x)", and submit
                            // recovers "A1" by cutting at the first "(".
                            srtListCuoyin.add(code + "(" + name + ")");
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                }, params);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.ll_km:
                OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        opt = options1;
                        tv_kmname.setText(srtList.get(options1));
                        // Resets the reason so that one from the previous subject can't be
                        // submitted. Clearing the list before the request also makes the reason
                        // picker report none until the response arrives.
                        optCuoyin = -1;
                        tv_cy.setText("");
                        srtListCuoyin.clear();
                        getErrorReson();
                    }
                }).build();
                pvNoLinkOptions.setPicker(srtList);//一级选择器
                pvNoLinkOptions.show();
                break;
            case R.id.ll_cy:
                if (opt == -1) {
                    ToastUtils.showShort(this, "请先选择科目");
                    return;
                }
                // Also reached while the reason request is pending or after it failed.
                if (srtListCuoyin.size() == 0) {
                    ToastUtils.showShort(this, "当前科目无错因，请选择其他科目");
                    return;
                }
                OptionsPickerView pvNoLinkOptions2 = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        optCuoyin = options1;
                        tv_cy.setText(srtListCuoyin.get(options1));
                    }
                }).build();
                pvNoLinkOptions2.setPicker(srtListCuoyin);//一级选择器
                pvNoLinkOptions2.show();
                break;
            case R.id.iv_answer:
                // Starts camera capture with cropping. The result arrives in takeSuccess.
                takePhoto(getTakePhoto());
                break;
            case R.id.bt_tijiao:
                if (opt == -1) {
                    ToastUtils.showShort(mContext, "请选择科目!");
                    return;
                }
                if (optCuoyin == -1) {
                    ToastUtils.showShort(mContext, "请选择错因!");
                    return;
                }
                String tv_cy_s = tv_cy.getText().toString().trim();
                String errorCode = "";
                // Example: "A1(x)" gives errorCode "A1". Text without "(" leaves errorCode as "".
                if (!TextUtils.isEmpty(tv_cy_s) && tv_cy_s.contains("(")) {
                    errorCode = tv_cy_s.substring(0, tv_cy_s.indexOf("("));
                }
                // With no answer photo, the single-file overload is used; otherwise the overload
                // that also takes answerPath. Both send the student id as a string, the subject
                // index and the parsed code.
                if (TextUtils.isEmpty(answerPath)) {

                    LoginDialog.showDialog(mContext, "上传中..", false);
                    int studentid = (int) SPUtils.get(mContext, "studentid", -1);
                    UploadFileHttpNetWork.upLoadFile(mContext, "https://api.host.example/app/question/quesUpload",
                            imagepath, new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    MyUtils.toastLong(mContext, "上传成功!");
                                    // The activity finishes before the loading dialog is
                                    // dismissed.
                                    finish();
                                    if (LoginDialog.dialogIsShowIng()) {
                                        LoginDialog.dismissDialog();
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    // On failure the screen stays open with its selections and
                                    // images intact, so the user can submit again.
                                    MyUtils.toastLong(mContext, "上传失败!");
                                    if (LoginDialog.dialogIsShowIng()) {
                                        LoginDialog.dismissDialog();
                                    }
                                }
                            }, String.valueOf(studentid), opt, errorCode);
                } else {
                    LoginDialog.showDialog(mContext, "上传中..", false);
                    int studentid = (int) SPUtils.get(mContext, "studentid", -1);
                    UploadFileHttpNetWork.upLoadFile(mContext, "https://api.host.example/app/question/quesUpload",
                            imagepath, answerPath, new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    MyUtils.toastLong(mContext, "上传成功!");
                                    finish();
                                    if (LoginDialog.dialogIsShowIng()) {
                                        LoginDialog.dismissDialog();
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    MyUtils.toastLong(mContext, "上传失败!");
                                    if (LoginDialog.dialogIsShowIng()) {
                                        LoginDialog.dismissDialog();
                                    }
                                }
                            }, String.valueOf(studentid), opt, errorCode);
                }


                break;
        }
    }

    /**
     * Enables compression, then captures to a timestamped .png in the external cache dir and crops
     * a square whose side is the smaller screen dimension. Example: a 1080x2340 screen gives a
     * 1080x1080 crop.
     */
    public void takePhoto(TakePhoto takePhoto) {

        configCompress(getTakePhoto());
        final Uri uri = Uri.fromFile(new File(getExternalCacheDir(),
                System.currentTimeMillis() + ".png"));//通过File类记录图片拍照后的位置和名字和格式

        int size = Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);


        takePhoto.onPickFromCaptureWithCrop(uri,
                new CropOptions.Builder().setOutputX(size).setOutputY(size).setWithOwnCrop(false)
                        .create());
    }

    @Override
    public void takeSuccess(final TResult result) {
        super.takeSuccess(result);
        // Uses the compressed path of the first returned image. Taking another photo replaces the
        // previous answer.
        answerPath = result.getImages().get(0).getCompressPath();
        Uri uri = Uri.fromFile(new File(answerPath));
        iv_answer.setImageURI(uri);
    }

    /**
     * 压缩配置
     */
    private void configCompress(TakePhoto takePhoto) {
        CompressConfig config;

        int maxSize = 512000;
        config = new CompressConfig.Builder()
                .setMaxSize(maxSize)
                .enableReserveRaw(false)
                .create();
        takePhoto.onEnableCompress(config, false);
    }


}
