/*
 * Shows the result for one photographed question and lets the user fill in a wrong-answer photo, a
 * correct-answer photo, a note and the period/subject before passing everything on to
 * NewErrorBookTagActivity. initView renders the bean in one of three layouts chosen by its
 * recognition mark: recognised question HTML, the failure layout with editable photo slots, or an
 * image-only layout built from photo URLs. The photo flow is a chain of activity results: the
 * album or camera returns to IMAGE_TAKE_PIC, then crop, then preview, and the picked image is
 * uploaded. The returned URL is stored both in this fragment's fields and in the matching G
 * fields. The submit button copies those fields back into the bean. The period/subject picker
 * reads two parallel lists that getPeriodSubject fills from the server when data is initialised.
 */
package com.nortator.patriarch.controller.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.telreza.network.HttpNetWork;
import com.telreza.network.UploadFileHttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.utils.LoginDialog;
import com.telreza.network.utils.MyUtils;
import com.telreza.utils.AssetsUtil;
import com.telreza.utils.FileUtils;
import com.telreza.utils.G;
import com.telreza.utils.LookBigImgUtils;
import com.telreza.utils.MyWebViewClient;
import com.telreza.utils.PpwAccessoryUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.StringUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.home.AddNoteActivity;
import com.nortator.patriarch.controller.activity.home.CropActivity;
import com.nortator.patriarch.controller.activity.home.NewErrorBookTagActivity;
import com.nortator.patriarch.controller.activity.home.SetImageActivity;
import com.nortator.patriarch.controller.activity.home.TakePhoteActivity;
import com.nortator.patriarch.controller.base.BaseFragment;
import com.nortator.patriarch.model.bean.NewErrorBookPaiMsgBean;
import com.nortator.patriarch.model.bean.NewErrorBookPeriodSubjectBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * des:拍照用户结果fragment
 */

public class ResultFragment extends BaseFragment {

    private TextView tvResultSubject;
    private TextView tvResultKnowladge;
    private TextView tvLookOldImg;
    private RelativeLayout tvResultImg;
    private ImageView ivResultOldImg;
    private LinearLayout llFaultAnswer;
    private ImageView ivAnswerAdd;
    private ImageView ivDeleteAnswer;
    private ImageView ivExplainAdd;
    private ImageView ivDeleteExplain;
    private TextView tvEditNote;
    private ImageView ivResultImg;
    /**
     * Bean being displayed; set by newInstance or updataBean, with G.bean used when it is still
     * null at render time, and edited in place by the picker, submit and error-correction paths.
     */
    private NewErrorBookPaiMsgBean resultsBean;
    private LinearLayout llSuccessImg;
    private RelativeLayout rlKnowladge, rl_show_html_answer, rl_show_img_answer;
    private TextView tvSubmit;
    private String noteText;
    private String noteImg;
    private TextView tvNoteImg;
    private ImageView ivNoteImg;
    private TextView tvErrorRecovery;
    /**
     * Id sent to the error-correction request; when empty the correction button stays hidden in
     * the recognised layout.
     */
    private String studentQuestionId;
    /**
     * Request codes are distinct so onActivityResult can tell which screen returned: 1000 for the
     * note editor and 8001 to 8003 for the three photo steps.
     */
    private final int ADD_NOTE = 1000;
    private final int IMAGE_TAKE_PIC = 8001;          //拍照
    private final int IMAGE_CROP = 8002;              //编辑
    private final int IMAGE_SET = 8003;              //预览

    /**
     * Set just before launching the album (0) or camera (1); onActivityResult reads it to know
     * whether the picked URI is the intent data or an "imageUri" extra.
     */
    private int adderrorType = 0;                       //0相册1拍照
    /**
     * Remembers which slot started the photo flow, 0 for the wrong answer and 1 for the correct
     * answer, across the camera, crop and preview round trips until the upload callback.
     */
    private int clickType = 0; //点击的是什么  0错解 1答案
    /**
     * Working copies of the two photo URLs; filled from the bean on render, replaced by uploads,
     * cleared by the delete dialogs and copied back into the bean only on submit.
     */
    private String misinterpretationUrl;
    private String answerUrl;

