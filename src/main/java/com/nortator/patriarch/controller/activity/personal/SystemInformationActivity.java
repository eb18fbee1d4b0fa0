/*
 * Shows system notices as a paged list with pull-to-refresh and load-more, all fetched by
 * loadListData using the shared page counter. Page 1 is loaded on start, on refresh and after any
 * mark-as-read request succeeds, so read marks come back from the server instead of being changed
 * locally. Tapping an unread item sends a mark-read request and opens SystemDetailActivity with
 * the item's fields at once; the "all read" text sends the same request without a notice id. The
 * loads counter lets only the newest list reply change the adapter.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.pmformatoca.InformaticaAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.InformationBean;

import java.util.List;

public class SystemInformationActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Next page to request, starting at 1; it is reset to 1 before each reload and raised only
     * after a non-empty page has been added.
     */
    private int page = 1;

    /** Requests made so far; a reply to any but the latest is dropped. */
    private int loads;

    private ImageView iv_finish;
    private TextView tv_all_read;
    private EasyRecyclerView easyRecyclerView;
    private InformaticaAdapter adapter;

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_system_information;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void setListener() {
        // Uses the adapter created in initView, so initView must have run first.
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                InformationBean bean = adapter.getItem(position);
                if (!bean.isAlRead()) {//点击的数据未被读取过
                    // The read request and the opening of the detail screen are not chained; the
                    // detail screen opens without waiting for the reply.
                    setItemRead(bean.getId());
                }

                Intent intent = new Intent(mContext, SystemDetailActivity.class);
                intent.putExtra("title", bean.getTitle());
                intent.putExtra("time", bean.getCreateTime());
                intent.putExtra("pic", bean.getPic());
                intent.putExtra("content", bean.getContent());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView(View mRootView) {
        iv_finish = findViewById(R.id.iv_finish);
        tv_all_read = findViewById(R.id.tv_all_read);

        iv_finish.setOnClickListener(this);
        tv_all_read.setOnClickListener(this);

        easyRecyclerView = $(R.id.easy_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        easyRecyclerView.setLayoutManager(layoutManager);
        easyRecyclerView.setRefreshListener(this);//下拉刷新

        adapter = new InformaticaAdapter(mContext, true);
        easyRecyclerView.setAdapterWithProgress(adapter);
        adapter.clear();
    }

    @Override
    public void initData(Context mContext) {
        page = 1;
        loadListData();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.tv_all_read:
                setItemRead(-1);
                break;
        }
    }

    /**
     * 设置某条数据或全部数据已读
     *
     * @param itemId 若为-1,则全部设为已读;若为某个消息ID,则单独设该消息为已读
     */
    private void setItemRead(int itemId) {
        String params = "";
        if (itemId == -1)
            params = "";
        else
            params = "noticeId=" + itemId;

        // On success the list reloads from page 1, which drops any pages already loaded by
        // scrolling.
        HttpNetWork.post(mContext, "https://app.school.example/app/notice/updateSysNoticeRead", true, "", false, true, new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> tResponseData) {
                page = 1;
                loadListData();
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params);
    }

    /**
     * 加载数据
     */
    private void loadListData() {
        final int load = ++loads;
        // Each page holds 10 items.
        String params = "page=" + page + "&size=10";
        HttpNetWork.get(mContext, "https://app.school.example/app/notice/sysNoticeList", true, "加载中...", false, new ResultCallback<ResponseData<List<InformationBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<InformationBean>> tResponseData) {
                // Only the latest request's reply is used: a page asked for before a reload
                // would land on the reloaded list.
                if (load != loads)
                    return;
                List<InformationBean> data = tResponseData.getResult();
                // Page 1 replaces the current items, so an empty first page empties the list;
                // later pages append.
                if (page == 1) {
                    adapter.clear();
                }
                // A null or empty result leaves page unchanged.
                if (data != null && data.size() > 0) {
                    adapter.addAll(data);
                    page++;

                    // Example with totalElements 25: page 1 adds 10 items (count 10) and page 2
                    // adds 10 more (count 20), and each turns on the load-more footer. Page 3 adds
                    // 5, the count reaches 25, so the no-more footer is set and loading pauses. If
                    // the first reply already holds everything, such as 8 of 8, the method returns
                    // before any footer is set.
                    if (tResponseData.getTotalElements() > data.size())
                        setLoadMore();
                    else
                        return;

                    if (tResponseData.getTotalElements() <= adapter.getCount()) {
                        adapter.setNoMore(R.layout.view_no_more);
                        adapter.pauseMore();
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Stops the pull-to-refresh spinner so a failed reload doesn't leave it spinning.
                easyRecyclerView.getSwipeToRefresh().setRefreshing(false);
            }
        }, params);
    }

    /**
     * 上拉加载数据做收尾工作
     */
    private void setLoadMore() {
        // Installs the load-more footer, whose showing calls onMoreShow, together with the no-more
        // footer used once the end is reached.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_no_more);
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the reply replace the list instead of adding to it.
        page = 1;
        loadListData();
    }

    @Override
    public void onMoreShow() {
        // page已在上次加载成功后递增
        loadListData();
    }

    @Override
    public void onMoreClick() {

    }
}
