/*
 * Shows a student's attendance in two tabs: a paged list of attendance records and a monthly
 * statistics panel. The list tab loads at start through loadListData, which pages with the page
 * field. Pull-to-refresh loads it again from page 1 through onRefresh, and the adapter's load-more
 * callback onMoreShow fetches further pages. Selecting the statistics tab loads the current month
 * through loadRptData. initTimePicker lets the user pick another month, which is checked against
 * the stored student_time before loadRptData runs again. Student id, name and picture are read
 * from SPUtils.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.TimeUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.MyImageView;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.home.TurnWorkAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.TurnWorkBean;
import com.nortator.patriarch.model.bean.TurnWorkRptBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AnquanruxiaoActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private EasyRecyclerView easyRecyclerView;
    private ImageView iv_finish;
    private MyImageView myiv_me_head;
    private TextView tv_studentname;
    private LinearLayout ll_grzl;
    private TextView tv_grzl;
    private View view_grzl;
    private LinearLayout ll_changepsd;
    private TextView tv_changepsd;
    private View view_changepsd;
    private LinearLayout ll_tongji;
    private LinearLayout ll_date;
    private TextView tv_date;
    private TextView tv_cqts;
    private TextView tv_cd;
    private TextView tv_zt;
    private TextView tv_qq;
    private TextView tv_yc;
    private LinearLayout ll_tj_empty;

    private LinearLayout ll_cd;
    private LinearLayout ll_zt;
    private LinearLayout ll_qq;
    private LinearLayout ll_yc;

    private LinearLayout ll_ts;


    /**
     * Created lazily in loadListData on the first non-empty response, because its constructor
     * needs the type from that response; it stays null until then.
     */
    private TurnWorkAdapter adapter;
    /**
     * Next page number to request, 1-based. It is incremented after each non-empty page and reset
     * to 1 by onRefresh, and page 1 is the signal to clear the list before adding.
     */
    private int page = 1;
    //是否第一次进入
    private boolean isFirst = true;

    @Override
    public void widgetClick(View v) {
        // Both tabs share one screen: each tab click swaps the text colour and underline of both
        // headers and toggles which of the list and the statistics panel is visible.
        switch (v.getId()){
            case R.id.iv_finish:
                finish();
                break;
            case R.id.ll_grzl:
                tv_grzl.setTextColor(getResources().getColor(R.color.black_shen));
                view_grzl.setVisibility(View.VISIBLE);
                tv_changepsd.setTextColor(getResources().getColor(com.faceunity.R.color.black));
                view_changepsd.setVisibility(View.GONE);
                easyRecyclerView.setVisibility(View.VISIBLE);
                ll_tongji.setVisibility(View.GONE);
                break;
            case R.id.ll_changepsd:
                tv_grzl.setTextColor(getResources().getColor(com.faceunity.R.color.black));
                view_grzl.setVisibility(View.GONE);
                tv_changepsd.setTextColor(getResources().getColor(R.color.black_shen));
                view_changepsd.setVisibility(View.VISIBLE);
                easyRecyclerView.setVisibility(View.GONE);
                ll_tongji.setVisibility(View.VISIBLE);
                // Every switch to the statistics tab resets the shown month to the current one and
                // reloads it, discarding any month picked earlier.
                Date date = new Date(System.currentTimeMillis());
                tv_date.setText(getTime(date));
                // The yyyy-MM string is turned into a number by TimeUtils.stringToLong and sent as
                // its decimal text in the time parameter.
                loadRptData(TimeUtils.stringToLong(getTime(date), "yyyy-MM")+"");
                break;
            case R.id.ll_date:
                initTimePicker();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView(View mRootView) {
        iv_finish = (ImageView)$(R.id.iv_finish);
        myiv_me_head = (MyImageView)$(R.id.myiv_me_head);
        tv_studentname = (TextView)$(R.id.tv_studentname);
        ll_grzl = (LinearLayout)$(R.id.ll_grzl);
        tv_grzl = (TextView)$(R.id.tv_grzl);
        view_grzl = (View)$(R.id.view_grzl);
        ll_changepsd = (LinearLayout)$(R.id.ll_changepsd);
        tv_changepsd = (TextView)$(R.id.tv_changepsd);
        view_changepsd = (View)$(R.id.view_changepsd);
        ll_tongji = (LinearLayout)$(R.id.ll_tongji);
        ll_date = (LinearLayout) $(R.id.ll_date);
        tv_date = (TextView) $(R.id.tv_date);
        tv_cqts = (TextView) $(R.id.tv_cqts);
        tv_cd = (TextView) $(R.id.tv_cd);
        tv_zt = (TextView) $(R.id.tv_zt);
        tv_qq = (TextView) $(R.id.tv_qq);
        tv_yc = (TextView) $(R.id.tv_yc);
        ll_tj_empty = (LinearLayout)$(R.id.ll_tj_empty);
        ll_cd = (LinearLayout) $(R.id.ll_cd);
        ll_zt = (LinearLayout) $(R.id.ll_zt);
        ll_qq = (LinearLayout) $(R.id.ll_qq);
        ll_yc = (LinearLayout) $(R.id.ll_yc);
        // ll_ts is bound to the ll_item view; it is shown together with the counter rows and
        // hidden when the report is empty.
        ll_ts = (LinearLayout) $(R.id.ll_item);

        myiv_me_head.setUrl("https://api.example"+SPUtils.get(mContext, "studentpic", ""));
        tv_studentname.setText(SPUtils.get(mContext, "studentname", "")+"考勤记录");
        easyRecyclerView = (EasyRecyclerView)findViewById(R.id.easy_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AnquanruxiaoActivity.this);
        easyRecyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh calls onRefresh on this activity.
        easyRecyclerView.setRefreshListener(this);
        easyRecyclerView.setVisibility(View.VISIBLE);
        ll_tongji.setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
        ll_grzl.setOnClickListener(this);
        ll_changepsd.setOnClickListener(this);
        ll_date.setOnClickListener(this);
    }

    @Override
    public void initData(Context mContext) {
       loadListData();
    }

    private void loadListData() {
        // Page size is fixed at 20; a missing studentid falls back to -1, which is still sent.
        String params = "studentId="+((Integer) SPUtils.get(mContext, "studentid", -1)).intValue()+"&page="+page+"&size="+20;
        HttpNetWork.get(mContext, "https://api.example/app/home/v2/turnWorkList", true, "加载中...", false, new ResultCallback<ResponseData<TurnWorkBean>>() {

            @Override
            public void onSuccess(ResponseData<TurnWorkBean> response) {
               List<TurnWorkBean.StudentAttendsBean> turnWorkBeans = response.getResult().getStudentAttends();
                // An empty or null page shows the empty view and leaves page unchanged, so the
                // next load asks for the same page again.
                if (turnWorkBeans!=null&&turnWorkBeans.size()>0){
                    // On page 1 the list is replaced. The first time, the adapter is created with
                    // the response's type and attached with a progress view; on later page-1 loads
                    // after a refresh, the existing adapter is only cleared.
                    if (page == 1){
                        if (isFirst){
                            adapter = new TurnWorkAdapter(mContext, response.getResult().getType());
                            easyRecyclerView.setAdapterWithProgress(adapter);
                            adapter.clear();
                            isFirst = false;
                        }else {
                            adapter.clear();
                        }
                    }
                    adapter.addAll(turnWorkBeans);
                    page++;
                    // Load-more is enabled only when the server total exceeds this page's size,
                    // and paused once the adapter holds the total. With a total of 45 and a size
                    // of 20, pages 1 and 2 leave 20 and 40 items and keep load-more on. Page 3
                    // brings 5 items, 45 <= 45, so the no-more footer is set and loading pauses.
                    if (response.getTotalElements()>turnWorkBeans.size()){
                        setLoadMore();
                        if (response.getTotalElements()<=adapter.getCount()){
                            adapter.setNoMore(R.layout.view_no_more);
                            adapter.pauseMore();
                        }
                    }
                }else {
                    easyRecyclerView.showEmpty();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure only the refresh spinner is stopped; page and list stay as they were,
                // so a retry repeats the same request.
                easyRecyclerView.getSwipeToRefresh().setRefreshing(false);
            }
        },params);
    }

    private void loadRptData(String time) {
        String params = "studentId="+((Integer) SPUtils.get(mContext, "studentid", -1)).intValue()+"&time="+time;
        HttpNetWork.get(mContext, "https://api.example/app/home/v2/turnWorkRpt", true, "加载中...", false, new ResultCallback<ResponseData<TurnWorkRptBean>>() {

            @Override
            public void onSuccess(ResponseData<TurnWorkRptBean> response) {
                TurnWorkRptBean rptBean = response.getResult();
                if (rptBean!=null){
                    // type selects which counters apply. 1 shows only the abnormal-temperature
                    // row, 2 shows the late, leave and lack rows, and any other value hides all
                    // rows and shows the empty view.
                    if (rptBean.getType()==1){
                        ll_cd.setVisibility(View.GONE);
                        ll_zt.setVisibility(View.GONE);
                        ll_qq.setVisibility(View.GONE);
                        ll_yc.setVisibility(View.VISIBLE);
                        ll_ts.setVisibility(View.VISIBLE);
                        ll_tj_empty.setVisibility(View.GONE);
                    }else if (rptBean.getType()==2){
                        ll_yc.setVisibility(View.GONE);
                        ll_cd.setVisibility(View.VISIBLE);
                        ll_zt.setVisibility(View.VISIBLE);
                        ll_qq.setVisibility(View.VISIBLE);
                        ll_ts.setVisibility(View.VISIBLE);
                        ll_tj_empty.setVisibility(View.GONE);
                    }else {
                        ll_cd.setVisibility(View.GONE);
                        ll_zt.setVisibility(View.GONE);
                        ll_qq.setVisibility(View.GONE);
                        ll_yc.setVisibility(View.GONE);
                        ll_ts.setVisibility(View.GONE);
                        ll_tj_empty.setVisibility(View.VISIBLE);
                    }
                    // The counters are written for every type, even when their rows are hidden.
                    tv_cqts.setText(String.valueOf(rptBean.getWorkNum()));
                    tv_cd.setText(String.valueOf(rptBean.getLateNum()));
                    tv_zt.setText(String.valueOf(rptBean.getLeaveNum()));
                    tv_qq.setText(String.valueOf(rptBean.getLackNum()));
                    tv_yc.setText(String.valueOf(rptBean.getAbnormalTemperatureNum()));
                }else {
                    tv_cqts.setText(String.valueOf(0));
                    tv_cd.setText(String.valueOf(0));
                    tv_zt.setText(String.valueOf(0));
                    tv_qq.setText(String.valueOf(0));
                    tv_yc.setText(String.valueOf(0));
                    ll_cd.setVisibility(View.GONE);
                    ll_zt.setVisibility(View.GONE);
                    ll_qq.setVisibility(View.GONE);
                    ll_yc.setVisibility(View.GONE);
                    ll_ts.setVisibility(View.GONE);
                    ll_tj_empty.setVisibility(View.VISIBLE);
                }
            }

            // Failures leave the statistics panel showing whatever it held before.
            @Override
            public void onFailure(Exception e) {

            }
        },params);

    }

    /**
     * 时间选择器
     */
    private void initTimePicker() {
        // The picker's earliest selectable date comes from the stored student_time, parsed as
        // yyyy-MM-dd. If it does not parse, as with the default 1970-01, which has no day part,
        // the current date is used instead.
        String timeStr = SPUtils.get(AnquanruxiaoActivity.this,"student_time","1970-01").toString();
        SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy ");
        SimpleDateFormat sdf_mouth = new SimpleDateFormat("yyyy-MM-dd");

        Date date;
        try {
            date = sdf_mouth.parse(timeStr);
        }catch (ParseException e){
            e.printStackTrace();
            date = new Date(System.currentTimeMillis());
        }
        // Year, month and day are pulled out by formatting the date with single-field patterns;
        // Double.parseDouble trims the trailing space in each pattern.
        int mYear = (int) Double.parseDouble(sdf_year.format(date));
        sdf_year = new SimpleDateFormat("MM ");
        int mMonth = (int) Double.parseDouble(sdf_year.format(date));
        sdf_year = new SimpleDateFormat("dd ");
        int mDay = (int) Double.parseDouble(sdf_year.format(date));
        //设置默认时间
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are 0-based, hence mMonth-1. For example, a stored 2020-09-01 gives a
        // lower bound of year 2020, month index 8, day 1.
        startDate.set(mYear, mMonth-1,mDay);
        Calendar endDate = Calendar.getInstance();
        // The upper bound is 1 January 2100 (month index 0), and the initial selection is the
        // current time.
        endDate.set(2100, 0, 1);
        TimePickerBuilder pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                String dateTime =getTime(date);
                final String timeStr = SPUtils.get(AnquanruxiaoActivity.this,"student_time","1970-01").toString();
                // Both strings start with a zero-padded year and month, so string order follows
                // date order; for example, 2021-03 compares below 2021-11. A pick earlier than the
                // stored value only shows a toast and loads nothing.
                if (dateTime.compareTo(timeStr) < 0){
                    ToastUtils.showShort(AnquanruxiaoActivity.this,"请筛选改同学创建日期后的时间");
                }else {
                    tv_date.setText(dateTime);
                    loadRptData(TimeUtils.stringToLong(getTime(date), "yyyy-MM")+"");
                }

            }
        });

        // Only the year and month columns are enabled, matching the yyyy-MM format used for
        // display and for the query.
        pvTime.setType(new boolean[]{true, true, false, false, false, false})
                .setLabel("年","月","","","","")
                .isCenterLabel(false)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setTextColorOut(Color.GRAY)//设置没有被选中项的颜色
                .setDate(selectedDate)

                .setLineSpacingMultiplier(2.0f)
                .setTextXOffset(-10, 0, 10, 0, 0, 0)
                .setRangDate(startDate, endDate)
                .setDecorView(null);

        pvTime.build().show();

    }

    /**
     * 时间类型转String
     * @param date
     * @return
     */
    private String getTime(Date date) {
        // A new formatter is built on every call; the result is the month string shown in tv_date
        // and passed to loadRptData.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }

    private void setLoadMore(){
        // Registers this activity as the load-more listener and sets both footers; loadListData
        // calls this again on each page whose size is below the total.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_no_more);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the next non-empty response clear the adapter before adding.
        page = 1;
        loadListData();
    }

    @Override
    public void onMoreShow() {
        // When the load-more footer comes into view, this fetches the page number currently held
        // in page.
        loadListData();
    }

    @Override
    public void onMoreClick() {
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_anquanruxiao;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

}
