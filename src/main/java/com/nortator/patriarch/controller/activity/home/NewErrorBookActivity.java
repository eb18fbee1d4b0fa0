/*
 * Lists per-subject wrong-answer statistics for the selected school period. The period starts from
 * the saved "student_period" value and its label is shown in the grade field. onResume reloads
 * both the statistics and the period list each time the screen appears. Picking a period in the
 * dialog updates period and its label, then reloads the statistics. Tapping a subject with a count
 * above zero opens NewErrorBookListActivity with the subject code, the period and the subject
 * description; otherwise a toast is shown.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.ListDialog;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.easyrecyclerview.menger.RecyclerViewManger;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.home.NewErrorBookAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.NewBookPeriodBean;
import com.nortator.patriarch.model.bean.NewErrorBookMySbjMsgBean;

import java.util.ArrayList;
import java.util.List;

public class NewErrorBookActivity extends BaseActivity {
    private TextView tvGrade;
    /**
     * Filled only by getDataPeriod and used as the source of the period dialog; it stays empty
     * until the first response arrives.
     */
    private List<NewBookPeriodBean> pList = new ArrayList<>();
    private ImageView ivBack;
    private ImageView ivCollect;
    /**
     * Period code sent with every statistics request and compared against pList codes to mark the
     * current choice.
     */
    private String period;
    private TextView tvRecord;
    private LinearLayout llGrade;
    private NewErrorBookAdapter adapter;


    @Override
    public int bindLayout() {
        return R.layout.activity_new_error_book;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.iv_finish:
                finish();
                break;
            case R.id.iv_collect:
                intent.putExtra("cameraType",0);
                intent.setClass(this,TakePhoteActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_change:
                startActivity(new Intent(this,CollectRecordActivity.class));
                break;
            case R.id.ll_grade:
                // The dialog returns an index into pList, which gives both the code sent to the
                // server and the label shown.
                ListDialog.showGradeDlg(this, pList, "选择学段", index -> {
                    period = pList.get(index).getCode();
                    tvGrade.setText(pList.get(index).getName());
                    getData();
                });
        }

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {

        RecyclerView rvErrorBook = $(R.id.rv_error_book);
        ivCollect = $(R.id.iv_collect);
        ivBack = $(R.id.iv_finish);
        TextView tvTitle = $(R.id.tv_title);
        tvRecord = $(R.id.tv_change);
        llGrade = $(R.id.ll_grade);
        tvGrade = $(R.id.tv_grade);
        tvTitle.setText("错题本");
        tvRecord.setText("采集记录");
        adapter = new NewErrorBookAdapter(NewErrorBookActivity.this);
        rvErrorBook.setAdapter(adapter);
        rvErrorBook.setLayoutManager(RecyclerViewManger.getLayoutManager(mContext, 3));

        // Empty string when no period was saved.
        period = (String) SPUtils.get(this,"student_period","");

        // Any code other than the first three, including the empty default, falls through to the
        // last label.
        if ("PERIOD00".equals(period)){
            tvGrade.setText("幼儿园");
        }else if ("PERIOD01".equals(period)){
            tvGrade.setText("小学");
        }else if ("PERIOD02".equals(period)){
            tvGrade.setText("初中");
        }else {
            tvGrade.setText("高中");
        }
    }

    @Override
    public void initData(Context mContext) {

    }

    @Override
    public void setListener() {
        llGrade.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvRecord.setOnClickListener(this);
        ivCollect.setOnClickListener(this);
        //实现条目点击监听。
        adapter.setOnItemClickListener(position -> {
            // Only subjects with at least one wrong answer open the list; a count of 0 shows a
            // toast instead.
            if (adapter.getItem(position).getCount()>0){
                Intent intent = new Intent(NewErrorBookActivity.this,NewErrorBookListActivity.class);
                intent.putExtra("subject",adapter.getItem(position).getCode().getCode());
                intent.putExtra("period",period);
                intent.putExtra("subjectDesc",adapter.getItem(position).getCode().getCodeDesc());
                startActivity(intent);
            }else {
                ToastUtils.showShort(mContext,"暂时没有错题!");
            }

        });
    }

    /**
     * Data loads here rather than in the empty initData, so returning from capture or from the
     * list shows updated counts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
        getDataPeriod();
    }

    private void getData() {
        String url = "https://api.example/app/question/studentSubject/errorStatistics";
        // -1 is sent when no student id was saved; the cast expects the stored value to be an
        // Integer.
        int studentId = (int) SPUtils.get(this,"studentid",-1);
        String params = "&studentId="+studentId+"&period="+period;
        HttpNetWork.get(this, url, true, "加载中...", false, new ResultCallback<ResponseData<List<NewErrorBookMySbjMsgBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<NewErrorBookMySbjMsgBean>> response) {
                // Clears the adapter before adding, so the grid holds only the newest response.
                adapter.clear();
                adapter.addAll(response.getResult());

            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        },params);
        adapter.notifyDataSetChanged();
    }

    private void getDataPeriod() {
        String url = "https://api.example/app/category/getPeriodSubjectOfPeriod";
        HttpNetWork.get(this, url, true, "加载中...", false, new ResultCallback<ResponseData<List<NewBookPeriodBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<NewBookPeriodBean>> response) {

                pList.clear();
                pList.addAll(response.getResult());
                // Checks every entry whose code equals the current period, so the dialog opens
                // with that period selected.
                for (int i = 0; i < pList.size(); i++) {
                    String code=pList.get(i).getCode();
                    if (code.equals(period)){
                        pList.get(i).setChecked(true);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        },"");
        adapter.notifyDataSetChanged();
    }
}
