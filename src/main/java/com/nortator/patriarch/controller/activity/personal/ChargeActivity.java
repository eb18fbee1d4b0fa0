/*
 * Shows the signed-in user's charge history as a paged list with pull-to-refresh and
 * load-on-scroll. Refresh and the first load reset the page counter to 1 before calling
 * loadListData. Scrolling to the footer also calls loadListData, with the current page counter.
 * Each successful response appends its rows to both the local list and the adapter, so the two
 * stay in the same order. Tapping a row opens ChargerecordActivity with that row's type and id.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.pmformatoca.ChargeAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.ChargeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 */
public class ChargeActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private EasyRecyclerView easyRecyclerView;
    private ChargeAdapter adapter;
    private ImageView iv_finish;
    /**
     * Mirrors the adapter's items in the same order, so an item-click position can index it
     * directly.
     */
    private List<ChargeBean> list = new ArrayList<>();
    /**
     * Next page to request; it advances only after a non-empty page arrives, and refresh or the
     * first load set it back to 1.
     */
    private int page = 1;//页码

    @Override
    public int bindLayout() {
        return R.layout.activity_charge;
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
        }
    }

    /**
     * Registers this activity as the refresh listener, so a pull-down calls onRefresh.
     */
    @Override
    public void initView(View view) {
        iv_finish = findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(this);
        easyRecyclerView = $(R.id.easy_recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        easyRecyclerView.setLayoutManager(linearLayoutManager);

        easyRecyclerView.setRefreshListener(this);

        adapter = new ChargeAdapter(this);
        easyRecyclerView.setAdapterWithProgress(adapter);
        adapter.clear();
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initData(Context mContext) {
        page = 1;
        loadListData();
    }

    /**
     * Requests ten rows per page; for page 2 the query is "page=2&size=10".
     */
    private void loadListData() {
        String params = "page=" + page + "&size=10";
        HttpNetWork.get(mContext,
                "https://api.school.example/app/charge/chargeList",
                true,
                "加载中...",
                false,
                new ResultCallback<ResponseData<List<ChargeBean>>>() {

                    @Override
                    public void onSuccess(ResponseData<List<ChargeBean>> response) {
                        List<ChargeBean> adapterList=response.getResult();
                        // A null or empty later page leaves the list, the adapter and the page
                        // number unchanged; an empty first page empties the list, which also ends
                        // the refresh spinner.
                        if (adapterList != null && adapterList.size() > 0){
                            if (page== 1){
                                list.clear();
                                adapter.clear();
                            }
                            list.addAll(adapterList);
                            adapter.addAll(adapterList);
                            page += 1;

                            // Trace with 25 total rows: after the first page (10 rows), 25 > 10
                            // adds the load-more footer and 25 <= 10 fails. After the third page
                            // (5 rows), the adapter holds 25, so 25 <= 25 swaps to the no-more
                            // footer and pauses loading. A total of 10 with a full first page
                            // never adds the footer.
                            if (response.getTotalElements()> adapterList.size()){
                                setLoadMore();
                                if (response.getTotalElements()<= adapter.getCount()){
                                    adapter.setNoMore(R.layout.view_no_more);
                                    adapter.pauseMore();
                                }
                            }
                        } else if (page == 1) {
                            list.clear();
                            adapter.clear();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Only the spinner is stopped; the page number is unchanged, so the next
                        // attempt asks for the same page again.
                        easyRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    }
                },
                params
        );
    }

    /**
     * Dereferences adapter, which is only assigned in initView.
     */
    @Override
    public void setListener() {
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(int position) {
                Intent intent=new Intent(ChargeActivity.this,ChargerecordActivity.class);
                // The position comes from the adapter, and list holds the same rows in the same
                // order.
                intent.putExtra("type",list.get(position).getType());
                intent.putExtra("id",list.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Passing this as the more-listener makes the adapter call onMoreShow when the footer scrolls
     * into view.
     */
    private void setLoadMore() {
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_no_more);
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadListData();
    }

    /**
     * Fetches the page number left by the last successful load.
     */
    @Override
    public void onMoreShow() {
        loadListData();
    }

    @Override
    public void onMoreClick() {

    }

}
