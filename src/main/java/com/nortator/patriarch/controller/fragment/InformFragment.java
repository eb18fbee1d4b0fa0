/*
 * Shows the stored student's notices in an EasyRecyclerView, ten per request. onResume and
 * pull-to-refresh reset page to 1 and reload, and showing the load-more footer fetches the page
 * after the last one received. loadListData appends each non-empty page, advances page and sets
 * the more or no-more footers from the server's total. The loads counter ties each reply to its
 * request, so only the latest reply touches the adapter. Tapping an item opens the detail screen
 * with that notice's ids and its finished and read flags.
 */
package com.nortator.patriarch.controller.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.inform.InformationDetailActivity;
import com.nortator.patriarch.controller.adapter.pmformatoca.InformaticaAdapter;
import com.nortator.patriarch.controller.base.BaseFragment;
import com.nortator.patriarch.model.bean.InformationBean;

import java.util.List;

public class InformFragment extends BaseFragment
        implements View.OnClickListener, RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * 1-based number of the next page to request; it grows only after a non-empty page arrives, so
     * a failed or empty load asks for the same page again.
     */
    private int page = 1;
    /** Requests made so far; a reply to any but the latest is dropped. */
    private int loads;
    private EasyRecyclerView easyRecyclerView;
    private InformaticaAdapter adapter;

    @Override
    public void initView() {
        easyRecyclerView = $(R.id.easy_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        easyRecyclerView.setLayoutManager(manager);
        easyRecyclerView.setRefreshListener(this);
        adapter = new InformaticaAdapter(mContext, false);
        easyRecyclerView.setAdapterWithProgress(adapter);
        // The adapter starts empty; the first page comes from onResume.
        adapter.clear();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The extras are read from the adapter item at the tapped position, so the detail
                // screen gets that notice's ids and flags.
                Intent i = new Intent(getContext(), InformationDetailActivity.class);
                i.putExtra("noticeId", adapter.getItem(position).getId());
                i.putExtra("completeId", adapter.getItem(position).getCompleteId());
                i.putExtra("isfinish", adapter.getItem(position).isFinish());
                i.putExtra("isread", adapter.getItem(position).isAlRead());
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to the first page makes every return to this screen replace the list instead
        // of appending to it.
        page = 1;
        loadListData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void loadListData() {
        String param = "studentId=" + (int) SPUtils.get(mContext, "studentid", -1)
                + "&page=" + page + "&size=10";
        // The counter is bumped and captured before sending: if resume sends load 1 and a refresh
        // then sends load 2, the reply to load 1 is dropped when it arrives.
        final int load = ++loads;
        HttpNetWork.get(mContext, "https://app.school.example/app/notice/noticeList", true, "加载中...", false
                , new ResultCallback<ResponseData<List<InformationBean>>>() {
                    @Override
                    public void onSuccess(ResponseData<List<InformationBean>> result) {
                        // Only the latest request's reply is used: a page asked for before a
                        // refresh would land on the refreshed list.
                        if (load != loads)
                            return;
                        List<InformationBean> informList = result.getResult();
                        // Only the first page clears the adapter, so a refresh replaces items
                        // while later pages append, and an empty first page empties the list.
                        if (page == 1)
                            adapter.clear();
                        // A null or empty page changes nothing else: the footers and the page
                        // number stay as they were.
                        if (informList != null && informList.size() > 0) {
                            adapter.addAll(informList);
                            page++;
                            // Footers are set only when the server total exceeds this page: with
                            // 25 in total, page 1 (10 items) sets the more footer, and after page
                            // 3 (5 items) the adapter holds 25 >= 25, so no-more shows and loading
                            // pauses; a total of 10 or less sets no footer.
                            if (result.getTotalElements() > informList.size()) {
                                setLoadMore();
                                if (result.getTotalElements() <= adapter.getCount()) {
                                    adapter.setNoMore(R.layout.view_no_more);
                                    adapter.pauseMore();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failure only stops the spinner; page and items stay as they were, so
                        // the next load retries the same page.
                        easyRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    }
                }, param);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_inform;
    }

    @Override
    protected void onStartLoadData() {

    }

    private void setLoadMore() {
        // Registers this fragment as the more listener, so showing the footer calls onMoreShow.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_no_more);
    }

    @Override
    public void onRefresh() {
        // Same reset as onResume: the list reloads from the first page.
        page = 1;
        loadListData();
    }

    @Override
    public void onMoreShow() {
        // Uses the page already advanced by the last non-empty reply, so it asks for the following
        // page.
        loadListData();
    }

    @Override
    public void onMoreClick() {

    }
}
