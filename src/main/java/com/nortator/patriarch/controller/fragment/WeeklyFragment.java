/*
 * Lists a student's weekly question reports for one subject code and period, 50 per page, opens a
 * report in a web screen, or ticks reports into the host WeeklyActivity's cart. EventBus events
 * drive it: filter, date-range and tab events reset page to 1 and refetch, while
 * ShowHideCheckEvent and WeeklyBean change checkbox state on rows already loaded. getData builds
 * the query from the current filter fields. Its callback merges the reply into the adapter, ticks
 * rows already in the activity's cList, sets up load-more and updates the activity's iv_dy button.
 * The host must be a WeeklyActivity, because getActivity() is cast to it.
 */
package com.nortator.patriarch.controller.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.home.NewErrorBookBaseWebActivity;
import com.nortator.patriarch.controller.activity.personal.WeeklyActivity;
import com.nortator.patriarch.controller.adapter.pmformatoca.WeeklyAdapter;
import com.nortator.patriarch.controller.adapter.pmformatoca.WeeklyHolder;
import com.nortator.patriarch.controller.base.BaseFragment;
import com.nortator.patriarch.model.bean.DressingBean;
import com.nortator.patriarch.model.bean.PositioEvent;
import com.nortator.patriarch.model.bean.ShowHideCheckEvent;
import com.nortator.patriarch.model.bean.WeeklyBean;
import com.nortator.patriarch.model.bean.WeeklyTimeBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WeeklyFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener {

    /**
     * A scratch buffer for one reply: it is cleared, filled with one page, then copied into the
     * adapter, so it never holds the full list.
     */
    public List<WeeklyBean> list = new ArrayList<>();
    private EasyRecyclerView rv_weekly;
    private WeeklyAdapter adapter;
    private String token;
    private String url;
    private boolean showCheck = false;
    private TextView tv_tt;
    private long startTime;
    private long endTime;
    private String code;
    /**
     * Index of the tab currently selected, set from DressingBean and PositioEvent and compared
     * against position.
     */
    private int selectedPosition;
    private String period;
    /**
     * An empty value means the filter is unset and is still sent, as an empty query value.
     */
    private String printStatus = "";
    private String orderType = "";
    private String createTime = "";
    /**
     * 1-based page for the next request; setLoadMore advances it only after a reply shows more
     * rows remain.
     */
    private int page = 1;
    /** Requests made so far; a reply to any but the latest is dropped. */
    private int loads;
    private int position = 0;

    /**
     * position is this fragment's index among its siblings. Only the fragment whose position
     * equals selectedPosition updates the activity's shared iv_dy button.
     */
    public static WeeklyFragment newInstance(int position, String code, String period) {
        WeeklyFragment weeklyFragment = new WeeklyFragment();
        weeklyFragment.code = code;
        weeklyFragment.period = period;
        weeklyFragment.position = position;
        return weeklyFragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_weekly;
    }

    @Override
    public void initView() {
        // Read once, so a token stored later is not used by this fragment.
        token = (String) SPUtils.get(mContext, "token", "");
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        rv_weekly = $(R.id.rv_weekly);
        tv_tt = $(R.id.tv_tt);
        tv_tt.setText(code);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_weekly.setLayoutManager(linearLayoutManager);
        adapter = new WeeklyAdapter(mContext);
        rv_weekly.setAdapter(adapter);
        // Each tick change passes the row's bean to WeeklyActivity.setShoppingCart; requireNonNull
        // throws if the fragment is detached.
        adapter.setOnCheckListener(new WeeklyHolder.OnCheckListener() {
            @Override
            public void OnCheck(boolean isCheck, int position) {
                ((WeeklyActivity) Objects.requireNonNull(getActivity())).setShoppingCart(isCheck, adapter.getItem(position));
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // While checkboxes are shown, tapping a row does not open the report.
                if (!showCheck) {
                    // The URL carries the stored token after a fixed prefix, the row's id as
                    // reportId, and type=Android; the subject's codeDesc becomes the title.
                    url = "https://webview.school.example/weekReport/detail?token=vschoolparent" + token + "&reportId=" + adapter.getItem(position).getId() + "&type=Android";
                    Intent intent = new Intent(mContext, NewErrorBookBaseWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", adapter.getItem(position).getSubject().getCodeDesc());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Always restarts from the first page.
        page = 1;
        getData();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onMoreShow() {
        // setLoadMore has already advanced page, so this fetches the next page.
        getData();
    }

    @Override
    public void onMoreClick() {
    }

    @Override
    protected void onStartLoadData() {

    }

    /**
     * Example: 120 reports in total and 50 on page 1 make page 2 the next request when the footer
     * shows.
     */
    private void setLoadMore() {
        page++;
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_no_more);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ShowHideCheckEvent event) {
        // showCheck is kept so rows fetched later get the same checkbox visibility.
        showCheck = event.isShow();
        // The beans are changed in place, then one notifyDataSetChanged redraws every row.
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).setShowCheck(event.isShow());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows are matched by id, not by reference, and every row with that id is unticked.
     */
    public void onEventMainThread(WeeklyBean bean) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (bean.getId().equals(adapter.getItem(i).getId())) {
                adapter.getItem(i).setCheck(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Type 0 sets printStatus, 1 sets createTime ("0" becomes empty), any other type sets
     * orderType. Clearing startTime makes getData send createTime again instead of the date range.
     */
    public void onEventMainThread(DressingBean bean) {
        if (bean.getType() == 0) {
            printStatus = bean.getId();
        } else if (bean.getType() == 1) {
            createTime = bean.getId();
            if (createTime.equals("0")) {
                createTime = "";
            }
        } else {
            orderType = bean.getId();
        }
        startTime = 0;
        endTime = 0;
        page = 1;
        selectedPosition = bean.getPosition();
        getData();
    }

    /**
     * Keeps the other filters; a non-zero startTime switches getData to the startTime/endTime
     * query.
     */
    public void onEventMainThread(WeeklyTimeBean bean) {
        page = 1;
        startTime = bean.getStartTime();
        endTime = bean.getEndTime();
        getData();
    }

    /**
     * The refetch lets the newly selected fragment set iv_dy from its own rows.
     */
    public void onEventMainThread(PositioEvent event) {
        page = 1;
        selectedPosition = event.getPosition();
        getData();
    }


    private void getData() {
        String param;

        // -1 when no id is stored; the cast requires an Integer value.
        int studentid = (int) SPUtils.get(mContext, "studentid", -1);

        // With no range, createTime is sent; with a range, startTime and endTime replace it.
        // Example: startTime 0 and createTime "" give "...&createTime=&orderType=...".
        if (startTime == 0) {
            param = "&studentId=" + studentid + "&period=" + period + "&page=" + page + "&size=50" + "&subject=" + code + "&printStatus=" + printStatus + "&createTime=" + createTime + "&orderType=" + orderType;
        } else {
            param = "&studentId=" + studentid + "&period=" + period + "&page=" + page + "&size=50" + "&subject=" + code + "&printStatus=" + printStatus + "&startTime=" + startTime + "&endTime=" + endTime + "&orderType=" + orderType;
        }

        // Example: a filter event starts request 3 while request 2 for page 2 is pending; request
        // 2's reply sees loads = 3 and is ignored.
        final int load = ++loads;
        HttpNetWork.get(mContext, "https://mparent.school.example/app/weeklyStudentQuestion/list", true, "加载中...", false, new ResultCallback<ResponseData<List<WeeklyBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<WeeklyBean>> response) {
                // Only the latest request's reply is used: a page asked for before a filter change
                // would land on the refiltered list.
                if (load != loads) {
                    return;
                }
                list.clear();

                // Page 1 replaces the rows; later pages append to them.
                if (page == 1) {
                    adapter.clear();
                }

                list.addAll(response.getResult());

                Log.d("TAG", "" + list.size());

                // Each new row gets the current showCheck and is ticked if its id is in the
                // activity's cList, so ticks survive refetches; rows are never unticked here.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setShowCheck(showCheck);

                    for (int j = 0; j < ((WeeklyActivity) getActivity()).cList.size(); j++) {
                        if (list.get(i).getId().equals(((WeeklyActivity) getActivity()).cList.get(j).getId())) {
                            list.get(i).setCheck(true);
                        }
                    }
                }

                adapter.addAll(list);
                adapter.notifyDataSetChanged();

                // Example: total 120. Page 3 brings 20 rows, so the adapter holds 120, which is
                // not more than total, and the footer switches to no-more and pauses. When total
                // is 30 and a page returns 30, no footer is set and page stays at 1.
                if (response.getTotalElements() > response.getResult().size()) {
                    setLoadMore();

                    if (response.getTotalElements() <= adapter.getCount()) {
                        adapter.setNoMore(R.layout.view_no_more);
                        adapter.pauseMore();
                    }
                }

                // Only the fragment matching selectedPosition enables or greys out iv_dy, based on
                // whether it has any rows.
                if (adapter.getCount() == 0) {
                    // The iv_dy change below only applies when this fragment's tab is the selected
                    // one.
                    rv_weekly.showEmpty();

                    if (selectedPosition == position) {
                        ((WeeklyActivity) getActivity()).iv_dy.setImageResource(R.drawable.icon_dy_gray);
                        ((WeeklyActivity) getActivity()).iv_dy.setEnabled(false);
                        ((WeeklyActivity) getActivity()).iv_dy.setClickable(false);
                    }
                } else {
                    rv_weekly.showRecycler();

                    if (selectedPosition == position) {
                        ((WeeklyActivity) getActivity()).iv_dy.setImageResource(R.drawable.icon_dy);
                        ((WeeklyActivity) getActivity()).iv_dy.setEnabled(true);
                        ((WeeklyActivity) getActivity()).iv_dy.setClickable(true);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure, the rows and page are left unchanged.
                e.printStackTrace();
            }
        }, param);
    }
}
