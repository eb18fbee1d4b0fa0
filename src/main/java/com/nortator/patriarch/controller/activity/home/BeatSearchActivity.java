/*
 * Shows the photographed question next to the question a lookup matched, and lets the user redo
 * the selection, accept the match or retake the photo. initParms reads the image URI and the match
 * result from the extras. initView needs both: it displays the photo and renders the matched
 * question as HTML in a WebView. Each button starts the next screen and then finishes this one.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.telreza.utils.AssetsUtil;
import com.telreza.utils.MyWebViewClient;
import com.telreza.utils.StringUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.NewErrorBookPaiMsgBean;

/**
 * wdcloud查找匹配的题
 */

public class BeatSearchActivity extends BaseActivity{

    private ImageView ivNo;
    private ImageView ivYes;
    private ImageView ivRephoto;
    private ImageView ivOriginal;
    private RelativeLayout tvResult;
    private Uri imageUri;
    /**
     * 题库匹配返回的数据
     */
    private NewErrorBookPaiMsgBean response;

    @Override
    public void widgetClick(View v) {
        // One Intent is built per click and filled according to the button.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_no://重新选框
                // The same photo and match result are passed back so the selection screen can
                // reopen them; cameraType and type are both 0 here.
                intent.putExtra("imageUri", imageUri.toString());
                intent.putExtra("cameraType", 0);
                intent.putExtra("response", response);
                intent.putExtra("type", 0);
                intent.setClass(this, SetImageActivity.class);
                startActivity(intent);
                // Calling finish() after each start keeps this screen out of the back stack.
                finish();
                break;
            case R.id.iv_yes://查看结果
                //表示找到了匹配题
                response.setRecognitionMark(1);
                response.setNewQuestionUrl("");
                intent.putExtra("response", response);
                intent.setClass(this, ResultActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_rephoto://重新拍摄
                intent.putExtra("cameraType", 0);
                intent.setClass(this, TakePhoteActivity.class);
                startActivity(intent);
                finish();
                break;

        }
    }

    @Override
    public void initParms(Bundle parms) {
        // Both extras must be present, since initView dereferences imageUri and response.
        imageUri = Uri.parse((String) parms.get("imageUri"));
        response = (NewErrorBookPaiMsgBean) parms.getSerializable("response");
    }

    @Override
    public void initView(View mRootView) {
        setAllowFullScreen(true);
        ivNo = $(R.id.iv_no);
        ivYes = $(R.id.iv_yes);
        ivRephoto = $(R.id.iv_rephoto);
        ivOriginal = $(R.id.iv_original);
        tvResult = $(R.id.tv_result);
        Glide.with(this).load(imageUri).into(ivOriginal);
        String html = "";
        // A question with options uses the choice-question template, otherwise the other-question
        // template. Options are concatenated in order, each prefixed with numberToLetter(i+1) and
        // a period and wrapped by StringUtils.optionText, then put in place of the options
        // placeholder comment.
        if (response.getOptions()!=null){
            html = AssetsUtil.getFromAssets(mContext,"third-party/选择题.html");
            String optionsText = "";
            for (int i = 0; i < response.getOptions().size(); i++) {
                optionsText += StringUtils.optionText(StringUtils.numberToLetter(i+1)+"."+response.getOptions().get(i));
            }
            html = html.replace("<!--wdcloud题库选项-->",optionsText);
        }else {
            html = AssetsUtil.getFromAssets(mContext,"third-party/其他题.html");
        }
        // The question stem replaces the stem placeholder comment in whichever template was
        // chosen.
        String questionHtml = html.replace("<!--wdcloud题库题干-->", response.getContent());
        // The WebView is created in code, loads the HTML with an empty base URL and is added to
        // the tv_result container.
        WebView webView = new WebView(mContext);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadDataWithBaseURL("", questionHtml, "text/html", "utf-8", null);
        tvResult.addView(webView);
    }

    @Override
    public void setListener() {
        ivNo.setOnClickListener(this);
        ivYes.setOnClickListener(this);
        ivRephoto.setOnClickListener(this);
    }

    @Override
    public void initData(Context mContext) {
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_beat_search;
    }

    @Override
    public View bindView() {
        return null;
    }

}
