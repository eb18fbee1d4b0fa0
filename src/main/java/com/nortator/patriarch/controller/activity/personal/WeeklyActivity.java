/*
 * Shows weekly practice records in one tab per subject and lets the user filter, sort and pick
 * records to print. initData builds the three filter lists and then fetches the period list; that
 * request's success handler calls getData, which fetches the subjects and builds the pager from
 * the parallel lists titles and fragments. Filter choices, selection-mode changes and unticked
 * records reach the fragments through EventBus. DressingBean and WeeklyBean are posted sticky, so
 * EventBus keeps the last one of each type for subscribers that register later. Selected records
 * collect in cList, and printing sends their comma-joined ids to a verification request before
 * opening SetErrorbookPrintActivity.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.ListDialog;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.TimeUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.CustomPupopWindow;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.home.SetErrorbookPrintActivity;
import com.nortator.patriarch.controller.adapter.pmformatoca.WeeklyAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.controller.fragment.WeeklyFragment;
import com.nortator.patriarch.model.bean.DressingBean;
import com.nortator.patriarch.model.bean.NewBookPeriodBean;
import com.nortator.patriarch.model.bean.PositioEvent;
import com.nortator.patriarch.model.bean.ShowHideCheckEvent;
import com.nortator.patriarch.model.bean.SubjListBean;
import com.nortator.patriarch.model.bean.WeeklyBean;
import com.nortator.patriarch.model.bean.WeeklyTimeBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 周周练界面
 */
