/*
 * Builds multipart POST bodies from local file paths and form fields, sends them asynchronously on
 * one shared OkHttp client, and reports each outcome on the main thread. Each public upload method
 * assembles a MultipartBody.Builder through form and addFile, then hands it to send with a flag
 * that decides whether the reply is unwrapped as a ResponseData envelope or passed back as raw
 * text. send resolves relative urls, adds an auth header from the token saved through SPUtils, and
 * enqueues the call. Both OkHttp callbacks end in one deliver call, which posts onSuccess or
 * onFailure to the main looper.
 */
package com.telreza.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.config.Config;
import com.telreza.network.utils.JsonUtils;
import com.telreza.network.utils.LogUtils;
import com.telreza.store.sp.SPUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * multipart 文件上传。相对地址（如 "file/upload"）接在 Config.BASEURL 后；结果在主线程回调
 */
public class UploadFileHttpNetWork {

    private static final String TAG = "UploadFileHttpNetWork";

    /**
     * Every file part is sent with this generic binary type, whatever the file's extension.
     */
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    /**
     * One client serves every upload: 15 s to connect, 20 s for each write or read.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS)
            .writeTimeout(20L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).build();

    /**
     * Bound to the main looper, so callbacks posted through deliver run on the UI thread.
     */
    private static final Handler DELIVERY = new Handler(Looper.getMainLooper());

    /**
     * 成功时回调返回的 result（如上传后的文件地址）
     */
    public static void upLoadFile(Context context, String url, String filePath, ResultCallback<String> callback) {
        // unwrap is true, so the callback receives the envelope's result, not the whole reply.
        send(context, url, form("file", filePath), callback, true);
    }

    public static void upLoadFile(Context context, String url, String filePath, ResultCallback<String> callback,
                                  String studentId) {
        send(context, url, form("file", filePath).addFormDataPart("studentId", studentId), callback, true);
    }

    public static void upLoadFile(Context context, String url, String filePath, ResultCallback<String> callback,
                                  String studentId, int subject, String errorCode) {
        // Passes a null answerPath, so only the "file" part is sent with the three fields.
        upLoadFile(context, url, filePath, null, callback, studentId, subject, errorCode);
    }

    /**
     * answerPath 为空时只传题目图片
     */
    public static void upLoadFile(Context context, String url, String filePath, String answerPath,
                                  ResultCallback<String> callback, String studentId, int subject, String errorCode) {
        MultipartBody.Builder body = form("file", filePath).addFormDataPart("studentId", studentId)
                .addFormDataPart("subject", String.valueOf(subject)).addFormDataPart("errorCode", errorCode);
        // A null or empty answerPath adds no "answerFile" part.
        if (answerPath != null && !answerPath.isEmpty()) {
            addFile(body, "answerFile", answerPath);
        }
        send(context, url, body, callback, true);
    }

    /**
     * 回调返回原始 json
     */
    public static void upLoadQuestion(Context context, String url, String filePath, ResultCallback<String> callback) {
        // Same body as the plain upLoadFile, but unwrap is false: the whole reply text is
        // delivered and its status is not checked.
        send(context, url, form("file", filePath), callback, false);
    }

    /**
     * 多个文件（字段 files）加表单参数，回调返回原始 json
     */
    public static void uploadManyFileWithmsg(String url, Context context, List<String> filePaths,
                                             Map<String, String> params, ResultCallback<String> callback) {
        // All files share the repeated part name "files", in list order, followed by the params.
        // With an empty list and an empty map the body has no parts, and OkHttp's build() in send
        // throws on the calling thread.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String path : filePaths) {
            addFile(body, "files", path);
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        send(context, url, body, callback, false);
    }

    private static MultipartBody.Builder form(String name, String path) {
        return addFile(new MultipartBody.Builder().setType(MultipartBody.FORM), name, path);
    }

    /**
     * The part's filename is the last path segment: "/sdcard/a/q1.jpg" is sent as "q1.jpg". The
     * same builder is returned so callers can chain more fields.
     */
    private static MultipartBody.Builder addFile(MultipartBody.Builder body, String name, String path) {
        File file = new File(path);
        return body.addFormDataPart(name, file.getName(), RequestBody.create(FILE_TYPE, file));
    }

    /**
     * unwrap 为 true 时按 ResponseData 解析，status 0 回调 result，否则回调失败
     */
    private static void send(Context context, String url, MultipartBody.Builder body,
                             final ResultCallback<String> callback, final boolean unwrap) {
        // Any url not starting with "http" (so https too) counts as relative: "file/upload"
        // becomes Config.BASEURL + "/file/upload".
        if (!url.startsWith("http")) {
            url = Config.BASEURL + "/" + url;
        }
        // The header value is a fixed prefix followed by the string form of the saved "token"
        // entry.
        Request request = new Request.Builder().url(url)
                .addHeader("X-nortator-auth-token", "vschoolparent" + SPUtils.get(context, "token", ""))
                .post(body.build()).build();
        // enqueue runs the call and both callbacks off the main thread, which is why every result
        // goes through deliver.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and timeouts arrive here as an IOException.
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check, so an error page is logged too.
                    // string() consumes the body, so it is read only once.
                    String text = response.body().string();
                    LogUtils.e(TAG, text);
                    // A non-2xx reply, for example 500, becomes IOException("HTTP 500") and falls
                    // to the catch below.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    if (!unwrap) {
                        deliver(callback, text, null);
                        return;
                    }
                    // Gson fills the raw envelope, so result is a generic tree (String, Double,
                    // map or list). Empty text yields null, and the getStatus call then throws
                    // into the catch.
                    ResponseData data = JsonUtils.deserialize(text, ResponseData.class);
                    // A nonzero status fails with the server's message as the exception text.
                    if (data.getStatus() != 0) {
                        throw new Exception(data.getMessage());
                    }
                    Object result = data.getResult();
                    // A String or null result is passed as is. Anything else is re-serialized:
                    // {"url":"a.jpg"} becomes the text {"url":"a.jpg"}, and a number 5 parsed as
                    // Double becomes "5.0".
                    deliver(callback, result == null || result instanceof String ? (String) result
                            : JsonUtils.serialize(result), null);
                } catch (Exception e) {
                    // Parse errors, HTTP errors and nonzero status all reach onFailure here.
                    deliver(callback, null, e);
                }
            }
        });
    }

    /**
     * Exactly one of onSuccess or onFailure runs, chosen by whether e is null. A success may carry
     * a null result.
     */
    private static void deliver(final ResultCallback<String> callback, final String result, final Exception e) {
        DELIVERY.post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }
}
