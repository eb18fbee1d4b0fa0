/*
 * Gathers local files into a list for printing and passes their paths to SetPrintActivity. Entries
 * come from three places: a path or data URI in the launching intent (initView), files chosen in
 * EnclosureFileActivity (onActivityResult), and photos captured or picked through the TakePhoto
 * library (takeSuccess). Each source builds an AddPrintFileBean with name, size, yyyy-MM-dd
 * modification date and absolute path and adds it to the adapter. tv_addfile swaps the print
 * button for the source selector, and adding or cancelling swaps them back. Printing checks the
 * file count and total size first, and a result code of 100 from the print screen closes this
 * page.
 */
package com.nortator.patriarch.controller.activity.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.nortator.patriarch.controller.adapter.home.AddPrintFileAdapter;
import com.nortator.patriarch.model.bean.AddPrintFileBean;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

/**
 * 文件打印页面
 */
public class AddPrintFileMyActivity extends TakePhotoSystemActivity implements View.OnClickListener {
    private ImageView iv_finish;
    private TextView tv_addfile;
    private LinearLayout ll_showadd_selector;//展开按钮
    private LinearLayout ll_locality;//本地添加
    private LinearLayout ll_camera;//拍照
    private LinearLayout ll_photo;//从相册选图
    private Button bt_print;
    private Button bt_cancel;
    private EasyRecyclerView easyRecyclerView;
    private AddPrintFileAdapter adapter;
    /**
     * Path from the launching intent: the "filepath" extra, or else the decoded path of the
     * intent's data URI.
     */
    private String dataString;
    //文件存放根目录
    final String ROOTDIR = Environment.getExternalStorageDirectory()+ File.separator+"小龙上学";
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1004;

    //得到本地存储真实路径(可以拍照)
    public static String getFilePathFromContentUri(Uri contentUri, Activity activity) {
        String filePath = "";
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity.managedQuery(contentUri, filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
            try {
                // The cursor from managedQuery is closed here only below platform level 14; any
                // parse error is just logged.
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e("转换地址", "error:" + e);
            }
        }
        return filePath;
    }