    /**
     * Host activity, obtained in onAttach; notified after a successful error correction.
     */
    private FragmentInterface callback;
    /**
     * Index i of subjList holds the subjects of period gradeList.get(i), so the picker's first and
     * second wheel positions line up.
     */
    private List<List<NewErrorBookPeriodSubjectBean.SubjectsBean>> subjList = new ArrayList<>();
    private List<NewErrorBookPeriodSubjectBean> gradeList = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.fragment_result;
    }

    /**
     * Stores the arguments directly in fields rather than in a Bundle, so they exist only on this
     * instance.
     */
    public static ResultFragment newInstance(NewErrorBookPaiMsgBean resultsBean, String studentQuestionId) {
        ResultFragment resultFragment = new ResultFragment();
        resultFragment.resultsBean = resultsBean;
        resultFragment.studentQuestionId = studentQuestionId;
        return resultFragment;
    }

    /**
     * Swaps in a new bean and renders it again; initView clears the previous WebViews itself, so
     * repeated calls do not stack views.
     */
    public void updataBean(NewErrorBookPaiMsgBean bean){
        this.resultsBean = bean;
        initView();
    }

    @Override
    protected void onStartLoadData() {

    }

    @Override
    public void initView() {
        if (resultsBean == null) {
            resultsBean = G.bean;
        }
        rl_show_html_answer = $(R.id.rl_show_html_answer);
        rl_show_img_answer = $(R.id.rl_show_img_answer);
        tvResultSubject = $(R.id.tv_result_subject);
        tvResultKnowladge = $(R.id.tv_result_knowladge);
        tvLookOldImg = $(R.id.tv_look_old_img);
        tvResultImg = $(R.id.tv_result_img);
        llSuccessImg = $(R.id.ll_success_img);
        ivResultOldImg = $(R.id.iv_result_old_img);
        llFaultAnswer = $(R.id.ll_fault_answer);
        ivAnswerAdd = $(R.id.iv_answer_add);
        ivDeleteAnswer = $(R.id.iv_delete_answer);
        ivExplainAdd = $(R.id.iv_explain_add);
        ivDeleteExplain = $(R.id.iv_delete_explain);
        tvEditNote = $(R.id.tv_edit_note);
        ivResultImg = $(R.id.iv_result_img);
        tvNoteImg = $(R.id.tv_note_img);
        ivNoteImg = $(R.id.iv_note_img);
        rlKnowladge = $(R.id.rl_knowladge);
        tvErrorRecovery = $(R.id.tv_error_recovery);
        tvSubmit = $(R.id.tv_submit);


        // Shows period and subject joined by a slash, for example "P/S" for period value P and
        // subject value S.
        tvResultSubject.setText(resultsBean.getPeriodValue() + "/" + resultsBean.getSubjectValue());
        tvResultKnowladge.setText(resultsBean.getKnowledgePointName());

        // The submit button appears only for a question not yet in the mistake book, i.e. when
        // studentMistakeId is empty; an existing entry hides it.
        if (TextUtils.isEmpty(resultsBean.getStudentMistakeId())) {           //不传入本条数据不会添加到错题本
            tvSubmit.setVisibility(View.VISIBLE);
        } else {
            tvSubmit.setVisibility(View.GONE);
        }

        // Server URLs in the bean are relative paths, so every remote load here prefixes the API
        // host.
        if (!TextUtils.isEmpty(resultsBean.getNoteUrl())) {
            Glide.with(mContext).load("https://api.school.example" + resultsBean.getNoteUrl()).into(ivNoteImg);
        }
        if (!TextUtils.isEmpty(resultsBean.getNoteText())) {
            tvNoteImg.setText(resultsBean.getNoteText());
        }
        // These G values and the fragment's own fields are reset from the bean on every render;
        // the delete dialogs, the upload callback and the note result later change them.
        G.cuojie = misinterpretationUrl = resultsBean.getMisinterpretationUrl();
        G.answer = answerUrl = resultsBean.getAnswerUrl();
        G.noteText = noteText = resultsBean.getNoteText();
        G.noteUrl = noteImg = resultsBean.getNoteUrl();

        // The delete icon for the wrong-answer slot is visible exactly when the bean already has a
        // wrong-answer URL.
        if (!TextUtils.isEmpty(resultsBean.getMisinterpretationUrl())) {     //错解url
            Glide.with(mContext).load("https://api.school.example" + resultsBean.getMisinterpretationUrl()).into(ivExplainAdd);
            ivDeleteExplain.setVisibility(View.VISIBLE);
        } else {
            ivDeleteExplain.setVisibility(View.GONE);
        }

        String html = "";
        // Only WebViews are ever added to these two holders, so each child is cast and destroyed
        // before removal to release it rather than just detach it.
        for (RelativeLayout holder : new RelativeLayout[]{tvResultImg, rl_show_html_answer}) {     // a re-render replaces the WebViews of the previous one
            for (int i = 0; i < holder.getChildCount(); i++) ((WebView) holder.getChildAt(i)).destroy();
            holder.removeAllViews();
        }
        // Both WebViews are created on every render; only the ones a branch adds to a holder
        // become visible.
        WebView webView = new WebView(mContext);                  //题干
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The check is strictly greater than LOLLIPOP, so API 21 itself skips this call and only
        // API 22 and later allow mixed content.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//设置图片混合模式
        }
        settings.setBlockNetworkImage(false);

        WebView webViewAnswer = new WebView(mContext); //答案
        webViewAnswer.setWebViewClient(new MyWebViewClient());
        WebSettings settingAnswer = webViewAnswer.getSettings();
        settingAnswer.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settingAnswer.setUseWideViewPort(true);
        settingAnswer.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            settingAnswer.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//设置图片混合模式
        }
        settingAnswer.setBlockNetworkImage(false);

        // Mark 1 selects the recognised layout, 0 the failure layout, and any other value, for
        // example 2, falls to the image-only branch.
        if (resultsBean.getRecognitionMark() == 1) {//识别成功
            if (TextUtils.isEmpty(studentQuestionId)) {
                tvErrorRecovery.setVisibility(View.GONE);
            } else {
                tvErrorRecovery.setVisibility(View.VISIBLE);
            }
            llSuccessImg.setVisibility(View.VISIBLE);
            ivResultImg.setVisibility(View.GONE);
            tvResultImg.setVisibility(View.VISIBLE);

            String htmlReturn;
            // A non-null options list selects the choice-question template; each option is
            // numbered from 1, so three options pass positions 1, 2 and 3 to numberToLetter, each
            // joined with "." and the option text and wrapped by StringUtils.optionText.
            if (resultsBean.getOptions() != null) {
                String choiceHtml = AssetsUtil.getFromAssets(mContext, "third-party/选择题.html");                                          //三方
                String optionsText = "";
                for (int i = 0; i < resultsBean.getOptions().size(); i++) {
                    int j = i + 1;
                    optionsText += StringUtils.optionText(StringUtils.numberToLetter(j) + "." + resultsBean.getOptions().get(i));
                }
                htmlReturn = choiceHtml.replace("<!--wdcloud题库选项-->", optionsText);
            } else {
                htmlReturn = AssetsUtil.getFromAssets(mContext, "third-party/其他题.html");                                          //三方
            }
            // The question content replaces the stem placeholder in whichever template was chosen;
            // an about:blank base URL is used, so resources need absolute URLs.
            webView.loadDataWithBaseURL("about:blank", htmlReturn.replace("<!--wdcloud题库题干-->", resultsBean.getContent()), "text/html", "utf-8", null);
            tvResultImg.addView(webView);
            // In this layout the subject line is greyed and disabled, so the period/subject picker
            // cannot be opened.
            tvResultSubject.setTextColor(getResources().getColor(R.color.grey));
            tvResultSubject.setClickable(false);
            tvResultSubject.setEnabled(false);
            rlKnowladge.setVisibility(View.VISIBLE);
            // Without studentMistakeId the answer section is hidden and the look-original link
            // removed; with one, the HTML answer holder replaces the image answer holder.
            if (TextUtils.isEmpty(resultsBean.getStudentMistakeId())) {     //如果不是进入的错题本就不显示答案
                llFaultAnswer.setVisibility(View.GONE);
                llSuccessImg.setVisibility(View.VISIBLE);
                tvLookOldImg.setVisibility(View.GONE);
            } else {
                rl_show_html_answer.setVisibility(View.VISIBLE);
                rl_show_img_answer.setVisibility(View.GONE);
                llSuccessImg.setVisibility(View.GONE);
            }
            String method = resultsBean.getMethod();
            String answerHtml = AssetsUtil.getFromAssets(mContext, "third-party/答案.html");                                          //三方
            // The method text is injected into the answer template and the view is added even when
            // its holder was left hidden above.
            webViewAnswer.loadDataWithBaseURL("about:blank", answerHtml.replace("<!--wdcloud题库解答-->", method), "text/html", "utf-8", null);
            rl_show_html_answer.addView(webViewAnswer);
        } else if (resultsBean.getRecognitionMark() == 0) {//识别失败

            // Failure layout: photo slots and the image answer holder are shown, and the subject
            // line turns blue and clickable so the user can choose the period and subject by hand.
            tvErrorRecovery.setVisibility(View.GONE);
            llFaultAnswer.setVisibility(View.VISIBLE);
            rl_show_html_answer.setVisibility(View.GONE);
            rl_show_img_answer.setVisibility(View.VISIBLE);
            llSuccessImg.setVisibility(View.GONE);
            llSuccessImg.setVisibility(View.GONE);
            ivResultImg.setVisibility(View.VISIBLE);
            tvResultImg.setVisibility(View.GONE);
            tvResultSubject.setTextColor(getResources().getColor(R.color.new_blue));
            tvResultSubject.setClickable(true);
            tvResultSubject.setEnabled(true);
            rlKnowladge.setVisibility(View.GONE);
            // An existing correct-answer photo is loaded into its slot; the delete icon for that
            // slot is not changed here.
            if (!TextUtils.isEmpty(resultsBean.getAnswerUrl())) {
                Glide.with(mContext).load("https://api.school.example" + resultsBean.getAnswerUrl()).into(ivAnswerAdd);
            }
        } else {//未识别此类型题目
            tvErrorRecovery.setVisibility(View.GONE);
            rlKnowladge.setVisibility(View.GONE);
            tvLookOldImg.setVisibility(View.GONE);
            llSuccessImg.setVisibility(View.GONE);
            ivResultImg.setVisibility(View.GONE);
            tvResultImg.setVisibility(View.VISIBLE);
            rl_show_img_answer.setVisibility(View.GONE);

            // Photo URLs are wrapped in img tags as they are, without the host prefix used
            // elsewhere, and concatenated in list order into the book template.
            for (int i = 0; i < resultsBean.getQuestionContentPhotoUrl().size(); i++) {
                String img = "<img src=\"" + resultsBean.getQuestionContentPhotoUrl().get(i) + "\">";
                html += img;
            }
            String bookHtml = AssetsUtil.getFromAssets(mContext, "third-party/教辅书.html");                                          //三方
            webView.loadDataWithBaseURL("about:blank", bookHtml.replace("<!--wdcloud教辅书-->", html), "text/html", "utf-8", null);
            tvResultImg.addView(webView);
            tvResultSubject.setTextColor(getResources().getColor(R.color.grey));
            tvResultSubject.setClickable(false);
            tvResultSubject.setEnabled(false);

            // The answer area appears only when an answer photo URL exists; that single URL is
            // placed in a single-quoted img tag in the book-answer template.
            if (TextUtils.isEmpty(resultsBean.getQuestionAnswerPhotoUrl())) {
                llFaultAnswer.setVisibility(View.GONE);
            } else {
                llFaultAnswer.setVisibility(View.VISIBLE);
                String bookAnswerHtml = AssetsUtil.getFromAssets(mContext, "third-party/教辅书答案.html");                                          //三方
                String img = "<img src=\'" + resultsBean.getQuestionAnswerPhotoUrl() + "\'>";
                webViewAnswer.loadDataWithBaseURL("about:blank", bookAnswerHtml.replace("<!--wdcloud教辅书答案-->", img), "text/html", "utf-8", null);
                rl_show_html_answer.addView(webViewAnswer);
            }

        }
        // Both images are loaded in every layout, even where their views are hidden, so switching
        // layouts needs no extra loads.
        Glide.with(mContext).load("https://api.school.example" + resultsBean.getOriginalQuestionUrl()).into(ivResultOldImg);
        Glide.with(mContext).load("https://api.school.example" + resultsBean.getNewQuestionUrl()).into(ivResultImg);

    }

    @Override
    public void initListener() {
        // Each listener is this fragment, whose onClick dispatches on the view id.
        tvLookOldImg.setOnClickListener(this);
        tvEditNote.setOnClickListener(this);
        ivExplainAdd.setOnClickListener(this);
        ivDeleteExplain.setOnClickListener(this);
        ivAnswerAdd.setOnClickListener(this);
        ivDeleteAnswer.setOnClickListener(this);
        tvResultSubject.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvErrorRecovery.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Loads the period/subject lists once; the picker opened from the subject line reads
        // whatever this request has filled.
        getPeriodSubject();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_finish:
                getActivity().finish();
                break;
            case R.id.tv_look_old_img:                                    //查看原图
                // Opens the original question photo at full size, using the same host prefix as
                // the image views.
                LookBigImgUtils.showBigImg(mContext, "https://api.school.example" + resultsBean.getOriginalQuestionUrl(), 1);
                break;
            case R.id.iv_explain_add:                                     //添加错解
                clickType = 0;
                // clickType must be set before takePhoto, since the result chain reads it only at
                // the preview step.
                takePhoto(v);
                break;
            case R.id.iv_answer_add:                                     //添加正确答案
                clickType = 1;
                takePhoto(v);
                break;
            case R.id.iv_delete_answer:                                    //删除答案
                // Deletion takes effect only after the dialog's button is pressed; it resets the
                // slot to the camera placeholder and clears both the field and G.answer, so a
                // later submit sends null.
                PpwDesDialogUtils.showDialogPPw2(mContext, "是否删除答案", "", "删除", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener() {
                    @Override
                    public void doOnButtonClick() {
                        ivAnswerAdd.setImageResource(R.mipmap.icon_camera_bg);
                        ivDeleteAnswer.setVisibility(View.GONE);
                        answerUrl = null;
                        G.answer = null;
                    }
                });
                break;
            case R.id.iv_delete_explain:                                        //删除错解
                PpwDesDialogUtils.showDialogPPw2(mContext, "是否删除错解", "", "删除", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener() {
                    @Override
                    public void doOnButtonClick() {
                        ivExplainAdd.setImageResource(R.mipmap.icon_camera_bg);
                        ivDeleteExplain.setVisibility(View.GONE);
                        misinterpretationUrl = null;
                        G.cuojie = null;
                    }
                });
                break;
            case R.id.tv_edit_note:                                               //添加笔记
                // Passes the note text as currently displayed and the note image URL from
                // G.noteUrl, which was set on render or by the last note result.
                intent.putExtra("noteText", tvNoteImg.getText().toString());
                intent.putExtra("noteImg", G.noteUrl);
                intent.setClass(mContext, AddNoteActivity.class);
                startActivityForResult(intent, ADD_NOTE);
                break;
            case R.id.tv_submit:                                       //提交
                // The fragment's own fields, taken from the bean when shown, carry any upload,
                // deletion or note result back into it.
                resultsBean.setAnswerUrl(answerUrl);
                // Subject and period keys need no copying here because the picker already wrote
                // them into the bean.
                resultsBean.setMisinterpretationUrl(misinterpretationUrl);
                resultsBean.setNoteText(noteText);
                resultsBean.setNoteUrl(noteImg);
                intent.putExtra("resultsBean", resultsBean);
                intent.setClass(mContext, NewErrorBookTagActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_error_recovery:                                          //错题纠错
                // Confirming the dialog runs changeStatue, which on success switches this question
                // to the failure layout; the dismiss callback does nothing.
                PpwDesDialogUtils.showDialogPPw3(mContext, "试题匹配纠错", "取消试题匹配，将以图片形式展示", "确定", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
                    @Override
                    public void doOnButtondis() {
                    }

                    @Override
                    public void doOnButtonClick() {
                        changeStatue();
                    }
                });
                break;
            case R.id.tv_result_subject:                            //修改科目

                // options1 indexes both gradeList and subjList and option2 indexes that period's
                // subjects, so choosing 0 and 2 shows period 0's name, a slash and its third
                // subject, and writes those codes into the bean.
                OptionsPickerView pickerView = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        String name = gradeList.get(options1).getPeriod().getName() + "/" + subjList.get(options1).get(option2).getName();
                        tvResultSubject.setText(name);
                        resultsBean.setSubjectKey(subjList.get(options1).get(option2).getCode());
                        resultsBean.setPeriodKey(gradeList.get(options1).getPeriod().getCode());
                    }
                }).build();
                pickerView.setPicker(gradeList, subjList);
                pickerView.show();
                break;
        }
    }

    /**
     * The popup anchors at the tapped slot; album and camera both return with IMAGE_TAKE_PIC, and
     * adderrorType tells onActivityResult which kind of result arrived.
     */
    public void takePhoto(final View view) {
        PpwAccessoryUtils.showPpWin(mContext, view, new PpwAccessoryUtils.OnAccessoryClickListener() {
            @Override
            public void onPhotoClick() {
                adderrorType = 0;
                openSysAlbum();
            }

            @Override
            public void onCameraClick() {
                adderrorType = 1;
                Intent intent = new Intent();
                // cameraType 1 is also passed to the crop and preview screens later in this flow.
                intent.putExtra("cameraType", 1);
                intent.setClass(mContext, TakePhoteActivity.class);
                startActivityForResult(intent, IMAGE_TAKE_PIC);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is handled, so a cancelled step ends the flow and leaves the fields and
        // slots as they were.
        if (resultCode == Activity.RESULT_OK) {
            Intent nextIntent = new Intent();
            switch (requestCode) {
                case ADD_NOTE:
                    // Both fields and G values take whatever the note editor returned, including
                    // null, while the views update only for non-null values, so a null keeps the
                    // old display.
                    noteText = intent.getStringExtra("noteText");
                    noteImg = intent.getStringExtra("noteImg");
                    G.noteUrl = noteImg;
                    G.noteText = noteText;
                    if (noteText != null) {
                        tvNoteImg.setText(noteText);
                    }
                    if (noteImg != null) {
                        Glide.with(mContext).load("https://api.school.example" + noteImg).into(ivNoteImg);
                    }

                    break;

                case IMAGE_TAKE_PIC:      //拍照
                    // The camera screen returns its URI as an "imageUri" string extra, while the
                    // album pick returns it as the intent data.
                    if (adderrorType == 1) {
                        dUri = Uri.parse(intent.getStringExtra("imageUri"));
                    } else {
                        dUri = intent.getData();
                    }
                    // The URI goes forward as a string extra; type 0 and cameraType 1 are sent to
                    // the crop screen with it.
                    nextIntent.putExtra("imageUri", dUri.toString());
                    nextIntent.putExtra("type", 0);        //错题本
                    nextIntent.putExtra("cameraType", 1);
                    nextIntent.setClass(mContext, CropActivity.class);
                    startActivityForResult(nextIntent, IMAGE_CROP);
                    break;
                case IMAGE_CROP: //图片编辑
                    // The cropped image's URI is handed on to the preview screen, whose result
                    // triggers the upload.
                    dUri = Uri.parse(intent.getStringExtra("imageUri"));
                    nextIntent.putExtra("imageUri", dUri.toString());
                    nextIntent.putExtra("cameraType", 1); //识别的时候要用
                    nextIntent.setClass(mContext, SetImageActivity.class);
                    startActivityForResult(nextIntent, IMAGE_SET);
                    break;
                case IMAGE_SET: //预览
                    // The local image is shown and its delete icon revealed at once; the matching
                    // URL field changes only when the upload succeeds.
                    if (clickType == 0) {
                        eUri = Uri.parse(intent.getStringExtra("imageUri"));
                        Glide.with(mContext).load(eUri).into(ivExplainAdd);
                        ivDeleteExplain.setVisibility(View.VISIBLE);
                        // FileUtils.getPath turns the content URI into a file path so the image
                        // can be uploaded as a file.
                        getImgUrl(new File(FileUtils.getPath(mContext, eUri)), clickType);
                    } else {
                        aUri = Uri.parse(intent.getStringExtra("imageUri"));
                        Glide.with(mContext).load(aUri).into(ivAnswerAdd);
                        ivDeleteAnswer.setVisibility(View.VISIBLE);
                        getImgUrl(new File(FileUtils.getPath(mContext, aUri)), clickType);
                    }
                    break;
            }

        }
    }

    /**
     * URIs from the three photo steps: dUri is reused for the album, camera and crop results, eUri
     * is the previewed wrong-answer image and aUri the previewed correct-answer image.
     */
    Uri dUri, eUri, aUri;//剪裁后的图片

    //打开图库
    private void openSysAlbum() {
        // Uses the same request code as the camera so both sources take the same path into the
        // crop step.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, IMAGE_TAKE_PIC);
    }

    /**
     * type follows clickType: 0 stores the returned URL as the wrong-answer URL and G.cuojie,
     * anything else as the answer URL and G.answer.
     */
    private void getImgUrl(File file, final int type) {
        UploadFileHttpNetWork.upLoadFile(mContext,"file/upload", file.getPath(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String imgurl) {
                if (type == 0) {
                    misinterpretationUrl = imgurl;
                    G.cuojie = misinterpretationUrl;
                } else {
                    answerUrl = imgurl;
                    G.answer = answerUrl;
                }
                ToastUtils.showShort(mContext,"上传成功，图片地址为" + imgurl);
            }

            @Override
            public void onFailure(Exception e) {
                // On failure neither field is updated, so the slot shows the local image while the
                // URL keeps its previous value; an open LoginDialog is also dismissed.
                MyUtils.toastLong(mContext, "上传失败，请重试");
                if (LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
            }
        });
    }

    private void getPeriodSubject() {
        HttpNetWork.get(mContext, "https://api.school.example/app/category/getPeriodSubject", true, "加载中...", false
                , new ResultCallback<ResponseData<List<NewErrorBookPeriodSubjectBean>>>() {
                    @Override
                    public void onSuccess(ResponseData<List<NewErrorBookPeriodSubjectBean>> response) {
                        // Both lists are cleared before refilling so a repeated load does not
                        // duplicate entries and the two stay index-aligned.
                        gradeList.clear();
                        subjList.clear();
                        gradeList.addAll(response.getResult());
                        for (int i = 0; i < gradeList.size(); i++) {
                            List<NewErrorBookPeriodSubjectBean.SubjectsBean> sublist = gradeList.get(i).getSubjects();
                            subjList.add(sublist);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                }, "");
    }

    private void changeStatue() {
        String url = "https://api.school.example/app/question/studentQuestionErrorCorrection";
        // The request sends only studentQuestionId, as an ampersand-prefixed parameter string.
        String params = "&studentQuestionId=" + studentQuestionId;
        HttpNetWork.post(mContext, url, true, "加载中", false, true
                , new ResultCallback<ResponseData<NewErrorBookPaiMsgBean>>() {
                    @Override
                    public void onSuccess(ResponseData<NewErrorBookPaiMsgBean> data) {
                        // Status 0 marks the question unrecognised, reports the updated bean to
                        // the host and renders it again in the failure layout; any other status is
                        // only shown as a toast.
                        if (data.getStatus() == 0) {
                            resultsBean.setRecognitionMark(0);
                            callback.callback(resultsBean);
                            initView();
                        } else {
                            ToastUtils.showShort(mContext, data.getStatus());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                }, params);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentInterface; the cast throws if it does not.
        callback = (FragmentInterface) activity;
    }

    /**
     * Lets the host activity receive the bean after error correction has changed its recognition
     * mark.
     */
    public interface FragmentInterface {
        public void callback(NewErrorBookPaiMsgBean resultsBean);
    }
}
