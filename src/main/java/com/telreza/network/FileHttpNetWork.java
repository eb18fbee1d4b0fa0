/*
 * Downloads a URL into a fixed folder on external storage through one OkHttp client shared by all
 * instances. downloadFile prepares the folder on the calling thread, then enqueues the request.
 * The response is streamed to the file on OkHttp's thread, and exactly one of the two callbacks is
 * posted to the main thread per enqueued call.
 */
package com.telreza.network;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载：保存到外部存储的 "小龙上学" 目录，结果在主线程回调
 */
public class FileHttpNetWork {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS)
            .writeTimeout(20L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).build();

    private final Handler mDelivery;

    public FileHttpNetWork(Context context) {
        // OkHttp runs enqueue callbacks off the main thread, so results go through this handler.
        mDelivery = new Handler(context.getMainLooper());
    }

    public interface CallBack {
        void downLoadFinish(String path);

        void downLoadError();
    }

    /**
     * 下载 url 到 "小龙上学/fileName"，已有同名文件会被覆盖
     */
    public void downloadFile(String fileName, String url, final CallBack callBack) throws IOException, InterruptedException {
        File dir = new File(Environment.getExternalStorageDirectory(), "小龙上学");
        // Fails by throwing before any request is made, not through downLoadError.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        final File file = new File(dir, fileName);
        // Returns at once; the result arrives later through callBack.
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The file is opened before the status check, so a failed reply still creates or
                // truncates it.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    // Turns a non-success status into an exception, so it takes the same cleanup
                    // path as a broken stream.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    // Removes the partial or empty file so that nothing half-written is left.
                    file.delete();
                    error(callBack);
                    return;
                }
                // Posted after try-with-resources has closed the file, so the file is complete
                // when the callback runs.
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.downLoadFinish(file.getAbsolutePath());
                    }
                });
            }
        });
    }

    private void error(final CallBack callBack) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callBack.downLoadError();
            }
        });
    }
}