    /**
     * Scans every installed package's providers for one whose authority matches the URI; if it is
     * a FileProvider, calls its getPathStrategy and getFileForUri by reflection to map the URI to
     * a file. Returns null when nothing matches, the provider is another class, or reflection
     * throws.
     */
    public static String getFPUriToPath(Context context, Uri uri) {
        try {
            List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packs != null) {
                String fileProviderClassName = FileProvider.class.getName();
                for( PackageInfo pack : packs) {
                    ProviderInfo[] providers = pack.providers;
                    if (providers != null) {
                        for (ProviderInfo provider : providers) {
                            if (uri.getAuthority().equals(provider.authority)) {
                                if (provider.name.equalsIgnoreCase(fileProviderClassName)) {
                                    Class <FileProvider> fileProviderClass = FileProvider.class;
                                    try {
                                        Method getPathStrategy = fileProviderClass.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                                        getPathStrategy.setAccessible(true);
                                        Object pathStrategy = getPathStrategy.invoke( null, context, uri.getAuthority());
                                        if (pathStrategy != null ) {
                                            String pathStrategyClassName = FileProvider.class.getName() + "$PathStrategy";
                                            Class <?> pathStrategyClass = Class.forName( pathStrategyClassName);
                                            Method getFileForUri = pathStrategyClass.getDeclaredMethod("getFileForUri", Uri.class);
                                            getFileForUri.setAccessible(true);
                                            Object file = getFileForUri.invoke( pathStrategy, uri);
                                            if (file instanceof File ) {
                                                String filePath = ((File) file).getAbsolutePath();
                                                return filePath;
                                            }
                                        }
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The first authority match ends the scan of that package's
                                // providers whether or not it was a FileProvider; the outer loop
                                // goes on to the next package.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no stored token the login screen is opened and this one finished.
        String token = (String) SPUtils.get(this, "token", "");
        if (StringUtils.isEmpty(token)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        setContentView(R.layout.activity_add_print_file);
        initView();
    }

    public void initView() {
        try {
            Intent it = getIntent();
            String filePathExtra = it.getStringExtra("filepath");
            // An explicit "filepath" extra wins; otherwise the URI's encoded path is decoded,
            // turning "%20" into a space.
            if (TextUtils.isEmpty(filePathExtra)) {
                Uri uri = it.getData();
                if (uri != null) {
                    dataString = Uri.decode(uri.getEncodedPath());
                }
            } else {
                dataString = filePathExtra;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_finish = (ImageView) findViewById(R.id.iv_finish);
        tv_addfile = (TextView) findViewById(R.id.tv_addfile);
        ll_showadd_selector = (LinearLayout) findViewById(R.id.ll_showadd_selector);//展开按钮
        bt_print = (Button) findViewById(R.id.bt_print);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        ll_locality = (LinearLayout) findViewById(R.id.ll_locality);//本地添加
        ll_camera = (LinearLayout) findViewById(R.id.ll_camera);//拍照
        ll_photo = (LinearLayout) findViewById(R.id.ll_photo);//从相册选图
        iv_finish.setOnClickListener(this);
        tv_addfile.setOnClickListener(this);
        bt_print.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        ll_locality.setOnClickListener(this);
        ll_camera.setOnClickListener(this);
        ll_photo.setOnClickListener(this);
        easyRecyclerView = (EasyRecyclerView) findViewById(R.id.easy_recycler_view);
        //垂直的线性布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        //设置RecyclerView的布局管理器
        easyRecyclerView.setLayoutManager(linearLayoutManager);
        //设置分割线
        DividerDecoration dividerDecoration = new DividerDecoration(R.color.text_light_grey_half, 1, 0, 0);
        //最后一项不绘制分割线
        dividerDecoration.setDrawLastItem(false);
        easyRecyclerView.addItemDecoration(dividerDecoration);
        adapter = new AddPrintFileAdapter(this, true);
        easyRecyclerView.setAdapter(adapter);
        if (StringUtils.isEmpty(dataString)) {
            adapter.clear();
        } else {//通过地址初始化数据
            // If the path does not exist as given, two fallbacks follow:
            // "/external_files/Download/a.pdf" loses "/external_files" to become
            // "/Download/a.pdf", then gets the external storage root prefixed.
            File file = new File(dataString);
            if (!file.exists()) {
                dataString = dataString.replace("/external_files", "");
                file = new File(dataString);
            }

            if (!file.exists()) {
                dataString = Environment.getExternalStorageDirectory() + dataString;
                file = new File(dataString);
            }
            //判断文件是否存在，存在则做新增处理
            if (FileUtils.canAddprint(file) && file.exists() && !isInAppDataDir(file)) {
                AddPrintFileBean bean = new AddPrintFileBean();
                //设置标题
                bean.setFileName(file.getName());
                //设置大小
                try {
                    bean.setFileSize(FileSizeUtil.getFileSizeNew(file));
                } catch (Exception e) {
                    // A failed size lookup still adds the entry, showing "0KB".
                    bean.setFileSize(0 + "KB");
                    e.printStackTrace();
                }
                //设置时间
                Calendar calendar = Calendar.getInstance();
                long time = file.lastModified();
                // File.lastModified returns 0 for a missing file, which would format as the epoch
                // date.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                calendar.setTimeInMillis(time);
                bean.setFileDate(sdf.format(calendar.getTime()));
                //设置路径
                bean.setFilePath(file.getAbsolutePath());
                adapter.add(bean);
            } else {
                adapter.clear();
            }
        }
        // Removing drops the row at that position; clicks on a row do nothing.
        adapter.setOnRemoverClick(new AddPrintFileAdapter.RemoveInterface() {
            @Override
            public void removeItem(int position) {
                adapter.remove(position);
            }

            @Override
            public void onItemClick(int position) {

            }
        });
    }

    /**
     * Canonical paths resolve links and ".." so an indirect path into the data folder still
     * matches; the separator check keeps a sibling such as "<dataDir>x" from counting. An
     * IOException counts as inside, so the file is rejected.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.tv_addfile:
                // Hides print while the source choices are shown; a successful add or cancel shows
                // it again.
                bt_print.setVisibility(View.GONE);
                ll_showadd_selector.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_locality:
                // Browsing local files needs write storage permission; after an earlier denial a
                // dialog points to settings instead of asking again, otherwise the request's
                // answer arrives in onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(AddPrintFileMyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AddPrintFileMyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PpwDesDialogUtils.showDialogPPw2(this, "请到设置界面设定存储权限,否则将无法使用该功能!", "知道了", null);
                    } else {
                        ActivityCompat.requestPermissions(AddPrintFileMyActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    // mkdir creates only the last folder level, relying on external storage
                    // already existing.
                    File aimDir = new File(ROOTDIR);
                    if (!aimDir.exists()) {
                        aimDir.mkdir();
                    }
                    Intent it = new Intent(this, EnclosureFileActivity.class);
                    Bundle bl = new Bundle();
                    bl.putString("root", ROOTDIR);
                    it.putExtras(bl);
                    startActivityForResult(it, REQUEST_CODE_ACCESSORY);
                }
                break;
            case R.id.ll_camera:
                takePhoto(getTakePhoto(), 0);
                break;
            case R.id.ll_photo:
                takePhoto(getTakePhoto(), 1);
                break;
            case R.id.bt_print:
                upDataFile();
                break;
            case R.id.bt_cancel:
                bt_print.setVisibility(View.VISIBLE);
                ll_showadd_selector.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                // A grant continues exactly as the already-granted branch of ll_locality; a denial
                // does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    File aimDir = new File(ROOTDIR);
                    if (!aimDir.exists()) {
                        aimDir.mkdir();
                    }
                    Intent it = new Intent(this, EnclosureFileActivity.class);
                    Bundle bl = new Bundle();
                    bl.putString("root", ROOTDIR);
                    it.putExtras(bl);
                    startActivityForResult(it, REQUEST_CODE_ACCESSORY);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void upDataFile() {//文件上传
        // Rejects more than 5 entries, then sums sizes from FileSizeUtil.getFileOrFilesSize with
        // unit argument 3 and rejects a total above 10.
        if (adapter.getAllData() != null && adapter.getAllData().size() != 0) {
            if (adapter.getAllData().size() > 5) {
                ToastUtils.showShort(this, "一次最多上传5个文件!");
                return;
            }
            ArrayList<String> filePaths = new ArrayList<String>();
            double fileSize = 0;
            for (int i = 0; i < adapter.getAllData().size(); i++) {
                AddPrintFileBean bean = adapter.getAllData().get(i);
                filePaths.add(bean.getFilePath());
                fileSize += FileSizeUtil.getFileOrFilesSize(bean.getFilePath(), 3);
            }
            if (fileSize > 10) {
                ToastUtils.showShort(this, "上传文件内容过大!");
                return;
            }
            Intent it = new Intent(this, SetPrintActivity.class);
            it.putExtra("filePathtrlist", filePaths);
            // Request code 100 pairs with the case in onActivityResult that closes this page when
            // the print screen answers with 100.
            startActivityForResult(it, 100);
        } else {
            ToastUtils.showShort(this, "请添加打印文件!");
        }
    }

    /**
     * A final field with a constant initializer is a compile-time constant, so it can label a
     * switch case even though it is declared below its first use.
     */
    private final int REQUEST_CODE_ACCESSORY = 5004;//添加本地文件

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ACCESSORY://本地文件取回数据
                if (resultCode == Activity.RESULT_OK) {
                    bt_print.setVisibility(View.VISIBLE);
                    ll_showadd_selector.setVisibility(View.GONE);
                    // Paths arrive under "filePathtrlist"; none are filtered, so the same file
                    // chosen twice is listed twice.
                    List<String> list = (List<String>) data.getSerializableExtra("filePathtrlist");
                    for (String str : list) {
                        File file = new File(str);
                        AddPrintFileBean bean = new AddPrintFileBean();
                        bean.setFileName(file.getName());
                        try {
                            bean.setFileSize(FileSizeUtil.getFileSizeNew(file));
                        } catch (Exception e) {
                            bean.setFileSize(0 + "KB");
                            e.printStackTrace();
                        }
                        Calendar calendar = Calendar.getInstance();
                        long time = file.lastModified();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        calendar.setTimeInMillis(time);
                        bean.setFileDate(sdf.format(calendar.getTime()));
                        bean.setFilePath(file.getAbsolutePath());
                        adapter.add(bean);
                    }
                    // One refresh after the whole batch rather than per added row.
                    adapter.notifyDataSetChanged();
                }
                break;
            case 100: //打印结束后关闭页面
                if (resultCode == 100) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        // Each image is added by its compressed path, so the list points at the compressed copy
        // from configCompress.
        super.takeSuccess(result);
        bt_print.setVisibility(View.VISIBLE);
        ll_showadd_selector.setVisibility(View.GONE);
        ArrayList<TImage> images = result.getImages();
        for (TImage image : images) {
            File file = new File(image.getCompressPath());
            AddPrintFileBean bean = new AddPrintFileBean();
            bean.setFileName(file.getName());
            try {
                bean.setFileSize(FileSizeUtil.getFileSizeNew(file));
            } catch (Exception e) {
                bean.setFileSize(0 + "KB");
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            long time = file.lastModified();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            calendar.setTimeInMillis(time);
            bean.setFileDate(sdf.format(calendar.getTime()));
            bean.setFilePath(file.getAbsolutePath());
            adapter.add(bean);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * 拍照
     */
    public void takePhoto(TakePhoto takePhoto, int type) {
        // Compression is set up on every call, before either capture or multi-pick starts.
        configCompress(getTakePhoto());
        if (type == 0) {//照相
            // The photo name carries the capture time in yyyyMMddHHmmss, so two shots in the same
            // second get the same name.
            String photoName = "拍照打印" + TimeUtils.longToString(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".png";
            File file = new File(ROOTDIR, photoName);
            Uri imageUri = Uri.fromFile(file);
            takePhoto.onPickFromCapture(imageUri);
        } else {//从相册多选图片
            // Caps one pick at 5 images; several picks can still exceed 5 in total, which
            // upDataFile then rejects.
            int limit = 5;
            takePhoto.onPickMultiple(limit);
        }
    }

    /**
     * 配置压缩参数
     */
    private void configCompress(TakePhoto takePhoto) {
        // 压缩配置，压缩过后的图片大小和质量
        int maxSize = 512000;
        boolean enableRawFile = false;
        //压缩后不保留原图
        CompressConfig config;

        // Built fresh on each call with maxSize 512000 and no raw copy kept, then enabled on the
        // TakePhoto instance.
        config = new CompressConfig.Builder()
                .setMaxSize(maxSize)
                .enableReserveRaw(enableRawFile)
                .create();
        takePhoto.onEnableCompress(config, true);
    }
}
