/*
 * A folder browser that starts at a root path passed in the Intent and returns the absolute paths
 * of the files the user selects. The current folder is held in currentParent and its entries in
 * currentFlieList. Each navigation rebuilds that list from the subfolders plus the files of
 * nonzero size that FileUtils.canAddprint accepts; inflateListView then sorts it, refreshes the
 * adapter and shows the path. Row 0 of the list view moves up one level but never above root, and
 * every other row maps to currentFlieList index position - 1. The add button returns the adapter's
 * selected entries with RESULT_OK.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.utils.FileSizeUtil;
import com.telreza.utils.FileUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.home.EnclosureFileAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.EnclosureFileInfor;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EnclosureFileActivity extends BaseActivity {

    private ImageView iv_finish;
    private TextView tvPath;
    private ListView lvFile;
    private Button button2;
    /**
     * Set in initParms from the "root" extra. It is the start folder and also the upper limit when
     * moving up.
     */
    static File root;

    private EnclosureFileAdapter adapter;//附件文件列表适配器
    private List<EnclosureFileInfor> currentFlieList = new ArrayList<>();//当前路径下的文件集合
    /**
     * Starts as root in initView and changes with each move up or into a folder.
     */
    private File currentParent;//记录当前所在路径


    @Override
    public void initParms(Bundle parms) {
        Bundle extras = this.getIntent().getExtras();
        // Requires the launching Intent to carry a "root" string extra.
        root = new File(extras.getString("root"));
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_enclosure_file;
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initView(View view) {
        /* 控件初始化 */
        iv_finish = (ImageView) $(R.id.iv_finish);
        iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button2 = (Button) $(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAdd();
            }
        });
        tvPath = (TextView) $(R.id.tv_path);
        lvFile = (ListView) $(R.id.lv_file);
        lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            	/* 第一项为返回上一级，其余为文件夹或文件 */
                if(position == 0){
                    // When the shown path is exactly the storage label that inflateListView
                    // substitutes, moving up is ignored.
                    if ("手机".equals(tvPath.getText().toString().trim())){
                        return;
                    }
                    try {
                        // Compares resolved canonical paths, so nothing happens once the current
                        // folder is root. Any exception in this block is caught and shown as a
                        // toast.
                        if (!currentParent.getCanonicalPath().equals(root.getCanonicalPath())){
                            currentParent = currentParent.getParentFile();
                            currentFlieList.clear();
                            File[] files = currentParent.listFiles();
                            for (File f:files) {
                                if (!f.isFile()){
                                    currentFlieList.add(new EnclosureFileInfor(f, false));
                                }else {
                                    long size = 0;
                                    try {
                                        size = FileSizeUtil.getFileSize(f);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Same filter as the first listing: only files with a nonzero
                                    // size that canAddprint accepts.
                                    if (size > 0 && FileUtils.canAddprint(f)) {
                                        currentFlieList.add(new EnclosureFileInfor(f, false));
                                    }
                                }
                            }
                            inflateListView();
                        }
                    } catch (Exception e) {
                        ToastUtils.showShort(EnclosureFileActivity.this, "返回出错！");
                        e.printStackTrace();
                    }
                } else {
                    // Offset by one because row 0 is the move-up entry, not a list element.
                    File readFile = currentFlieList.get(position - 1).getFile();
                    // Only folders are entered here. Tapping a file does not change the listing.
                    // A folder that cannot be read lists nothing (listFiles gives null).
                    if(!readFile.isFile()){
                        File[] fileFolderArr = readFile.listFiles();
                        if (fileFolderArr == null) fileFolderArr = new File[0];
                        currentParent = readFile;
                        currentFlieList.clear();
                        for (File f : fileFolderArr) {
                            if (!f.isFile()) {
                                currentFlieList.add(new EnclosureFileInfor(f, false));
                            } else {
                                long size = 0;
                                try {
                                    size = FileSizeUtil.getFileSize(f);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (size > 0 && FileUtils.canAddprint(f)) {
                                    currentFlieList.add(new EnclosureFileInfor(f, false));
                                }
                            }
                        }
                        inflateListView();
                    }
                }
            }
        });
        // If root does not exist, no list or adapter is set up, and the add button then does
        // nothing.
        if (root.exists()){
            currentParent = root;
            File[] currentFiles=root.listFiles();
            if (currentFiles == null) currentFiles = new File[0];
            for (File f:currentFiles){
              if(!f.isFile()){
                  currentFlieList.add(new EnclosureFileInfor(f, false));
              }else {
                  long size = 0;
                  try {
                      size = FileSizeUtil.getFileSize(f);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
                  if (size>0 && FileUtils.canAddprint(f)){
                      currentFlieList.add(new EnclosureFileInfor(f, false));
                  }
              }
            }
            inflateListView();
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData(Context context) {

    }

    private void inflateListView(){
        if (currentFlieList == null) {
            ToastUtils.showShort(this, "获取当前路径失败！");
            return;
        }

        if (adapter == null){
            sort();
            // The adapter keeps this same list instance, so later clear and add calls followed by
            // notifyDataSetChanged are enough to refresh it.
            adapter = new EnclosureFileAdapter(currentFlieList, this);
            lvFile.setAdapter(adapter);
        } else {
            sort();
            adapter.notifyDataSetChanged();
        }

        try {
            // Replaces the primary external storage path with a short label. For example,
            // "/storage/emulated/0/Download" is shown as the label followed by "/Download". The
            // move-up check at row 0 compares against this label.
            String currentPath = currentParent.getCanonicalPath().replace("/storage/emulated/0", "手机");
            tvPath.setText(currentPath);
        } catch (IOException e) {
            ToastUtils.showShort(this, "获取当前路径失败！");
            e.printStackTrace();
        }
    }


    /** 按文件夹、文件排序*/
    private void sort(){
        // Folders come before files, and each group is ordered by name ignoring case. For example,
        // the folders "docs" and "Apps" and the file "x.pdf" sort as Apps, docs, x.pdf.
        Collections.sort(currentFlieList,new Comparator<EnclosureFileInfor>(){
            /* int compare(EnclosureFileInfor explorerModelFirst, EnclosureFileInfor explorerModelSecond)
             * 返回一个基本类型的整型，
             * 返回负数表示：explorerModelFirst 小于 explorerModelSecond
             * 返回0表示：explorerModelFirst和explorerModelSecond相等
             * 返回正数表示：explorerModelFirst大于explorerModelSecond
           */
            public int compare(EnclosureFileInfor explorerModelFirst,EnclosureFileInfor explorerModelSecond) {
                //比较规则。
                File fileFrist = explorerModelFirst.getFile();
                File fileSencond = explorerModelSecond.getFile();
                boolean fileFirstIsFile = fileFrist.isFile();
                boolean fileSecondIsFile = fileSencond.isFile();
                String fileFirstName = fileFrist.getName();
                String fileSencondName =  fileSencond.getName();
                if (fileFirstIsFile){
                    if (!fileSecondIsFile){
                        return 1;// 1 > 2
                    } else {
                        return fileFirstName.toLowerCase().compareTo(fileSencondName.toLowerCase());
                    }
                } else {
                    if (!fileSecondIsFile){
                        return fileFirstName.toLowerCase().compareTo(fileSencondName.toLowerCase());
                    } else {
                        return -1;// 1 < 2
                    }
                }
            }
        });
    }

    /**
     * With one or more selected entries it returns their absolute paths and finishes. With none
     * selected it just finishes. With no adapter it does nothing.
     */
    private void clickAdd(){
        if(adapter != null){
            List<EnclosureFileInfor> currentFlieListSelece = adapter.getCurrentFlieListSelece();
            if (currentFlieListSelece != null && currentFlieListSelece.size() > 0){
                List<String> path = new ArrayList<>();
                for (EnclosureFileInfor explorerModel:currentFlieListSelece) {
                    String filePath = explorerModel.getFile().getAbsolutePath();
                    path.add(filePath);
                }
                Intent intent = new Intent();
                // The list is an ArrayList, which is Serializable, so the cast succeeds; the
                // caller reads it under "filePathtrlist".
                intent.putExtra("filePathtrlist", (Serializable) path);
                setResult(RESULT_OK, intent);
                finish();
            }else{
                finish();
            }

        }
    }
}
