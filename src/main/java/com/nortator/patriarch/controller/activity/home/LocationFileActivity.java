/*
 * Lists the non-empty files sitting directly inside one fixed folder on external storage that
 * FileUtils.canAddprint accepts, and lets the user delete one, open it, or send it to the print
 * screen. initView creates the list and its adapter, setListener attaches the adapter's remove and
 * tap callbacks, and initData scans the folder into the adapter. All three share the adapter
 * field, so initView has to run before the other two. A remove deletes the path through delete,
 * which hands files to deleteSingleFile and folders to the recursive deleteDirectory, then calls
 * initData again so the rows mirror what is left on disk; failures are reported as short toasts.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LocationFileActivity extends BaseActivity {




    /**
     * Reassigned to the scanned folder on every initData call; nothing else reads it.
     */
    private static File root;

    private AddPrintFileAdapter adapter;

    /**
     * Absolute path of the scanned folder: the external storage directory, a separator, then a
     * fixed folder name, computed once per activity instance.
     */
    final String ROOTDIR=Environment.getExternalStorageDirectory()
            + File.separator+"小龙上学";

    private ImageView iv_finish;

    private EasyRecyclerView easyRecyclerView;


    @Override
    public void widgetClick(View v) {
        // Only the back icon is handled; clicks from any other view routed here do nothing.
        switch (v.getId()){
            case R.id.iv_finish:
                finish();
                break;
        }
    }

    @Override
    public void initView(View view) {

        iv_finish=(ImageView)$(R.id.iv_finish);

        easyRecyclerView =(EasyRecyclerView)findViewById(R.id.easy_recycler_view);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        easyRecyclerView.setLayoutManager(linearLayoutManager);

        DividerDecoration itemDecoration = new DividerDecoration(R.color.text_light_grey_half, 1, 0, 0);
        itemDecoration.setDrawLastItem(false);
        easyRecyclerView.addItemDecoration(itemDecoration);
        adapter=new AddPrintFileAdapter(LocationFileActivity.this,true);
        easyRecyclerView.setAdapter(adapter);
        // The list starts empty; rows arrive only from initData.
        adapter.clear();

    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
        adapter.setOnRemoverClick(new AddPrintFileAdapter.RemoveInterface() {
            @Override
            public void removeItem(int index) {
                // The row is not removed by hand: the file or folder at its path is deleted and
                // the whole folder is rescanned, so the list shows whatever is on disk afterwards,
                // whether or not the delete succeeded.
                AddPrintFileBean addPrintFileBean = adapter.getItem(index);
                delete(addPrintFileBean.getFilePath());
                initData(mContext);
            }

            @Override
            public void onItemClick(int index) {

                // Read once per tap; the three button listeners below capture this effectively
                // final value.
                String path = adapter.getItem(index).getFilePath();
                // A fresh popup is built and shown on each tap, and its view, print and back
                // entries are looked up in its content view.
                SelectPhotoWindow selectPhoto=new SelectPhotoWindow(LocationFileActivity.this);
                selectPhoto.showAtLocation();
                View contentView=selectPhoto.getContentView();
                TextView tv_chakan=(TextView) contentView.findViewById(R.id.tv_chakan);
                TextView tv_dayin=(TextView) contentView.findViewById(R.id.dayin);
                TextView tv_back=(TextView) contentView.findViewById(R.id.back);

                tv_chakan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Viewing opens the file through OpenFileUtils and leaves the popup open;
                        // only the back entry dismisses it.
                        OpenFileUtils.openFile(LocationFileActivity.this
                                , new File(path));
                    }
                });

                tv_dayin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Printing hands the absolute path to AddPrintFileMyActivity under the
                        // extra key "filepath".
                        Intent intent=new Intent(LocationFileActivity.this, AddPrintFileMyActivity.class);
                        intent.putExtra("filepath",path);
                        startActivity(intent);
                    }
                });

                tv_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPhoto.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Entry point for removal. A missing path yields a toast and false; an existing plain file
     * goes to deleteSingleFile, and anything else that exists goes to deleteDirectory, which
     * itself rejects paths that are not directories. The result is whatever that helper returns.
     */
    private boolean delete(String filePath) {

        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (!file.exists()) {
            Toast.makeText(getApplicationContext(), "删除文件失败:" + filePath
                    + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (file.isFile()) {
                return deleteSingleFile(filePath);
            } else {
                return deleteDirectory(filePath);
            }
        }
    }

    private boolean deleteSingleFile(String filePath) {
        // Existence and type are checked again because deleteDirectory calls this directly with
        // child paths. Success is only logged; a failed delete and a missing file each show a
        // toast and return false.
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件"+filePath+"成功！");
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "删除单个文件" + filePath
                        + "失败！", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(getApplicationContext(), "删除单个文件失败："
                    + filePath + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        }

    }


    /**
     * Deletes a folder depth first, because File.delete removes a directory only once it is empty.
     * For folder a holding file b and subfolder c with file d, the order is b, then d, then c,
     * then a (b and c may swap, as listFiles gives no order).
     */
    private boolean deleteDirectory(String dirPath) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        File dirFile = new File(dirPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            Toast.makeText(getApplicationContext(), "删除目录失败：" + dirPath
                    + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // The loop stops at the first child that cannot be removed, leaving the remaining entries
        // in place; flag stays true when the folder has no children.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
            // 删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        // A failed child shows its own toast plus this generic one, and each enclosing recursion
        // level adds one more.
        if (!flag) {
            Toast.makeText(getApplicationContext(), "删除目录失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            Log.e("--Method--", "Copy_Delete.deleteDirectory: 删除目录"+dirPath+"成功！");
            return true;
        } else {
            Toast.makeText(getApplicationContext(), "删除目录：" + dirPath
                    + "失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    @Override
    public void initParms(Bundle parms) {


    }

    @Override
    public void initData(Context mContext) {
        root= new File(ROOTDIR);
        if (root.exists()){
            // Clearing first keeps repeated calls, such as the one after a delete, from
            // duplicating rows. When the folder does not exist the adapter is left untouched; when
            // it cannot be read (listFiles gives null) nothing is listed.
            adapter.clear();
            File[] files = root.listFiles();
            if (files == null) files = new File[0];
            //遍历根目录下所有文件
            for (File file:files){
                // Starts at 0, so a file whose size cannot be read is treated like an empty one
                // and left out of the list.
                long filesize = 0;
                try {
                    filesize = FileSizeUtil.getFileSize(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (filesize>0){
                    // Only entries FileUtils.canAddprint accepts become rows; the loop looks at
                    // direct children only, so files inside subfolders are never visited.
                    if (FileUtils.canAddprint(file)){
                        //这里放入数据
                        AddPrintFileBean addPrintFileBean=new AddPrintFileBean();
                        addPrintFileBean.setFileName(file.getName());
                        try {
                            // Display size text; if computing it throws, the row still appears
                            // with "0KB".
                            addPrintFileBean.setFileSize(FileSizeUtil.getFileSizeNew(file));
                        } catch (Exception e) {
                            addPrintFileBean.setFileSize("0KB");
                            e.printStackTrace();
                        }
                        // lastModified is epoch milliseconds, formatted in the default time zone;
                        // 86400000 gives 1970-01-02 in UTC, and a file whose time cannot be read
                        // reports 0, which gives 1970-01-01.
                        Calendar calendar= Calendar.getInstance();
                        long time = file.lastModified();// 这里需要格式转换
                        SimpleDateFormat format = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        calendar.setTimeInMillis(time);
                        addPrintFileBean.setFileDate(format.format(calendar.getTime()));
                        // The absolute path stored here is what delete, OpenFileUtils and the
                        // print screen later use.
                        addPrintFileBean.setFilePath(file.getAbsolutePath());
                        adapter.add(addPrintFileBean);
                    }
                }
            }

            // The adapter is told to redraw once the scan has finished.
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_location_file;
    }

    @Override
    public View bindView() {
        return null;
    }
}
