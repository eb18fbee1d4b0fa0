/*
 * Sets up printing of stored questions, either a list of question ids or a weekly record, with a
 * sheet count and four optional-content switches. The switches write straight into one
 * NewErrorBookPrintBean. print fills that bean with the student id, count and source, then posts
 * it as the request body. Printing takes two calls: the first, with hasConfirm false, returns the
 * sheets needed and asks the user, and accepting sends the same bean again with hasConfirm true. A
 * confirmed success offers the print record screen, status -4000 offers recharge, and any other
 * status shows the server message as a toast.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.zhifu.RedeemActivity;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.NewErrorBookPrintBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本打印设置页
 */
public class SetErrorbookPrintActivity extends BaseActivity {

    private ImageView iv_finish;
    private TextView tv_num, tv_jia, tv_jian;
    private Button bt_queren;
    private Switch shXs, shMsk, shZdqy, shDa;
    /**
     * One bean lives for the whole screen and serves both calls of print, so fields set by the
     * first call are still set in the second.
     */
    private NewErrorBookPrintBean bean;

    private int printNum = 1;//记录打印张数
    /**
     * An empty string selects the question-id path in print; any other value, null included,
     * selects the weekly record path.
     */
    private String weekReocrdIds;
    private List<String> ids = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.activity_set_errorbook_print;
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
            case R.id.tv_jian:
                // The count never drops below 1; at 1 only the label is rewritten.
                if (printNum > 1) {
                    printNum--;
                    tv_num.setText(String.valueOf(printNum));
                } else {
                    tv_num.setText("1");
                }

                break;
            case R.id.tv_jia:
                // No upper limit is applied to the count here.
                printNum++;
                tv_num.setText(String.valueOf(printNum));
                break;
            case R.id.bt_queren:
                print(false);
                break;
        }
    }

    @Override
    public void initParms(Bundle parms) {
        // Replaces the initial empty list with whatever the bundle holds under "id";
        // getStringArrayList returns null when that key is absent.
        ids = parms.getStringArrayList("id");
        weekReocrdIds = parms.getString("weekReocrdIds");
    }

    @Override
    public void initView(final View view) {
        shXs = (Switch) findViewById(R.id.sh_xs);
        shMsk = (Switch) findViewById(R.id.sh_msk);
        shZdqy = (Switch) findViewById(R.id.sh_zdqy);
        shDa = (Switch) findViewById(R.id.sh_da);

        // These lambdas touch bean only when a switch changes, which can only happen after
        // initView has created it below.
        shDa.setOnCheckedChangeListener((buttonView, isChecked) -> bean.setHasMethod(isChecked));
        shXs.setOnCheckedChangeListener(((buttonView, isChecked) -> bean.setContainSimilar(isChecked)));
        shMsk.setOnCheckedChangeListener(((buttonView, isChecked) -> bean.setContainMiniCourse(isChecked)));
        shZdqy.setOnCheckedChangeListener(((buttonView, isChecked) -> bean.setHasBlank(isChecked)));

        iv_finish = (ImageView) findViewById(R.id.iv_finish);
        tv_jian = (TextView) findViewById(R.id.tv_jian);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_jia = (TextView) findViewById(R.id.tv_jia);
        bt_queren = (Button) findViewById(R.id.bt_queren);

        iv_finish.setOnClickListener(this);
        tv_jian.setOnClickListener(this);
        tv_jia.setOnClickListener(this);
        bt_queren.setOnClickListener(this);

        // Starting option values: hasMethod and hasBlank false, containSimilar and
        // containMiniCourse true; each later toggle overwrites its matching field.
        bean = new NewErrorBookPrintBean();
        bean.setHasMethod(false);
        bean.setContainSimilar(true);
        bean.setContainMiniCourse(true);
        bean.setHasBlank(false);
    }

    @Override
    public void initData(final Context mContext) {
    }

    @Override
    public void setListener() {

    }

    //打印文件
    private void print(final boolean isCon) {
        // The student id defaults to -1 when none is stored.
        int studentid = (int) SPUtils.get(this, "studentid", -1);

        // hasConfirm is the only field that differs between the first call and the confirming
        // call; paperNum is reread, so it holds the count at the time of each call.
        bean.setHasConfirm(isCon);
        bean.setStudentId(studentid);
        bean.setPaperNum(printNum);
        bean.setSided(0);

        // Only one source is set per call: with an empty weekReocrdIds the question ids go into
        // the bean, otherwise the weekly record ids do.
        if ("".equals(weekReocrdIds)) {
            bean.setStudentQuestionIds(ids);
        } else {
            bean.setWeekReocrdIds(weekReocrdIds);
        }
        // The endpoint follows the same test as above, so the question-id bean goes to the
        // question print endpoint and the weekly bean goes to the weekly record endpoint.
        HttpNetWork.post(this, "".equals(weekReocrdIds) ? "https://api.school.example/app/question/quesPrint2" : "https://api.school.example/app/weekly/recordPrint", true, "加载中...", false, false, new ResultCallback<ResponseData<String>>(true) {
            @Override
            public void onSuccess(final ResponseData<String> response) {
                if (response.getStatus() == 0) {
                    // After the confirming call, both dialog buttons close this screen; the
                    // positive one first opens the print record list.
                    if (isCon) {
                        PpwDesDialogUtils.showDialogPPw3(SetErrorbookPrintActivity.this,
                                "打印任务添加成功，学生可以在“小龙伴学机”上进行文件打印了", "是否前往打印记录查看?",
                                "去查看", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
                                    @Override
                                    public void doOnButtonClick() {
                                        startActivity(new Intent(SetErrorbookPrintActivity.this, PrintRecordActivity.class));
                                        finish();
                                    }

                                    @Override
                                    public void doOnButtondis() {
                                        finish();
                                    }
                                });
                    } else {
                        // The first call's result is the sheet count needed, shown in the
                        // confirmation text; accepting it calls print(true).
                        String str = "本次打印文件需" + response.getResult() + "张打印纸，请确认是否添加至打印任务？";
                        PpwDesDialogUtils.showDialogPPw3(SetErrorbookPrintActivity.this,
                                "打印确认", str,
                                "确认", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
                                    @Override
                                    public void doOnButtonClick() {
                                        print(true);
                                    }

                                    @Override
                                    public void doOnButtondis() {

                                    }
                                });
                    }
                } else if (response.getStatus() == -4000) {
                    // Status -4000 shows the server's message with a button to the recharge screen
                    // and leaves this screen open.
                    PpwDesDialogUtils.showDialogPPw3(SetErrorbookPrintActivity.this,
                            "打印确认", response.getMessage(),
                            "去充值", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
                                @Override
                                public void doOnButtonClick() {
                                    startActivity(new Intent(SetErrorbookPrintActivity.this, RedeemActivity.class));
                                }

                                @Override
                                public void doOnButtondis() {

                                }
                            });
                } else {
                    // Any other status from either call only shows the server's message.
                    ToastUtils.showShort(mContext, response.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, bean);
    }

}
