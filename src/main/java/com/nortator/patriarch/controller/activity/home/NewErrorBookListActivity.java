/*
 * Shows a student's wrong-question list for one subject inside a WebView page, with native
 * controls that drive the page's filters, sort order and batch actions. initParms reads the
 * subject and period, and initView builds the page URL with the stored token and registers a
 * JavaScript bridge. initData then fills the sort labels, the time chips and the server-fetched
 * filter tags. Native choices are collected into a NewErrorBookSXBean and pushed into the page
 * through javascript:getParams, and batch commands are sent as handlebatch(n). The page calls back
 * through the bridge to open details, similar questions or videos, or to hand over a selection for
 * download, delete, mark-mastered or print; each of these runs its request and then closeList
 * restores the normal header.
 */
package com.nortator.patriarch.controller.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.telreza.network.FileHttpNetWork;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.utils.LoginDialog;
import com.telreza.network.utils.MyUtils;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.TimeUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.easyrecyclerview.decoration.SpaceDecoration;
import com.telreza.vschoolpatriarch.R;
import com.google.gson.Gson;
import com.nortator.patriarch.controller.activity.personal.VideoPlayActivity;
import com.nortator.patriarch.controller.adapter.home.CheckBoxAdapter;
import com.nortator.patriarch.controller.adapter.home.ErrorBookSelectAdapter;
import com.nortator.patriarch.controller.adapter.home.SingleChoiceAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.ErrorTagBean;
import com.nortator.patriarch.model.bean.NewErrorBookDownloadBean;
import com.nortator.patriarch.model.bean.NewErrorBookH5Bean;
import com.nortator.patriarch.model.bean.NewErrorBookSXBean;
import com.nortator.patriarch.model.bean.NewErrorBookSearchTermBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewErrorBookListActivity extends BaseActivity {

    /**
     * Back icon; it shows a close icon while the page is in selection mode, and widgetClick then
     * reads isShowClose to decide between leaving selection and finishing.
     */
    ImageView ivFinish;
    TextView tvTitle;
    ImageView ivMore;
    LinearLayout llTerm;
    private TextView tvSaixuan;
    private TextView tvPaixu;
    private WebView webView;
    private String url;
    private int studentId;
    private String subjectCode;
    private String subjectDesc;
    private String period;
    private String token;
    private LinearLayout llSelect;
    private ListView lvSelect;
    /**
     * Sort labels shown in lvSelect. A label's index, not its text, is what gets sent as
     * orderType, so the order of entries matters.
     */
    List<String> selectgpaixu = new ArrayList<>();
    private ErrorBookSelectAdapter sortAdapter;
    /**
     * listReason, listLevel and listMaster are refilled by getTermData. listTime is built locally
     * by setTimeData and always ends with the "自定义 +" footer.
     */
    List<ErrorTagBean> listReason = new ArrayList<>();
    List<ErrorTagBean> listLevel = new ArrayList<>();
    List<ErrorTagBean> listMaster = new ArrayList<>();
    List<ErrorTagBean> listTime = new ArrayList<>();
    private RelativeLayout rl_sx;
    private RecyclerView rv_reason;
    private RecyclerView rv_master;
    private RecyclerView rv_origin;
    private RecyclerView rv_level;
    /**
     * These selections are static; each new list starts them empty (getSxLayoutData), so one
     * subject's filter is not sent with another's.
     */
    private static String errorCauses = "";
    /**
     * Each of these holds the chosen chip code. It is null after getSxLayoutData, or "" after a
     * deselect or a reset.
     */
    private static String importanceDegree;
    private static String masteryLevel;
    /**
     * causes holds the codes of the checked error-cause chips. pList records every position ever
     * checked, so that reset can uncheck those beans again.
     */
    private static List<String> causes = new ArrayList<>();
    private static List<Integer> pList = new ArrayList<>();
    private SingleChoiceAdapter timeAdapter;
    private NewErrorBookSXBean newErrorBookSXBean;
    /**
     * Label that showSelect highlights. It starts as the first sort entry, which matches
     * sortPosition's default of 0.
     */
    private String haveselectpaixu = "错题采集时间升序";
    /**
     * "" means all times and a preset code means a preset window. null means a custom range or no
     * time chip.
     */
    private static String batchTime;
    private int sortPosition;
    /**
     * Epoch milliseconds of the custom range. 0 means no range, and submit then sends none.
     */
    private long startTime;
    private long endTime;
    /**
     * True while the page is in selection mode. It is set from the bridge and cleared by
     * closeList.
     */
    boolean isShowClose = false;

    /**
     * Static, and built by initCustomTimePicker from initView. onBackPressed dereferences it, so
     * it relies on initView having run.
     */
    private static TimePickerView pvCustomTime;

    /**
     * Code for the next custom range chip. It counts down from -100, so each custom chip gets its
     * own code.
     */
    private long timeCode = -100;

    /**
     * Assigned inside customLayout; onTimeSelectChanged reads which of the two is checked to
     * decide which end of the range the wheels edit.
     */
    private RadioButton rbStartTime;
    private RadioButton rbEndTime;

    /**
     * 自定义时间选择
     */
    private void initCustomTimePicker(Context mContext) {
        /*
         * 注意事项：
         * 系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
         */
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        // These two bounds limit the wheels. set() changes only year, month and day, and keeps the
        // current time of day.
        Calendar startDate = Calendar.getInstance();
        startDate.set(2014, 1, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2027,2,28);

        //时间选择器 ，自定义布局
        pvCustomTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                // The date argument is not used; the range comes from startTime and endTime, which
                // the change listener keeps current. Equal ends are accepted, so a single-day
                // range works.
                if (endTime>=startTime){
                    ErrorTagBean bean = new ErrorTagBean();
                    bean.setIsChecked(1);
                    bean.setCode(""+timeCode);
                    // A zero start makes both ends the current time, so the chip still shows a
                    // valid one-day range.
                    if (startTime==0){
                        startTime = System.currentTimeMillis();
                        endTime = System.currentTimeMillis();
                    }
                    bean.setStartTime(""+startTime);
                    bean.setEndTime(""+endTime);
                    // The label reads "start至end" using TimeUtils.getTime3, and the raw millis are
                    // stored as strings for the click handler to parse back.
                    bean.setCodeDesc(TimeUtils.getTime3(startTime)+"至"+TimeUtils.getTime3(endTime));
                    // A custom range replaces any preset window.
                    batchTime = null;
                    // The decrement gives the next custom chip a different code, for example -100
                    // first and -101 next.
                    timeCode--;
                    // Removes the footer and then re-adds it, so the new range sits just before
                    // "自定义 +". For example, [全部, 三天内, 七天内, 三十天内, footer] becomes six entries with
                    // the range at index 4.
                    listTime.remove(listTime.size()-1);
                    listTime.add(bean);
                    listTime.add(addFooter());
                    timeAdapter.notifyDataSetChanged();
                }else {
                    ToastUtils.showShort(mContext,"结束日期应大于开始日期");
                }
            }
        })
                .setDate(selectedDate)// 默认选中系统时间(当前时间)
                .setRangDate(startDate, endDate)// 起始终止年月日设定
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        // Scrolling the wheels writes the value straight into the field and the
                        // button label, before the user confirms.
                        if (rbStartTime.isChecked()){
                            startTime = date.getTime();
                            rbStartTime.setText(TimeUtils.getTime3(date.getTime()));
                        }else {
                            endTime = date.getTime();
                            rbEndTime.setText(TimeUtils.getTime3(date.getTime()));
                        }
                    }
                })
                .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                .setLayoutRes(R.layout.ppw_custom_time_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final View startLine = v.findViewById(R.id.start_line);
                        final View endLine = v.findViewById(R.id.end_line);
                        final RadioGroup rg = v.findViewById(R.id.rg);
                        // The blue underline follows whichever end is being edited.
                        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if (checkedId == R.id.rb_start_time){
                                    startLine.setBackgroundColor(mContext.getResources().getColor(R.color.new_blue));
                                    endLine.setBackgroundColor(mContext.getResources().getColor(R.color.grey));
                                }else {
                                    startLine.setBackgroundColor(mContext.getResources().getColor(R.color.grey));
                                    endLine.setBackgroundColor(mContext.getResources().getColor(R.color.new_blue));
                                }
                            }
                        });

                        final TextView tvFinish = v.findViewById(R.id.tv_finish);
                        rbStartTime = v.findViewById(R.id.rb_start_time);
                        rbEndTime = v.findViewById(R.id.rb_end_time);
                        // Both labels start at today, which matches the two ends that the footer
                        // click sets to now before calling show().
                        rbStartTime.setText(TimeUtils.getTime3(System.currentTimeMillis()));
                        rbEndTime.setText(TimeUtils.getTime3(System.currentTimeMillis()));
                        final TextView tvCancel = v.findViewById(R.id.tv_cancel);
                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData makes the library call onTimeSelect, which validates
                                // and adds the chip; dismiss then closes the picker.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel zeroes the range, so a later submit sends no custom
                                // range.
                                pvCustomTime.dismiss();
                                startTime = 0;
                                endTime = 0;
                            }
                        });
                    }
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setOutSideCancelable(false)
                .setTextXOffset(0,0,0,40,0,-40)
                .isCenterLabel(false)
                .setDividerColor(0xFF24AD9D)
                .build();
    }

    @Override
    public void onBackPressed() {
        // While the picker is open, back behaves like its cancel button. Otherwise the activity
        // finishes, even in selection mode, unlike the iv_finish branch.
        if (pvCustomTime.isShowing()){
            pvCustomTime.dismiss();
            startTime = 0;
            endTime = 0;
        }else {
            finish();
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                // In selection mode the icon leaves selection through closeList instead of
                // finishing the activity.
                if (isShowClose) {
                    isShowClose = false;
                    closeList();
                } else {
                    finish();
                }
                break;
            case R.id.iv_more:
                // Both panels are hidden before the menu opens, so they do not overlap it.
                if (llSelect.getVisibility()==View.VISIBLE||rl_sx.getVisibility()==View.VISIBLE){
                    rl_sx.setVisibility(View.GONE);
                    llSelect.setVisibility(View.GONE);
                }
                PpwDesDialogUtils.showDialogMore(mContext, 0, new PpwDesDialogUtils.OnPpwMoreDialogUtilsListener() {
                    @Override
                    public void doOnDownloadClick() {
                        // The three menu actions send handlebatch 1, 2 and 3 to the page.
                        // getPrintData later branches on btnStatus 1, 2 and 3 for download, delete
                        // and mastered.
                        webView.loadUrl("javascript:handlebatch(1)");
                    }

                    @Override
                    public void doOnDeleteClick() {
                        webView.loadUrl("javascript:handlebatch(2)");
                    }

                    @Override
                    public void doOnMasterClick() {
                        webView.loadUrl("javascript:handlebatch(3)");
                    }
                });
                break;
            case R.id.tv_paixu:
                // The sort list and the filter panel are exclusive; opening one hides the other.
                if (llSelect.getVisibility() == View.VISIBLE) {
                    llSelect.setVisibility(View.GONE);
                } else {
                    showSelect(selectgpaixu, haveselectpaixu);
                    rl_sx.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_saixuan:
                if (rl_sx.getVisibility() == View.VISIBLE) {
                    rl_sx.setVisibility(View.GONE);
                } else {
                    llSelect.setVisibility(View.GONE);
                    rl_sx.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void initParms(Bundle bundle) {
        // These bundle values are placed into the page URL and the request parameters as they are.
        subjectCode = bundle.getString("subject");
        subjectDesc = bundle.getString("subjectDesc");
        period = bundle.getString("period");
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void initView(View view) {
        // Falls back to -1 when no student id is stored.
        studentId = (int) SPUtils.get(mContext, "studentid", -1);
        webView = $(R.id.webview);
        ivFinish = $(R.id.iv_finish);
        tvTitle = $(R.id.tv_title);
        ivMore = $(R.id.iv_more);
        tvSaixuan = $(R.id.tv_saixuan);
        tvPaixu = $(R.id.tv_paixu);
        llSelect = $(R.id.ll_select);
        lvSelect = $(R.id.lv_select);
        llTerm = $(R.id.ll_term);
        llSelect.setVisibility(View.GONE);
        lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a sort stores the label for highlighting, and its index becomes
                // orderType. The current bean, which still holds the last submitted filter, is
                // resent, so newErrorBookSXBean must already exist from initData.
                haveselectpaixu = selectgpaixu.get(position);
                llSelect.setVisibility(View.GONE);
                sortPosition = position;
                newErrorBookSXBean.setOrderType(position + "");
                loadUrl(newErrorBookSXBean);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //允许js自动打开窗口
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // The https page loads no plain-http resources, which could reach the bridge below.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setBlockNetworkImage(false);
        // Page scripts reach these methods under the name "xlsxJSBright". Bridge methods run on a
        // WebView background thread, which is why view changes are posted with runOnUiThread.
        webView.addJavascriptInterface(new MyJavascriptInterface(mContext, new CallBack() {
            @Override
            public void onGetClosePageIconShow() {
                runOnUiThread(() -> {
                    ivFinish.setImageResource(R.drawable.icon_close_black);
                    tvTitle.setText("请选择");
                    ivMore.setVisibility(View.GONE);
                    llTerm.setVisibility(View.GONE);
                });

                // The flag is set at once, while the header changes run later on the UI thread.
                isShowClose = true;
            }
        }), "xlsxJSBright");
        token = (String) SPUtils.get(mContext, "token", "");
        // The token, student id, period and subject go into the query string without encoding.
        url = "https://web.school-app.example/checkmistake/list?token=" + token + "&studentId=" + studentId + "&period=" + period + "&subject=" + subjectCode + "&type=Android";
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        rv_reason = $(R.id.rv_reason);
        rv_level = $(R.id.rv_level);
        rv_master = $(R.id.rv_master);
        rv_origin = $(R.id.rv_origin);
        rl_sx = $(R.id.rl_sx);

        // Built last, since it attaches to the window's content view.
        initCustomTimePicker(mContext);
    }

    @Override
    public void setListener() {
        ivFinish.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        tvPaixu.setOnClickListener(this);
        tvSaixuan.setOnClickListener(this);
    }

    @Override
    public void initData(Context context) {
        tvTitle.setText(subjectDesc);
        // Clearing first keeps the sort labels from doubling if initData runs again.
        selectgpaixu.clear();
        selectgpaixu.add("错题采集时间升序");
        selectgpaixu.add("错题采集时间降序");
        // setTimeData must come before getSxLayoutData, because the time adapter is bound to
        // listTime there. getTermData's callback calls getAdapter() on the views that
        // getSxLayoutData fills.
        setTimeData();
        getTermData();
        newErrorBookSXBean = new NewErrorBookSXBean();
        getSxLayoutData();

    }

    /**
     * Binds the four chip lists to their RecyclerViews and wires the reset and submit buttons. The
     * view names do not match their contents: rv_reason shows time, rv_level shows mastery,
     * rv_master shows error causes and rv_origin shows importance.
     */
    private void getSxLayoutData() {
        ChipsLayoutManager chipsLayoutManager1 = ChipsLayoutManager.newBuilder(mContext)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .build();
        rv_reason.setLayoutManager(chipsLayoutManager1);
        rv_reason.addItemDecoration(new SpaceDecoration(10));

        timeAdapter = new SingleChoiceAdapter(mContext, listTime);
        timeAdapter.setOnItemClickListener((v, position) -> {
            // Type 1 marks the footer. Both ends are seeded with now, so confirming without
            // scrolling gives a range of today.
            if (listTime.get(position).getType()==1){
                startTime = System.currentTimeMillis();
                endTime = System.currentTimeMillis();
                pvCustomTime.show();
            }else {
                // A current isChecked of 0 is taken as the chip becoming selected; tapping a
                // selected chip drops the time filter.
                if (listTime.get(position).getIsChecked() == 0) {
                    // Position 0 is "全部". An empty batchTime and no range send no time
                    // restriction.
                    if (position==0){
                        //全部传空
                        batchTime = "";
                        startTime = 0;
                        endTime = 0;
                    }else {
                        // Custom chips carry startTime and endTime. Presets carry only a code such
                        // as "0", "1" or "2".
                        if (!TextUtils.isEmpty(listTime.get(position).getStartTime())){
                            batchTime = null;
                            // Parses the millis strings written by onTimeSelect.
                            startTime = Long.parseLong(listTime.get(position).getStartTime());
                            endTime = Long.parseLong(listTime.get(position).getEndTime());
                        }else {
                            batchTime = listTime.get(position).getCode();
                            startTime = 0;
                            endTime = 0;
                        }
                    }
                } else {
                    batchTime = null;
                    startTime = 0;
                    endTime = 0;
                }
            }
        });

        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(mContext)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .build();
        rv_level.setLayoutManager(chipsLayoutManager);
        rv_level.addItemDecoration(new SpaceDecoration(10));
        final SingleChoiceAdapter masteryAdapter = new SingleChoiceAdapter(mContext, listMaster);
        // A code is stored on selection, and "" on deselection.
        masteryAdapter.setOnItemClickListener((v, position) -> {
            if (listMaster.get(position).getIsChecked() == 0) {
                masteryLevel = listMaster.get(position).getCode();
            } else {
                masteryLevel = "";
            }
        });

        ChipsLayoutManager chipsLayoutManager2 = ChipsLayoutManager.newBuilder(mContext)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .build();
        rv_master.setLayoutManager(chipsLayoutManager2);
        rv_master.addItemDecoration(new SpaceDecoration(10));
        final CheckBoxAdapter checkBoxAdapter = new CheckBoxAdapter(mContext, listReason, 2);
        checkBoxAdapter.notifyDataSetChanged();
        causes.clear();
        pList.clear();
        // The chained assignment nulls all three static selections. Together with the clears
        // above, this keeps a previous list's choices out of this one.
        importanceDegree = masteryLevel = batchTime = null;
        checkBoxAdapter.setOnItemClickListener((v, position) -> {
            // A cause is added only when its chip is unchecked and the adapter's positionSet has
            // at most two entries. Any other tap removes its code; remove(Object) drops the first
            // match. pList only grows.
            if (listReason.get(position).getIsChecked() == 0 && checkBoxAdapter.positionSet.size() <= 2) {
                causes.add(listReason.get(position).getCode());
                pList.add(position);
            } else {
                causes.remove(listReason.get(position).getCode());
            }
        });

        ChipsLayoutManager chipsLayoutManager3 = ChipsLayoutManager.newBuilder(mContext)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .build();
        rv_origin.setLayoutManager(chipsLayoutManager3);
        rv_origin.addItemDecoration(new SpaceDecoration(10));
        final SingleChoiceAdapter importanceAdapter = new SingleChoiceAdapter(mContext, listLevel);
        importanceAdapter.setOnItemClickListener((v, position) -> {
            if (listLevel.get(position).getIsChecked() == 0) {
                importanceDegree = listLevel.get(position).getCode();
            } else {
                importanceDegree = "";
            }
        });
        // This binds each adapter to its RecyclerView, using the view mapping described at the
        // start of getSxLayoutData.
        rv_reason.setAdapter(timeAdapter);
        rv_level.setAdapter(masteryAdapter);
        rv_master.setAdapter(checkBoxAdapter);
        rv_origin.setAdapter(importanceAdapter);

        final TextView tvReseting = findViewById(R.id.tv_reseting);
        TextView tvSubmit = findViewById(R.id.tv_submit);
        tvReseting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every adapter's selection set and every bean's flag. listReason is reset
                // only at the positions recorded in pList. Afterward batchTime is "" (all times)
                // and the other two selections are "".
                timeAdapter.positionSet.clear();
                masteryAdapter.positionSet.clear();
                importanceAdapter.positionSet.clear();
                checkBoxAdapter.positionSet.clear();
                causes.clear();
                for (int i = 0; i < pList.size(); i++) {
                    listReason.get(pList.get(i)).setIsChecked(0);
                }
                for (ErrorTagBean b : listTime) b.setIsChecked(0);
                for (ErrorTagBean b : listMaster) b.setIsChecked(0);
                for (ErrorTagBean b : listLevel) b.setIsChecked(0);
                timeAdapter.notifyDataSetChanged();
                masteryAdapter.notifyDataSetChanged();
                importanceAdapter.notifyDataSetChanged();
                checkBoxAdapter.notifyDataSetChanged();
                importanceDegree = "";
                masteryLevel = "";
                batchTime = "";
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the cause codes with commas and drops the trailing one, so ["A", "B"]
                // becomes "A,B". errorCauses is reset to "" at the end of the handler, so the next
                // submit starts fresh.
                for (int i = 0; i < causes.size(); i++) {
                    if (!TextUtils.isEmpty(causes.get(i))) {
                        errorCauses += causes.get(i) + ",";
                    }
                }
                if (!TextUtils.isEmpty(errorCauses)) {
                    errorCauses = errorCauses.substring(0, errorCauses.length() - 1);
                }
                // A fresh bean is built on each submit so fields from an earlier filter do not
                // linger. Gson leaves null fields out of its output by default, so a null
                // selection is omitted while "" is sent as an empty string.
                newErrorBookSXBean = new NewErrorBookSXBean();
                newErrorBookSXBean.setBatchTime(batchTime);
                newErrorBookSXBean.setErrorCauses(errorCauses);
                newErrorBookSXBean.setImportanceDegree(importanceDegree);
                newErrorBookSXBean.setMasteryLevel(masteryLevel);
                // The range is sent only when a start exists, and both ends are sent together.
                if (startTime!=0){
                    newErrorBookSXBean.setStartTime(""+startTime);
                    newErrorBookSXBean.setEndTime(""+endTime);
                }
                // sortPosition carries the sort order chosen in the sort list, so a new filter
                // keeps the current ordering.
                newErrorBookSXBean.setOrderType(""+sortPosition);
                loadUrl(newErrorBookSXBean);
                // The panel is closed once the filter has been sent.
                rl_sx.setVisibility(View.GONE);
                errorCauses = "";
            }
        });
    }

    /**
     * A new adapter is made on each open so the current label is highlighted.
     */
    private void showSelect(List<String> gradeNameLists, String name) {
        llSelect.setVisibility(View.VISIBLE);
        sortAdapter = new ErrorBookSelectAdapter(gradeNameLists, name, this);
        lvSelect.setAdapter(sortAdapter);
    }

    /**
     * The footer chip is marked by type 1 and code "-1". The time click handler opens the picker
     * for it instead of toggling it.
     */
    private ErrorTagBean addFooter(){
        ErrorTagBean footer = new ErrorTagBean();
        footer.setCode("-1");
        footer.setCodeDesc("自定义 +");
        footer.setType(1);
        return footer;
    }

    /**
     * 设置默认时间
     */
    private void setTimeData() {
        // Appends four presets with codes "", "0", "1" and "2"; "全部" starts checked. The footer is
        // added last.
        for (int i = 0; i < 4; i++) {
            ErrorTagBean bean = new ErrorTagBean();
            if (i == 0) {
                bean.setCode("");
                bean.setCodeDesc("全部");
                bean.setIsChecked(1);
            } else if (i == 1) {
                bean.setCode("0");
                bean.setCodeDesc("三天内");
            } else if (i == 2) {
                bean.setCode("1");
                bean.setCodeDesc("七天内");
            } else {
                bean.setCode("2");
                bean.setCodeDesc("三十天内");
            }
            bean.setType(0);
            listTime.add(bean);
        }
        listTime.add(addFooter());
    }


    private void getTermData() {
        // The parameter string starts with "&" and is passed as the last argument to
        // HttpNetWork.post.
        String params = "&studentId=" + studentId + "&periodCode=" + period + "&subjectCode=" + subjectCode;
        HttpNetWork.post(mContext,
                "https://api.school-app.example/app/question/getSelectCondition",
                false,
                "",
                false, true,
                new ResultCallback<ResponseData<NewErrorBookSearchTermBean>>() {
                    @Override
                    public void onSuccess(ResponseData<NewErrorBookSearchTermBean> data) {
                        // Each list is cleared and refilled in place, and the adapters bound to
                        // these lists are told of the new items.
                        listReason.clear();
                        // Only these three lists come from the server; listTime is left as it is.
                        listReason.addAll(data.getResult().getErrorCausesList());
                        listLevel.clear();
                        listLevel.addAll(data.getResult().getImportanceDegreeList());
                        listMaster.clear();
                        listMaster.addAll(data.getResult().getMasteryLevelList());
                        rv_level.getAdapter().notifyDataSetChanged();
                        rv_master.getAdapter().notifyDataSetChanged();
                        rv_origin.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                }, params);
    }

    /**
     * 筛选排序
     *
     * @param bean
     */
    private void loadUrl(NewErrorBookSXBean bean) {
        // Serializes the filter and calls the page's getParams with it. The JSON is wrapped in
        // single quotes so the page gets it as one string; for example {"orderType":"1"} becomes
        // javascript:getParams('{"orderType":"1"}').
        Gson gson = new Gson();
        String s = gson.toJson(bean);
        s = "'" + s + "'";//需要对这个字符串进行单引号包裹，否则无法加载
        String href = "javascript:getParams(" + s + ")";
        webView.loadUrl(href);
    }

    /**
     * Lets the bridge tell the activity that the page has entered selection mode.
     */
    interface CallBack {
        void onGetClosePageIconShow();
    }

    /**
     * Tells the page to leave selection mode and restores the normal header, the more icon and the
     * term bar.
     */
    private void closeList() {
        isShowClose = false;
        webView.loadUrl("javascript:handleClosePage()");
        ivMore.setVisibility(View.VISIBLE);
        llTerm.setVisibility(View.VISIBLE);
        ivFinish.setImageResource(R.mipmap.icon_left);
        tvTitle.setText(subjectDesc);
    }

    public class MyJavascriptInterface {
        private Context context;
        private CallBack callBack;

        public MyJavascriptInterface(Context context, CallBack callBack) {
            this.context = context;
            this.callBack = callBack;
        }

        /**
         * js 获取点击item传来的数据,跳转到详情页
         *
         * @param id
         */
        @JavascriptInterface
        public void getOnItemData(String id) {
            try {
                // The page sends a JSON object with id, miniCourseId and questionId. A missing
                // mini-course or bank question id is "0", which the detail screen reads as none.
                JSONObject jsonObject = new JSONObject(id);
                String studentQuestionId = jsonObject.optString("id");
                String miniCourseId = jsonObject.optString("miniCourseId", "0");
                String questionId = jsonObject.optString("questionId", "0");
                Intent intent = new Intent(mContext, NewEroorBookDetailActivity.class);
                intent.putExtra("studentQuestionId", studentQuestionId);
                intent.putExtra("miniCourseId", miniCourseId);
                intent.putExtra("questionId", questionId);
                // Request code 666 is the one that onActivityResult checks when the detail screen
                // returns.
                startActivityForResult(intent, 666);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getLikeQuestionData(String id) {
            // The id is used as the questionId of the similar-question page, together with the
            // stored token.
            String url = "https://web.school-app.example/checkmistake/similar?token=" + token + "&questionId=" + id;
            Intent intent = new Intent(mContext, NewErrorBookBaseWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "相似题");
            startActivity(intent);

        }

        @JavascriptInterface
        public void getTeacherClassData(String id) {
            // The id from the page is passed to VideoPlayActivity unchanged.
            Intent intent = new Intent(mContext, VideoPlayActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }

        /**
         * 获取下载/删除/已掌握/打印的数据
         *
         * @param json
         */
        @JavascriptInterface
        public void getPrintData(String json) {
            runOnUiThread(() -> {
            Gson gson = new Gson();
            // selection.getId() holds the selected question ids. They are joined with commas, e.g.
            // [3, 7] gives "3,7".
            NewErrorBookH5Bean selection = gson.fromJson(json, NewErrorBookH5Bean.class);
            String ids = "";
            for (int i = 0; i < selection.getId().size(); i++) {
                ids += selection.getId().get(i) + ",";
            }
            if (!TextUtils.isEmpty(ids)) {
                final String joinedIds = ids.substring(0, ids.length() - 1);
                // btnStatus 1 opens the download options, 2 asks to confirm a delete, 3 asks to
                // confirm marking as mastered, and any other value opens the print setup. The
                // delete and mastered requests send the joined id string; download and print pass
                // the id list itself.
                if (selection.getBtnStatus() == 1) {
                    PpwDesDialogUtils.showDownloadPPw(mContext, downloadBean -> {
                        // The dialog supplies the download bean, and the student and the selected
                        // ids are added before the request.
                        downloadBean.setStudentId(studentId);
                        downloadBean.setStudentQuestionIds(selection.getId());
                        getDownload(downloadBean);
                    });

                } else if (selection.getBtnStatus() == 2) {
                    PpwDesDialogUtils.showDialogPPw2(mContext, "是否删除选中的试题", "", "删除", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener() {
                        @Override
                        public void doOnButtonClick() {
                            getDelete(joinedIds);
                        }
                    });
                } else if (selection.getBtnStatus() == 3) {
                    PpwDesDialogUtils.showDialogPPw2(mContext, "是否已掌握选中的试题", "", "已掌握", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener() {
                        @Override
                        public void doOnButtonClick() {
                            getYzw(joinedIds);
                        }
                    });
                } else {
                    // Print goes straight to the next screen and leaves selection mode here. The
                    // other actions leave it only after their request succeeds.
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("id", (ArrayList) selection.getId());
                    intent.putExtra("weekReocrdIds", "");
                    intent.setClass(mContext, SetErrorbookPrintActivity.class);
                    startActivity(intent);

                    closeList();
                }
            } else {
                // With nothing selected the page stays in selection mode and a hint is shown.
                ToastUtils.showShort(mContext, "请选择题目");
            }
            });
        }

        @JavascriptInterface
        public void getClosePageIconShow() {
            // Called on the bridge thread; the callback posts its view changes to the UI thread.
            callBack.onGetClosePageIconShow();
        }


    }

    /**
     * Deletes the comma-joined ids. Status 0 leaves selection mode and shows the server's result
     * text; any other status shows the server message.
     */
    private void getDelete(String ids) {
        String params = "&studentQuestionIds=" + ids;
        HttpNetWork.post(mContext,
                "https://api.school-app.example/app/question/deleteStudentQuestionByIds",
                true,
                "",
                false, true,
                new ResultCallback<ResponseData<String>>() {
                    @Override
                    public void onSuccess(ResponseData<String> data) {
                        if (data.getStatus() == 0) {
                            isShowClose = true;
                            closeList();
                            ToastUtils.showShort(mContext, data.getResult());
                        } else {
                            ToastUtils.showShort(mContext, data.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // On failure this only dismisses the loading dialog if it is open.
                        if (LoginDialog.dialogIsShowIng()) {
                            LoginDialog.dismissDialog();
                        }
                    }
                }, params);
    }

    private void getYzw(String ids) {
        // Same flow as getDelete, but sets masteryStatus=1 on the given ids.
        String params = "&studentQuestionIds=" + ids + "&masteryStatus=1";
        HttpNetWork.post(mContext,
                "https://api.school-app.example/app/question/updateStudentQuestionMasteryByIds",
                true,
                "",
                false, true,
                new ResultCallback<ResponseData<String>>() {
                    @Override
                    public void onSuccess(ResponseData<String> data) {
                        if (data.getStatus() == 0) {
                            isShowClose = true;
                            closeList();
                            ToastUtils.showShort(mContext, data.getResult());
                        } else {
                            ToastUtils.showShort(mContext, data.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (LoginDialog.dialogIsShowIng()) {
                            LoginDialog.dismissDialog();
                        }
                    }
                }, params);
    }

    /**
     * 下载试题生成手册
     */
    private void getDownload(NewErrorBookDownloadBean newErrorBookDownloadBean) {
        // Posts the bean as the request body. On success the result is a path that is appended to
        // the API host and downloaded.
        HttpNetWork.post(mContext,
                "https://api.school-app.example/app/question/quesDownload2",
                true,
                "",
                false, true,
                new ResultCallback<ResponseData<String>>() {
                    @Override
                    public void onSuccess(ResponseData<String> data) {
                        if (data.getStatus() == 0) {
                            isShowClose = true;
                            closeList();
                            downFile("https://api.school-app.example" + data.getResult());
                        } else {
                            ToastUtils.showShort(mContext, data.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (LoginDialog.dialogIsShowIng()) {
                            LoginDialog.dismissDialog();
                        }
                    }
                }, newErrorBookDownloadBean);
        Gson gson = new Gson();
        // Logs the request bean as JSON after the request has been started.
        Log.d("参数json", gson.toJson(newErrorBookDownloadBean));
    }


    /**
     * 下载
     *
     * @param url
     */
    private void downFile(String url) {
        // A blocking "下载中..." dialog stays up until a callback or a caught exception dismisses it.
        LoginDialog.showDialog(mContext, "下载中...", false);
        // The file name is the text after the last '/', so ".../files/a.pdf" gives "a.pdf". With
        // no slash, lastIndexOf returns -1 and the whole string is used.
        String filename = url.substring(url.lastIndexOf("/") + 1);
        FileHttpNetWork fileHttpNetWork = new FileHttpNetWork(mContext);
        try {
            fileHttpNetWork.downloadFile(filename, url, new FileHttpNetWork.CallBack() {

                @Override
                public void downLoadFinish(String saveFile) {
                    if (LoginDialog.dialogIsShowIng()) {
                        LoginDialog.dismissDialog();
                    }
                    // After saving, the user is offered a jump to the local file list.
                    PpwDesDialogUtils.showDialogPPw2(mContext, "下载成功", "是否前往文件列表查看?", "去查看", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener() {
                        @Override
                        public void doOnButtonClick() {
                            startActivity(new Intent(mContext, LocationFileActivity.class));
                        }
                    });

                }

                @Override
                public void downLoadError() {
                    // The failure toast appears only if the loading dialog was still showing.
                    if (LoginDialog.dialogIsShowIng()) {
                        LoginDialog.dismissDialog();
                        MyUtils.toastLong(mContext, "下载失败");
                    }
                }
            });
        } catch (IOException e) {
            // A thrown exception is handled the same way as downLoadError.
            if (LoginDialog.dialogIsShowIng()) {
                LoginDialog.dismissDialog();
                MyUtils.toastLong(mContext, "下载失败");
            }

            e.printStackTrace();
        } catch (InterruptedException e) {
            if (LoginDialog.dialogIsShowIng()) {
                LoginDialog.dismissDialog();
                MyUtils.toastLong(mContext, "下载失败");
            }

            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail screen opened with request code 666, returning result code 888 with
        // is_jc true, causes a reload. When both codes match, data is read without a null check.
        if (resultCode == 888 && requestCode == 666) {
            boolean isJc = data.getBooleanExtra("is_jc", false);
            if (isJc) {
                webView.reload();
            }
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_new_error_book_list;
    }

    @Override
    public View bindView() {
        return null;
    }
}
