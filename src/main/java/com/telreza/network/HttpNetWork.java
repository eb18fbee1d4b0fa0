/*
 * Sends GET, POST and DELETE requests through one shared OkHttp client and hands the parsed
 * results to a ResultCallback on the main thread. The static entry points may show the shared
 * LoginDialog, build the URL or body, and call the private request builders, which add the auth
 * token header and pass the request to deliveryResult. deliveryResult runs the call
 * asynchronously, decrypts or parses the reply, and sends it to sendSuccessCallBack or
 * sendFailCallback; both close the dialog and invoke the callback. A status of 403 sends the user
 * to LoginActivity instead of calling the callback.
 */
package com.telreza.network;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.crypt.OAuthException;
import com.telreza.network.crypt.oauth.OAuthMsgCrypt;
import com.telreza.network.crypt.oauth.OAuthParameter;
import com.telreza.network.crypt.oauth.OAuthSecret;
import com.telreza.network.utils.JsonUtils;
import com.telreza.network.utils.LogUtils;
import com.telreza.network.utils.LoginDialog;
import com.telreza.network.utils.MyUtils;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.StringUtils;
import com.nortator.patriarch.controller.activity.LoginActivity;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okHttp 封装类
 */
public class HttpNetWork {

    private static final String TAG = "HttpNetWork";

    /**
     * Media type for raw string bodies when the POST is not encrypted.
     */
    private static final MediaType BODY_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Media type for encrypted bodies and for bodies serialized from objects.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static HttpNetWork mInstance;
    /**
     * Shared by all requests: connecting may take up to 15 s, and reading or writing up to 20 s
     * each.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS)
            .writeTimeout(20L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).build();
    /**
     * Handler bound to the main looper, so every callback and toast below runs on the UI thread.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());
    /**
     * One cipher shared by all instances; it encrypts request bodies and decrypts replies that
     * carry HEADER_CRYPT.
     */
    private static OAuthMsgCrypt crypt = new OAuthMsgCrypt(new OAuthSecret("YOUR_OAUTH_KEY",
            "YOUR_OAUTH_SECRET"));
    /**
     * Response header name that marks the body as encrypted.
     */
    private static final String HEADER_CRYPT = "coact_oauth_crypt";
    /**
     * Server message from the last failed response. It is shared by every request of the
     * singleton, cleared when each response arrives and read later on the main thread by
     * sendFailCallback.
     */
    private String error_msg = "";

    private HttpNetWork() {
    }

    /**
     * 单例模式
     */
    public synchronized static HttpNetWork getmInstance() {
        if (mInstance == null) {
            mInstance = new HttpNetWork();
        }
        return mInstance;
    }

    /**
     * 解密接口
     */
    private static String decrypt(String content) throws OAuthException {
        if (content == null) return null;
        OAuthParameter parameter = JsonUtils.deserialize(content, OAuthParameter
                .class);
        crypt.decrypt(parameter);
        return parameter.getContent();
    }

    public static void get(Context context, String url, boolean isProgress,
                           String dialogMessage, boolean isCancel,
                           ResultCallback callback) {

        // Only url and callback are used; the request goes out directly with no dialog.
        getmInstance().getRequest(context, url, callback);
    }

    //get请求
    public static void get(Context mContext, String url, boolean isShow,
                           String dialogMessage, boolean isCancel,
                           ResultCallback callback, String params) {

        if (isShow) {
            // The dialog shows before the URL is built; the failure and success paths close it
            // again.
            LoginDialog.showDialog(mContext, dialogMessage, isCancel);

        }
        // params is taken as an already encoded query string. Example: url "a/b" with "x=1"
        // becomes "a/b?x=1". An empty or null value leaves the url unchanged.
        StringBuilder sb = new StringBuilder(url);
        if (!TextUtils.isEmpty(params)) {
            sb.append("?");
            sb.append(params);
        }
        try {
            // The catch covers only errors raised while building or enqueuing the request. Network
            // failures arrive later through onFailure in deliveryResult.
            getmInstance().getRequest(mContext, sb.toString(), callback);

        } catch (Exception e) {

            if (LoginDialog.dialogIsShowIng()) {
                LoginDialog.dismissDialog();
                MyUtils.toastLong(mContext, "请求失败");
            }
        }
    }

