/*
 * Lists attachment files that the user can view or send back to the caller for printing. It merges
 * files already in a fixed folder on external storage with a list fetched from the server.
 * initData first scans the folder into fileList through initFile. The server response then fills
 * the adapter: a server entry whose name matches a local file name without its extension reuses
 * that local bean, and any other entry gets a bean with an empty path, meaning it is not
 * downloaded yet. Tapping a row opens a popup that either opens the file or returns its path as
 * result 200, downloading it first when the path is empty. Removing a row deletes only the local
 * copy and keeps the row so the file can be downloaded again.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.network.FileHttpNetWork;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.utils.FileSizeUtil;
import com.telreza.utils.FileUtils;
import com.telreza.utils.OpenFileUtils;
import com.telreza.view.custom.SelectPhotoWindow;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.decoration.DividerDecoration;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.home.AddPrintFileAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.AddPrintFileBean;
import com.nortator.patriarch.model.bean.DownloadFileBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DownloadFileActivity extends BaseActivity {

    private ImageView iv_finish;
    private EasyRecyclerView easyRecyclerView;
    /**
     * Folder that initFile scans; the path is built from the external storage directory when the
     * activity instance is created.
     */
    final String ROOTDIR = Environment.getExternalStorageDirectory() + File.separator + "小龙上学";
    /**
     * Static, and reassigned to a new File for ROOTDIR on every initFile call.
     */
    private static File root;
    private AddPrintFileAdapter adapter;
    /**
     * Local files found in ROOTDIR. The server callback in initData reads this list to match
     * names, so initFile has to run before that callback.
     */
    private List<AddPrintFileBean> fileList;
    /**
     * Created on the first download and reused for later ones.
     */
    private FileHttpNetWork fileHttpNetWork;


    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_download_file;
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
    public void initView(View view) {
        iv_finish = (ImageView)$(R.id.iv_finish);
        easyRecyclerView = (EasyRecyclerView) findViewById(R.id.easy_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        easyRecyclerView.setLayoutManager(linearLayoutManager);
        DividerDecoration itemDecoration = new DividerDecoration(R.color.text_light_grey_half, 1, 0, 0);
        itemDecoration.setDrawLastItem(false);
        easyRecyclerView.addItemDecoration(itemDecoration);
        adapter = new AddPrintFileAdapter(this,true);
        easyRecyclerView.setAdapter(adapter);
        // The adapter starts empty; rows are added only by the server response in initData.
        adapter.clear();

    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
        adapter.setOnRemoverClick(new AddPrintFileAdapter.RemoveInterface() {
            @Override
            public void removeItem(int position) {
                AddPrintFileBean addPrintFileBean = adapter.getItem(position);
                // A row with an empty path has no local copy, so removing it does nothing.
                if (!TextUtils.isEmpty(addPrintFileBean.getFilePath())){
                    delete(addPrintFileBean.getFilePath());
                    // Clearing size and path keeps the row but marks it as not downloaded, so the
                    // next view or print tap downloads it again from its server URL.
                    addPrintFileBean.setFileSize("");
                    addPrintFileBean.setFilePath("");
                    adapter.notifyDataSetChanged();
                    // Rescans the folder so fileList no longer holds the deleted file; the
                    // adapter's rows themselves are not rebuilt here.
                    initFile();
                    Toast.makeText(DownloadFileActivity.this,"本地删除成功",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemClick(int position) {
                AddPrintFileBean addPrintFileBean = adapter.getItem(position);
                String path = addPrintFileBean.getFilePath();
                String url = addPrintFileBean.getUrl();
                String name = addPrintFileBean.getFileName();
                SelectPhotoWindow photoWindow=new SelectPhotoWindow(DownloadFileActivity.this);
                photoWindow.showAtLocation();
                View contentView=photoWindow.getContentView();
                TextView tv_chakan=(TextView) contentView.findViewById(R.id.tv_chakan);
                TextView tv_dayin=(TextView) contentView.findViewById(R.id.dayin);
                TextView tv_cancel=(TextView) contentView.findViewById(R.id.back);
                tv_chakan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//查看//判断是否下载完成
                        // An empty path means no local copy, so the file is downloaded with type
                        // 0, whose callback opens it.
                        if (TextUtils.isEmpty(path)){
                            // The stored URL is a path relative to the server host and is prefixed
                            // with the host here.
                            downLoadFile(name,"https://mparent.example"+url,0);
                        }else{
                            OpenFileUtils.openFile(DownloadFileActivity.this, new File(path));
                        }
                    }
                });
                tv_dayin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(path)){//判断是否下载完成
                            // Type 1 makes the download callback return the path to the caller
                            // instead of opening the file.
                            downLoadFile(name,"https://mparent.example"+url,1);
                        }else{
                            Intent intent=new Intent();
                            intent.putExtra("filepath",path);
                            // The caller reads result code 200 with the "filepath" extra;
                            // downLoadFile sets the same pair after a download.
                            setResult(200,intent);
                            finish();
                        }
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoWindow.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Accepts either a file or a directory path. Files go to deleteSingleFile and directories go
     * to deleteDirectory, which recurses. A missing path shows a toast and returns false.
     * removeItem ignores the returned value.
     */
    private boolean delete(String fileName) {

        File file = new File(fileName);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (!file.exists()) {
            Toast.makeText(getApplicationContext(), "删除文件失败:"

                    + fileName + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (file.isFile())
                return deleteSingleFile(fileName);
            else
                return deleteDirectory(fileName);
        }
    }

    /** 删除单个文件
     * @param filePath 要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    private boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "删除单个文件" + filePath + "失败！", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(getApplicationContext(), "删除单个文件失败：" + filePath + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** 删除目录及目录下的文件
     * @param filePath 要删除的目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    private boolean deleteDirectory(String filePath) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            Toast.makeText(getApplicationContext(), "删除目录失败：" + filePath + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        // Children are deleted depth first. The first failure stops the loop, and the directory
        // itself is then kept.
        for (File file : files) {
            // 删除子文件
            if (file.isFile()) {
                flag = deleteSingleFile(file.getAbsolutePath());
                if (!flag) break;
            }
            // 删除子目录
            else if (file.isDirectory()) {
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            Toast.makeText(getApplicationContext(), "删除目录失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            Toast.makeText(getApplicationContext(), "删除目录：" + filePath + "失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /* 初始化文件列表 */
    private void initFile(){
        // Rebuilds fileList from scratch on every call. If ROOTDIR does not exist or cannot be
        // read, the list stays empty. Only files with a size above 0 that FileUtils.canAddprint
        // accepts are listed. A size lookup that throws leaves size at 0, so that file is skipped.
        root = new File(ROOTDIR);
        fileList = new ArrayList<>();
        if (root.exists()){
            fileList.clear();
            File[] files = root.listFiles();
            if (files == null) files = new File[0];
            for (File file:files) {
                long size = 0;
                try {
                    size = FileSizeUtil.getFileSize(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (size > 0 && FileUtils.canAddprint(file)) {
                    AddPrintFileBean addPrintFileBean = new AddPrintFileBean();
                    addPrintFileBean.setFileName(file.getName());
                    try {
                        addPrintFileBean.setFileSize(FileSizeUtil.getFileSizeNew(file));
                    }catch (Exception e){
                        addPrintFileBean.setFileSize("0KB");
                        e.printStackTrace();
                    }
                    // The date shown is the file's last modified time, formatted as yyyy-MM-dd in
                    // the device's default time zone.
                    Calendar cal = Calendar.getInstance();
                    long time = file.lastModified();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    cal.setTimeInMillis(time);
                    addPrintFileBean.setFileDate(formatter.format(cal.getTime()));
                    // A non-empty absolute path is what marks the bean as downloaded in the click
                    // handlers.
                    addPrintFileBean.setFilePath(file.getAbsolutePath());
                    fileList.add(addPrintFileBean);
                }
            }
        }
    }

    @Override
    public void initData(Context context) {
        initFile();
        HttpNetWork.get(this,
                "https://mparent.example/app/parent/getDownFileList",
                true,
                "",
                true,
                new ResultCallback<ResponseData<List<DownloadFileBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<DownloadFileBean>> data) {
                // If the response or its result is null, nothing is added and the list stays
                // empty.
                if (data != null && data.getResult() != null) {//从后台获取的附件列表数据
                    List<DownloadFileBean> list = data.getResult();
                    boolean hasSame = false;
                    for (DownloadFileBean downloadFileBean : list) {
                        // Reset for each server entry so that one match does not carry over to the
                        // next entry.
                        hasSame = false;
                        for (AddPrintFileBean addPrintFileBean : fileList) {
                            // Strips the extension before comparing; for example, "notes.pdf"
                            // becomes "notes" and matches a server entry named "notes". Only the
                            // first matching local file is used.
                            String name = addPrintFileBean.getFileName().substring(0, addPrintFileBean.getFileName().lastIndexOf("."));
                            if (TextUtils.equals(downloadFileBean.getName(), name)) {//判断名字是否相同,不含后缀
                                // The local bean is shown, so the entry already carries its path
                                // and size; it takes the server URL too, for a download after a
                                // local delete.
                                addPrintFileBean.setUrl(downloadFileBean.getUrl());
                                // A local file is shown only through a server entry with a
                                // matching name. Local files with no such entry are never added to
                                // the adapter.
                                adapter.add(addPrintFileBean);
                                hasSame = true;//名字相同
                                break;
                            }
                        }
                        if (!hasSame) {
                            AddPrintFileBean addPrintFileBean = new AddPrintFileBean();
                            String url = downloadFileBean.getUrl();
                            // The extension is taken from the URL. For example, the URL
                            // "/files/a1.docx" with the name "Report" gives "Report.docx". The
                            // download callback later matches the saved file against this name.
                            String type = url.substring(url.lastIndexOf("."));
                            String name = downloadFileBean.getName() + type;
                            addPrintFileBean.setUrl(url);
                            addPrintFileBean.setFileDate(downloadFileBean.getTime());
                            addPrintFileBean.setFileName(name);
                            // An empty path and size mark the row as not downloaded yet.
                            addPrintFileBean.setFilePath("");
                            addPrintFileBean.setFileSize("");
                            adapter.add(addPrintFileBean);
                        }
                    }
                    // One refresh after all entries have been added.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Exception exception) {

            }
        }, "");
    }

    /**
     * type 0 opens the downloaded file, and any other value returns its path as result 200 and
     * finishes.
     */
    private void downLoadFile(final String name, String url, final int type){
        if (fileHttpNetWork == null){
            fileHttpNetWork = new FileHttpNetWork(this);
        }
        try {
            fileHttpNetWork.downloadFile(name, url, new FileHttpNetWork.CallBack() {
                @Override
                public void downLoadFinish(String filePath) {
                    for (AddPrintFileBean addPrintFileBean : adapter.getAllData()) {
                        // The saved file's name is its last path segment, so "/x/y/Report.docx"
                        // gives "Report.docx". Every row with an equal file name is updated.
                        String downloadedName = filePath.substring(filePath.lastIndexOf("/") + 1);
                        if (TextUtils.equals(downloadedName, addPrintFileBean.getFileName())) {
                            File f = new File(filePath);
                            if (f.exists()) {
                                try {
                                    addPrintFileBean.setFileSize(FileSizeUtil.getFileSizeNew(f));
                                    addPrintFileBean.setFilePath(filePath);
                                    // For type 1, finish is called from inside the loop over rows.
                                    if (type == 0) {
                                        OpenFileUtils.openFile(DownloadFileActivity.this, new File(filePath));
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("filepath", filePath);
                                        setResult(200, intent);
                                        finish();
                                    }
                                } catch (Exception e) {
                                    // If the size lookup throws, the path is never set, so the row
                                    // still counts as not downloaded and the file is neither
                                    // opened nor returned.
                                    addPrintFileBean.setFileSize("0KB");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void downLoadError() {

                }
            });
        }catch(Exception e){

        }
    }
}
