/*
 * Hosts a web page given by the "url" and "title" values, with JavaScript enabled and a bridge
 * object registered as "xlsxJSBright". Through the bridge, the page can open a similar-question
 * page in a new instance of this activity, play a course video, or start printing. Printing first
 * checks the record ids on the server in checkPrint. If the server returns a message, the user
 * must confirm it before nextToPrint opens SetErrorbookPrintActivity.
 */
package com.nortator.patriarch.controller.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.personal.VideoPlayActivity;
import com.nortator.patriarch.controller.base.BaseActivity;

public class NewErrorBookBaseWebActivity extends BaseActivity {
    private WebView webView;
    private TextView tvTitle,tvChange;
    private ImageView ivFinish;
    private String url,title,token;


    @Override
    public int bindLayout() {
        return R.layout.activity_new_error_book_base_web;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.iv_finish:
                finish();
                break;
        }
    }

    @Override
    public void initParms(Bundle parms) {
        // Both values come from parms: title is used in initView and url is loaded in initData.
        url = parms.getString("url");
        title = parms.getString("title");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView(View view) {
        // The token is used only to build the similar-question address in getLikeQuestionData.
        token = (String) SPUtils.get(mContext,"token","");
        webView = $(R.id.webview);
//        设置是否可以打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置    支持加载本地资源
        webView.getSettings().setAllowFileAccess(true);
        // 开启缓存
        webView.getSettings().setAppCacheEnabled(true);
        // 不保存表单数据
        webView.getSettings().setSaveFormData(false);
        // js 通过 localstorage 存储数据

        webView.getSettings().setDomStorageEnabled(true);



        //支持js
        webView.getSettings().setJavaScriptEnabled(true);
        //自动加载图片
        webView.getSettings().setLoadsImagesAutomatically(true);

        //js交互
        webView.addJavascriptInterface(new MyJavascriptInterface(mContext),"xlsxJSBright");
        // Mixed content is blocked only on versions above Lollipop; older versions keep the
        // WebView default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);
        tvTitle = $(R.id.tv_title);
        tvChange = $(R.id.tv_change);
        ivFinish = $(R.id.iv_finish);
        tvChange.setVisibility(View.GONE);
        tvTitle.setText(title);
    }

    @Override
    public void initData(Context mContext) {
        webView.loadUrl(url);
    }

    @Override
    public void setListener() {
        ivFinish.setOnClickListener(this);
    }

    //js交互内部类
    public class MyJavascriptInterface{

        private Context context;

        public MyJavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Bridge methods run on a WebView background thread, so the request and any dialog are
         * moved onto the UI thread.
         */
        @JavascriptInterface
        public void nextToPrint(String uuids){
            runOnUiThread(() -> checkPrint(uuids));
        }

        @JavascriptInterface
        public void getLikeQuestionData(String questionId){
            String url = "https://web.example/checkmistake/similar?" +
                    "token="+token+"&questionId="+questionId;
            Intent intent = new Intent(mContext, NewErrorBookBaseWebActivity.class);
            intent.putExtra("url", url );
            intent.putExtra("title","相似题" );
            startActivity(intent);
        }

        @JavascriptInterface
        public void getTeacherClassData(String miniCoursesId){
            Intent intent = new Intent(mContext, VideoPlayActivity.class);
            intent.putExtra("id", miniCoursesId);

            startActivity(intent);
        }
    }

    private void checkPrint(String ids) {
        // Unlike the other requests, these params have no leading "&"; ids is sent exactly as the
        // page passed it.
        final String url = "https://api.example/app/weekly/verifyWeekRecord";
        String params="weeklyRecordIds="+ids;
        HttpNetWork.post(mContext, url, true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
                    @Override
                    public void onSuccess(ResponseData<String> response) {
                        // Status 0 with an empty result goes straight to printing. A non-empty
                        // result is shown and printing starts only after the user confirms. A
                        // non-zero status or a failure does nothing.
                        if (response.getStatus() == 0) {
                            if ("".equals(response.getResult())){
                                nextToPrint(ids);
                            }else {
                                PpwDesDialogUtils.showDialogPPw2(mContext, response.getResult(), "", "确定", true, ()->{
                                    nextToPrint(ids);
                                });
                            }


                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                },
                params);
    }

    /**
     * Opens the print screen with an empty "serializes" extra and the record ids under
     * "weekReocrdIds".
     */
    final void nextToPrint(String ids){
        Intent intent = new Intent(mContext, SetErrorbookPrintActivity.class);
        intent.putExtra("serializes","");
        intent.putExtra("weekReocrdIds",ids);
        startActivity(intent);
    }
}
