/*
 * Shows the app version and links to the agreement and privacy pages, and runs an in-app update
 * check and install. initData displays the installed versionName and calls getAppVersion, which
 * stores the server's update state, download url, reason and version and shows a tip dot when the
 * state is not 1. Tapping the check row asks again, reports up to date, or opens downloadApk's
 * dialog. The downloaded file is installed only when its package name and signing set match the
 * installed app. From Android O on, installing waits for the unknown-sources permission, looping
 * through onRequestPermissionsResult and onActivityResult back into checkIsAndroidO with the
 * stored file.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.network.FileHttpNetWork;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.utils.LoginDialog;
import com.telreza.utils.PermisionUtil;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.ServiceAgreementActivity;
import com.nortator.patriarch.controller.activity.home.NewErrorBookBaseWebActivity;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.VersionBean;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class AboutUsActivity extends BaseActivity {
    private ImageView iv_finish;
    private TextView tv_version,tv_xy,tv_zc;
    private LinearLayout ll_jc;
    /**
     * version, reason and apkUrl hold the latest server reply and are read later, when the check
     * row is tapped.
     */
    private String version,reason,apkUrl,NewCode;
    /**
     * Holds the server's updateState; it is 0 until a reply sets it.
     */
    private int isForceUpdate;
    private View iv_tips;
    /**
     * Kept as a field so the permission and settings callbacks can resume installing the same
     * download.
     */
    private File file;
    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView(View view) {
        iv_finish = findViewById(R.id.iv_finish);
        tv_version = findViewById(R.id.tv_version);
        tv_xy = findViewById(R.id.tv_xy);
        tv_zc = findViewById(R.id.tv_zc);
        ll_jc = findViewById(R.id.ll_jc);
        iv_tips = findViewById(R.id.iv_tips);
    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
        tv_zc.setOnClickListener(this);
        tv_xy.setOnClickListener(this);
        ll_jc.setOnClickListener(this);
    }

    @Override
    public void initData(Context mContext) {
        // Storage permission is checked here, before any download can start.
        PermisionUtil.verifyStoragePermissions(this);
        // This local shadows the field, so the field keeps only the version reported by the
        // server.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
            tv_version.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getAppVersion();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.iv_finish:
                finish();
                break;
            case R.id.tv_xy:
                Intent intent = new Intent(mContext, ServiceAgreementActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.tv_zc:
                Intent intent1 = new Intent(mContext, NewErrorBookBaseWebActivity.class);
                intent1.putExtra("title","隐私政策");
                intent1.putExtra("url","https://www.schoolapp.example/app/introduce.html");
                mContext.startActivity(intent1);
                break;
            case R.id.ll_jc:
                // The update state stays 0 until getAppVersion has an answer, so the row asks again.
                // A state of 1 means no newer version. Any other state offers the download.
                if(isForceUpdate==0){
                    getAppVersion();
                }else if(!(isForceUpdate==1)){
                    downloadApk(reason,isForceUpdate,version);
                }else{
                    ToastUtils.showShort(mContext,"当前为最新版本");
                }
                break;
        }
    }
    public static String getVersionName(Context ctx) {

        // "1.0" is returned when the package lookup fails.
        String versionName = "1.0";
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    private void getAppVersion(){
        String versionCode = getVersionName(mContext);
        // Strips every "V" and trims, e.g. "V2.3.1 " becomes "2.3.1", giving the parameter
        // "clientType=1&versionCode=2.3.1".
        versionCode = versionCode.replace("V","").trim();
        String param = "clientType=1"+"&versionCode="+versionCode;
        HttpNetWork.get(this, "https://mparent.schoolapp.example/app/v2/getAppVersion",true,"",false,new ResultCallback<VersionBean>() {
            @Override
            public void onSuccess(VersionBean bean) {
                if(bean!=null){
                    VersionBean.ResultBean result = bean.getResult();
                    if(result!=null){
                        // Stored before branching so that state 1 is recorded too, which makes a
                        // later tap show the up-to-date toast.
                        isForceUpdate= result.getUpdateState();
                        // Url, reason and version are only overwritten when an update is offered;
                        // state 1 keeps whatever an earlier reply stored.
                        if(result.getUpdateState()!=1){
                            apkUrl = result.getDownUrl();
                            reason = result.getReason();
                            version = result.getVersion();
                            iv_tips.setVisibility(View.VISIBLE);
                        }else{
                            iv_tips.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        },param);
    }
    /**
     * type is the stored update state and newCode the server version; only state 4 passes false as
     * the dialog's boolean flag.
     */
    private void downloadApk(String msg, int type, String newCode) {
        //判断是否是强制升级
        PpwDesDialogUtils.showDialogPPw3(this, "发现新版本：V " + newCode, msg, "确定", type != 4,new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
            @Override
            public void doOnButtonClick() {
                try {
                    LoginDialog.showDialog(mContext,"正在下载",false);
                    // The file name embeds the server version, e.g. "2.3.1" gives
                    // "schoolparentV2.3.1.apk".
                    String name ="schoolparentV" + newCode + ".apk";
                    FileHttpNetWork httpNetWork = new FileHttpNetWork(AboutUsActivity.this);
                    // The url comes from the apkUrl field set by getAppVersion, not from a
                    // parameter.
                    httpNetWork.downloadFile(name, apkUrl, new FileHttpNetWork.CallBack() {
                        @Override
                        public void downLoadFinish(String path) {
                            LoginDialog.dismissDialog();
                            file = new File(path);
                            // Installing proceeds only when the file exists and passes the
                            // signature check; otherwise the user gets an error toast.
                            if(file.exists() && isSignedAsThisApp(file)){
                                checkIsAndroidO(file);
                            }else{
                                ToastUtils.showShort(AboutUsActivity.this,"下载出错");
                            }
                        }

                        @Override
                        public void downLoadError() {
                            // A download error only closes the progress dialog; no message is
                            // shown.
                            LoginDialog.dismissDialog();
                        }
                    });
                }catch (Exception e){
                    // Exceptions thrown while starting the download close the progress dialog and
                    // show a failure toast.
                    e.printStackTrace();
                    LoginDialog.dismissDialog();
                    ToastUtils.showShort(AboutUsActivity.this,"下载失败");
                }
            }
            @Override
            public void doOnButtondis() {

            }
        });
    }
    /**
     * Parses the archive's signatures and rejects it if it cannot be parsed, has no signatures or
     * declares another package name. The installed and archive signatures are then compared as
     * sets, so order does not matter but both must hold exactly the same signatures; a failed
     * lookup of the installed package also yields false.
     */
    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    public void installApk(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, "com.telreza.vschoolpatriarch.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            // 判断文件是否存在
            if (!file.exists())
                return;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }
    public void checkIsAndroidO(File file) {
        // canRequestPackageInstalls exists from O on; if installing is not allowed, the dialog's
        // button requests the permission with code 10010 and nothing is installed yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if(!canInstall){
                PpwDesDialogUtils.showDialogPPw3(this, "提示", "升级新版本安装应用需要打开未知来源权限，请去设置中开启权限", "是", false,new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
                    @Override
                    public void doOnButtonClick() {
                        ActivityCompat.requestPermissions(AboutUsActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 10010);
                    }

                    @Override
                    public void doOnButtondis() {

                    }
                });
            }else{
                installApk(file);
            }
        } else {
            installApk(file);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10010 matches the request made in checkIsAndroidO. A grant re-runs the check with the
        // stored file; otherwise the unknown-sources settings page for this package opens with
        // code 10012.
        if (requestCode == 10010) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkIsAndroidO(file);
            } else {
                // 若用户未开启权限，则引导用户开启“安装未知应用”权限
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10012);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings page the check runs again whatever resultCode is, so if
        // installing is still not allowed the prompt appears again.
        if (requestCode == 10012) {
            checkIsAndroidO(file);
        }
    }
}
