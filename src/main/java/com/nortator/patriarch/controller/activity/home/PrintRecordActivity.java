/*
 * Shows the user's print records in a paged, pull-to-refresh list filtered by three tabs that map
 * to status -1 (all), 0 and 1. loadListData requests one page of 10 for the stored student id with
 * the current status and page, and its success callback advances page and decides whether
 * load-more stays on. Tab clicks, refresh, resume and a successful delete all reset page to 1
 * before loading, while onMoreShow requests the page already advanced. Item buttons either delete
 * a record on the server or open SetAgainPrintActivity with that record's details.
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
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.home.PrintListAdapter;
import com.nortator.patriarch.controller.adapter.home.PrintListHolder;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.PrintListBean;

import java.util.List;

/**
 * 在线打印记录
 */
public class PrintRecordActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView iv_finish;
    private LinearLayout ll_all;
    private TextView tv_all;
    private View view_all;
    private LinearLayout ll_noprint;
    private TextView tv_noprint;
    private View view_noprint;
    private LinearLayout ll_haveprint;
    private TextView tv_haveprint;
    private View view_haveprint;
    private EasyRecyclerView easyRecyclerView;
    private PrintListAdapter adapter;

    /**
     * Filter sent to the server: -1 for all records, 0 and 1 for the other two tabs.
     */
    private int status = -1;
    /**
     * Next page to request, starting at 1; success callbacks advance it and reloads reset it.
     */
    private int page = 1;

    /**
     * Tab clicks registered in setListener: each highlights its tab, empties the list, sets status
     * and loads page 1.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ll_haveprint:
                tv_all.setTextColor(getResources().getColor(R.color.black));
                view_all.setVisibility(View.GONE);
                tv_noprint.setTextColor(getResources().getColor(R.color.black));
                view_noprint.setVisibility(View.GONE);
                tv_haveprint.setTextColor(getResources().getColor(R.color.black_shen));
                view_haveprint.setVisibility(View.VISIBLE);
                adapter.clear();
                status = 1;
                page = 1;
                loadListData();
                break;
            case R.id.ll_noprint:
                tv_all.setTextColor(getResources().getColor(R.color.black));
                view_all.setVisibility(View.GONE);
                tv_noprint.setTextColor(getResources().getColor(R.color.black_shen));
                view_noprint.setVisibility(View.VISIBLE);
                tv_haveprint.setTextColor(getResources().getColor(R.color.black));
                view_haveprint.setVisibility(View.GONE);
                adapter.clear();
                status = 0;
                page = 1;
                loadListData();
                break;
            case R.id.ll_all:
                tv_all.setTextColor(getResources().getColor(R.color.black_shen));
                view_all.setVisibility(View.VISIBLE);
                tv_noprint.setTextColor(getResources().getColor(R.color.black));
                view_noprint.setVisibility(View.GONE);
                tv_haveprint.setTextColor(getResources().getColor(R.color.black));
                view_haveprint.setVisibility(View.GONE);
                adapter.clear();
                status = -1;
                page = 1;
                loadListData();
                break;
            default:
                break;
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_print_record;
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
        iv_finish = $(R.id.iv_finish);
        iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_all = $(R.id.ll_all);
        tv_all = $(R.id.tv_all);
        view_all = $(R.id.view_all);
        ll_noprint = $(R.id.ll_noprint);
        tv_noprint = $(R.id.tv_noprint);
        view_noprint = $(R.id.view_noprint);
        ll_haveprint = $(R.id.ll_haveprint);
        tv_haveprint = $(R.id.tv_haveprint);
        view_haveprint = $(R.id.view_haveprint);
        easyRecyclerView = (EasyRecyclerView) findViewById(R.id.easy_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        easyRecyclerView.setLayoutManager(layoutManager);
        easyRecyclerView.setRefreshListener(this);
        adapter = new PrintListAdapter(mContext);
        easyRecyclerView.setAdapterWithProgress(adapter);
        // The list starts empty; the first load happens in onResume.
        adapter.clear();
    }

    @Override
    public void initData(Context context) {

    }

    @Override
    public void setListener() {
        ll_all.setOnClickListener(this);
        ll_noprint.setOnClickListener(this);
        ll_haveprint.setOnClickListener(this);
        adapter.setClickItemButton(new PrintListHolder.ClickItemButton() {
            @Override
            public void deleteItem(int id) {
                // Delete posts the record id; on success page 1 is reloaded, and that first page
                // replaces the list contents, while a failure leaves the list as it is.
                String url = "https://app-server.example/app/print/delete";
                String para = "recordId=" + id;
                HttpNetWork.post(mContext, url, true, "加载中...", false, false,
                        new ResultCallback<ResponseData<String>>(true) {
                            @Override
                            public void onSuccess(ResponseData<String> response) {
                                page = 1;
                                loadListData();
                            }

                            @Override
                            public void onFailure(Exception e) {
                            }
                        }, para);
            }

            @Override
            public void printAgain(String fileName, int pageNumber, int bookId) {
                Intent intent = new Intent(PrintRecordActivity.this, SetAgainPrintActivity.class);
                intent.putExtra("fileName", fileName);
                intent.putExtra("paperNum", pageNumber);
                intent.putExtra("id", bookId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading page 1 on every resume also refreshes the list after returning from a reprint.
        page = 1;
        loadListData();
    }

    private void loadListData() {
        String url = "https://app-server.example/app/print/printList";
        // Falls back to -1 when no student id is stored.
        int studentId = (int) SPUtils.get(mContext, "studentid", -1);
        String para = "studentId=" + studentId + "&status=" + status + "&page=" + page + "&size=10";
        HttpNetWork.get(mContext, url, true, "加载中...", false,
                new ResultCallback<ResponseData<List<PrintListBean>>>() {
                    @Override
                    public void onSuccess(ResponseData<List<PrintListBean>> response) {
                        List<PrintListBean> list = response.getResult();
                        if (list != null && list.size() > 0) {
                            // Page 1 replaces the list; later pages are appended.
                            if (page == 1) {
                                adapter.clear();
                            }
                            adapter.addAll(list);
                            // page only advances when the server returned rows.
                            page++;
                            // This compares the total with the size of this page: with 25 in
                            // total, page 1 returns 10, so load-more is turned on, and after page
                            // 3 the adapter holds 25, so the no-more footer is set and loading
                            // pauses. With 7 in total and 7 returned, the else branch ends paging
                            // at once.
                            if (response.getTotalElements() > list.size()) {
                                setLoadMore();
                                if (response.getTotalElements()<=adapter.getCount()){
                                    adapter.setNoMore(R.layout.view_no_more);
                                    adapter.pauseMore();
                                }
                            } else {
                                adapter.setNoMore(R.layout.view_no_more);
                                adapter.pauseMore();
                            }
                        } else {
                            // A null or empty result empties the list.
                            adapter.clear();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Only the refresh spinner is stopped; the list and page stay as they
                        // were.
                        easyRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    }
                }, para);
    }

    /**
     * Registers this activity as the load-more listener, so onMoreShow fires when the footer
     * appears.
     */
    private void setLoadMore() {
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_no_more);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1, which replaces the list when data arrives.
        page = 1;
        loadListData();
    }

    @Override
    public void onMoreShow() {
        // Loads the page number already advanced by the last successful load.
        loadListData();
    }

    /**
     * The load-more footer does nothing when tapped.
     */
    @Override
    public void onMoreClick() {

    }
}
