/*
 * Startup screen that asks the server whether the installed version needs an update and then sends
 * the user on. onCreate loads the "isFirst" preference and calls getAppVersion. The version
 * callback either posts a delayed message to mHandler or, for update states 3 and 4, opens the
 * update dialog through downloadApk. mHandler shows a first-run dialog when needed, then opens the
 * video player, the main screen or the login screen. A downloaded APK goes through
 * checkIsAndroidO, which on API 26 and up may need the install-unknown-apps permission before
 * installApk runs; the permission and settings callbacks both re-enter checkIsAndroidO.
 */
package com.nortator.patriarch.controller.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.telreza.network.FileHttpNetWork;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.utils.LoginDialog;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.PermisionUtil;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.personal.VideoPlayActivity;
import com.nortator.patriarch.model.bean.VersionBean;

import java.io.File;

public class SplashActivity extends Activity {

    /**
     * Taken from the "miniCourseId" query parameter of the launching intent's data URI. When it is
     * non-empty, a logged-in user goes to VideoPlayActivity with it as the "id" extra instead of
     * MyFragmentActivity.
     */
    private String miniCourseId;
    /**
     * Loaded from the "isFirst" preference in onCreate. 0 means the first-run dialog has not been
     * accepted yet, and accepting it stores 1.
     */
    private int isFirst = 0;
    /**
     * Created on the thread that builds the activity, so routing runs on the main thread. Only
     * message 0 is ever sent to it, always with a 2000 ms delay, and any message ends the splash
     * screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // On first run, routing waits for the user's choice in the dialog. Cancelling finishes
            // the activity without opening any other screen.
            if (isFirst == 0){
                PpwDesDialogUtils.showDialogPromiss(SplashActivity.this, new PpwDesDialogUtils.OnPpwDesDialogPromissListener() {
                    @Override
                    public void doOnButtonClick() {
                        // Stored before routing so that later launches skip the dialog and take
                        // the else branch.
                        SPUtils.put(SplashActivity.this, "isFirst", 1);
                        // A missing "havelogin" preference reads as false, which sends the user to
                        // LoginActivity.
                        if ((boolean)SPUtils.get(SplashActivity.this,"havelogin",false)){
                            if (TextUtils.isEmpty(miniCourseId)) {
                                startActivity(new Intent(SplashActivity.this, MyFragmentActivity.class));
                            } else {
                                //小视频跳转到界面
                                Intent intent = new Intent(SplashActivity.this, VideoPlayActivity.class);
                                intent.putExtra("id", miniCourseId);
                                startActivity(intent);
                            }
                            finish();
                        }else {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void cancelOnButtondis() {
                        finish();
                    }
                });
            }else {
                // Same routing as the dialog's confirm handler, but without the dialog.
                if ((boolean)SPUtils.get(SplashActivity.this,"havelogin",false)){
                    if (TextUtils.isEmpty(miniCourseId)) {
                        startActivity(new Intent(SplashActivity.this, MyFragmentActivity.class));
                    } else {
                        //小视频跳转到界面
                        Intent intent = new Intent(SplashActivity.this, VideoPlayActivity.class);
                        intent.putExtra("id", miniCourseId);
                        startActivity(intent);
                    }
                    finish();
                }else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }
        }
    };

    /**
     * Returns the installed package's versionName, or "1.0" when the package lookup throws
     * NameNotFoundException.
     */
    public static String getVersionName(Context ctx) {
        String  version = "1.0";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The preference comes back as Object and is cast to int, with 0 as the default when it
        // has never been stored.
        isFirst = (int)SPUtils.get(this,"isFirst",0);
        //获取版本号
        getAppVersion();
    }
    /**
     * Download URL from the version response. It is set before downloadApk so that the dialog's
     * confirm handler can read it later.
     */
    private String apkUrl;
    private void getAppVersion() {
        // Every "V" is removed, then the value is trimmed. Example: versionName "V2.1.0" gives
        // "clientType=1&versionCode=2.1.0".
        String params = "clientType=1" + "&versionCode=" + getVersionName(this).replace("V", "").trim();
        HttpNetWork.get(this, "https://api.host.example/app/v2/getAppVersion", true, "", false,
                new ResultCallback<VersionBean>() {
                    @Override
                    public void onSuccess(VersionBean response) {
                        // A null response, a null result or a network failure still routes after
                        // 2000 ms, so the splash never stalls. On those paths miniCourseId is not
                        // read from the intent, so a logged-in user lands on MyFragmentActivity.
                        if (response != null) {
                            VersionBean.ResultBean result = response.getResult();
                            if (result != null) {
                                // State 1, and any state other than 3 or 4, takes the normal
                                // route. States 3 and 4 show the update dialog.
                                if (result.getUpdateState() == 1) {
                                    //跳转主页
                                    Uri data = getIntent().getData();
                                    if (data != null) {
                                        miniCourseId = data.getQueryParameter("miniCourseId");
                                    }
                                    mHandler.sendEmptyMessageDelayed(0, 2000);
                                } else {
                                    apkUrl = result.getDownUrl();

                                    if (result.getUpdateState()== 3 || result.getUpdateState() == 4) {
                                        // Storage permission is requested just before the update
                                        // dialog opens.
                                        PermisionUtil.verifyStoragePermissions(SplashActivity.this);
                                        downloadApk(result.getReason(), result.getUpdateState(),result.getVersion());
                                    } else {
                                        //跳转主页
                                        Uri data = getIntent().getData();
                                        if (data != null) {
                                            miniCourseId = data.getQueryParameter("miniCourseId");
                                        }
                                        mHandler.sendEmptyMessageDelayed(0, 2000);
                                    }
                                }
                            } else {
                                mHandler.sendEmptyMessageDelayed(0, 2000);
                            }
                        } else {
                            mHandler.sendEmptyMessageDelayed(0, 2000);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        mHandler.sendEmptyMessageDelayed(0, 2000);
                    }
                }, params);
    }

    /**
     * Shows the update dialog, titled with the server's version and using its reason text.
     * Confirming downloads the APK and passes it to checkIsAndroidO, while doOnButtondis continues
     * to routing. For state 4, a failed download never calls doOnButtondis, so the user stays on
     * the splash screen.
     */
    private void downloadApk(String reason,final int updateState, final String version) {
        PpwDesDialogUtils.showDialogPPw3(this, "发现新版本：V " + version, reason, "确定", updateState != 4
                , new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
            @Override
            public void doOnButtonClick() {
                try {
                    LoginDialog.showDialog(SplashActivity.this, "正在下载", false);
                    FileHttpNetWork fileHttpNetWork = new FileHttpNetWork(SplashActivity.this);
                    // Example: version "2.1.0" gives the file name "parentAppV2.1.0.apk".
                    String fileName = "parentAppV" + version + ".apk";
                    fileHttpNetWork.downloadFile(fileName, apkUrl, new FileHttpNetWork.CallBack() {
                        @Override
                        public void downLoadFinish(String filepath) {
                            LoginDialog.dismissDialog();
                            // Kept in the field so that onRequestPermissionsResult and
                            // onActivityResult can retry the install with the same file.
                            file = new File(filepath);
                            if (file.exists()) {
                                checkIsAndroidO(file);
                            } else {
                                ToastUtils.showShort(SplashActivity.this, "下载出错");
                                if (updateState != 4) doOnButtondis();
                            }
                        }

                        @Override
                        public void downLoadError() {
                            LoginDialog.dismissDialog();
                            // An optional update that fails to download goes on as if it was skipped.
                            if (updateState != 4) doOnButtondis();
                        }
                    });
                } catch (Exception e) {
                    // Catches anything thrown while starting the download. It is handled like a
                    // download error, plus a failure toast.
                    e.printStackTrace();
                    LoginDialog.dismissDialog();
                    ToastUtils.showShort(SplashActivity.this, "下载失败");
                    if (updateState != 4) doOnButtondis();
                }
            }

            @Override
            public void doOnButtondis() {
                //跳转主页
                Uri data = getIntent().getData();
                if (data != null) {
                    miniCourseId = data.getQueryParameter("miniCourseId");
                }
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }

        });
    }
    /**
     * The last downloaded APK. It stays null until downloadLoadFinish runs.
     */
    private File file;
    /**
     * On API 26 and up, the install proceeds only if canRequestPackageInstalls is true; otherwise
     * a prompt leads to a permission request with code 10010. Below API 26 it installs straight
     * away.
     */
    public void checkIsAndroidO(File file){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                installApk(file);
            } else {
                //请求安装未知应用来源的权限
                PpwDesDialogUtils.showDialogPPw3(this,"提示",
                        "升级新版本安装应用需要打开未知来源权限，请去设置中开启权限","是",false, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
                    @Override
                    public void doOnButtonClick() {
                        // The result comes back in onRequestPermissionsResult under the same code,
                        // 10010.
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 10010);
                    }

                    // Declining the prompt does nothing further: there is no install and no
                    // routing.
                    @Override
                    public void doOnButtondis() {

                    }
                });
            }
        } else {
            installApk(file);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permission is granted, the check runs again. Otherwise the system "install
        // unknown apps" page for this package opens with code 10012, and onActivityResult
        // re-checks when the user returns.
        if (requestCode == 10010) {  //安装权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkIsAndroidO(file);
            } else {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10012);
            }
        }
    }

    public void installApk(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared for this app, and the file must lie
            // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
            Uri apkUri = FileProvider.getUriForFile(this, "com.telreza.vschoolpatriarch.provider", file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //FLAG_GRANT_READ_URI_PERMISSION授予对URI的临时权限。
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            if (!file.exists())
                return;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored because checkIsAndroidO reads canRequestPackageInstalls
        // again. If it is still off, the user is prompted again.
        if (requestCode == 10012) {
            checkIsAndroidO(file);
        }
    }
}
