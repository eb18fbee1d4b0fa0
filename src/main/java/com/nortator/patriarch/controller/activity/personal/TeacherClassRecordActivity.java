/*
 * Shows a paged list of watch records for the student id kept in preferences, ten rows per
 * request. Pull-to-refresh resets the shared page counter to 1, and the load-more footer's
 * onMoreShow asks for the next page. Both paths go through getClassRecord, whose callback clears
 * the list on page 1, appends later pages and advances the counter. Tapping a row opens
 * VideoPlayActivity for that row's course.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.view.custom.controls.easyrecyclerview.menger.RecyclerViewManger;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.home.NewTeacherClassRecordAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.NewTeacherRecordBean;

import java.util.List;

public class TeacherClassRecordActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener {
    private EasyRecyclerView easyRecyclerView;
    private NewTeacherClassRecordAdapter adapter;
    private int studentId;
    private ImageView ivFinish;
    private TextView tvTitle;
    /**
     * Next page to request, 1-based; it advances only when a page returns rows, so an empty or
     * failed response leaves it unchanged and the next load repeats that page.
     */
    private int page = 1;

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.iv_finish:
                finish();
                break;
        }
    }

    @Override
    public void initView(View view) {
        easyRecyclerView = $(R.id.easy_recycler_view);
        tvTitle = $(R.id.tv_title);
        TextView tv_change = $(R.id.tv_change);
        ivFinish = $(R.id.iv_finish);
        tvTitle.setText("名师课记录");
        tv_change.setVisibility(View.GONE);
        adapter = new NewTeacherClassRecordAdapter(this);
        easyRecyclerView.setAdapter(adapter);
        easyRecyclerView.setLayoutManager(RecyclerViewManger.getLayoutManager(mContext));
        // Resetting page before loading makes the callback clear the old rows instead of appending
        // to them.
        easyRecyclerView.setRefreshListener(() -> {
            page = 1;
            getClassRecord();
        });
        adapter.setOnItemClickListener(position -> {

            Intent video = new Intent(mContext, VideoPlayActivity.class);
            // The id is taken from the nested course object of the tapped record, not from the
            // record itself.
            video.putExtra("id", adapter.getItem(position).getMiniCourseVm().getId());
            startActivity(video);
        });

    }

    @Override
    public void setListener() {
        ivFinish.setOnClickListener(this);
    }

    @Override
    public void initData(Context mContext) {
        // Falls back to -1 when no student id has been stored, and that value is sent unchanged.
        studentId = (int) SPUtils.get(mContext, "studentid", -1);

        getClassRecord();
    }

    private void getClassRecord() {
        // E.g. studentId 7 on page 2 gives "studentId=7&size=10&page=2".
        String param = "studentId=" + studentId + "&size=10" + "&page=" + page;
        HttpNetWork.get(mContext, "https://api.parent.example/app/videoWatchRecord", false, "加载中...", false, new ResultCallback<ResponseData<List<NewTeacherRecordBean>>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(ResponseData<List<NewTeacherRecordBean>> response) {
                if (response.getStatus() == 0) {
                    if (response.getResult() != null && response.getResult().size() > 0) {
                        // Only the first page replaces the list; later pages are appended after
                        // the earlier rows.
                        if (page == 1) {
                            adapter.clear();
                        }
                        adapter.addAll(response.getResult());
                        page++;
                        // With 25 records in total, pages bring 10, 10 and 5 rows; on the third
                        // page the count reaches 25, so the footer switches to no-more. If the
                        // first page already holds everything, e.g. 8 of 8, no load-more footer is
                        // installed.
                        if (response.getTotalElements() > response.getResult().size()) {
                            setLoadMore();
                            if (response.getTotalElements() <= adapter.getCount()) {
                                adapter.setNoMore(R.layout.view_no_more);
                                adapter.pauseMore();
                            }
                        }
                    } else if (page == 1) {
                        // An empty first page, e.g. on refresh, still replaces the old rows.
                        adapter.clear();
                    }
                    // The empty view is chosen from the adapter's total rows, so a short later
                    // page keeps the list visible.
                    if (adapter.getCount()==0){
                        easyRecyclerView.showEmpty();
                    }else {
                        easyRecyclerView.showRecycler();
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        }, param);


    }

    private void setLoadMore() {
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_no_more);
    }


    @Override
    public void onMoreShow() {
        getClassRecord();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_teacher_class_record;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void onMoreClick() {

    }
}