    public static void get(Context mContext, String url,
                           ResultCallback callback, Map<String, Object> params) {

        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        for (String key : params.keySet()) {
            Object value = params.get(key);
            sb.append(key).append("=").append(value).append("&");
        }
        // The url always ends in the '?' or the last '&' written, which is cut; an empty map
        // sends the url alone.
        int last = sb.length() - 1;
        try {
            sb.delete(last, sb.length());

            getmInstance().getRequest(mContext, sb.toString(), callback);

        } catch (Exception e) {

            if (LoginDialog.dialogIsShowIng()) {
                LoginDialog.dismissDialog();
                MyUtils.toastLong(mContext, "请求失败");
            }
        }
    }

    public static void get(Context mContext, String url, boolean isShow,
                           String dialogMessage, boolean isCancel,
                           ResultCallback callback, Map<String, Object> params) {

        if (isShow) {
            LoginDialog.showDialog(mContext, dialogMessage, isCancel);

        }
        try {
            StringBuilder sb = new StringBuilder(url);
            // A null or empty map leaves the URL without a '?'. Otherwise the trailing '&' found
            // by lastIndexOf is removed, so {a=1} becomes "url?a=1".
            if (params != null && params.size() > 0) {
                sb.append("?");

                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    sb.append(key).append("=").append(value).append("&");
                }
                int last = sb.lastIndexOf("&");

                sb.delete(last, sb.length());
            }
            getmInstance().getRequest(mContext, sb.toString(), callback);

        } catch (Exception e) {

            if (LoginDialog.dialogIsShowIng()) {
                LoginDialog.dismissDialog();
                MyUtils.toastLong(mContext, "请求失败");
            }
        }
    }

    //post请求
    public static void post(Context mContext, String url, boolean isShow,
                            String dialogMessage, boolean isEncrypt, boolean isCancel,
                            ResultCallback callback, String json_str) {

        // A dialog that is already showing is left as it is rather than being replaced.
        if (isShow && !LoginDialog.dialogIsShowIng()) {
            LoginDialog.showDialog(mContext, dialogMessage, isCancel);
        }
        // With an empty url the method returns before any request is built or sent.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        try {
            getmInstance().postRequest(mContext, url, isEncrypt, callback, json_str);

        } catch (Exception e) {
            if (LoginDialog.dialogIsShowIng()) {
                LoginDialog.dismissDialog();
                MyUtils.toastLong(mContext, "请求失败");
            }
        }
    }

    //post请求
    public static void post(Context mContext, String url, boolean isShow,
                            String dialogMessage, boolean isEncrypt, boolean isCancel,
                            ResultCallback callback, String json_str, boolean hasMyError) {

        if (isShow && !LoginDialog.dialogIsShowIng()) {
            LoginDialog.showDialog(mContext, dialogMessage, isCancel);

        }
        if (StringUtils.isEmpty(url)) {
            return;
        }
        try {

            // The hasMyError flag is passed through, so a non-zero status is handed to onSuccess
            // instead of failing.
            getmInstance().postRequest(mContext, url, isEncrypt, callback, json_str, hasMyError);

        } catch (Exception e) {
            if (LoginDialog.dialogIsShowIng()) {
                LoginDialog.dismissDialog();
                MyUtils.toastLong(mContext, "请求失败");
            }
        }
    }

    //post请求
    public static void post(Context mContext, String url, boolean isShow,
                            String dialogMessage, boolean isEncrypt, boolean isCancel,
                            ResultCallback callback, Object object) {

        if (isShow && !LoginDialog.dialogIsShowIng()) {
            LoginDialog.showDialog(mContext, dialogMessage, isCancel);

        }
        if (StringUtils.isEmpty(url)) {
            return;
        }
        try {

            // The object is serialized to JSON in buildPostRequest rather than sent as a string.
            getmInstance().postRequest(mContext, url, isEncrypt, callback, object);

        } catch (Exception e) {
            if (LoginDialog.dialogIsShowIng()) {
                LoginDialog.dismissDialog();
                MyUtils.toastLong(mContext, "请求失败");
            }
        }
    }

    //delete请求
    public static void delete(Context mContext, String url, boolean isShow,
                              String dialogMessage, boolean isEncrypt,
                              boolean isCancel, ResultCallback callback, String params) {

        if (isShow && !LoginDialog.dialogIsShowIng()) {
            LoginDialog.showDialog(mContext, dialogMessage, isCancel);
        }
        // params is used as an already encoded query string and always follows a '?'.
        StringBuilder sb = new StringBuilder(url);
        // An empty url returns here, before the '?' and params are appended.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        sb.append("?").append(params);
        try {
            getmInstance().deleteRequest(mContext, sb.toString(), callback);
        } catch (Exception e) {
            if (LoginDialog.dialogIsShowIng()) {
                LoginDialog.dismissDialog();
                MyUtils.toastLong(mContext, "请求失败");
            }
        }
    }

    /**
     * get请求
     */
    private void getRequest(Context mContext, String url, final ResultCallback callback) {
        // The token is read from SPUtils under "token" with "" as the default, so without a stored
        // token the header holds only the prefix.
        final Request request = new Request.Builder().url(url)
                .addHeader("X-nortator-auth-token", "vschoolparent" + SPUtils.get(mContext, "token", "")).build();
        deliveryResult(mContext, callback, request, false);
    }

    /**
     * delete请求
     */
    private void deleteRequest(Context mContext, String url, final ResultCallback callback) {
        final Request request = new Request.Builder().url(url)
                .addHeader("X-nortator-auth-token", "vschoolparent" + SPUtils.get(mContext, "token", "")).delete().build();
        deliveryResult(mContext, callback, request, false);
    }

    /**
     * post请求
     */
    private void postRequest(Context mContext, String url, boolean is_encrypt, final ResultCallback callback, String json_str) {
        // Encryption and the content type depend on is_encrypt; see the String overload of
        // buildPostRequest.
        final Request request = buildPostRequest(mContext, url, is_encrypt, json_str);
        // the auth token is left out of the log
        LogUtils.e("HttpNetWork请求的header头\n",
                request.headers().newBuilder().removeAll("X-nortator-auth-token").build().toString());
        deliveryResult(mContext, callback, request, false);
    }

    /**
     * post请求
     */
    private void postRequest(Context mContext, String url, boolean is_encrypt, final ResultCallback callback, String json_str, boolean hasMyError) {
        final Request request = buildPostRequest(mContext, url, is_encrypt, json_str);
        // the auth token is left out of the log
        LogUtils.e("HttpNetWork请求的header头\n",
                request.headers().newBuilder().removeAll("X-nortator-auth-token").build().toString());
        deliveryResult(mContext, callback, request, hasMyError);
    }

    /**
     * post请求
     */
    private void postRequest(Context mContext, String url, boolean is_encrypt, final ResultCallback callback, Object object) {
        try {

            final Request request = buildPostRequest(mContext, url, is_encrypt, object);
            // the auth token is left out of the log
            LogUtils.e("HttpNetWork请求的header头\n",
                    request.headers().newBuilder().removeAll("X-nortator-auth-token").build().toString());
            // The callback's own isShowFail flag is used here in place of a hasMyError argument.
            deliveryResult(mContext, callback, request, callback.isShowFail);
        } catch (Exception e) {
        }
    }

    /**
     * 发送异步请求 设置回调
     */
    public void deliveryResult(final Context mContext, final ResultCallback callback, Request request, final boolean hasMyError) {

        // The call is enqueued, so OkHttp delivers both methods below on a background thread;
        // every UI effect goes through mDelivery.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("HttpNetWork--------返回参数 IOException------\n", e.toString());
                sendFailCallback(mContext, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseData responseData = null;
                try {
                    // The body can be read only once, so the string is kept and reused by every
                    // branch.
                    String result = response.body().string();
                    error_msg = "";
                    LogUtils.e("HttpNetWork--------小龙上学------\n", result);
                    // The header name is searched in the whole header text. A match selects the
                    // decrypt path, where the decrypted JSON is parsed straight into
                    // callback.mType without a status check here.
                    if (response.headers().toString().indexOf(HEADER_CRYPT) > 0) {
                        LogUtils.e("HttpNetWork--------返回参数------\n", decrypt(result));
                        sendSuccessCallBack(mContext, callback, JsonUtils.deserialize(decrypt(result), callback.mType), hasMyError);
                    } else {
                        LogUtils.e("HttpNetWork--------返回参数-------\n", result);
                        responseData = JsonUtils.deserialize(result, ResponseData.class);
                        // Status 0 parses the same text a second time, now into the type the
                        // callback expects.
                        if (responseData.getStatus() == 0) {
                            Object resultOb = JsonUtils.deserialize(result, callback.mType);
                            sendSuccessCallBack(mContext, callback, resultOb, hasMyError);
                        } else {
                            // Status 403 ends in a login redirect and no callback is invoked for
                            // this request.
                            if (responseData.getStatus() == 403) {
                                if (LoginDialog.dialogIsShowIng()) {
                                    LoginDialog.dismissDialog();
                                }

                                // getRunningTasks(1) returns the front task; its top activity is
                                // checked so LoginActivity is not opened again on top of itself.
                                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                                ComponentName cn = taskList.get(0).topActivity;
                                Log.e("current", "pkg:" + cn.getPackageName());
                                Log.e("currentclass", "cls:" + cn.getClassName());
                                if (!"com.nortator.patriarch.controller.activity.LoginActivity".equals(cn.getClassName())) {
                                    // The login flag is cleared before LoginActivity starts. The
                                    // calling activity and the live MyFragmentActivity instance
                                    // are then finished.
                                    SPUtils.put(mContext, "havelogin", false);
                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                    intent.putExtra("type", -1);
                                    mContext.startActivity(intent);
                                    if(mContext instanceof Activity){
                                        ((Activity)mContext).finish();
                                    }

                                    if(MyFragmentActivity.instance!=null&&!MyFragmentActivity.instance.isDestroyed()){
                                        MyFragmentActivity.instance.finish();
                                    }
                                }

                            } else {
                                // With hasMyError the caller receives the full parsed object,
                                // whatever its status. Otherwise the server message is kept for
                                // the failure toast.
                                if (hasMyError) {
                                    Object resultOb = JsonUtils.deserialize(result, callback.mType);
                                    sendSuccessCallBack(mContext, callback, resultOb, hasMyError);
                                } else {
                                    error_msg = responseData.getMessage();
                                    sendFailCallback(mContext, callback, new Exception());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parsing or decryption errors, including a missing body or a null
                    // ResponseData, end up here as failures.
                    LogUtils.e(TAG, "convert json failure", e);
                    sendFailCallback(mContext, callback, e);
                }
            }
        });
    }

    /**
     * 将回调 传递到主线程
     */
    private void sendFailCallback(final Context mContext, final ResultCallback callback, final Exception e) {
        // error_msg is read only when this runnable runs, not when it is posted.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
                if (callback != null) {
                    callback.onFailure(e);
                    if (e != null) {
                        LogUtils.e("HttpNetWork----------请求失败--------", e.toString());
                    }
                    // The toast shows error_msg when the server gave one, or the generic text
                    // otherwise.
                    if (!StringUtils.isEmpty(error_msg)) {
                        MyUtils.toastLong(mContext, error_msg);
                    } else {
                        MyUtils.toastLong(mContext, "请求失败!");
                    }
                }
            }
        });
    }

    private void sendSuccessCallBack(final Context mContext, final ResultCallback callback, final Object obj, final boolean hasMyError) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // The dialog closes before the callback runs, even when the callback is null.
                if (LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }

                if (callback != null) {

                    try {
                        // The cast succeeds only for ResponseData types. For other result types it
                        // throws, and the catch delivers obj to onSuccess unchanged; a ResponseData
                        // whose onSuccess threw goes to the failure path instead of a second call.
                        ResponseData responseData = (ResponseData) obj;
                        // isShowFail makes the callback receive any ResponseData, whatever its
                        // status.
                        if (responseData.getStatus() == 0 || callback.isShowFail) {
                            callback.onSuccess(obj);
                        } else {
                            if (hasMyError) {
                                callback.onSuccess(obj);
                            } else {
                                // This path shows two toasts: the failure runnable posted here
                                // shows error_msg or the generic text, and the line below shows
                                // the response message.
                                sendFailCallback(mContext, callback, new Exception("请求失败"));
                                MyUtils.toastLong(mContext, responseData.getMessage());
                            }
                        }

                    } catch (Exception e) {
                        try {
                            // Rethrowing a ResponseData error sends it to the failure path. Any
                            // other object goes to onSuccess, and failure follows only if that
                            // call throws.
                            if (obj instanceof ResponseData) throw e;
                            callback.onSuccess(obj);

                        } catch (Exception e1) {

                            sendFailCallback(mContext, callback, e);
                            MyUtils.toastLong(mContext, "请求失败");
                        }
                    }


                }
            }
        });

    }

    /**
     * The String body goes out as is when it is not encrypted. When encrypted,
     * JsonUtils.serialize(json_str) is wrapped in an OAuthParameter and the serialized parameter
     * is sent as JSON.
     */
    private Request buildPostRequest(Context mContext, String url, boolean is_encrypt, String json_str) {
        RequestBody body;

        LogUtils.e("HttpNetWork----------请求参数--------\n", JsonUtils.serialize(json_str));


        if (is_encrypt) {
            OAuthParameter parameter = new OAuthParameter(JsonUtils.serialize
                    (json_str));
            try {
                // encrypt changes the parameter in place. If it throws, the stack trace is printed
                // and the parameter is serialized as it stands.
                crypt.encrypt(parameter);
            } catch (OAuthException e) {
                e.printStackTrace();
            }
            body = RequestBody.create(JSON_TYPE, JsonUtils.serialize(parameter));

        } else {
            body = RequestBody.create(BODY_TYPE, json_str);

        }

        // The Content-Type header added here is form-urlencoded, while the body carries its own
        // media type from above.
        return new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("X-nortator-auth-token", "vschoolparent" + SPUtils.get(mContext, "token", ""))
                .post(body)
                .build();
    }

    /**
     * Both branches send JSON; only the encrypted one wraps the serialized object in an encrypted
     * OAuthParameter first.
     */
    private Request buildPostRequest(Context mContext, String url, boolean is_encrypt, Object object) {
        RequestBody body;

        LogUtils.e("HttpNetWork----------请求参数--------\n", JsonUtils.serialize(object));


        if (is_encrypt) {
            OAuthParameter parameter = new OAuthParameter(JsonUtils.serialize
                    (object));
            try {
                crypt.encrypt(parameter);
            } catch (OAuthException e) {
                e.printStackTrace();
            }
            body = RequestBody.create(JSON_TYPE, JsonUtils.serialize(parameter));

        } else {
            body = RequestBody.create(JSON_TYPE, JsonUtils.serialize(object));

        }

        return new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("X-nortator-auth-token", "vschoolparent" + SPUtils.get(mContext, "token", ""))
                .post(body)
                .build();
    }
}
