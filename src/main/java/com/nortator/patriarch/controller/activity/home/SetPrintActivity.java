/*
 * Lets the user review a list of files to print, choose a copy count and submit them as a print
 * job in two rounds. File paths arrive in the launch bundle, and initData turns each one into a
 * list row and asks the server for the remaining paper count. The confirm button calls
 * print(false), which uploads every listed file with the copy count and shows the paper count the
 * server reports. Agreeing to that calls print(true), which uploads again with the confirm flag
 * set and, on success, ends the screen with result code 100. A non-zero response status instead
 * offers to open the redeem screen.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.UploadFileHttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.utils.JsonUtils;
import com.telreza.network.utils.LoginDialog;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.FileSizeUtil;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.decoration.DividerDecoration;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.zhifu.RedeemActivity;
import com.nortator.patriarch.controller.adapter.home.AddPrintFileAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.AddPrintFileBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetPrintActivity extends BaseActivity {

    /**
     * Holds the rows on screen; print reads its data as the set of files to upload, so a row
     * removed here is not sent.
     */
    private AddPrintFileAdapter adapter;
    private Button bt_queren;
    private ImageView iv_finish;
    private TextView tv_haveprintnum;
    private TextView tv_jian;
    private TextView tv_num;
    private TextView tv_jia;
    private EasyRecyclerView easyRecyclerView;

    /**
     * Copy count sent as paperNum; it starts at 1 and the minus button never takes it below 1.
     */
    private int printNum = 1;
    /**
     * Paths from the launch bundle; read once, in initData, to fill the adapter.
     */
    private List<String> filePathtrlist;//打印的文件路径集合

    @Override
    public void widgetClick(View v) {
        // Handles clicks from the four views that initView registers with this activity as their
        // listener.
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.tv_jian:
                // At 1 the count stays put and the label is just reset; e.g. 2 becomes 1 on one
                // tap, and a second tap leaves it at 1.
                if (printNum > 1) {
                    printNum--;
                    tv_num.setText(String.valueOf(printNum));
                } else {
                    tv_num.setText("1");
                }
                break;
            case R.id.tv_jia:
                printNum++;
                tv_num.setText(String.valueOf(printNum));
                break;
            case R.id.bt_queren:
                // The first submit always goes out unconfirmed, so the server can report the paper
                // needed before the job is added.
                print(false);
                break;
        }
    }

    @Override
    public void initParms(Bundle parms) {
        // Must be a serializable list of path strings, because initData iterates it without a null
        // check.
        filePathtrlist = (List<String>) parms.getSerializable("filePathtrlist");
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_set_print;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView(View view) {
        //标题
        iv_finish = (ImageView) findViewById(R.id.iv_finish);
        //打印数量
        tv_jian = (TextView) findViewById(R.id.tv_jian);
        tv_haveprintnum = (TextView) findViewById(R.id.tv_haveprintnum);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_jia = (TextView) findViewById(R.id.tv_jia);
        //确定按钮
        bt_queren = (Button) findViewById(R.id.bt_queren);

        easyRecyclerView = (EasyRecyclerView) findViewById(R.id.easy_recycler_view);
        //设置布局管理者
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        easyRecyclerView.setLayoutManager(mLinearLayoutManager);
        //添加自定义分割线
        DividerDecoration itemDecoration = new DividerDecoration(R.color.text_light_grey_half, 1, 0, 0);
        // No divider is drawn below the last row.
        itemDecoration.setDrawLastItem(false);
        easyRecyclerView.addItemDecoration(itemDecoration);
        adapter = new AddPrintFileAdapter(this, true);
        easyRecyclerView.setAdapter(adapter);
        // Starts from an empty adapter so the rows added in initData are its only content.
        adapter.clear();

        iv_finish.setOnClickListener(this);
        tv_jian.setOnClickListener(this);
        tv_jia.setOnClickListener(this);
        bt_queren.setOnClickListener(this);
    }


    @Override
    public void setListener() {
        // Uses adapter, so initView must have created it first. Removing a row drops that file
        // from the next upload; item clicks do nothing.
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

    @Override
    public void initData(Context context) {
        tv_num.setText(String.valueOf(printNum));
        // One row per path; File only reads metadata here, so a path with no file behind it still
        // produces a row.
        for (String filePath : filePathtrlist) {
            File file = new File(filePath);
            AddPrintFileBean bean = new AddPrintFileBean();
            bean.setFileName(file.getName());
            try {
                // If the size lookup throws, the row shows 0KB instead of aborting the whole list.
                bean.setFileSize(FileSizeUtil.getFileSizeNew(file));
            } catch (Exception e) {
                bean.setFileSize("0KB");
                e.printStackTrace();
            }
            Calendar cal = Calendar.getInstance();
            // lastModified is 0 for a file that cannot be read; the date is formatted as year,
            // month and day joined by dashes, zero-padded.
            long time = file.lastModified();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            cal.setTimeInMillis(time);
            bean.setFileDate(formatter.format(cal.getTime()));
            bean.setFilePath(file.getAbsolutePath());
            adapter.add(bean);
        }
        // One refresh after all rows have been added.
        adapter.notifyDataSetChanged();

        //请求接口获取剩余张数
        int studentId = (int) SPUtils.get(context, "studentid", -1);
        String param = "studentId=" + studentId;
        HttpNetWork.get(context, "https://print.example/app/print/getPrintNum", true, "加载中...", false, new ResultCallback<ResponseData<String>>() {

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onSuccess(ResponseData<String> response) {
                // The result string is shown as returned; on failure the label keeps its layout
                // text.
                String leftnum = response.getResult();
                tv_haveprintnum.setText("剩余张数：" + leftnum);
            }
        }, param);

    }

    private void print(boolean isConfirm) {
        // With no rows left nothing is uploaded and only a toast appears.
        if (adapter.getAllData() == null || adapter.getAllData().size() == 0) {
            ToastUtils.showShort(SetPrintActivity.this, "无打印文件!");
            return;
        } else {
            // Paths are collected from the adapter, not from filePathtrlist, so rows the user
            // removed are left out.
            ArrayList<String> filePaths = new ArrayList<>();
            for (int i = 0; i < adapter.getAllData().size(); i++) {
                filePaths.add(adapter.getAllData().get(i).getFilePath());
            }

            // This blocking progress dialog is closed in both callbacks before any follow-up
            // dialog opens.
            LoginDialog.showDialog(SetPrintActivity.this, "正在提交...", false);
            Map<String, String> params = new HashMap<>();
            params.put("studentId", String.valueOf((int) SPUtils.get(SetPrintActivity.this, "studentid", -1)));
            params.put("paperNum", String.valueOf(printNum));
            // sided is always 0; isConfirm is false in the first round and true in the second.
            params.put("sided", String.valueOf(0));
            params.put("isConfirm", String.valueOf(isConfirm));//是否已经确认打印
            UploadFileHttpNetWork.uploadManyFileWithmsg("https://print.example/app/print/printFile", SetPrintActivity.this, filePaths, params, new ResultCallback<String>() {
                @Override
                public void onFailure(Exception exception) {
                    ToastUtils.showShort(SetPrintActivity.this, "打印失败!");
                    if (LoginDialog.dialogIsShowIng()) {
                        LoginDialog.dismissDialog();
                    }
                }

                @Override
                public void onSuccess(String json) {
                    if (LoginDialog.dialogIsShowIng()) {
                        LoginDialog.dismissDialog();
                    }
                    ResponseData<String> responseData = JsonUtils.deserialize(json, ResponseData.class);
                    // Status 0 means the request was accepted; any other status carries a message
                    // that is shown to the user.
                    if (responseData.getStatus() == 0) {
                        // In the confirmed round both buttons leave the screen with result 100,
                        // and the positive one opens the print record first.
                        if (isConfirm) {
                            //添加成功，弹框是否去查看打印记录
                            PpwDesDialogUtils.showDialogPPw3(SetPrintActivity.this, "打印任务添加成功，学生可以在“小龙伴学机”上进行文件打印了", "是否前往打印记录查看?", "去查看", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
                                @Override
                                public void doOnButtonClick() {
                                    startActivity(new Intent(SetPrintActivity.this, PrintRecordActivity.class));
                                    setResult(100);
                                    finish();
                                }

                                @Override
                                public void doOnButtondis() {
                                    setResult(100);
                                    finish();
                                }
                            });
                        } else {
                            //弹框提示
                            String inventoryInfo = "本次打印文件需" + responseData.getResult() + "张打印纸，请确认是否添加至打印任务？";
                            // In the unconfirmed round the result holds the sheet count; e.g. a
                            // result of 12 is shown as needing 12 sheets, and confirming repeats
                            // the upload.
                            PpwDesDialogUtils.showDialogPPw3(SetPrintActivity.this, "打印确认", inventoryInfo, "确认", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
                                @Override
                                public void doOnButtonClick() {
                                    // Second upload of the same rows and copy count, now flagged
                                    // as confirmed.
                                    print(true);
                                }

                                @Override
                                public void doOnButtondis() {

                                }
                            });
                        }

                    } else {
                        //弹框提示是否去充值
                        PpwDesDialogUtils.showDialogPPw3(SetPrintActivity.this, "打印确认", responseData.getMessage(), "去充值", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
                            @Override
                            public void doOnButtonClick() {
                                // The redeem screen opens on top without finishing this one, so
                                // the user can come back and submit again.
                                startActivity(new Intent(SetPrintActivity.this, RedeemActivity.class));
                            }

                            @Override
                            public void doOnButtondis() {

                            }
                        });
                    }
                }
            });
        }
    }
}