public class WeeklyActivity extends BaseActivity {
    private ImageView iv_finish;
    private ImageView iv_show_all;
    private TabLayout tab_layout;
    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;
    /**
     * Records picked for printing, kept in the order they were added. Public so it can be read and
     * changed from outside this class. Its size drives the counter label and the enabled state of
     * tv_num and tv_dy.
     */
    public List<WeeklyBean> cList = new ArrayList<>();
    /**
     * One page per subject, built by getData so that index i matches titles index i.
     */
    List<WeeklyFragment> fragments = new ArrayList<>();
    /**
     * Subjects from the server, one per tab; the check flag on each subject's code marks the tab
     * currently shown.
     */
    List<SubjListBean> titles = new ArrayList<>();
    private TextView tv_title;
    private ImageView iv_jt;
    private TextView tv_change;
    private RelativeLayout rl_right;
    private LinearLayout ll_type, ll_create_time, ll_time;
    private TextView tv_type, tv_time, tv_create_time;
    private ImageView iv_type, iv_time, iv_create_time;
    private RelativeLayout rl_bottom;
    public TextView tv_num;
    public TextView tv_dy;
    public ImageView iv_dy;
    /**
     * Starts from the stored preference and is replaced when the user picks another entry in the
     * period dialog; it goes into the subject request and into every new fragment.
     */
    private String period;//学段
    private List<NewBookPeriodBean> pList = new ArrayList<>();
    private RelativeLayout rl_layout;
    private List<DressingBean> typeList = new ArrayList<>();
    private List<DressingBean> timeList = new ArrayList<>();
    private List<DressingBean> createList = new ArrayList<>();
    /**
     * Both ends are epoch milliseconds. initView sets them to the current time, the picker wheels
     * overwrite them, and Cancel resets them.
     */
    public long startTime;//开始时间
    public long endTime;//结束时间
    /**
     * Built once in initView by initCustomTimePicker and shown from the custom entry of the
     * creation-time filter.
     */
    private static TimePickerView pvCustomTime;
    /**
     * Both radio buttons come from the picker's custom layout and are only assigned when that
     * layout callback runs.
     */
    private RadioButton rbStartTime;
    private RadioButton rbEndTime;
    private LinearLayout ll_top;
    /**
     * Index of the tab last selected by swiping; it is copied onto each filter bean through
     * setPosition before that bean is posted.
     */
    private int pNum = 0;
    private String htmlStr;

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_weekly;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(final View view) {
        // Starting both ends at now means a range confirmed without moving a wheel covers only
        // today.
        startTime = System.currentTimeMillis();
        endTime = System.currentTimeMillis();
        ll_type = $(R.id.ll_type);
        ll_create_time = $(R.id.ll_create_time);
        ll_time = $(R.id.ll_time);
        ll_top = $(R.id.ll_top);
        rl_right = $(R.id.rl_right);
        tv_type = $(R.id.tv_type);
        tv_create_time = $(R.id.tv_create_time);
        tv_time = $(R.id.tv_time);
        iv_type = $(R.id.iv_type);
        iv_create_time = $(R.id.iv_create_time);
        iv_time = $(R.id.iv_time);
        rl_bottom = $(R.id.rl_bottom);
        tv_num = $(R.id.tv_num);
        tv_dy = $(R.id.tv_dy);
        iv_dy = $(R.id.iv_dy);
        tv_title = $(R.id.tv_title);
        tv_change = $(R.id.tv_change);

        iv_finish = $(R.id.iv_finish);
        iv_jt = $(R.id.iv_jt);
        iv_jt.setVisibility(View.VISIBLE);
        iv_show_all = $(R.id.iv_show_all);
        tab_layout = $(R.id.tab_layout);
        viewPager = $(R.id.vp_weekly);
        rl_layout = $(R.id.rl_layout);
        tv_title.setText("周周练");
        // Keeps pNum, the title check flags and the print icon in step with the visible tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pNum = position;
                // Clearing every flag before setting one leaves exactly one subject checked.
                for (int i = 0; i < titles.size(); i++) {
                    titles.get(i).getCode().setCheck(false);
                }
                titles.get(position).getCode().setCheck(true);
                // Reads the public list of the tab's fragment; an empty list greys out iv_dy and
                // disables it, so selection mode cannot start on a tab with nothing to pick.
                if (fragments.get(position).list.size() == 0) {
                    iv_dy.setImageResource(R.drawable.icon_dy_gray);
                    iv_dy.setEnabled(false);
                    iv_dy.setClickable(false);
                } else {
                    iv_dy.setImageResource(R.drawable.icon_dy);
                    iv_dy.setEnabled(true);
                    iv_dy.setClickable(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The default is an empty string. Any value other than the two known codes, including the
        // empty one, falls through to the last label.
        period = (String) SPUtils.get(this, "student_period", "");
        if ("PERIOD01".equals(period)) {
            tv_change.setText("小学");
        } else if ("PERIOD02".equals(period)) {
            tv_change.setText("初中");
        } else {
            tv_change.setText("高中");
        }
        // The picker is built here, before any click on the custom creation-time entry can call
        // show on it.
        initCustomTimePicker(mContext);

    }

    /**
     * A new adapter is created on each call, so a reload replaces the previous pages.
     */
    private void setupPager() {
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position).getCode().getCodeDesc();
            }

            // Returning POSITION_NONE for every item makes notifyDataSetChanged destroy and
            // re-create all pages through getItem, which is how reordering and reselection become
            // visible.
            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }

        };
        viewPager.setAdapter(adapter);
        tab_layout.setupWithViewPager(viewPager);

    }

    //获取科目列表
    private void getData() {
        // The student id is read from preferences with -1 as the default. For example, id 42 and
        // period PERIOD02 give "&studentId=42&period=PERIOD02".
        String params = "&studentId=" + ((int) SPUtils.get(this, "studentid", -1)) + "&period=" + period;
        HttpNetWork.get(this, "https://api.example/app/question/studentSubject/errorStatistics", true, "加载中...", false, new ResultCallback<ResponseData<List<SubjListBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<SubjListBean>> data) {
                // Both lists are cleared so that switching the period replaces the tabs rather
                // than adding to them.
                titles.clear();
                fragments.clear();
                // Only the first subject starts checked, which matches the pager opening on page
                // 0.
                for (int i = 0; i < data.getResult().size(); i++) {
                    if (i == 0) {
                        data.getResult().get(i).getCode().setCheck(true);
                    } else {
                        data.getResult().get(i).getCode().setCheck(false);
                    }
                }
                titles.addAll(data.getResult());
                for (int i = 0; i < titles.size(); i++) {
                    // Each fragment receives its index, its subject code and the period in effect
                    // at the time of the request.
                    fragments.add(WeeklyFragment.newInstance(i, titles.get(i).getCode().getCode(), period));
                }
                setupPager();
                // A limit equal to the page count keeps every page alive, so each fragment keeps
                // its loaded list while other tabs are shown.
                viewPager.setOffscreenPageLimit(titles.size());
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request is only logged, so the tabs keep whatever they showed before.
                e.printStackTrace();
            }
        }, params);
    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
        iv_show_all.setOnClickListener(this);
        tv_num.setOnClickListener(this);
        tv_change.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        ll_create_time.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        tv_dy.setOnClickListener(this);
        // Enters selection mode: shows the bottom bar, hides the print icon, swaps the back icon
        // for a close icon and tells the fragments to show their check boxes. finishPage treats a
        // visible iv_dy as meaning normal mode and undoes each of these steps.
        iv_dy.setOnClickListener((v) -> {
            rl_bottom.setVisibility(View.VISIBLE);
            iv_dy.setVisibility(View.GONE);
            iv_finish.setImageResource(R.drawable.icon_close);
            EventBus.getDefault().post(new ShowHideCheckEvent(true));
            rl_right.setVisibility(View.GONE);
            iv_show_all.setVisibility(View.GONE);
        });
    }

    @Override
    public void initData(Context mContext) {
        // The filter lists are reset first. getDataPeriod then chains to getData, so subjects load
        // only after the period list has arrived.
        setTypeData();
        setTimeData();
        setCreateTimeData();
        getDataPeriod();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finishPage();
                break;
            case R.id.iv_show_all:
                PpwDesDialogUtils.showDialogSubjList(mContext, rl_layout, titles, new PpwDesDialogUtils.OnPpwSubjItemListener1() {
                    @Override
                    public void OnListItemClick(int position) {
                        // Picking a subject in the dialog checks only that title, moves the pager
                        // to it and re-creates the pages.
                        for (int i = 0; i < titles.size(); i++) {
                            if (i == position) {
                                titles.get(i).getCode().setCheck(true);
                            } else {
                                titles.get(i).getCode().setCheck(false);
                            }
                        }
                        viewPager.setCurrentItem(position);
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new PositioEvent(position));
                    }

                    @Override
                    public void onMove(int fromPosition, int toPosition) {
                        // Moves the fragment at fromPosition to toPosition by adjacent swaps. For
                        // example, 1 to 3 swaps (1,2) and then (2,3), so the item from 1 ends at 3
                        // and the items at 2 and 3 each move down one place.
                        if (fromPosition < toPosition) {
                            for (int i = fromPosition; i < toPosition; i++) {
                                Collections.swap(fragments, i, i + 1);
                            }
                        }
                        if (fromPosition > toPosition) {
                            for (int i = fromPosition; i > toPosition; i--) {
                                Collections.swap(fragments, i, i - 1);
                            }
                        }
                        // Returns the pager to the index of whichever title is still flagged as
                        // checked.
                        for (int i = 0; i < titles.size(); i++) {
                            if (titles.get(i).getCode().isCheck()) {
                                viewPager.setCurrentItem(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The posted index is always the larger of the two positions: a move from
                        // 1 to 3 posts 3, and a move from 3 to 1 also posts 3.
                        if (fromPosition < toPosition) {
                            EventBus.getDefault().post(new PositioEvent(toPosition));
                        } else {
                            EventBus.getDefault().post(new PositioEvent(fromPosition));
                        }
                    }
                });
                break;
            case R.id.tv_change:
                //切换学段
                ListDialog.showGradeDlg(this, pList, "选择学段", position -> {
                    // Switching the period resets all three filters to their defaults and reloads
                    // the subjects, which rebuilds every tab.
                    period = pList.get(position).getCode();
                    tv_change.setText(pList.get(position).getName());
                    setTypeData();
                    setTimeData();
                    setCreateTimeData();
                    getData();
                });
                break;
            case R.id.ll_type:
                PpwDesDialogUtils.showDressing(tv_type, iv_type, mContext, ll_top, typeList, position -> {
                    // Single choice: every entry is unticked, then the picked one is ticked, shown
                    // as the label, stamped with the current tab and posted sticky.
                    for (int i = 0; i < typeList.size(); i++) {
                        typeList.get(i).setCheck(false);
                    }
                    typeList.get(position).setCheck(true);
                    tv_type.setText(typeList.get(position).getTitle());
                    typeList.get(position).setPosition(pNum);
                    EventBus.getDefault().postSticky(typeList.get(position));
                });
                break;
            case R.id.ll_create_time:
                PpwDesDialogUtils.showDressing(tv_create_time, iv_create_time, mContext, ll_top, createList, position -> {
                    for (int i = 0; i < createList.size(); i++) {
                        createList.get(i).setCheck(false);
                    }
                    // Index 4 is the custom entry, built last by setCreateTimeData. It opens the
                    // date picker instead of posting, and stays unticked because every entry was
                    // cleared just before. Its range arrives later as a WeeklyTimeBean from
                    // onTimeSelect.
                    if (position != 4) {
                        createList.get(position).setCheck(true);
                        tv_create_time.setText(createList.get(position).getTitle());
                        createList.get(position).setPosition(pNum);
                        EventBus.getDefault().postSticky(createList.get(position));
                    } else {
                        pvCustomTime.show();
                    }
                });
                break;
            case R.id.ll_time:
                // Same single-choice pattern as the type filter, applied to the sort order.
                PpwDesDialogUtils.showDressing(tv_time, iv_time, mContext, ll_top, timeList, position -> {
                    for (int i = 0; i < timeList.size(); i++) {
                        timeList.get(i).setCheck(false);
                    }
                    timeList.get(position).setCheck(true);
                    tv_time.setText(timeList.get(position).getTitle());
                    timeList.get(position).setPosition(pNum);
                    EventBus.getDefault().postSticky(timeList.get(position));
                });
                break;
            case R.id.tv_dy:
                //批量打印
                StringBuilder stringBuilder = new StringBuilder();
                for (WeeklyBean bean: cList) {
                    stringBuilder.append(bean.getId()).append(",");
                }
                checkPrint(stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1));
                break;
            case R.id.tv_num:
                //打开购物车
                if (cList.size() > 0) {
                    PpwDesDialogUtils.showDialogShoppingCart(mContext, cList, new PpwDesDialogUtils.OnItemListener() {
                        @Override
                        public void OnCheck(boolean isChecked, int position, CustomPupopWindow pupopWindow, WeeklyAdapter adapter, TextView tv_num) {
                            // Unticking an item posts that bean sticky with its check cleared so
                            // the fragments untick it too, removes it from both cList and the
                            // dialog adapter, and closes the popup once none remain. For example,
                            // with 3 items, unticking one shows 2.
                            int total = cList.size();
                            if (!isChecked) {
                                //未选中
                                cList.get(position).setCheck(false);
                                EventBus.getDefault().postSticky(cList.get(position));
                                total--;
                                if (total <= 0) {
                                    pupopWindow.dismiss();
                                }
                                cList.remove(position);
                                adapter.remove(position);
                                adapter.notifyDataSetChanged();
                                setTvNumText(total);
                            } else {
                                setTvNumText(total + 1);
                            }
                            // The popup's own counter is taken from the dialog adapter's count,
                            // not from cList.
                            tv_num.setText(Html.fromHtml("<font color='#1962E8'>已选中：</font><font color='#1962E8'>" + adapter.getCount() + "</font><font color='#1962E8'>份报告</font>"));
                        }

                        @Override
                        public void OnPrint(String idsStr) {
                            // Printing from the cart dialog goes through the same verification as
                            // tv_dy.
                            checkPrint(idsStr);
                        }

                        @Override
                        public void OnListItemClick(int i) {

                        }
                    });
                } else {
                    ToastUtils.showShort(mContext, "请选择报告！");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it leaves selection mode first and closes the screen
        // only from normal mode.
        finishPage();
    }

    /**
     * In selection mode, each selected bean is posted sticky with its check cleared before cList
     * is emptied, so the fragments untick it. The normal-mode views are then restored in reverse
     * of the iv_dy click handler.
     */
    private void finishPage() {
        if (iv_dy.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            for (int i = 0; i < cList.size(); i++) {
                cList.get(i).setCheck(false);
                EventBus.getDefault().postSticky(cList.get(i));
            }
            cList.clear();
            setTvNumText(cList.size());
            iv_dy.setVisibility(View.VISIBLE);
            iv_finish.setImageResource(R.mipmap.icon_left);
            rl_bottom.setVisibility(View.GONE);
            EventBus.getDefault().post(new ShowHideCheckEvent(false));
            rl_right.setVisibility(View.VISIBLE);
            iv_show_all.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A check appends the bean. An uncheck removes entries whose id equals the bean's id, compared
     * with equals. The counter is refreshed either way.
     */
    public void setShoppingCart(boolean isCheck, WeeklyBean bean) {
        if (isCheck) {
            cList.add(bean);
        } else {
            for (int i = 0; i < cList.size(); i++) {
                if (cList.get(i).getId().equals(bean.getId())) {
                    cList.remove(i);
                }
            }
        }
        setTvNumText(cList.size());
    }

    /**
     * The label text and the enabled states follow whether cList is empty, not num. With an empty
     * cList the label shows 0 whatever num is passed; otherwise it shows num, which OnCheck can
     * pass as total + 1.
     */
    public void setTvNumText(int num) {
        StringBuilder stringBuilder = new StringBuilder();
        if (cList.size() > 0) {
            stringBuilder.append("<font color='#1962E8'>已选中：</font><font color='#1962E8'>").append(num).append("</font><font color='#1962E8'>份报告</font>");
            tv_dy.setEnabled(true);
            tv_num.setEnabled(true);
            tv_num.setClickable(true);
        } else {
            stringBuilder.append("<font color='#1962E8'>已选中：</font><font color='#1962E8'>").append(0).append("</font><font color='#1962E8'>份报告</font>");
            tv_dy.setEnabled(false);
            tv_num.setEnabled(false);
            tv_num.setClickable(false);
        }
        tv_num.setText(Html.fromHtml(stringBuilder.toString()));
    }


    /**
     * The period list feeds the period dialog. The entry whose code equals the current period is
     * marked checked, and getData runs only after the list has loaded.
     */
    private void getDataPeriod() {
        HttpNetWork.get(this, "https://api.example/app/category/getPeriodExcludeKind", true, "加载中...", false, new ResultCallback<ResponseData<List<NewBookPeriodBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<NewBookPeriodBean>> data) {
                pList.clear();
                pList.addAll(data.getResult());
                for (int i = 0; i < pList.size(); i++) {
                    if (pList.get(i).getCode().equals(period)) {
                        pList.get(i).setChecked(true);
                    }
                }
                getData();
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        }, "");
    }

    //设置打印状态筛选数据
    private void setTypeData() {
        // Counting down from 3 gives the order: all (empty id, checked), id "2", then id "1". Type
        // 0 marks these beans as print-status filters.
        typeList.clear();
        tv_type.setText("全部");

        for (int i = 3; i > 0; i--) {
            DressingBean dressingBean = new DressingBean();
            if (i == 3) {
                dressingBean.setId("");
                dressingBean.setTitle("全部");
                dressingBean.setCheck(true);
            } else if (i == 2) {
                dressingBean.setId(i + "");
                dressingBean.setTitle("未打印");
                dressingBean.setCheck(false);
            } else {
                dressingBean.setId(i + "");
                dressingBean.setTitle("已打印");
                dressingBean.setCheck(false);
            }
            dressingBean.setType(0);
            typeList.add(dressingBean);
        }
    }

    //设置排序数据
    private void setTimeData() {
        // Two entries: id "1" is the default, checked and shown as the label, and id "2" is the
        // other order. Type 2 marks these beans as sort choices.
        timeList.clear();
        tv_time.setText("按照时间倒序");

        for (int i = 1; i < 3; i++) {
            DressingBean dressingBean = new DressingBean();
            dressingBean.setId(i + "");
            if (i == 1) {
                dressingBean.setTitle("按照时间倒序");
                dressingBean.setCheck(true);
            } else {
                dressingBean.setTitle("按照时间顺序");
                dressingBean.setCheck(false);
            }
            dressingBean.setType(2);
            timeList.add(dressingBean);
        }
    }

    //设置生成时间筛选数据
    private void setCreateTimeData() {
        // Five entries with ids "0" to "4", none checked, and the label reset to its placeholder.
        // Type 1 marks them as creation-time filters. The click handler tells the custom entry
        // apart by its position 4.
        createList.clear();
        tv_create_time.setText("生成时间");

        for (int i = 0; i < 5; i++) {
            DressingBean dressingBean = new DressingBean();
            dressingBean.setId(i + "");
            if (i == 0) {
                dressingBean.setTitle("全部");
                dressingBean.setCheck(false);
            } else if (i == 1) {
                dressingBean.setTitle("近七天");
                dressingBean.setCheck(false);
            } else if (i == 2) {
                dressingBean.setTitle("近十五天");
                dressingBean.setCheck(false);
            } else if (i == 3) {
                dressingBean.setTitle("近三十天");
                dressingBean.setCheck(false);
            } else {
                dressingBean.setTitle("自定义");
                dressingBean.setCheck(false);
            }
            dressingBean.setType(1);
            createList.add(dressingBean);
        }
    }

    /**
     * The wheels are limited to the range from startDate to endDate, and both are set with
     * zero-based months. The picker opens on today.
     */
    private void initCustomTimePicker(Context context) {

        //Calendar的月份从0开始
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2014, 1, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2027, 2, 28);

        //时间选择器 ，自定义布局
        pvCustomTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                // The range is read from startTime and endTime as onTimeSelectChanged last set
                // them, not from the date argument. A WeeklyTimeBean is posted only for a range
                // that does not end before it starts.
                if (endTime >= startTime) {
                    String start = TimeUtils.longToString(startTime, "yyyy-MM-dd");
                    String end = TimeUtils.longToString(endTime, "yyyy-MM-dd");
                    tv_create_time.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    tv_create_time.setText(start + "至" + end);
                } else {
                    ToastUtils.showShort(context, "结束日期应大于开始日期");
                    return;
                }
                WeeklyTimeBean timeBean = new WeeklyTimeBean();
                timeBean.setStartTime(startTime);
                timeBean.setEndTime(endTime);
                EventBus.getDefault().post(timeBean);
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        // Each wheel change is written to whichever end's radio button is checked,
                        // and that button's text is updated to match.
                        if (rbStartTime.isChecked()) {
                            startTime = date.getTime();
                            rbStartTime.setText(TimeUtils.getTime3(date.getTime()));
                        } else {
                            //点击结束时间
                            endTime = date.getTime();
                            rbEndTime.setText(TimeUtils.getTime3(date.getTime()));
                        }
                    }
                })
                .setDecorView(getWindow().getDecorView().findViewById(android.R.id.content))
                .setLayoutRes(R.layout.ppw_custom_time_options, v -> {

                    final View start_line = v.findViewById(R.id.start_line);
                    final View end_line = v.findViewById(R.id.end_line);
                    RadioGroup radioGroup = v.findViewById(R.id.rg);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (checkedId == R.id.rb_start_time) {
                                start_line.setBackgroundColor(context.getResources().getColor(R.color.new_blue));
                                end_line.setBackgroundColor(context.getResources().getColor(R.color.grey));
                            } else {
                                //点击结束时间
                                start_line.setBackgroundColor(context.getResources().getColor(R.color.grey));
                                end_line.setBackgroundColor(context.getResources().getColor(R.color.new_blue));
                            }
                        }
                    });
                    final TextView tvFinish = v.findViewById(R.id.tv_finish);
                    rbStartTime = v.findViewById(R.id.rb_start_time);
                    rbEndTime = v.findViewById(R.id.rb_end_time);
                    // Both buttons start with today's date, matching the initial startTime and
                    // endTime.
                    rbStartTime.setText(TimeUtils.getTime3(System.currentTimeMillis()));
                    rbEndTime.setText(TimeUtils.getTime3(System.currentTimeMillis()));
                    TextView tvCancel = v.findViewById(R.id.tv_cancel);
                    // returnData hands the current wheel date to the OnTimeSelectListener above,
                    // which validates and posts the range; dismiss then closes the picker.
                    tvFinish.setOnClickListener(view -> {
                        pvCustomTime.returnData();
                        pvCustomTime.dismiss();
                    });
                    tvCancel.setOnClickListener(view -> {
                        pvCustomTime.dismiss();
                        // Cancel resets both ends of the range to the current time, which the
                        // buttons show again, as when the picker was built.
                        startTime = System.currentTimeMillis();
                        endTime = startTime;
                        rbStartTime.setText(TimeUtils.getTime3(startTime));
                        rbEndTime.setText(TimeUtils.getTime3(endTime));
                    });
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setOutSideCancelable(false)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false)
                .setDividerColor(0xFF24AD9D)
                .build();
    }

    /**
     * 打印前校验所选的周周练记录
     */
    private void checkPrint(String idsStr) {
        // The selected ids go to a verification request. With status 0 and an empty result,
        // printing proceeds at once. A non-empty result is shown in a dialog whose confirm button
        // proceeds. Any other status, and any failure, leave the screen as it is.
        String params = "weeklyRecordIds=" + idsStr;
        HttpNetWork.post(mContext, "https://api.example/app/weekly/verifyWeekRecord", true, "加载中...", false, false,
            new ResultCallback<ResponseData<String>>() {
                @Override
                public void onSuccess(ResponseData<String> data) {
                    if (data.getStatus() == 0) {
                        if ("".equals(data.getResult())) {
                            //不需要提示用户
                            nextToPrint(idsStr);
                        } else {
                            //需要提示用户
                            PpwDesDialogUtils.showDialogPPw2(mContext, data.getResult(), "", "确定", true, () -> nextToPrint(idsStr));
                        }
                    }
                }
                @Override
                public void onFailure(Exception e) {

                }
            }, params);
    }

    /**
     * 跳转到打印设置界面
     */
    final void nextToPrint(String idsStr) {
        // The ids travel under the extra key "weekReocrdIds" exactly as spelled here, which the
        // receiving screen must read with the same key. "serializes" is passed empty.
        Intent intent = new Intent(WeeklyActivity.this, SetErrorbookPrintActivity.class);
        intent.putExtra("serializes", "");
        intent.putExtra("weekReocrdIds", idsStr);
        startActivity(intent);
    }
}
