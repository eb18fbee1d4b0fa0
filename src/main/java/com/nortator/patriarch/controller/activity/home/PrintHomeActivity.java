/*
 * Collects files for online printing from the camera, the gallery, a file browser rooted at
 * ROOTDIR, a download screen, or a path passed in the launching intent, lists them, and sends
 * their paths to SetPrintActivity. Every source goes through addFileByPath, which rejects files
 * that cannot be printed, replaces an entry with the same path, and mirrors each entry into
 * BannerConfig.list. onPause copies the adapter into BannerConfig.list and onResume rebuilds the
 * adapter from those saved paths plus the pending BannerConfig.dataString, so the selection
 * survives leaving the screen. The camera, album and local-file buttons check runtime permissions
 * first and continue in onRequestPermissionsResult once a request is granted.
 */
package com.nortator.patriarch.controller.activity.home;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.config.BannerConfig;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.FileSizeUtil;
import com.telreza.utils.FileUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.StringUtils;
import com.telreza.utils.TakePhotoSystemActivity;
import com.telreza.utils.TimeUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.decoration.DividerDecoration;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.LoginActivity;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.nortator.patriarch.controller.adapter.home.AddPrintFileAdapter;
import com.nortator.patriarch.model.bean.AddPrintFileBean;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

/**
 * 在线打印首页
 */

