/*
 * Shows a paged list of question entries fetched for the student id kept in shared preferences,
 * filtered either by a date range (type 0) or by one batch id (any other type). initParms reads
 * the filter from the launching bundle, initView attaches the adapter and pull-to-refresh, and
 * initData asks for the first page. The page field is the shared cursor: onMoreShow fetches the
 * page it names, onRefresh resets it to 1, and each successful response advances it by one.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.home.BookErrorAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.BookErrorBean;

import java.util.List;

public class LookErrorListActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private int page=1;
    private ImageView iv_finish;
    private EasyRecyclerView easyRecyclerView;
    private BookErrorAdapter adapter;
    private int type;
    private String batchId;
    private String startTime;
    private String endTime;

    @Override
    public int bindLayout() {
        return R.layout.activity_look_error_list;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // type must be present as an Integer, since the cast unboxes it; MyErrorActivity passes 0
        // with startTime and endTime, or 1 with batchId.
        type=(int)parms.get("type");
        batchId=(String)parms.get("batchId");
        startTime=(String)parms.get("startTime");
        endTime=(String)parms.get("endTime");
    }

    @Override
    public void initView(View view) {

        iv_finish=findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(this);
        easyRecyclerView =findViewById(R.id.easy_recycler_view);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        easyRecyclerView.setLayoutManager(linearLayoutManager);

        easyRecyclerView.setRefreshListener(this);
        adapter =new BookErrorAdapter(LookErrorListActivity.this,null,null,false);

        easyRecyclerView.setAdapterWithProgress(adapter);
        adapter.clear();

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData(Context mContext) {
        loadListData();


    }

    private void loadListData() {
        // -1 is used when no student id has been stored.
        int studentid = (int) SPUtils.get(mContext, "studentid", -1);
        final String url="https://api.learning.example/app/question/questionList";

        // Fixed page size of 10. For student 42, page 2 and type 1 with batch b7 the query becomes
        // studentId=42&page=2&size=10&subject=-1&dealStatus=-1&orderType=0&batchId=b7.
        String params="studentId="+studentid+"&page="+page+"&size=10"
                +"&subject=-1&dealStatus=-1&orderType=0";
        if (type==0){//用户最近的错题
           params=params+"&startTime="+startTime+"&endTime="+endTime;
        }else{//用户出的某一次的错题
            params=params+"&batchId="+batchId;
        }
        HttpNetWork.get(mContext, url, true, "加载中...",false,
                new ResultCallback<ResponseData<List<BookErrorBean>>>() {
                    @Override
                    public void onSuccess(ResponseData<List<BookErrorBean>> response) {
                        List<BookErrorBean> list=response.getResult();
                        // A first-page response replaces the rows, so a pull-to-refresh does not
                        // append duplicates.
                        if (page==1){
                            adapter.clear();
                        }
                        adapter.addAll(list);
                        // page only advances on success; a failed request leaves it, so the next
                        // onMoreShow asks for the same page again.
                        page++;
                        setLoadMore();
                        // Paging stops once the adapter holds at least totalElements rows: with 23
                        // in total, counts go 10, 20, 23 and the third response pauses the footer.
                        if (response.getTotalElements()<=adapter.getCount()){//分页停止加载
                            adapter.setNoMore(R.layout.view_no_more);
                            adapter.pauseMore();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failure ends the refresh spinner and pauses the load-more footer.
                        easyRecyclerView.getSwipeToRefresh().setRefreshing(false);
                        adapter.pauseMore();
                    }
                },params);
    }

    /**
     * Re-attaches the more and no-more footers after each page, with this activity as the listener
     * that drives onMoreShow.
     */
    private void setLoadMore() {

        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_no_more);
    }

    @Override
    public void onMoreShow() {
        loadListData();
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        this.page=1;
        loadListData();

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.iv_finish:
                finish();
                break;
        }
    }

}
