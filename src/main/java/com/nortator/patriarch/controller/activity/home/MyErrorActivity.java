/*
 * Shows the stored student's overall, daily and weekly counts, then a paged list grouped either by
 * day or by batch. initData requests the counts and, without waiting for them, the first page of
 * the current list; loadListData picks the endpoint and adapter from loadType, and onMoreShow and
 * onRefresh both go through it. The two tab headers in widgetClick change which list is visible,
 * reset page and reload. Tapping a row opens LookErrorListActivity, with type 0 and that row's day
 * for a day row, or with type 1 and the batch id for a batch row whose total is above zero.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.home.MyErrorAdapter;
import com.nortator.patriarch.controller.adapter.home.MyErrorRptAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.MyErrorBean;

import java.util.List;

/**
 * Shows summary counts plus two switchable paged lists. loadType 1 is the day list
 * (easyRecyclerView, adapter) and loadType 2 is the batch list (easyRecyclerView1, rptAdapter).
 * Both lists share one page counter.
 */
public class MyErrorActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

/**
 * Advanced only after a successful, non-empty page, and put back to 1 by onRefresh and by either
 * tab.
 */
private int page=1;
private int loadType=1;//用于本地识别数据，显示对应的list 1为时间 2为批次

    private EasyRecyclerView easyRecyclerView;
    private EasyRecyclerView easyRecyclerView1;

    private MyErrorAdapter adapter;
    private ImageView iv_finish;

    /**
     * These three show, in order, the total count, the day count and the week count returned by
     * the summary request.
     */
    private TextView tv_allqindao;
    private TextView tv_monthqiandao;
    private TextView tv_contiounsqiandao;

    /**
     * ll_grzl, tv_grzl and view_grzl form the header for loadType 1; the three changepsd views
     * form the header for loadType 2. The selected header gets the darker text color and a visible
     * underline view.
     */
    private LinearLayout ll_grzl;
    private TextView tv_grzl;
    private View view_grzl;
    private LinearLayout ll_changepsd;
    private TextView tv_changepsd;
    private View view_changepsd;

    private MyErrorRptAdapter rptAdapter;

    @Override
    public int bindLayout() {
        return R.layout.activity_my_error;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {

        iv_finish=$(R.id.iv_finish);

        tv_allqindao=$(R.id.tv_allqindao);
        tv_monthqiandao=$(R.id.tv_monthqiandao);
        tv_contiounsqiandao=$(R.id.tv_contiounsqiandao);

        ll_grzl=$(R.id.ll_grzl);
        tv_grzl=$(R.id.tv_grzl);
        view_grzl=$(R.id.view_grzl);

        ll_changepsd=$(R.id.ll_changepsd);
        tv_changepsd=$(R.id.tv_changepsd);
        view_changepsd=$(R.id.view_changepsd);

        // The back icon closes the screen directly rather than through widgetClick.
        iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        easyRecyclerView =findViewById(R.id.easy_recycler_view);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        easyRecyclerView.setLayoutManager(linearLayoutManager);

        easyRecyclerView.setRefreshListener(this);
        adapter=new MyErrorAdapter(mContext);

        easyRecyclerView.setAdapterWithProgress(adapter);
        adapter.clear();

        easyRecyclerView1 =findViewById(R.id.easy_recycler_view1);
        // Hidden at start to match the initial loadType of 1.
        easyRecyclerView1.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager1=new LinearLayoutManager(this);
        easyRecyclerView1.setLayoutManager(linearLayoutManager1);
        // Both lists use the same onRefresh, which reloads whichever list loadType selects.
        easyRecyclerView1.setRefreshListener(this);
        // rptAdapter stays empty until the batch tab is first chosen, since initData only loads
        // the list for loadType 1.
        rptAdapter=new MyErrorRptAdapter(mContext);
        easyRecyclerView1.setAdapterWithProgress(rptAdapter);
        rptAdapter.clear();

    }

    @Override
    public void setListener() {
        ll_grzl.setOnClickListener(this);
        ll_changepsd.setOnClickListener(this);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Intent intent=new Intent(MyErrorActivity.this, LookErrorListActivity.class);
                intent.putExtra("type",0);
                // The same day string is sent as both startTime and endTime, so the detail list
                // covers that single day.
                intent.putExtra("startTime",adapter.getItem(position).getDayTime());
                intent.putExtra("endTime",adapter.getItem(position).getDayTime());
                startActivity(intent);
            }
        });

        rptAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Batches with no counted items show a toast instead of opening an empty detail
                // list.
                if (rptAdapter.getItem(position).getTotalNum()>0){
                    Intent intent=new Intent(MyErrorActivity.this, LookErrorListActivity.class);
                    intent.putExtra("type",1);//batchId
                    intent.putExtra("batchId",rptAdapter.getItem(position).getBatchId());
                    startActivity(intent);
                }else{
                    ToastUtils.showShort(mContext,"识别错题数为0,无法查看");
                }
            }
        });

    }

    @Override
    public void initData(Context mContext) {

        // The summary call is independent of the list: loadListData below is issued at once, so
        // both requests are in flight together.
        int studentid = (int) SPUtils.get(mContext, "studentid", -1);
        final String url="https://api.learning.example/app/question/myQuesRpt";

        String params="studentId="+studentid;

        HttpNetWork.get(mContext, url, true, "加载中...",
                false, new ResultCallback<ResponseData<MyErrorBean>>() {
                    @Override
                    public void onSuccess(ResponseData<MyErrorBean> response) {
                        MyErrorBean myErrorBean=response.getResult();
                        tv_allqindao.setText(String.valueOf(myErrorBean.getTotalNum()));
                        tv_monthqiandao.setText(String.valueOf(myErrorBean.getDayNum()));
                        tv_contiounsqiandao.setText(String.valueOf(myErrorBean.getWeekNum()));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Only the day list's spinner is reset here, whichever tab is showing.
                        easyRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    }
                },params);

        loadListData();
    }

    private void loadListData() {
        int studentid = (int) SPUtils.get(mContext, "studentid", -1);
        // For student 42 on page 3 this is studentId=42&page=3&size=10; only the endpoint differs
        // between the two lists, not the query.
        String params="studentId="+studentid+"&page="+page+"&size="+10;
        if (loadType==1){
            HttpNetWork.get(mContext, "https://api.learning.example/app/question/myQuesDayRpt", true,
                    "加载中...", false,
                    new ResultCallback<ResponseData<List<MyErrorBean>>>() {
                        @Override
                        public void onSuccess(ResponseData<List<MyErrorBean>> response) {
                            List<MyErrorBean> list=response.getResult();
                            // A null or empty page changes nothing: rows, page and footer all stay
                            // as they were. After a tab switch the old rows of the newly shown
                            // list therefore remain until a non-empty first page arrives.
                            if (list!=null&&list.size()>0){
                                if (page==1){
                                    adapter.clear();
                                }
                                adapter.addAll(list);
                                page++;
                                // The footer is attached only when the total exceeds this page's
                                // size. With 7 in total and 7 returned no footer appears; with 25
                                // in total the footer stays until the third page brings the count
                                // to 25, then it is paused.
                                if (response.getTotalElements()>list.size()){
                                    setLoadMore();
                                    if (response.getTotalElements()<=adapter.getCount()){//分页停止加载
                                        adapter.setNoMore(R.layout.view_no_more);
                                        adapter.pauseMore();
                                    }
                                }

                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // Unlike the batch branch, this failure handler always resets the day
                            // list's spinner.
                            easyRecyclerView.getSwipeToRefresh().setRefreshing(false);
                        }
                    },params);
        }else{
            HttpNetWork.get(mContext, "https://api.learning.example/app/question/myQuesBatchRpt", true,
                    "加载中...", false,
                    new ResultCallback<ResponseData<List<MyErrorBean>>>() {
                        @Override
                        public void onSuccess(ResponseData<List<MyErrorBean>> response) {
                            List<MyErrorBean> list=response.getResult();
                            if (list!=null&&list.size()>0){
                                if (page==1){
                                    rptAdapter.clear();
                                }
                                // Mirrors the day branch, but fills rptAdapter and compares
                                // totalElements with its count.
                                rptAdapter.addAll(list);
                                page++;
                                if (response.getTotalElements()>list.size()){
                                    setLoadMore();
                                    if (response.getTotalElements()<=rptAdapter.getCount()){//分页停止加载
                                        rptAdapter.setNoMore(R.layout.view_no_more);
                                        rptAdapter.pauseMore();
                                    }
                                }

                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // loadType is read again when the callback runs, because the user may
                            // have switched tabs while the request was in flight.
                            if (loadType==1){
                                easyRecyclerView.getSwipeToRefresh().setRefreshing(false);
                            }else{
                                easyRecyclerView1.getSwipeToRefresh().setRefreshing(false);
                            }
                        }
                    },params);
        }

    }

    /**
     * The footer goes to the adapter that loadType selects at call time, not at request time.
     */
    private void setLoadMore() {
        if (loadType==1){
            adapter.setMore(R.layout.view_more, this);
            adapter.setNoMore(R.layout.view_no_more);
        }else{
            rptAdapter.setMore(R.layout.view_more, this);
            rptAdapter.setNoMore(R.layout.view_no_more);
        }

    }

    @Override
    public void onMoreShow() {
        // Loads the page the shared counter names, for whichever list loadType selects.
        loadListData();
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        // A pull on either list restarts the currently selected list at page 1.
        this.page=1;
        loadListData();



    }

    /**
     * Handles only the two tab headers registered in setListener.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.ll_grzl:
                // The day header is marked as selected and the batch header cleared, then only the
                // day list is left visible.
                tv_grzl.setTextColor(getResources().getColor(R.color.black_shen));
                view_grzl.setVisibility(View.VISIBLE);

                tv_changepsd.setTextColor(getResources().getColor(R.color.black));
                view_changepsd.setVisibility(View.GONE);

                easyRecyclerView.setVisibility(View.VISIBLE);
                easyRecyclerView1.setVisibility(View.GONE);
                // The page is reset before loadType changes and the reload is triggered, so the
                // new list is requested from page 1.
                this.page=1;
                loadType=1;
                loadListData();

                break;
            case R.id.ll_changepsd:
                // Mirror of the day tab: batch header marked, batch list shown, then a page-1
                // reload with loadType 2.
                tv_grzl.setTextColor(getResources().getColor(R.color.black));
                view_grzl.setVisibility(View.GONE);

                tv_changepsd.setTextColor(getResources().getColor(R.color.black_shen));
                view_changepsd.setVisibility(View.VISIBLE);

                easyRecyclerView.setVisibility(View.GONE);
                easyRecyclerView1.setVisibility(View.VISIBLE);
                this.page=1;
                loadType=2;
                loadListData();
                break;
        }

    }
}
