/*
 * Lets the user reprint an earlier print record. The record id, a starting sheet count and a file
 * name are read from the launch bundle, and the student's remaining paper count is fetched and
 * shown. Plus and minus buttons change the sheet count. Confirming sends two requests to the same
 * repeat-print endpoint. The first, with isConfirm false, returns the sheets needed and a dialog
 * asks the user; only accepting it sends the call with isConfirm true, after which the screen
 * closes. A status of -1 instead offers a jump to the recharge screen.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.zhifu.RedeemActivity;
import com.nortator.patriarch.controller.base.BaseActivity;

/**
 * 打印再次设置界面
 */
public class SetAgainPrintActivity extends BaseActivity {
    private ImageView iv_finish;
    private TextView tv_filename, tv_num, tv_jia, tv_jian, tv_haveprintnum;
    private Button bt_queren;

    /**
     * printNum is sent as paperNum and id as recordId; both are overwritten by initParms from the
     * launch bundle.
     */
    private int printNum = 1, id;//记录打印张数
    private String fileName;

    @Override
    public int bindLayout() {
        return R.layout.activity_set_again_print;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            // Minus never lowers the count below 1; at 1 it only rewrites the label.
            case R.id.tv_jian:
                if (printNum > 1) {
                    printNum--;
                    tv_num.setText(String.valueOf(printNum));
                } else {
                    tv_num.setText("1");
                }

                break;
            // Plus has no upper limit on this screen.
            case R.id.tv_jia:
                printNum++;
                tv_num.setText(String.valueOf(printNum));
                break;
            case R.id.bt_queren:
                // false makes this the first call, which only asks how many sheets the job needs.
                print(false);
                break;
        }
    }

    @Override
    public void initParms(Bundle parms) {
        // The casts unbox Integer values, so the bundle must hold id and paperNum as Integers; a
        // missing key yields null and unboxing it throws.
        id = (int) parms.get("id");
        printNum = (int) parms.get("paperNum");
        fileName = (String) parms.get("fileName");
    }

    @Override
    public void initView(final View view) {
        iv_finish = (ImageView) findViewById(R.id.iv_finish);
        tv_jian = (TextView) findViewById(R.id.tv_jian);
        tv_haveprintnum = (TextView) findViewById(R.id.tv_haveprintnum);
        tv_filename = (TextView) findViewById(R.id.tv_filename);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_jia = (TextView) findViewById(R.id.tv_jia);
        bt_queren = (Button) findViewById(R.id.bt_queren);

        iv_finish.setOnClickListener(this);
        tv_jian.setOnClickListener(this);
        tv_jia.setOnClickListener(this);
        bt_queren.setOnClickListener(this);
    }

    @Override
    public void initData(final Context mContext) {
        // Relies on initView having bound tv_num and tv_filename before this runs.
        tv_num.setText(String.valueOf(printNum));

        tv_filename.setText(fileName);
        // The stored student id defaults to -1 when none is saved, and that value is still sent.
        int studentid = (int) SPUtils.get(mContext, "studentid", -1);
        StringBuffer params = new StringBuffer();
        params.append("studentId=" + studentid);
        HttpNetWork.get(mContext, "https://api.school.example/app/print/getPrintNum", true, "加载中...", false, new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> response) {
                // The result string is appended unchanged to the remaining-count label.
                String result = response.getResult();
                tv_haveprintnum.setText("剩余张数：" + result);
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params.toString());

    }

    @Override
    public void setListener() {

    }

    //打印文件
    private void print(final boolean isCon) {
        // The student id is read again on each call; it defaults to -1 when nothing is stored.
        int studentid = (int) SPUtils.get(mContext, "studentid", -1);
        StringBuffer params = new StringBuffer();
        // Example: student 12, record 5, count 2 on the first call gives
        // studentId=12&recordId=5&paperNum=2&sided=0&isConfirm=false; sided is fixed at 0 here.
        params.append("studentId=" + studentid + "&recordId=" + id + "&paperNum=" + printNum + "&sided=0&isConfirm=" + isCon);
        HttpNetWork.post(mContext, "https://api.school.example/app/print/printFileRepeat", true, "加载中...", false, false, new ResultCallback<ResponseData<String>>(true) {
            @Override
            public void onSuccess(final ResponseData<String> response) {
                // Status 0 means the request was accepted; what happens next depends on which of
                // the two calls this was.
                if (response.getStatus() == 0) {
                    // After the confirming call succeeds there is nothing left to ask, so the
                    // screen closes.
                    if (isCon) {
                        finish();
                    } else {
                        // The first call's result is the number of sheets the job needs, inserted
                        // into the confirmation text.
                        String str = "本次打印文件需" + response.getResult() + "张打印纸，请确认是否添加至打印任务？";
                        PpwDesDialogUtils.showDialogPPw3(SetAgainPrintActivity.this,
                                "打印确认", str,
                                "确认", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
                                    @Override
                                    public void doOnButtonClick() {
                                        // Re-enters print with true, sending the same parameters
                                        // again as a confirmation; printNum is read afresh, so the
                                        // count at the moment of accepting is sent.
                                        print(true);

                                    }

                                    @Override
                                    public void doOnButtondis() {

                                    }
                                });
                    }
                } else if (response.getStatus() == -1) {
                    // Status -1 shows the server's message, and the dialog's button opens the
                    // recharge screen without closing this one.
                    PpwDesDialogUtils.showDialogPPw3(SetAgainPrintActivity.this,
                            "打印确认", response.getMessage(),
                            "去充值", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
                                @Override
                                public void doOnButtonClick() {
                                    startActivity(new Intent(SetAgainPrintActivity.this, RedeemActivity.class));
                                }

                                @Override
                                public void doOnButtondis() {

                                }
                            });
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params.toString(), true);
    }
}
