/*
 * Uploads a photo of a page for question detection and draws the returned question boxes over the
 * image in an OcrV3View. The user can check, edit, add or delete boxes, then file the checked ones
 * in the error book under a chosen period and subject. initData starts two asynchronous requests:
 * one fills the parallel period and subject lists used by the picker, and the other uploads the
 * image and fills xyList and the photo URL used for submission. xyList is shared with the view,
 * and single boxes are edited or created through NewErrorBookChooseSubjActivity using request
 * codes UPDATA and ADD. checkNum counts checked boxes and gates the submit button, and
 * showDialog's tag picks the follow-up action after submission or failed detection.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.FileUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.OcrV3View;
import com.telreza.vschoolpatriarch.R;
import com.google.gson.Gson;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.NewErrorBookPeriodSubjectBean;
import com.nortator.patriarch.model.bean.OcrBean;
import com.nortator.patriarch.model.bean.RectBean;
import com.nortator.patriarch.model.bean.SubmitQuestionBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Describe: 认可图片之后重新换位置和大小
 */

public class OcrV3Activity extends BaseActivity {

    private ImageView iv_finish;
    private TextView tv_submit;
    private TextView tv_add;
    private TextView tv_change;
    private TextView tv_title;
    private ImageView iv_scan;
    private LinearLayout ll_loading;
    private LinearLayout ll_load_done;
    private OcrV3View ocrV3View;
    private Uri mImageUri;
    private Bitmap bitmap;
    private String path;
    private String imgUrl;
    private String periodCode;
    private String subjCode;
    private int studentId;
    /**
     * Index into xyList of the box being edited; the view's edit callback sets it, and the UPDATA
     * result reads it.
     */
    private int editPosition = 0;
    private Animation anim;
    /**
     * Number of checked boxes. Each path that changes it rewrites the submit caption as
     * (checked/total), for example (2/5) for two of five boxes, and enables the button only when
     * the count is above zero.
     */
    private int checkNum = 0;
    private List<RectBean> xyList = new ArrayList<>();
    /**
     * subjList.get(i) holds the subjects of gradeList.get(i), so the picker's first index selects
     * a period and its subject list together.
     */
    private List<List<NewErrorBookPeriodSubjectBean.SubjectsBean>> subjList = new ArrayList<>();
    private List<NewErrorBookPeriodSubjectBean> gradeList = new ArrayList<>();
    /**
     * Request codes that tell onActivityResult whether a result edits an existing box or adds a
     * new one.
     */
    public static final int UPDATA = 101;
    public static final int ADD = 102;

