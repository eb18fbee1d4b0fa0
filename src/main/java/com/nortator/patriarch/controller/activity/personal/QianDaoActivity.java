/*
 * Shows a student's sign-in record for one month on a calendar, signs the student in for today
 * when needed, and lets the parent claim rewards earned by signing in. The text of tv_showmonth is
 * the shared state: it starts as the current month, is rewritten when a calendar date is picked,
 * and getSingList reads it back as the month it sends to the server. getSingList(true) may call
 * sing(), which posts today's sign-in and then reloads with getSingList(false), so one load signs
 * in at most once. Each successful load refills the reward list, the counters, the claim button
 * and the calendar marks.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.vschoolpatriarch.R;
import com.example.calendar.CollapseCalendarView;
import com.example.calendar.manager.CalendarManager;
import com.netease.nim.avchatkit.common.util.TimeUtil;
import com.nortator.patriarch.controller.adapter.pmformatoca.SingJiangliAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.MySingBean;

import java.util.List;

import org.joda.time.LocalDate;

public class QianDaoActivity extends BaseActivity {


    private ImageView iv_finish;
    private ImageView iv_leftmonth;
    private ImageView iv_rigthmonth;
    private TextView tv_showmonth;
    private TextView tv_allqindao;
    private TextView tv_monthqiandao;
    private TextView tv_contiounsqiandao;
    private TextView tv_monthhave;
    private TextView tv_monthcanhave;
    private Button bt_lingqu;
    private SingJiangliAdapter adapter;
    private EasyRecyclerView easyRecyclerView;
    private CollapseCalendarView calendarView;
    private CalendarManager mManager;
    /**
     * Milliseconds of the last date picked in the calendar; it stays 0 until a date is chosen.
     */
    private long selectTime = 0l;

    @Override
    public int bindLayout() {
        return R.layout.activity_qian_dao;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle bundle) {

    }

    @Override
    public void initView(View view) {
        iv_finish = $(R.id.iv_finish);
        iv_leftmonth = $(R.id.iv_leftmonth);
        iv_rigthmonth = $(R.id.iv_rigthmonth);
        tv_showmonth = $(R.id.tv_showmonth);
        tv_allqindao = $(R.id.tv_allqindao);
        tv_monthqiandao = $(R.id.tv_monthqiandao);
        tv_contiounsqiandao = $(R.id.tv_contiounsqiandao);
        tv_monthhave = $(R.id.tv_monthhave);
        tv_monthcanhave = $(R.id.tv_monthcanhave);
        bt_lingqu = $(R.id.bt_lingqu);
        // Uses the same getTime5 formatter as the date listener, so the label matches the month
        // text that getSingList compares against.
        tv_showmonth.setText(TimeUtil.getTime5(System.currentTimeMillis()));
        bt_lingqu.setOnClickListener(this);
        iv_finish.setOnClickListener(this);
        iv_leftmonth.setOnClickListener(this);
        iv_rigthmonth.setOnClickListener(this);
        //初始化日历
        initCalen();

        easyRecyclerView = $(R.id.easy_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        easyRecyclerView.setLayoutManager(manager);
        adapter = new SingJiangliAdapter(mContext);
        easyRecyclerView.setAdapterWithProgress(adapter);
        adapter.clear();
    }

    private void initCalen() {
        calendarView = findViewById(R.id.calendar);
        // The calendar opens on today's month and can range from year 100, with the same month and
        // day, up to 100 years ahead.
        mManager = new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH, LocalDate.now().withYear(100), LocalDate.now().plusYears(100));
        calendarView.showChinaDay(false);
        calendarView.init(mManager);
        calendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                // The picked date is turned back into milliseconds so the label can be rebuilt
                // with getTime5, and the reload then asks for that date's month.
                selectTime = TimeUtil.convertFormatTimeToTimeMillis(date.toString(), "yyyy-MM-dd");
                tv_showmonth.setText(TimeUtil.getTime5(selectTime));
                // This passes true, but the auto sign-in in getSingList only fires when the label
                // equals the current month's label.
                getSingList(true);

            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData(Context context) {
        getSingList(true);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.iv_leftmonth:
                calendarView.prev1();
                break;
            case R.id.iv_rigthmonth:
                calendarView.next1();
                break;
            case R.id.bt_lingqu:
                // The student id is read from stored preferences, with -1 as the fallback when
                // none has been saved.
                String param = "studentId=" + ((int) SPUtils.get(mContext, "studentid", -1));
                HttpNetWork.post(mContext, "https://api.example/app/parent/signPraise", true, "领取中...", false, false, new ResultCallback<ResponseData<String>>() {
                    @Override
                    public void onSuccess(ResponseData<String> data) {
                        // Only status 0 counts as a claim; any other status changes nothing on
                        // screen. On success the button is disabled at once, and the reload
                        // started just before sets it again from the server's fetch count when it
                        // returns.
                        if (data.getStatus() == 0) {
                            getSingList(true);
                            bt_lingqu.setBackgroundResource(R.drawable.shape_corner_border_hui);
                            bt_lingqu.setEnabled(false);
                            ToastUtils.showShort(mContext, "领取成功!");
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                }, param);
                break;
        }
    }

    /**
     * 签到
     */
    private void sing() {
        String param = "studentId=" + ((int) SPUtils.get(mContext, "studentid", -1));
        HttpNetWork.post(mContext, "https://api.example/app/parent/sign", false, "加载中", false, false, new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> data) {
                // Reloads with false so the refreshed data cannot trigger another sign-in, even if
                // today is still missing from the list.
                getSingList(false);
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, param);
    }

    /**
     * 获取签到计算信息
     *
     * @param isSing 今天未签到时是否自动签到
     */
    private void getSingList(final boolean isSing) {
        // The displayed month label becomes the time parameter, so the request always follows
        // whatever month the header shows.
        final String time = tv_showmonth.getText().toString().trim();
        String param = "studentId=" + ((int) SPUtils.get(mContext, "studentid", -1)) + "&time=" + time;
        HttpNetWork.get(mContext, "https://api.example/app/parent/getSignInfo", true, "加载中...", false, new ResultCallback<ResponseData<MySingBean>>() {
            @Override
            public void onSuccess(ResponseData<MySingBean> data) {
                MySingBean result = data.getResult();

                String time6 = TimeUtil.getTime6(System.currentTimeMillis());
                // Auto sign-in needs two things: today's getTime6 string must be absent from the
                // returned sign list, and the label must still show the current month. Browsing
                // last month, for example, never signs in.
                if (!result.getSignList().contains(time6) && time.equals(TimeUtil.getTime5(System.currentTimeMillis()))) {
                    if (isSing) {
                        sing();
                    }
                }
                List<MySingBean.ActivityListBean> activityList = result.getActivityList();
                // Clearing before addAll keeps the reward list from piling up over repeated loads.
                adapter.clear();
                adapter.addAll(activityList);
                tv_allqindao.setText(String.valueOf(result.getTotalSign()));
                tv_monthqiandao.setText(String.valueOf(result.getMonthSign()));
                tv_contiounsqiandao.setText(String.valueOf(result.getConSign()));
                tv_monthhave.setText("本月已领" + String.valueOf(result.getAlFetch()) + "张");
                tv_monthcanhave.setText("可领" + String.valueOf(result.getFetchNum()) + "张");
                // A fetch count of 0 greys out and disables the claim button, and any other count
                // turns it blue and enables it.
                if (result.getFetchNum() == 0) {
                    bt_lingqu.setBackgroundResource(R.drawable.shape_corner_border_hui);
                    bt_lingqu.setEnabled(false);
                } else {
                    bt_lingqu.setBackgroundResource(R.drawable.shape_corner_border_blue);
                    bt_lingqu.setEnabled(true);
                }
                // Marks on the calendar the signed-in days returned for the shown month.
                calendarView.refreshSing(result.getSignList());
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, param);
    }


}
