/*
 * Shows a student's collection records: a header of totals fetched once, and a paged list whose
 * source switches by tab between a daily list and a second list loaded by getDjbData. The student
 * id comes from shared preferences in initData. The fields listType and page are shared by the tab
 * listener, pull-to-refresh, the load-more footer and both fetch methods. Each fetch adds a page
 * of ten rows and advances page, and setLoadMore asks for the next page from the same source.
 * Tapping a row opens a web page for that day unless both of its counts are zero.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.StringToImg;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.home.NewRecordAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.NewErrorBookAllNumBean;
import com.nortator.patriarch.model.bean.NewErrorBookDjbListBean;

import java.util.List;

public class CollectRecordActivity extends BaseActivity {

    private TextView tv_right;
    private TextView tv_title;
    private ImageView iv_back;
    private NewRecordAdapter adapter;
    private EasyRecyclerView easyRecyclerView;
    /**
     * Read from preferences in initData with -1 as the default when nothing is stored; every
     * request and web page URL carries it.
     */
    private int studentId;
    /**
     * Next page number to request: reset to 1 on tab change or refresh, and incremented after
     * every successful response of either list.
     */
    private int page = 1;
    /**
     * 0 for the first tab and 1 for the second; refresh, load-more and item clicks all branch on
     * it to pick the source.
     */
    private int listType = 0;
    private TabLayout tl;
    private TextView tv_user_day;
    private TextView tv_week_error;
    private TextView tv_today_error;
    private LinearLayout ll_all_count;
    /**
     * Read once here and appended to both web page URLs, so a token changed elsewhere while this
     * screen is open is not picked up.
     */
    private String token;

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
        }
    }

    @Override
    public void initView(View view) {
        token = (String) SPUtils.get(mContext, "token", "");
        setSteepStatusBar(true, true);
        ll_all_count = $(R.id.ll_all_count);
        tv_user_day = $(R.id.tv_user_day);
        tv_week_error = $(R.id.tv_week_error);
        tv_today_error = $(R.id.tv_today_error);
        tl = $(R.id.tl_title);
        tl.addTab(tl.newTab().setText("每日上传记录"));
        tl.addTab(tl.newTab().setText("登记表上传记录"));
        tl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override

            public void onTabSelected(TabLayout.Tab tab) {
                // Clearing first keeps the previous tab's rows from showing while the other source
                // loads, and resetting page restarts the load-more counter for the new list.
                adapter.clear();
                page = 1;
                if (tab.getPosition() == 0) {
                    listType = 0;
                    getTodayRecordData(studentId, 1);
                } else {
                    listType = 1;
                    getDjbData(studentId, 1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        adapter = new NewRecordAdapter(this);
        easyRecyclerView = $(R.id.rv_record);
        // Pull-to-refresh reloads page 1 of whichever source the current tab uses; the success
        // callback then clears the old rows because pages is 1.
        easyRecyclerView.setRefreshListener(() -> {
            page = 1;
            if (listType == 0) {
                getTodayRecordData(studentId, 1);
            } else {
                getDjbData(studentId, 1);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        easyRecyclerView.setLayoutManager(manager);

        easyRecyclerView.setAdapterWithProgress(adapter);
        easyRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(mContext, NewErrorBookBaseWebActivity.class);
                long uploadDate = adapter.getItem(position).getUploadDate();

                // The two tabs open different web pages, and they pass the row's upload date under
                // different parameter names: createTime for the daily list and uploadDate for the
                // second list.
                if (listType == 0) {
                    // A row whose createCount plus uploadCount is 0 has nothing to view, so a
                    // short toast is shown instead of opening the page.
                    if ((adapter.getItem(position).getCreateCount() + adapter.getItem(position).getUploadCount()) == 0) {
                        ToastUtils.showShort(mContext, "当天没有错题");
                    } else {
                        intent.putExtra("url", "https://webview.eduapp.example/checkmistake/record?token=" + token
                                + "&studentId=" + studentId
                                + "&createTime="+uploadDate
                                + "&type=Android");
                        intent.putExtra("title", "每日上传记录");
                        startActivity(intent);
                    }
                } else {
                    if ((adapter.getItem(position).getCreateCount() + adapter.getItem(position).getUploadCount()) == 0) {
                        ToastUtils.showShort(mContext, "当天没有错题");
                    } else {
                        intent.putExtra("url", "https://webview.eduapp.example/checkmistake/mistakeTable?token=" + token
                                + "&studentId=" + studentId
                                + "&uploadDate=" + uploadDate
                                + "&type=Android");
                        intent.putExtra("title", "登记表上传记录");
                        startActivity(intent);
                    }
                }
            }
        });
        tv_right = $(R.id.tv_change);
        tv_title = $(R.id.tv_title);
        tv_right.setVisibility(View.GONE);
        tv_title.setText("采集记录");
        iv_back = $(R.id.iv_finish);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void initData(Context mContext) {

        studentId = (int) SPUtils.get(this, "studentid", -1);
        getData(studentId);
        // On the first load listType is still 0, so the daily list is requested.
        if (listType == 0) {
            getTodayRecordData(studentId, 1);
        } else {
            getDjbData(studentId, 1);
        }
    }

    /**
     * Fetches the summary totals for the header; the total error count is drawn as one image per
     * character rather than as text.
     */
    private void getData(int studentId) {
        String params = "&studentId=" + studentId;
        HttpNetWork.get(this, "https://mparent.eduapp.example/app/question/v2/myQuesRpt", true, "加载中...", false, new ResultCallback<ResponseData<NewErrorBookAllNumBean>>() {
            @Override
            public void onSuccess(ResponseData<NewErrorBookAllNumBean> data) {
                // Each character of the total is mapped by StringToImg.getBg to a drawable, and
                // characters that give -1 are skipped; for example "12" adds two image views to
                // ll_all_count. The container is never cleared, so a second call would append
                // another set.
                for (int i = 0; i < data.getResult().getTotalErrorCount().length(); i++) {
                    int bg = StringToImg.getBg(String.valueOf(data.getResult().getTotalErrorCount().charAt(i)));
                    if (bg != -1) {
                        ImageView imageView = new ImageView(CollectRecordActivity.this);
                        imageView.setPadding(5, 0, 5, 0);
                        imageView.setImageResource(bg);
                        ll_all_count.addView(imageView);
                    }
                }
                tv_user_day.setText("坚持了" + data.getResult().getUseDayCount() + "天");
                tv_today_error.setText(data.getResult().getTodayCount());
                tv_week_error.setText(data.getResult().getWeekCount());
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params);
        adapter.notifyDataSetChanged();
    }

    private void getTodayRecordData(int studentId, final int pages) {

        // The page number is passed in and kept final because the callback compares it with 1 to
        // decide between replacing and appending rows.
        String params = "&studentId=" + studentId + "&page=" + pages + "&size=10";
        HttpNetWork.get(this, "https://mparent.eduapp.example/app/question/errorQuestion/dailyUploadRecord", true, "加载中...", false, new ResultCallback<ResponseData<List<NewErrorBookDjbListBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<NewErrorBookDjbListBean>> data) {
                // Only a first-page response replaces the rows; later pages are appended after
                // them.
                if (pages == 1)
                    adapter.clear();
                adapter.addAll(data.getResult());
                page++;
                // Load-more is set up only when the server total exceeds this response's size. For
                // example, with a total of 25, the first page of 10 installs the footer. After the
                // third page, the adapter holds 25 rows, 25 <= 25 holds, and the footer switches
                // to no-more and loading pauses. With a total of 10 or fewer, no footer is ever
                // installed.
                if (data.getTotalElements() > data.getResult().size()) {
                    setLoadMore();
                    if (data.getTotalElements() <= adapter.getCount()) {
                        adapter.setNoMore(R.layout.view_no_more);
                        adapter.pauseMore();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params);
    }

    /**
     * Uses the same paging rules as getTodayRecordData for the second tab, and afterwards also
     * switches between the empty view and the list.
     */
    private void getDjbData(int studentId, final int pages) {
        String params = "&studentId=" + studentId + "&page=" + pages + "&size=10";
        HttpNetWork.get(this, "https://mparent.eduapp.example/app/question/registerUploadRecord", true, "加载中...", false, new ResultCallback<ResponseData<List<NewErrorBookDjbListBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<NewErrorBookDjbListBean>> data) {
                if (pages == 1)
                    adapter.clear();
                adapter.addAll(data.getResult());
                page++;
                if (data.getTotalElements() > data.getResult().size()) {
                    setLoadMore();
                    if (data.getTotalElements() <= adapter.getCount()) {
                        adapter.setNoMore(R.layout.view_no_more);
                        adapter.pauseMore();
                    }
                }
                // Shows the empty view when no row has been loaded, otherwise the list itself.
                if (adapter.getCount()==0){
                    easyRecyclerView.showEmpty();
                }else {
                    easyRecyclerView.showRecycler();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params);
    }

    /**
     * Installs the load-more footer; whenever it is shown, the current page is requested from the
     * source that listType selects at that moment. It is called again after each qualifying
     * response.
     */
    private void setLoadMore() {
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (listType == 0) {
                    getTodayRecordData(studentId, page);
                } else {
                    getDjbData(studentId, page);
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        adapter.setNoMore(R.layout.view_no_more);
    }

    @Override
    public void setListener() {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_collect_record;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }
}
