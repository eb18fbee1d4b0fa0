/*
 * Gathers request options (encryption, cancellability, a loading dialog and its prompt text)
 * through chained setters, each returning this so calls can be strung together; the flags start
 * false and the prompt starts at its default.
 */
package com.nortator.patriarch.network.service;

import android.content.Context;

public class MyHttpServiceImpl implements HttpService {

    private boolean isCrypt = false;  //是否加密
    private boolean canClose = false; //是否可以取消
    private boolean isShowDialog = false; //是否显示加载Dialog
    private String loadingInformation = "加载中..."; //加载Dialog中的提示语句
    private Context context;

    public MyHttpServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Each setter just overwrites its field, so the last value set for an option wins.
     */
    public MyHttpServiceImpl setCrypt(boolean crypt) {
        isCrypt = crypt;
        return this;
    }

    public MyHttpServiceImpl setCanClose(boolean canClose) {
        this.canClose = canClose;
        return this;
    }

    public MyHttpServiceImpl setShowDialog(boolean showDialog) {
        isShowDialog = showDialog;
        return this;
    }

    public MyHttpServiceImpl setLoadingInformation(String loadingInformation) {
        this.loadingInformation = loadingInformation;
        return this;
    }

}
