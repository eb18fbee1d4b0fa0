/*
 * Shows a student's weekly timetable as three linked lists and lets the user edit it and save it
 * to the server. A horizontal list holds the seven day labels, while a left list and a content
 * list both read the same row list, where each row is an 8-string array: slot 0 holds a time and
 * slots 1 to 7 hold the subject for each day. The two vertical lists mirror each other's scrolling
 * through touch listeners that attach self-removing scroll listeners. tv_addfile toggles between
 * view mode and edit mode through rightStater, and saving runs as the edit-to-view switch. Loading
 * (getClassesData) must succeed before editing is allowed, because saving reuses the loaded
 * schedule's type.
 */
package com.nortator.patriarch.controller.fragment;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.EditDialog;
import com.telreza.utils.StringUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.classtmetable.ClassesAdapter;
import com.nortator.patriarch.controller.adapter.classtmetable.LeftAdapter;
import com.nortator.patriarch.controller.adapter.classtmetable.TopAdapter;
import com.nortator.patriarch.controller.base.BaseFragment;
import com.nortator.patriarch.model.bean.ScheduleBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *  课程表
 */
public class ClassTmetableFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Last schedule returned by the load request; it stays null until a load succeeds, and the
     * edit button checks it to decide between reloading and entering edit mode.
     */
    private ScheduleBean mySchedule;
    private RecyclerView topRecyclerView;
    private RecyclerView leftRecyclerView;
    private RecyclerView contentRecyclerView;
    private List<String> topStrList = new ArrayList<String>();
    /**
     * Backing rows shared by leftAdapter and contentAdapter, so any change here must be followed
     * by a notify on both adapters; slot 0 is the HH:mm time set by initTimePicker, slots 1-7 are
     * subjects set at position + 1.
     */
    private List<String[]> stringaryList = new ArrayList<String[]>();
    private RecyclerView.Adapter topAdapter;
    private LeftAdapter leftAdapter;
    private ClassesAdapter contentAdapter;
    /**
     * Edit state of the toggle button: 0 means view mode (button reads 编辑), 1 means edit mode
     * (button reads 保存); the click handler and getClassesData are the only writers.
     */
    private int rightStater = 0;
    private TextView tv_addfile;
    private ImageView iv_add;

    //滚动停止后自动移除的滚动监听
    private class SelfRemovingOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Detaching once scrolling goes idle means each listener forwards deltas for a
                // single drag or fling only; the touch listeners re-attach it on the next
                // ACTION_DOWN.
                recyclerView.removeOnScrollListener(this);
            }
        }
    }

    @Override
    public void initView() {
        //顶部一栏
        topStrList.clear();
        topStrList.add("周一");
        topStrList.add("周二");
        topStrList.add("周三");
        topStrList.add("周四");
        topStrList.add("周五");
        topStrList.add("周六");
        topStrList.add("周日");
        //顶部
        topRecyclerView = $(R.id.topRecyclerView);
        LinearLayoutManager topLayoutManager = new LinearLayoutManager(ClassTmetableFragment.this.getActivity());
        topLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topRecyclerView.setLayoutManager(topLayoutManager);
        topAdapter = new TopAdapter(topStrList,getContext());
        topRecyclerView.setAdapter(topAdapter);
        //左边
        leftRecyclerView = $(R.id.leftRecyclerView);
        LinearLayoutManager leftLayoutManager = new LinearLayoutManager(ClassTmetableFragment.this.getActivity());
        leftLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        leftAdapter = new LeftAdapter(stringaryList,getContext());
        leftRecyclerView.setLayoutManager(leftLayoutManager);
        leftRecyclerView.setAdapter(leftAdapter);

        // Forwards the left list's scroll deltas to the content list; the content list echoes
        // nothing back unless its own listener is attached, which only a touch starting on the
        // content list does.
        final RecyclerView.OnScrollListener leftScrollListener = new SelfRemovingOnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only deltas from an active drag or fling are forwarded, so an idle list never
                // pushes the other one.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
                    contentRecyclerView.scrollBy(dx, dy);
            }
        };

        // Mirror of leftScrollListener: content list deltas drive the left list.
        final RecyclerView.OnScrollListener contentScrollListener = new SelfRemovingOnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
                    leftRecyclerView.scrollBy(dx, dy);
            }
        };

        //左侧列表与中间列表同步滚动
        leftRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // Scroll offset recorded on ACTION_DOWN, compared on ACTION_UP to tell a tap from a
            // scroll.
            int mLastY;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                // Returning true while the content list is still flinging routes this gesture to
                // the listener instead of the left list, so the left list cannot start its own
                // scroll during the other's fling.
                if (contentRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    return true;
                } else
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        // An item touch listener's onTouchEvent only runs after interception, so
                        // the idle case feeds events to it by hand to catch ACTION_DOWN.
                        onTouchEvent(recyclerView, motionEvent);
                    }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // Remove-then-add keeps exactly one copy of the listener attached even when a
                // previous gesture left it registered.
                if (action == MotionEvent.ACTION_DOWN
                        && contentRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    mLastY = recyclerView.getScrollY();   //获取记录的Y值
                    recyclerView.removeOnScrollListener(leftScrollListener);
                    recyclerView.addOnScrollListener(leftScrollListener);
                } else if (action == MotionEvent.ACTION_UP) {
                    // If the offset did not change between down and up, nothing scrolled, so the
                    // listener is dropped without waiting for an idle state change.
                    if (recyclerView.getScrollY() == mLastY) {
                        recyclerView.removeOnScrollListener(leftScrollListener);
                    }
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        //中间
        contentRecyclerView = $(R.id.contentRecyclerView);
        LinearLayoutManager contentLayoutManager = new LinearLayoutManager(ClassTmetableFragment.this.getActivity());
        contentLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Given the same stringaryList instance as leftAdapter, so row N in both lists always
        // describes the same timetable row; the scroll listeners above read contentRecyclerView
        // only when events arrive, after this assignment.
        contentAdapter = new ClassesAdapter(getActivity(),stringaryList);
        contentRecyclerView.setLayoutManager(contentLayoutManager);
        contentRecyclerView.setAdapter(contentAdapter);
        //中间列表与左侧列表同步滚动
        contentRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            int mLastY;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                // Same rule as the left list: block this list while the left list is settling.
                if (leftRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    return true;
                } else
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        onTouchEvent(recyclerView, motionEvent);
                    }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // On down, attach the content listener only if the left list is idle; a tap with
                // no movement detaches it on up.
                if (action == MotionEvent.ACTION_DOWN
                        && leftRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    mLastY = recyclerView.getScrollY();   //获取记录的Y值
                    recyclerView.removeOnScrollListener(contentScrollListener);
                    recyclerView.addOnScrollListener(contentScrollListener);
                } else if (action == MotionEvent.ACTION_UP) {
                    if (recyclerView.getScrollY() == mLastY) {
                        recyclerView.removeOnScrollListener(contentScrollListener);
                    }
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        tv_addfile = $(R.id.tv_addfile);
        iv_add = $(R.id.iv_add);
        // Hidden in view mode; the edit branch and row deletion show it only when the timetable
        // has no rows.
        iv_add.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        // Seeds an empty timetable with one blank 8-slot row and hides itself, since rows can then
        // be added through the left adapter's addLine callback.
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_add.setVisibility(View.GONE);
                stringaryList.add(new String[]{"", "", "", "", "", "", "", ""});
                leftAdapter.notifyDataSetChanged();
                contentAdapter.notifyDataSetChanged();
            }
        });
        tv_addfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: view mode with nothing loaded reloads, view mode with a loaded
                // schedule enters edit mode, and edit mode saves and returns to view mode.
                if (rightStater == 0 && mySchedule == null) {
                    // Nothing was loaded to edit and save over: load the timetable again instead.
                    getClassesData();
                } else if (rightStater == 0){
                    // Entering edit mode: both adapters are switched to editable and redrawn, then
                    // callbacks are installed, replacing any set by an earlier edit session.
                    rightStater = 1;
                    if (stringaryList.size() == 0) {
                        iv_add.setVisibility(View.VISIBLE);
                    }
                    tv_addfile.setText("保存");
                    leftAdapter.setCanBianji(true);
                    leftAdapter.notifyDataSetChanged();
                    contentAdapter.setCanBianji(true);
                    contentAdapter.notifyDataSetChanged();
                    // Picking a cell in the content grid opens the subject picker for that row
                    // index and day position.
                    contentAdapter.setOnClickSet(new ClassesAdapter.OnClickSet() {
                        @Override
                        public void setClasses(int index, int position) {
                            setmyClasses(index,position);
                            leftAdapter.notifyDataSetChanged();
                            contentAdapter.notifyDataSetChanged();
                        }
                    });
                    leftAdapter.setOnClickDelete(new LeftAdapter.OnClickDelete() {
                        @Override
                        public void delete(int index) {
                            // Removes the row from the shared list, then notifies removal and
                            // refreshes the preceding row in both adapters so their item positions
                            // stay in step.
                            stringaryList.remove(index);
                            leftAdapter.notifyItemRemoved(index);
                            leftAdapter.notifyItemChanged(index - 1);
                            contentAdapter.notifyItemRemoved(index);
                            contentAdapter.notifyItemChanged(index - 1);
                            // Deleting the last row brings back iv_add, the only way to seed a row
                            // when the list is empty.
                            if (stringaryList.size() == 0){
                                iv_add.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void setDate(int index) {
                            initTimePicker(index);
                        }

                        @Override
                        public void addLine() {
                            // Appends a blank row; e.g. going from 3 to 4 rows refreshes row 2
                            // (the former last row) and inserts row 3 in both adapters.
                            stringaryList.add(new String[]{"", "", "", "", "", "", "", ""});
                            leftAdapter.notifyItemChanged(stringaryList.size() - 2);
                            contentAdapter.notifyItemChanged(stringaryList.size() - 2);
                            leftAdapter.notifyItemInserted(stringaryList.size() - 1);
                            contentAdapter.notifyItemInserted(stringaryList.size() - 1);
                        }
                    });
                }else {
                    // Leaving edit mode: adapters go read-only before the save request starts.
                    rightStater = 0;
                    tv_addfile.setText("编辑");
                    iv_add.setVisibility(View.GONE);
                    leftAdapter.setCanBianji(false);
                    leftAdapter.notifyDataSetChanged();
                    contentAdapter.setCanBianji(false);
                    contentAdapter.notifyDataSetChanged();
                    submitClasses();
                }
            }
        });
    }

    @Override
    public void initData() {
        getClassesData();
    }

    private void submitClasses() {
        // Request body: student id from stored preferences, the loaded schedule's type, and one
        // comma-joined string per row.
        ScheduleBean sb = new ScheduleBean();
        sb.setStudentId((int) SPUtils.get(mContext, "studentid", -1));
        // mySchedule is non-null here because the save branch is reachable only after the edit
        // branch, which requires a loaded schedule.
        sb.setType(mySchedule.getType());
        String subs;
        List<String> subsList = new ArrayList<String>();
        for (String[] sub : stringaryList) {
            subs = "";
            for (String s : sub) {
                subs += s + ",";
            }
            // Drops the trailing comma; e.g. {"08:00","语文","","","","","",""} becomes
            // "08:00,语文,,,,,," and a fully blank row becomes seven commas.
            subsList.add(subs.substring(0, subs.length() - 1));
        }
        sb.setSubList(subsList);
        // Posts the built ScheduleBean with a 保存中... loading message; only status 0 is reported
        // with a toast, other statuses show nothing.
        HttpNetWork.post(mContext, "https://school.example/app/home/editSchedule", true, "保存中...", false, false,
                new ResultCallback<ResponseData<String>>() {

                    @Override
                    public void onSuccess(ResponseData<String> response) {
                        if (response.getStatus() == 0) {
                            ToastUtils.showShort(mContext, "保存成功!");
                        }
                    }

                    // rightStater is already 0 and mySchedule is set when this runs, so the
                    // simulated click takes the edit-mode branch and re-installs the callbacks.
                    @Override
                    public void onFailure(Exception e) {
                        // Not saved: back to edit mode, so the changes stay and can be saved again.
                        tv_addfile.performClick();
                    }
                }, sb);
    }

    private void getClassesData(){
        // Forces view mode before loading, so the grid shown while the request runs cannot be
        // edited.
        rightStater = 0;
        tv_addfile.setText("编辑");
        leftAdapter.setCanBianji(false);
        leftAdapter.notifyDataSetChanged();
        contentAdapter.setCanBianji(false);
        contentAdapter.notifyDataSetChanged();
        // Query string for the load request, e.g. studentId=42; the stored id defaults to -1 when
        // absent.
        String requ = "studentId=" + (int) SPUtils.get(mContext, "studentid", -1);
        HttpNetWork.get(mContext, "https://school.example/app/home/scheduleList", true, "加载中...", false,
                new ResultCallback<ResponseData<ScheduleBean>>() {

                    @Override
                    public void onSuccess(ResponseData<ScheduleBean> response) {
                        // Stored before the switch so the edit button and submitClasses can use it
                        // even when the type matches neither case below.
                        mySchedule = response.getResult();
                        // Type 0 builds a blank 8x8 grid locally and type 1 shows the server rows;
                        // any other type leaves the current rows in place.
                        switch (mySchedule.getType()) {
                            case 0://虚拟课程表
                                stringaryList.clear();
                                // Each row is a separate array so later cell edits change only
                                // that row.
                                String[] sl = new String[]{"", "", "", "", "", "", "", ""};
                                String[] sl1 = new String[]{"", "", "", "", "", "", "", ""};
                                String[] sl2 = new String[]{"", "", "", "", "", "", "", ""};
                                String[] sl3 = new String[]{"", "", "", "", "", "", "", ""};
                                String[] sl4 = new String[]{"", "", "", "", "", "", "", ""};
                                String[] sl5 = new String[]{"", "", "", "", "", "", "", ""};
                                String[] sl6 = new String[]{"", "", "", "", "", "", "", ""};
                                String[] sl7 = new String[]{"", "", "", "", "", "", "", ""};
                                stringaryList.add(sl);
                                stringaryList.add(sl1);
                                stringaryList.add(sl2);
                                stringaryList.add(sl3);
                                stringaryList.add(sl4);
                                stringaryList.add(sl5);
                                stringaryList.add(sl6);
                                stringaryList.add(sl7);
                                leftAdapter.notifyDataSetChanged();
                                contentAdapter.notifyDataSetChanged();
                                break;
                            case 1://真实课程表
                                stringaryList.clear();
                                // Server rows replace the current ones; both adapters see them
                                // because they share this list.
                                stringaryList.addAll(mySchedule.getSubjectList());
                                leftAdapter.notifyDataSetChanged();
                                contentAdapter.notifyDataSetChanged();
                                break;
                        }
                    }

                    // A failed load leaves the rows, view mode and mySchedule as they were; while
                    // mySchedule is still null the edit button retries the load.
                    @Override
                    public void onFailure(Exception e) {
                    }
                }, requ);
    }

    /**
     * No lazy-load work here; loading starts from initData.
     */
    @Override
    protected void onStartLoadData() {

    }

    @Override
    public int bindLayout() {
        // Layout that provides the three lists, tv_addfile and iv_add looked up in initView.
        return R.layout.fragment_class_timetable;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    //选择时间
    private void initTimePicker(final int index) {
        // Today's year, month and day are read as separate strings; Double.parseDouble tolerates
        // the trailing space left by each pattern, e.g. "2024 " gives 2024.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy ");
        int year= (int) Double.parseDouble(simpledateformat.format(date));
        SimpleDateFormat simpledateformat2 = new SimpleDateFormat("MM ");
        int month= (int) Double.parseDouble(simpledateformat2.format(date));
        SimpleDateFormat simpledateformat3 = new SimpleDateFormat("dd ");
        int day= (int) Double.parseDouble(simpledateformat3.format(date));
        //时间选择器，只显示时和分
        boolean[] types = {false, false, false, true, true, false};
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        // Range runs from 1 January 1970 to today; Calendar months are zero-based, so a formatted
        // month of 3 is set as 2.
        startDate.set(1970,0,1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(year,month -1,day);
        TimePickerView pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Writes the chosen time into slot 0 of the row; remove-then-add reinserts the
                // same array at the same index, and only the left adapter is refreshed for this
                // slot.
                String[] strings = stringaryList.get(index);
                strings[0] = getTime(date);
                stringaryList.remove(index);
                stringaryList.add(index, strings);
                leftAdapter.notifyItemChanged(index);
            }
        })
                .setType(types)
                .setLabel("", "", "", "时", "分", "")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK)
                .setTextColorOut(Color.GRAY)
                .setDate(selectedDate)
                .setLineSpacingMultiplier(2.0f)
                .setTextXOffset(-10, 0, 10, 0, 0, 0)
                .setRangDate(startDate, endDate)
                .setDecorView(null)
                .build();
        pvTime.show();
    }

    //选择课程
    private void setmyClasses(final int index,final int position) {
        // Options built on each call: three core subjects when studentType is 0 (the default),
        // nine otherwise, followed by saved custom names and a trailing 自定义 entry.
        final List subjectList = new ArrayList();
        if ((int)SPUtils.get(mContext, "studentType", 0) == 0) {
            subjectList.add("语文");
            subjectList.add("数学");
            subjectList.add("英语");
        } else {
            subjectList.add("语文");
            subjectList.add("数学");
            subjectList.add("英语");
            subjectList.add("历史");
            subjectList.add("政治");
            subjectList.add("物理");
            subjectList.add("化学");
            subjectList.add("地理");
            subjectList.add("生物");
        }
        // Custom names are stored as one preference string, each name followed by the !@#@!
        // separator; empty pieces from splitting are skipped.
        String mZdy = (String) SPUtils.get(mContext, "zdyclasses", "");
        if (!StringUtils.isEmpty(mZdy)){
            String[] zds = mZdy.split("!@#@!");
            for (String zd : zds){
                if (!StringUtils.isEmpty(zd)){
                    subjectList.add(zd);
                }
            }
        }
        subjectList.add("自定义");
        OptionsPickerView pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Any option except the last writes the subject into the row; the last option
                // (自定义) opens a dialog for a new name instead.
                if (options1 != subjectList.size() - 1) {
                    String[] strings = stringaryList.get(index);
                    // Day position is offset by one because slot 0 holds the time; e.g. position 0
                    // writes slot 1.
                    strings[position + 1] = (String) subjectList.get(options1);
                    stringaryList.remove(index);
                    stringaryList.add(index, strings);
                    leftAdapter.notifyItemChanged(index);
                    contentAdapter.notifyItemChanged(index);
                } else {
                    // The dialog receives the row and position and hands them back as idx and psn
                    // with the typed name.
                    EditDialog ed = new EditDialog(mContext,"添加课程");
                    ed.showDlg(index,position);
                    ed.setClick(new EditDialog.OnClick() {
                        @Override
                        public void yesClick(String zdy,final int idx,final int psn) {
                            // Names longer than 20 characters are rejected with a toast and
                            // nothing is written.
                            if (zdy.length() > 20){
                                ToastUtils.showShort(getContext(), "课程名称不能大于20个字");
                            }else {
                                String[] strings = stringaryList.get(idx);
                                String mZdy = (String) SPUtils.get(mContext, "zdyclasses", "");
                                // Appends the name plus separator to the stored list, e.g. 书法
                                // becomes 书法!@#@!, skipping the append when that text is already
                                // present, then writes the name into the cell.
                                if (StringUtils.isEmpty(mZdy)){
                                    SPUtils.put(mContext,"zdyclasses",zdy + "!@#@!");
                                }else {
                                    if (!mZdy.contains(zdy + "!@#@!")) {
                                        SPUtils.put(mContext, "zdyclasses", mZdy + zdy + "!@#@!");
                                    }
                                }
                                strings[psn + 1] = zdy;
                                stringaryList.remove(idx);
                                stringaryList.add(idx, strings);
                                leftAdapter.notifyItemChanged(idx);
                                contentAdapter.notifyItemChanged(idx);
                            }
                        }

                        @Override
                        public void noClick() {

                        }
                    });
                }
            }
        }).build();
        pvOptions.setPicker(subjectList);
        pvOptions.show();
    }

    /**
     * Formats the picked time with a 24-hour pattern, e.g. 8:05 pm becomes 20:05.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }
}