    @Override
    public int bindLayout() {
        return R.layout.activity_ocr_v3;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.tv_add:
                Intent intent = new Intent(this, NewErrorBookChooseSubjActivity.class);
                // A null bean together with type 0 opens the crop screen in add mode with no
                // preset box.
                intent.putExtra("bean", (Serializable) null);
                intent.putExtra("imageUri", mImageUri.toString());
                intent.putExtra("type", 0);
                startActivityForResult(intent, ADD);

                break;
            case R.id.tv_submit:
                // An empty period list means getPeriodSubject has not succeeded, either because it
                // is still pending or because it failed, so the screen closes instead of showing
                // an empty picker.
                if (gradeList.size() != 0) {
                    OptionsPickerView pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // options1 picks the period and option2 picks a subject within that
                            // period's list; the stored photo URL and the view's current bounds go
                            // into the submission.
                            periodCode = gradeList.get(options1).getPeriod().getCode();
                            subjCode = subjList.get(options1).get(option2).getCode();
                            getAddErrorBook(imgUrl, ocrV3View.getXYListDataString(), studentId + "", periodCode, subjCode);
                        }
                    }).build();
                    pvOptions.setPicker(gradeList, subjList);
                    pvOptions.show();
                } else {
                    ToastUtils.showShort(mContext, "获取学科失败，退出后重试");
                    finish();
                }
                break;
        }
    }

    @Override
    public void initData(Context mContext) {
        getPeriodSubject();
        // uploadImg starts anim on iv_scan, and both are set in initView, so this call relies on
        // initView having run before initData.
        uploadImg(path);
    }

    @Override
    public void initParms(Bundle parms) {
        mImageUri = Uri.parse(parms.getString("imageUri"));
        // The path is resolved once here and reused by every upload, including the retry started
        // from showDialog.
        path = FileUtils.getPath(this, mImageUri);
    }

    @Override
    public void initView(View view) {
        // -1 is the fallback when no student id is stored, and in that case the string "-1" is
        // sent on submit.
        studentId = (int) SPUtils.get(this, "studentid", -1);
        // An IOException is only logged, which leaves bitmap null when it is handed to setBitmap.
        try (InputStream in = getContentResolver().openInputStream(mImageUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ocrV3View = (OcrV3View) $(R.id.orc_view);
        tv_add = $(R.id.tv_add);
        tv_submit = $(R.id.tv_submit);
        tv_title = $(R.id.tv_title);
        tv_title.setText("试题选择");
        tv_change = $(R.id.tv_change);
        tv_change.setVisibility(View.GONE);
        iv_finish = $(R.id.iv_finish);
        iv_scan = $(R.id.iv_scan);
        ll_loading = $(R.id.ll_loading);
        ll_load_done = $(R.id.ll_load_done);
        // The loading panel stays visible until an upload callback swaps it for the done panel.
        ll_loading.setVisibility(View.VISIBLE);
        ll_load_done.setVisibility(View.GONE);
        ocrV3View.setBitmap(bitmap);
        ocrV3View.setOnViewClick(new OcrV3View.onViewClick() {
            @Override
            public void onEditClick(int position, RectBean rectBean) {
                // The index is stored here because the edit result arrives later in
                // onActivityResult without it.
                editPosition = position;
                Intent intent = new Intent(OcrV3Activity.this, NewErrorBookChooseSubjActivity.class);
                intent.putExtra("bean", rectBean);
                intent.putExtra("imageUri", mImageUri.toString());
                intent.putExtra("type", 1);
                startActivityForResult(intent, UPDATA);
            }

            @Override
            public void onClick(boolean isRightCheck) {
                if (isRightCheck) {
                    checkNum++;
                } else {
                    // An uncheck never takes the count below zero: a count of 0 followed by an
                    // uncheck stays at 0.
                    if (checkNum <= 0) {
                        checkNum = 0;
                    } else {
                        checkNum--;
                    }
                }
                if (checkNum > 0) {
                    tv_submit.setClickable(true);
                    tv_submit.setBackgroundResource(R.drawable.btn_shape_blue_8dp);
                } else {
                    tv_submit.setClickable(false);
                    tv_submit.setBackgroundResource(R.drawable.btn_shape_gray_8dp);
                }
                tv_submit.setText("(" + checkNum + "/" + xyList.size() + ")" + "加入错题本");
            }
        });
        //设置Animation对象
        anim = AnimationUtils.loadAnimation(mContext, R.anim.bottomout);
    }

    @Override
    public void setListener() {
        tv_add.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_finish.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so backing out of the crop screen leaves xyList and
        // checkNum unchanged.
        if (resultCode == RESULT_OK) {
            RectBean bean = (RectBean) data.getSerializableExtra("bean");
            int type = data.getIntExtra("type", 0);
            switch (requestCode) {
                case UPDATA:
                    // Here result type 0 means copy the new coordinates and check state into the
                    // existing bean at editPosition, in place, counting a changed check state.
                    // Type 1 means delete it.
                    if (type == 0) {
                        // Only a change in check state moves the count; for example, a box that
                        // was checked and now comes back unchecked takes checkNum from 3 to 2.
                        if (xyList.get(editPosition).isCheck() != bean.isCheck()) {
                            checkNum += bean.isCheck() ? 1 : -1;
                        }
                        xyList.get(editPosition).setCheck(bean.isCheck());
                        xyList.get(editPosition).setLeftBottomY(bean.getLeftBottomY());
                        xyList.get(editPosition).setLeftTopX(bean.getLeftTopX());
                        xyList.get(editPosition).setRightBottomY(bean.getRightBottomY());
                        xyList.get(editPosition).setRightTopX(bean.getRightTopX());
                        xyList.get(editPosition).setLeftBottomX(bean.getLeftBottomX());
                        xyList.get(editPosition).setRightBottomX(bean.getRightBottomX());
                        xyList.get(editPosition).setLeftTopY(bean.getLeftTopY());
                        xyList.get(editPosition).setRightTopY(bean.getRightTopY());
                        tv_submit.setText("(" + checkNum + "/" + xyList.size() + ")" + "加入错题本");
                        // Passing the list again and posting an invalidate makes the view redraw
                        // from the updated entries.
                        ocrV3View.setXYList(xyList);
                        ocrV3View.postInvalidate();
                    } else {
                        // A deleted box lowers the count only if it was checked, which keeps
                        // checkNum equal to the number of checked boxes left.
                        if (xyList.get(editPosition).isCheck()) {
                            checkNum--;
                        }
                        xyList.remove(editPosition);
                        tv_submit.setText("(" + checkNum + "/" + xyList.size() + ")" + "加入错题本");
                        ocrV3View.setXYList(xyList);
                        ocrV3View.postInvalidate();
                    }
                    break;
                case ADD:
                    // A box added by hand is always counted as checked.
                    checkNum++;
                    xyList.add(bean);
                    tv_submit.setText("(" + checkNum + "/" + xyList.size() + ")" + "加入错题本");
                    ocrV3View.setXYList(xyList);
                    ocrV3View.postInvalidate();
                    break;
            }
            // Button state is recomputed after every accepted result, because the count may have
            // crossed zero.
            if (checkNum > 0) {
                tv_submit.setClickable(true);
                tv_submit.setBackgroundResource(R.drawable.btn_shape_blue_8dp);
            } else {
                tv_submit.setClickable(false);
                tv_submit.setBackgroundResource(R.drawable.btn_shape_gray_8dp);
            }
        }
    }

    /**
     * 获取学科和学段
     */
    private void getPeriodSubject() {
        // On success both lists are cleared and rebuilt together so their indexes stay aligned; on
        // failure they keep their previous contents.
        HttpNetWork.get(mContext, "https://api.service.example/app/category/getPeriodSubject", false,
                "加载中...", false, new ResultCallback<ResponseData<List<NewErrorBookPeriodSubjectBean>>>() {
                    @Override
                    public void onSuccess(ResponseData<List<NewErrorBookPeriodSubjectBean>> responseData) {
                        gradeList.clear();
                        subjList.clear();
                        gradeList.addAll(responseData.getResult());
                        for (int i = 0; i < gradeList.size(); i++) {
                            subjList.add(gradeList.get(i).getSubjects());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                }, "");
    }

    /**
     * Sends the selected bounds with the photo URL, the student id and the chosen codes. Status 0
     * opens the tag 0 success dialog, and any other status or a network failure opens the tag 1
     * retry dialog.
     */
    private void getAddErrorBook(String fileUrl, List<String> bounds, String studentId, String periodCode, String subjectCode) {
        SubmitQuestionBean submitBean = new SubmitQuestionBean();
        submitBean.setFileUrl(fileUrl);
        submitBean.setPeriodCode(periodCode);
        submitBean.setStudentId(studentId);
        submitBean.setSubjectCode(subjectCode);
        submitBean.setBounds(bounds);
        Log.d("TAG", new Gson().toJson(submitBean));
        HttpNetWork.post(mContext, "https://api.service.example/app/seekPaiTotalPage/cutAndSaveQuestion", true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> responseData) {
                if (responseData.getStatus() == 0) {
                    showDialog(0, "采集成功", "错题采集成功，是否继续采集？", "继续采集", "去错题本", true, R.drawable.icon_cut_success);
                } else {
                    showDialog(1, "提交失败", "错题提交失败，是否重新提交？", "重新提交", "", false, R.drawable.icon_cut_wrong);
                }
            }

            @Override
            public void onFailure(Exception e) {
                showDialog(1, "提交失败", "错题提交失败，是否重新提交？", "重新提交", "", false, R.drawable.icon_cut_wrong);
            }
        }, submitBean);
    }

    /**
     * tag chooses the confirm action: 0 reopens the camera with cameraType 0 and closes this
     * screen, 1 resubmits with the stored codes and current bounds, and any other tag (4 after
     * failed detection) uploads the image again. The dismiss action always closes the screen,
     * reopening the camera first only when tag is 4.
     */
    private void showDialog(int tag, String title, String msg, String sure_text, String cancel_text, boolean isBack, int iconRes) {
        PpwDesDialogUtils.showCutPPw(mContext, title, msg, sure_text, cancel_text, isBack, iconRes,
                new PpwDesDialogUtils.OnPpwCutDialogUtilsListener1() {
                    @Override
                    public void doOnButtonClick() {
                        if (tag == 0) {
                            Intent intent = new Intent(mContext, TakePhoteActivity.class);
                            intent.putExtra("cameraType", 0);
                            startActivity(intent);
                            finish();
                        } else if (tag == 1) {
                            getAddErrorBook(imgUrl, ocrV3View.getXYListDataString(), studentId + "", periodCode, subjCode);
                        }else{
                            uploadImg(path);
                        }
                    }

                    @Override
                    public void doOnButtondis() {
                        if (tag == 4) {
                            Intent intent = new Intent(mContext, TakePhoteActivity.class);
                            intent.putExtra("cameraType", 0);
                            startActivity(intent);
                        }
                        finish();
                    }

                    @Override
                    public void doOnCancel() {
                    }
                });
    }

    /**
     * On status 0, each returned region becomes a RectBean appended to xyList, and any other
     * status opens the tag 4 dialog. Both success and failure stop the scan animation and show the
     * done panel.
     */
    private void uploadImg(String path) {
        iv_scan.startAnimation(anim);
        UploadFileHttpNetWork.upLoadQuestion(mContext, "app/seekPaiTotalPage/cutQuestion",
                path, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson mGson = new Gson();
                        OcrBean ocrBean = mGson.fromJson(result, OcrBean.class);
                        Log.d("图片json", result);
                        if (ocrBean.getStatus() == 0) {
                            // Stored for getAddErrorBook, which submits this server URL rather
                            // than the local file path.
                            imgUrl = ocrBean.getResult().getPhotoUrl();
                            for (int i = 0; i < ocrBean.getResult().getRegions().size(); i++) {
                                // The bounding box is eight comma-separated integers, read as x,y
                                // pairs for left-top, right-top, right-bottom and left-bottom. For
                                // example, "10,20,110,20,110,80,10,80" gives left-top (10,20) and
                                // left-bottom (10,80). Fewer than eight values or a non-numeric
                                // value throws here.
                                String[] strXY = ocrBean.getResult().getRegions().get(i).getBoundingBox().split(",");
                                RectBean bean = new RectBean();
                                bean.setLeftTopX(Integer.parseInt(strXY[0]));
                                bean.setLeftTopY(Integer.parseInt(strXY[1]));
                                bean.setLeftBottomX(Integer.parseInt(strXY[6]));
                                bean.setLeftBottomY(Integer.parseInt(strXY[7]));
                                bean.setRightTopX(Integer.parseInt(strXY[2]));
                                bean.setRightTopY(Integer.parseInt(strXY[3]));
                                bean.setRightBottomX(Integer.parseInt(strXY[4]));
                                bean.setRightBottomY(Integer.parseInt(strXY[5]));
                                // A mark flag of zero leaves the box unchecked; any other value
                                // checks the box and adds it to checkNum.
                                if (ocrBean.getResult().getRegions().get(i).getIsHaveErrorMark() == 0) {
                                    bean.setCheck(false);
                                } else {
                                    bean.setCheck(true);
                                    checkNum++;
                                }
                                xyList.add(bean);
                            }
                            ocrV3View.setXYList(xyList);
                            tv_submit.setText("(" + checkNum + "/" + xyList.size() + ")" + "加入错题本");
                            if (checkNum > 0) {
                                tv_submit.setClickable(true);
                                tv_submit.setBackgroundResource(R.drawable.btn_shape_blue_8dp);
                            } else {
                                tv_submit.setClickable(false);
                                tv_submit.setBackgroundResource(R.drawable.btn_shape_gray_8dp);
                            }
                        } else {
                            showDialog(4, "很遗憾，没有采集成功", null, "重新提交", "重新拍摄", true, R.drawable.icon_cut_no_question);
                        }
                        iv_scan.clearAnimation();
                        iv_scan.setVisibility(View.GONE);
                        ll_loading.setVisibility(View.GONE);
                        ll_load_done.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failed upload adds no boxes and leaves imgUrl as it was, but the done
                        // panel is still shown.
                        ToastUtils.showShort(mContext, "上传失败");
                        iv_scan.clearAnimation();
                        iv_scan.setVisibility(View.GONE);
                        ll_loading.setVisibility(View.GONE);
                        ll_load_done.setVisibility(View.VISIBLE);
                    }
                });
    }
}