public class PrintHomeActivity extends TakePhotoSystemActivity implements View
        .OnClickListener {

    private ImageView iv_finish;
    private LinearLayout ll_camera;
    private LinearLayout ll_phone_album;
    private LinearLayout ll_locationfile;
    private LinearLayout ll_downloadfile;
    private Button bt_print;
    private EasyRecyclerView easyRecyclerView;
    private AddPrintFileAdapter adapter;
    private TextView tv_dy_recover;
    private TextView tv_rv_top;
    /**
     * Path handed in by the launching intent or returned by the download screen; initView copies
     * it into BannerConfig.dataString so that onResume adds it after the saved files.
     */
    private String dataString;

    /**
     * Folder under the external storage root, used as the camera output folder and as the root
     * given to the file browser; callers create it with mkdir before use.
     */
    final String ROOTDIR = Environment
            .getExternalStorageDirectory() + File.separator + "小龙上学";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag only exists from KitKat on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
        }
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
        // With no stored token the user is sent to login and this activity finishes.
        if (StringUtils.isEmpty((String) SPUtils.get(this, "token", ""))) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        setContentView(R.layout.activity_print_home);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptying the shared list lets the next instance of this screen start with no files.
        BannerConfig.list.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        BannerConfig.list.clear();
        // BannerConfig.list is rewritten with the adapter's items in the same order, so the two
        // lists match index for index when the activity leaves.
        for (int i = 0; i < adapter.getCount(); i++) {
            BannerConfig.list.add(adapter.getItem(i));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every saved path goes back through addFileByPath, which reads name, size and date from
        // disk again.
        adapter.clear();
        //重新实例化数据
        List<AddPrintFileBean> saved = new ArrayList<>(BannerConfig.list);
        // The copy is taken before clearing because addFileByPath appends to BannerConfig.list
        // again, so each path is stored once and its index matches the adapter.
        BannerConfig.list.clear();
        for (int i = 0; i < saved.size(); i++) {
            addFileByPath(saved.get(i).getFilePath());
        }
        // A path from the intent or the download screen is added last, after the restored files;
        // an empty value adds nothing.
        addFileByPath(BannerConfig.dataString);
        // Reset so the pending path is consumed once; later resumes restore it from the saved list
        // instead.
        BannerConfig.dataString = "";
    }

    //权限获取
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1004;
    /**
     * Shared by the camera and album buttons; cameraRequestType records which of the two asked.
     */
    private static final int REQUEST_CAMERA = 1005;
    /** The takePhoto type of the button that asked for the camera: 0 camera, 1 album. */
    private int cameraRequestType;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                // The storage grant creates the folder and opens the file picker, as the local file
                // button does once storage is granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    File rootDir = new File(ROOTDIR);
                    if (!rootDir.exists()) {
                        // mkdir creates only the last folder, so the parent storage directory must
                        // already exist.
                        rootDir.mkdir();
                    }
                    startActivityForResult(new Intent(PrintHomeActivity.this, EnclosureFileActivity.class)
                            .putExtra("root", ROOTDIR), REQUEST_CODE_ACCESSORY);
                }
                break;
            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs the action of the button that triggered the request, using the type it
                    // stored before asking.
                    takePhoto(getTakePhoto(), cameraRequestType);
                }
                break;
            default:
                // Request codes not raised in this class go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    public void initView() {
        //分享的地址获取
        try {
            Intent intent = getIntent();
            // A "filepath" extra wins; otherwise the data URI's encoded path is decoded, so
            // "/a%20b.pdf" becomes "/a b.pdf".
            String filepath = intent.getStringExtra("filepath");
            if (TextUtils.isEmpty(filepath)) {
                Uri data = intent.getData();
                if (data != null) {
                    dataString = Uri.decode(data.getEncodedPath());
                }
            } else {
                dataString = filepath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BannerConfig.dataString = dataString;

        ll_camera = findViewById(R.id.ll_camera);
        tv_rv_top = findViewById(R.id.tv_rv_top);
        iv_finish = findViewById(R.id.iv_finish);
        ll_phone_album = findViewById(R.id.ll_phone_album);
        ll_locationfile = findViewById(R.id.ll_locationfile);
        ll_downloadfile = findViewById(R.id.ll_downloadfile);
        tv_dy_recover = findViewById(R.id.tv_dy_recover);
        bt_print = findViewById(R.id.bt_print);
        ll_camera.setOnClickListener(this);
        ll_phone_album.setOnClickListener(this);
        ll_locationfile.setOnClickListener(this);
        ll_downloadfile.setOnClickListener(this);
        bt_print.setOnClickListener(this);
        tv_dy_recover.setOnClickListener(this);
        iv_finish.setOnClickListener(this);
        easyRecyclerView = (EasyRecyclerView) findViewById(R.id.easy_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        easyRecyclerView.setLayoutManager(layoutManager);
        DividerDecoration itemDecoration = new DividerDecoration(R.color.text_light_grey_half, 1, 20, 20);
        itemDecoration.setDrawLastItem(false);
        easyRecyclerView.addItemDecoration(itemDecoration);
        adapter = new AddPrintFileAdapter(this, true);
        easyRecyclerView.setAdapter(adapter);
        // Removal touches only the adapter; BannerConfig.list is brought back in line by the next
        // onPause.
        adapter.setOnRemoverClick(new AddPrintFileAdapter.RemoveInterface() {
            @Override
            public void removeItem(int position) {
                adapter.remove(position);
                // When the last file goes, the empty view is shown, the print button is greyed and
                // the list header is hidden.
                if (adapter.getCount() == 0) {
                    easyRecyclerView.showEmpty();
                    printButtonStyle(false);
                    tv_rv_top.setVisibility(View.GONE);
                }
            }

            // Tapping an item does nothing on this screen.
            @Override
            public void onItemClick(int position) {
            }
        });
    }

    /**
     * 拍照或相册选择
     *
     * @param takePhoto
     * @param type      0-拍照，1-相册
     */
    public void takePhoto(TakePhoto takePhoto, int type) {
        // Compression is set on the activity's own TakePhoto instance, not on the parameter.
        configCompress(getTakePhoto());
        if (type == 0) {
            // The name carries the time to the second, so two photos taken in the same second
            // share one file name.
            String photoName = "拍照打印" + TimeUtils.longToString(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".png";
            takePhoto.onPickFromCapture(Uri.fromFile(new File(ROOTDIR, photoName)));
        } else {
            // At most 5 images per pick, the same limit upDataFile puts on the whole list.
            takePhoto.onPickMultiple(5);
        }
    }


    /**
     * 是否开启压缩
     */
    private void configCompress(TakePhoto takePhoto) {
        // 512000 bytes is 500 × 1024, the 500 KB limit below.
        int maxSize = 512000;
        //设置压缩规则:最大500kb
        takePhoto.onEnableCompress(new CompressConfig.Builder().setMaxSize(maxSize).enableReserveRaw(false).create(), true);
    }

    /**
     * Request code of the file browser, used both by the local-file button and by the storage
     * permission callback.
     */
    private final int REQUEST_CODE_ACCESSORY = 5004;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 100 is the code used when opening SetPrintActivity; if it returns result code 100,
            // this screen closes as well.
            case 100:
                if (resultCode == 100) {
                    finish();
                }
                break;
            // Result of the download screen; a missing data intent or extras throws and is caught,
            // leaving the list unchanged.
            case 200:
                try {
                    Bundle extras = data.getExtras();
                    dataString = extras.getString("filepath");
                    addFileByPath(dataString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The browser returns its chosen paths under "filePathtrlist"; each is added in order
            // and passes the usual checks.
            case REQUEST_CODE_ACCESSORY:
                if (resultCode == RESULT_OK) {
                    List<String> filePathtrlist = (List<String>) data.getSerializableExtra("filePathtrlist");
                    for (int i = 0; i < filePathtrlist.size(); i++) {
                        String filePath = filePathtrlist.get(i);
                        addFileByPath(filePath);
                    }
                }
                break;
        }
    }

    //上传打印资料
    private void upDataFile() {
        // Refuses an empty list or more than 5 files before measuring any sizes.
        if (adapter.getAllData() == null || adapter.getAllData().size() == 0) {
            ToastUtils.showShort(this, "请添加打印文件!");
            return;
        } else if (adapter.getAllData().size() > 5) {
            ToastUtils.showShort(this, "一次最多上传5个文件!");
            return;
        }
        List<String> filePathtrlist = new ArrayList<>();
        double fileSize = 0;
        for (int i = 0; i < adapter.getAllData().size(); i++) {
            AddPrintFileBean item = adapter.getAllData().get(i);
            filePathtrlist.add(item.getFilePath());
            // Each size comes from getFileOrFilesSize with unit argument 3, and the total is
            // compared with 10 in that same unit.
            fileSize += FileSizeUtil.getFileOrFilesSize(item.getFilePath(), 3);

        }
        if (fileSize > 10) {
            ToastUtils.showShort(this, "上传文件内容过大!");
            return;
        }
        Intent intent = new Intent(this, SetPrintActivity.class);
        // The ArrayList is cast to Serializable to pick the putExtra overload that carries the
        // list.
        intent.putExtra("filePathtrlist", (Serializable) filePathtrlist);
        // Request code 100 lets onActivityResult close this screen when printing setup reports
        // 100.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_print:
                upDataFile();
                break;
            case R.id.iv_finish:
                // If MyFragmentActivity is the base of a running task this screen just closes;
                // otherwise it opens MyFragmentActivity and stays in the back stack.
                if (isExistMainActivity(MyFragmentActivity.class)) {
                    finish();
                } else {
                    startActivity(new Intent(this, MyFragmentActivity.class));
                }
                break;
            case R.id.tv_dy_recover://打印恢复
                startActivity(new Intent(this, PrintRecordActivity.class));
                break;
            // The album button also asks for camera permission before picking.
            case R.id.ll_phone_album:
                //判读无权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale is due only the settings dialog is shown and no permission
                    // is requested; otherwise the type is saved before requesting so the callback
                    // knows which action to run.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        PpwDesDialogUtils.showDialogPPw2(this, "请到设置界面设定相机权限,否则将无法使用该功能!", "知道了", null);
                    } else {
                        cameraRequestType = 1;
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA);
                    }
                } else {
                    takePhoto(getTakePhoto(), 1);
                }
                break;
            case R.id.ll_camera://调用拍照打印
                //判读无权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        PpwDesDialogUtils.showDialogPPw2(this, "请到设置界面设定相机权限,否则将无法使用该功能!", "知道了", null);
                        return;
                    } else {
                        cameraRequestType = 0;
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA);
                    }
                } else {
                    takePhoto(getTakePhoto(), 0);
                }
                break;
            case R.id.ll_locationfile:
                //判读无权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PpwDesDialogUtils.showDialogPPw2(this, "请到设置界面设定存储权限,否则将无法使用该功能!", "知道了", null);
                        return;
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    //调用系统文件打印
                    File rootDir = new File(ROOTDIR);
                    if (!rootDir.exists()) {
                        rootDir.mkdir();
                    }
                    Intent intent = new Intent(this, EnclosureFileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("root", ROOTDIR);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_ACCESSORY);
                }
                break;
            case R.id.ll_downloadfile://下载文件
                // The download path creates the root folder and opens the download screen with no
                // permission check of its own.
                File rootDir = new File(ROOTDIR);
                if (!rootDir.exists()) {
                    rootDir.mkdir();
                }
                startActivityForResult(new Intent(this, DownloadFileActivity.class),200);
                break;

        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Compression is enabled in takePhoto, so each image is added by the path of its
        // compressed copy.
        for (TImage image : result.getImages()) {
            addFileByPath(image.getCompressPath());
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    //定义打印按钮的样式
    private void printButtonStyle(boolean isEnable) {
        // Only the background changes; the button stays clickable and upDataFile does its own
        // empty check.
        if (isEnable) {
            bt_print.setBackgroundResource(R.drawable.bg_add_dy);
        } else {
            bt_print.setBackgroundResource(R.drawable.bg_no_dy);
        }
    }

    //通过路径实例化实体
    private void addFileByPath(String path) {
        // An empty path adds nothing; the clear on an already empty adapter only resets the list's
        // state.
        if (StringUtils.isEmpty(path)) {
            if (adapter.getCount() == 0) {
                adapter.clear();
            }
            return;
        }
        File file = new File(path);
        //不是打印文件    直接清空 并返回
        if (!FileUtils.canAddprint(file)) {
            adapter.clear();
            return;
        }
        AddPrintFileBean fileBean = new AddPrintFileBean();
        fileBean.setFileName(file.getName());
        try {
            fileBean.setFileSize(FileSizeUtil.getFileSizeNew(file));
        } catch (Exception e) {
            // If the size cannot be read the row shows "0KB" instead of failing.
            fileBean.setFileSize("0KB");
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        // For a file that does not exist File.lastModified returns 0, so the row shows the epoch
        // formatted yyyy-MM-dd in the local time zone.
        long time = file.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        cal.setTimeInMillis(time);
        fileBean.setFileDate(formatter.format(cal.getTime()));
        fileBean.setFilePath(file.getAbsolutePath());
        // An entry with the same absolute path is removed from both the adapter and
        // BannerConfig.list at the same index before the new bean is appended, so re-adding a file
        // moves it to the end; this relies on both lists keeping the same order.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getFilePath().equals(fileBean.getFilePath())) {
                adapter.remove(i);
                BannerConfig.list.remove(i);
            }
        }
        adapter.add(fileBean);
        BannerConfig.list.add(fileBean);
        printButtonStyle(true);
        tv_rv_top.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true when the given activity resolves and is the base activity of one of up to 10
     * running tasks.
     */
    private boolean isExistMainActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
