/*
 * Hosts the four main tabs (home, timetable, notices and me) in a FragmentTabHost. initView
 * inflates one indicator per HostTab, tags each tab with its title and keeps the notice tab's
 * badge view. onResume refreshes that badge from the server every time the screen returns.
 * Permission results with request code 1000 are passed on to the home fragment, found by the same
 * title tag. A static instance points at the live screen and is cleared on destroy.
 */
package com.nortator.patriarch.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.controller.fragment.ClassTmetableFragment;
import com.nortator.patriarch.controller.fragment.HomeFragment;
import com.nortator.patriarch.controller.fragment.InformFragment;
import com.nortator.patriarch.controller.fragment.PersonalCenterFragment;
import com.nortator.patriarch.model.bean.HostTab;
import com.nortator.patriarch.model.bean.NoticeNotReadBean;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.vschoolpatriarch.R;

import java.util.Arrays;
import java.util.List;

/**
 * 主界面：首页、课程表、通知、我的
 */
public class MyFragmentActivity extends BaseActivity {

    /**
     * Set in initView. onDestroy clears it only when it still points at this object, so an older
     * screen being destroyed does not wipe a newer one's reference.
     */
    public static MyFragmentActivity instance;
    public FragmentTabHost tabhost;
    private TextView tv_notice_num;

    /**
     * List order is tab order. Entry 0 must stay the home tab, because onRequestPermissionsResult
     * finds that fragment through tabs.get(0).
     */
    private final List<HostTab> tabs = Arrays.asList(
            new HostTab(HomeFragment.class, R.drawable.tab_home, "首页"),
            new HostTab(ClassTmetableFragment.class, R.drawable.tab_timetable, "课程表"),
            new HostTab(InformFragment.class, R.drawable.tab_notice, "通知"),
            new HostTab(PersonalCenterFragment.class, R.drawable.tab_me, "我的"));

    @Override
    public int bindLayout() {
        return R.layout.activity_my_fragment;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        setBackExit(true);
    }

    @Override
    public void initView(View view) {
        instance = this;
        tabhost = $(android.R.id.tabhost);
        // setup must run before any addTab call; tab fragments are placed in fl_content.
        tabhost.setup(this, getSupportFragmentManager(), R.id.fl_content);
        for (HostTab tab : tabs) {
            View indicator = LayoutInflater.from(this).inflate(R.layout.item_main_tab, null);
            ((ImageView) indicator.findViewById(R.id.iv_tab)).setImageResource(tab.getTitleImg());
            ((TextView) indicator.findViewById(R.id.tv_tab)).setText(tab.getTitle());
            // Only the notice tab's badge view is kept. getNoticeNotRead writes to it, so that
            // method needs InformFragment to stay in the list.
            if (tab.getFragMent() == InformFragment.class) {
                tv_notice_num = indicator.findViewById(R.id.tv_tab_num);
            }
            // The tab tag is the title, which is the tag findFragmentByTag uses later to find the
            // home fragment.
            tabhost.addTab(tabhost.newTabSpec(tab.getTitle()).setIndicator(indicator), tab.getFragMent(), null);
        }
    }

    @Override
    public void setListener() {
    }

    @Override
    public void initData(Context mContext) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a notice the badge shows the new count.
        getNoticeNotRead();
    }

    @Override
    public void widgetClick(View v) {
    }

    /**
     * 通知未读数角标
     */
    public void getNoticeNotRead() {
        // studentid is the value LoginActivity.save stored; -1 is sent when none is saved.
        String params = "studentId=" + SPUtils.get(this, "studentid", -1);
        HttpNetWork.get(this, "https://api.schoolapp.example/app/notice/noticeNotRead", false, "", false,
                new ResultCallback<NoticeNotReadBean>() {
                    @Override
                    public void onSuccess(NoticeNotReadBean bean) {
                        // A null bean or result leaves the badge as it was.
                        if (bean != null && bean.getResult() != null) {
                            int num = bean.getResult().getNoticeNum();
                            tv_notice_num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                            // Counts above 99 are capped in the text: 150 shows "99+", 7 shows
                            // "7", and 0 hides the badge.
                            tv_notice_num.setText(num > 99 ? "99+" : String.valueOf(num));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                }, params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The home tab asks through the activity, which the support library does not hand on.
        if (requestCode == 1000) {
            // Returns null if the home tab's fragment has not been created yet, and the result is
            // then dropped.
            Fragment home = getSupportFragmentManager().findFragmentByTag(tabs.get(0).getTitle());
            if (home != null) {
                home.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
