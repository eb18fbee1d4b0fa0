/*
 * Lists downloadable attachment names and, on a tap, downloads the chosen file and then offers to
 * open it, print it or close the menu. getView builds a row for each FilesBean and sets a click
 * handler that first checks the storage-write permission. Only when that permission is granted
 * does it call loadFile. loadFile shows a progress dialog and starts the download with the file
 * name and a URL made from a fixed base plus the bean's path. Success, download error, a thrown
 * IOException and a thrown InterruptedException each dismiss that dialog if it is still reported
 * as showing.
 */
package com.nortator.patriarch.controller.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.network.FileHttpNetWork;
import com.telreza.network.utils.LoginDialog;
import com.telreza.utils.OpenFileUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.view.custom.SelectPhotoWindow;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.home.PrintHomeActivity;
import com.nortator.patriarch.model.bean.InformationBean;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class InforMationFileAdapter extends BaseAdapter{
    /**
     * The adapter holds this list by reference and getCount reads its size, so the list must be
     * non-null, and later changes appear only after notifyDataSetChanged.
     */
    private List<InformationBean.FilesBean> files;
    private Context context;
    public InforMationFileAdapter(List<InformationBean.FilesBean> files,Context context){
        this.files=files;
        this.context=context;
    }
    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so each row gets its
        // own click listener bound to this position.
        View view=View.inflate(context, R.layout.item_informationfile,null);
        TextView textView=view.findViewById(R.id.tv_filename);
        textView.setText(files.get(position).getName());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write access the download is not attempted; instead the user gets a
                // one-button dialog that points to the settings screen.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                    PpwDesDialogUtils.showDialogPPw2(context,"请到设置界面设定存储权限,否则将无法使用该功能!","知道了",null);
                }else {
                    loadFile(position);
                }
            }
            });
        return view;
    }


    private void loadFile(int position){
        // The progress dialog is shown only when one is not already reported as showing, so
        // repeated taps do not stack dialogs.
        if (!LoginDialog.dialogIsShowIng()){
            LoginDialog.showDialog(context,"下载中...",false);
        }
        FileHttpNetWork network=new FileHttpNetWork(context);
        try {
            // The bean's url is appended to a fixed base, so it is treated as a relative path; the
            // bean's name is passed along as the file name.
            network.downloadFile(files.get(position).getName(),"https://files.example"+files.get(position).getUrl(), new FileHttpNetWork.CallBack() {
                @Override
                public void downLoadFinish(final String path) {
                    if (LoginDialog.dialogIsShowIng()) {
                        LoginDialog.dismissDialog();
                    }
                    // The popup's three text views come from its content view, and path is
                    // captured so that both the open and print actions use the downloaded copy.
                    final SelectPhotoWindow ppw = new SelectPhotoWindow(context);
                    ppw.showAtLocation();
                    View contentView = ppw.getContentView();
                    TextView tv_chakan = contentView.findViewById(R.id.tv_chakan);
                    TextView tv_dayin = contentView.findViewById(R.id.dayin);
                    TextView back = contentView.findViewById(R.id.back);
                    tv_chakan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OpenFileUtils.openFile(context, new File(path));
                        }
                    });
                    tv_dayin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Printing passes only the local path to PrintHomeActivity, under the
                            // extra key filepath; this handler does not dismiss the popup.
                            Intent intent=new Intent(context,PrintHomeActivity.class);
                            intent.putExtra("filepath",path);
                            context.startActivity(intent);
                        }
                    });
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ppw.dismiss();
                        }
                    });


                }

                @Override
                public void downLoadError() {
                    if (LoginDialog.dialogIsShowIng()) {
                        LoginDialog.dismissDialog();
                    }
                }
            });
        } catch (IOException e) {
            // Both checked exceptions from downloadFile are handled the same way: the dialog is
            // cleared and the stack trace is printed, so the popup never appears.
            if (LoginDialog.dialogIsShowIng()) {
                LoginDialog.dismissDialog();
            }
            e.printStackTrace();
        } catch (InterruptedException e) {
            if (LoginDialog.dialogIsShowIng()) {
                LoginDialog.dismissDialog();
            }
            e.printStackTrace();
        }
    }
}
