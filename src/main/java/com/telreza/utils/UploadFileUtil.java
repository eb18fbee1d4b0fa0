/*
 * Uploads a file to the "file/upload" endpoint through the network layer while a progress dialog
 * reading 上传中... is shown.
 */
package com.telreza.utils;

import android.content.Context;

import com.telreza.network.UploadFileHttpNetWork;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.utils.LoginDialog;

import java.io.File;

/**
 * Uploads one image and hands back its server URL.
 */
public class UploadFileUtil {

    public interface UpLoadCallback {
        void uploadSuccess(String imgUrl);

        void uploadFailure();
    }

    public static void getImgUrl(Context context, File file, final UpLoadCallback callback) {
        LoginDialog.showDialog(context, "上传中...", false);
        UploadFileHttpNetWork.upLoadFile(context, "file/upload", file.getPath(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String imgUrl) {
                // The dialog is closed before the callback in both outcomes, so the caller's own
                // UI is not left under it.
                LoginDialog.dismissDialog();
                callback.uploadSuccess(imgUrl);
            }

            @Override
            public void onFailure(Exception e) {
                LoginDialog.dismissDialog();
                // The exception is not passed on; callers learn only that the upload failed.
                callback.uploadFailure();
            }
        });
    }
}
