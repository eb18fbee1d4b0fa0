/*
 * Lets the user build an error-book filter from a month, week, start and end date, study material,
 * question number and error reason, and hands it back to the caller. initData shows the incoming
 * BookErrorSaixuanBean, or a fresh one, in the widgets. Each picker writes straight into that bean
 * and its TextView, and confirm copies the two text fields in before returning it. The month and
 * week pickers fill in the start and end dates, while picking a date by hand resets month and week
 * to unselected. The material list is fetched from the server when the screen opens and feeds the
 * material picker.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.telreza.utils.StringUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.BookErrorSaixuanBean;
import com.nortator.patriarch.model.bean.BookListBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 筛选错题本，确认时以resultCode=1001返回bookErrorSaixuanBean，清空时返回1002
 */
public class SelectErrorBookActivity extends BaseActivity {

    private ImageView iv_finish;
    private LinearLayout ll_yuedu, ll_zoudu, ll_jfcl;
    private TextView tv_yuedu, tvzoudu, tv_jfcl;
    private TextView tv_starttime, t_endtime;
    private EditText et_ktnum, et_cuoyin;
    private Button bt_queren, bt_clear;
    /**
     * The filter being edited; it is the same object returned on confirm, so every picker edits it
     * in place.
     */
    private BookErrorSaixuanBean bookErrorSaixuanBean;
    /**
     * Raw materials from the last non-empty server reply; index i matches bookList index i, which
     * is how the material picker maps a picked name to its id.
     */
    private List<BookListBean> result;
    /**
     * Material names shown in the picker, built from result in the same order.
     */
    private final List<String> bookList = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.activity_select_error_book;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        bookErrorSaixuanBean = (BookErrorSaixuanBean) parms.getSerializable("bookErrorSaixuanBean");
        // A missing extra yields an empty bean, so later code can call the bean's methods without
        // a null check.
        if (bookErrorSaixuanBean == null) {
            bookErrorSaixuanBean = new BookErrorSaixuanBean();
        }
    }


    @Override
    public void initView(View view) {
        iv_finish = $(R.id.iv_finish);
        iv_finish.setOnClickListener(this);
        ll_yuedu = $(R.id.ll_yuedu);
        tv_yuedu = $(R.id.tv_yuedu);
        ll_zoudu = $(R.id.ll_zoudu);
        tvzoudu = $(R.id.tvzoudu);
        tv_starttime = $(R.id.tv_starttime);
        t_endtime = $(R.id.t_endtime);
        ll_jfcl = $(R.id.ll_jfcl);
        tv_jfcl = $(R.id.tv_jfcl);
        et_ktnum = $(R.id.et_ktnum);
        et_cuoyin = $(R.id.et_cuoyin);
        bt_queren = $(R.id.bt_queren);
        bt_clear = $(R.id.bt_clear);
        ll_yuedu.setOnClickListener(this);
        ll_zoudu.setOnClickListener(this);
        tv_starttime.setOnClickListener(this);
        t_endtime.setOnClickListener(this);
        ll_jfcl.setOnClickListener(this);
        bt_queren.setOnClickListener(this);
        bt_clear.setOnClickListener(this);

    }

    @Override
    public void initData(Context mContext) {
        if (bookErrorSaixuanBean != null) {
            // Only non-empty fields overwrite the widgets, so an unset field keeps the layout's
            // own text.
            if (!StringUtils.isEmpty(bookErrorSaixuanBean.getYuedu())) {
                tv_yuedu.setText(bookErrorSaixuanBean.getYuedu());
            }
            if (!StringUtils.isEmpty(bookErrorSaixuanBean.getZhoudu())) {
                tvzoudu.setText(bookErrorSaixuanBean.getZhoudu());
            }
            if (!StringUtils.isEmpty(bookErrorSaixuanBean.getStartTime())) {
                tv_starttime.setText(bookErrorSaixuanBean.getStartTime());
            }
            if (!StringUtils.isEmpty(bookErrorSaixuanBean.getEndTime())) {
                t_endtime.setText(bookErrorSaixuanBean.getEndTime());
            }
            if (!StringUtils.isEmpty(bookErrorSaixuanBean.getBookName())) {
                tv_jfcl.setText(bookErrorSaixuanBean.getBookName());
            }
            if (!StringUtils.isEmpty(bookErrorSaixuanBean.getQuesNo())) {
                et_ktnum.setText(bookErrorSaixuanBean.getQuesNo());
            }
            if (!StringUtils.isEmpty(bookErrorSaixuanBean.getReason())) {
                et_cuoyin.setText(bookErrorSaixuanBean.getReason());
            }
        }
        // The material list is fetched every time data is initialised, whatever the bean holds.
        getBookList();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.ll_yuedu:
                yueduSelect();
                break;
            case R.id.ll_zoudu:
                zhouduSelect();
                break;
            case R.id.tv_starttime://开始时间
                selectTime(0);
                break;
            case R.id.t_endtime://结束时间
                selectTime(1);
                break;
            case R.id.ll_jfcl:
                jfclSelect();
                break;
            case R.id.bt_clear:
                // Clear returns no intent, so the caller gets no bean at all.
                setResult(1002);
                finish();
                break;
            case R.id.bt_queren:
                String ktnum = et_ktnum.getText().toString().trim();
                // An empty box leaves any question number the incoming bean already had, so a
                // field cannot be cleared by emptying it here.
                if (!StringUtils.isEmpty(ktnum)) {
                    bookErrorSaixuanBean.setQuesNo(ktnum);
                }
                String reason = et_cuoyin.getText().toString().trim();
                if (!StringUtils.isEmpty(reason)) {
                    bookErrorSaixuanBean.setReason(reason);
                }
                Intent intent = new Intent();
                intent.putExtra("bookErrorSaixuanBean", bookErrorSaixuanBean);
                setResult(1001, intent);
                finish();
                break;
            default:
                break;
        }
    }

    //月度选择
    private void yueduSelect() {
        // Two-digit month labels; setDefoutZhou later strips the 月 to get "01" to "12", which
        // SimpleDateFormat "yyyy-MM" parses.
        final List<String> strList = new ArrayList<>();
        strList.add("01月");
        strList.add("02月");
        strList.add("03月");
        strList.add("04月");
        strList.add("05月");
        strList.add("06月");
        strList.add("07月");
        strList.add("08月");
        strList.add("09月");
        strList.add("10月");
        strList.add("11月");
        strList.add("12月");

        OptionsPickerView pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //大家可以在回调里面拿到当前选中的文字信息等
                tv_yuedu.setText(strList.get(options1));
                bookErrorSaixuanBean.setYuedu(strList.get(options1));
                // Picking a month always resets the week to the whole month and overwrites both
                // dates.
                setDefoutZhou();
            }
        }).build();
        pvOptions.setPicker(strList);
        pvOptions.show();

    }

    // 选择月度后默认为全月，起止时间设为当月首末日
    private void setDefoutZhou() {
        // Assumes the month was just set by yueduSelect; a null month would throw here, outside
        // the try block.
        String month = bookErrorSaixuanBean.getYuedu();
        month = month.replace("月", "");
        try {
            String stime = "";
            String endtime = "";
            Time now = new Time();
            now.setToNow();
            // The year is always the current one, so a month can only be filtered within this
            // year.
            String year = "" + now.year;
            String linshiDate = year + "-" + month;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            Date date = sdf.parse(linshiDate);
            Calendar cal = new GregorianCalendar();
            cal.setTime(date);

            // For example, month "02" in a 28-day year gives min 1 and max 28, so the dates become
            // "YYYY-02-1" and "YYYY-02-28", with an unpadded first day.
            int max = cal.getActualMaximum(Calendar.DATE);
            int min = cal.getActualMinimum(Calendar.DATE);

            String zhou1Str = month + "月" + "(" + month + "." + min + "~" + month + "." + max + ")";
            tvzoudu.setText("全月");
            bookErrorSaixuanBean.setZhoudu("全月");
            stime = year + "-" + month + "-" + min;
            endtime = year + "-" + month + "-" + max;
            bookErrorSaixuanBean.setStartTime(stime);
            bookErrorSaixuanBean.setEndTime(endtime);
            tv_starttime.setText(stime);
            t_endtime.setText(endtime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void zhouduSelect() {
        // Weeks are derived from the chosen month, so a month must be picked first.
        if (StringUtils.isEmpty(bookErrorSaixuanBean.getYuedu())) {
            ToastUtils.showShort(mContext, "请选择月度");
            return;
        }
        String month = bookErrorSaixuanBean.getYuedu();
        month = month.replace("月", "");
        try {
            getweek(month);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    // 按周日结束划分当月各周，供周度选择
    private void getweek(String month) throws ParseException {
        // strList holds the labels shown and strdateList the matching "start,end" pair at the same
        // index; item 0 is always the whole month.
        final List<String> strList = new ArrayList<>();
        final List<String> strdateList = new ArrayList<>();
        String stime = "";
        String endtime = "";
        Time now = new Time();
        now.setToNow();
        String year = "" + now.year;
        String linshiDate = year + "-" + month;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date date = sdf.parse(linshiDate);
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);

        int max = cal.getActualMaximum(Calendar.DATE);
        int min = cal.getActualMinimum(Calendar.DATE);

        stime = year + "-" + month + "-" + min;
        endtime = year + "-" + month + "-" + max;
        String stimeend = stime + "," + endtime;
        int days = cal.getActualMaximum(Calendar.DATE);
        System.out.println("days:" + days);
        strList.add("全月");
        strdateList.add(stimeend);
        int xingqi = 0;
        // Weeks end on Sunday (DAY_OF_WEEK 1). Each Sunday closes a week that starts six days
        // earlier, clamped to day 1, and a month that does not end on a Sunday gets a last partial
        // week ending on its last day.
        for (int i = 1; i <= days; i++) {
            Date dateTime1 = new SimpleDateFormat("yyyy-MM-dd").parse(year + "-" + month + "-" + i);
            cal.clear();
            cal.setTime(dateTime1);
            int xingqis = cal.get(Calendar.DAY_OF_WEEK);

            if (xingqis == 1) {
                xingqi++;
                System.out.println("-----------------------------------");
                System.out.println("第" + xingqi + "周");
                // Example: a 30-day month starting on a Wednesday has Sundays on 5, 12, 19 and 26.
                // Day 5 gives 5-6=-1, clamped to "1~5", and day 12 gives "6~12".
                if (i - 6 <= 1) {
                    System.out.println("本周开始日期:" + month + "-" + 1);
                    stime = "第" + xingqi + "周(" + month + ".1";
                    stimeend = year + "-" + month + "-" + 1;
                } else {
                    System.out.println("本周开始日期:" + month + "-" + (i - 6));
                    stime = "第" + xingqi + "周(" + month + "." + (i - 6);
                    stimeend = year + "-" + month + "-" + (i - 6);
                }
                System.out.println("本周结束日期:" + month + "-" + i);


                endtime = month + "." + i + ")";
                endtime = stime + "~" + endtime;

                stimeend += "," + year + "-" + month + "-" + i;
                strList.add(endtime);
                strdateList.add(stimeend);
                System.out.println("-----------------------------------");

            }
            // In the same month, day 30 is a Thursday (DAY_OF_WEEK 5), so the last week starts at
            // 30-5+2=27, the Monday after the final Sunday, giving "27~30".
            if (xingqis != 1 && i == days) {
                xingqi++;
                System.out.println("-----------------------------------");
                System.out.println("第" + xingqi + "周");

                System.out.println("本周开始日期:" + month + "-" + (i - xingqis + 2));
                System.out.println("本周结束日期:" + month + "-" + i);

                stime = "第" + xingqi + "周(" + month + "." + (i - xingqis + 2);
                stimeend = year + "-" + month + "-" + (i - xingqis + 2);
                stimeend += "," + year + "-" + month + "-" + i;
                endtime = month + "." + i + ")";
                endtime = stime + "~" + endtime;

                strList.add(endtime);
                strdateList.add(stimeend);
                System.out.println("-----------------------------------");

            }
        }


        OptionsPickerView pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //大家可以在回调里面拿到当前选中的文字信息等
                tvzoudu.setText(strList.get(options1));
                bookErrorSaixuanBean.setZhoudu(strList.get(options1));
                // Each pair was built as "start,end", so the split always yields exactly two
                // parts.
                String[] ss = strdateList.get(options1).split(",");
                bookErrorSaixuanBean.setStartTime(ss[0]);
                bookErrorSaixuanBean.setEndTime(ss[1]);
                tv_starttime.setText(ss[0]);
                t_endtime.setText(ss[1]);
            }
        }).build();
        pvOptions.setPicker(strList);
        pvOptions.show();
    }

    //时间选择
    /**
     * @param type 0表示开始日期，1表示结束日期
     */
    private void selectTime(final int type) {
        // The range start comes from the stored "student_time". Its default "1970-01" has no day,
        // so parsing it with "yyyy-MM-dd" fails and the range falls back to today.
        String nianji_time = SPUtils.get(SelectErrorBookActivity.this, "student_time", "1970-01").toString();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy ");
        SimpleDateFormat sdfmonth = new SimpleDateFormat("MM ");
        SimpleDateFormat sdfday = new SimpleDateFormat("dd ");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = null;
        try {
            dt = format.parse(nianji_time);
        } catch (ParseException e) {
            e.printStackTrace();
            dt = new Date(System.currentTimeMillis());
        }

        // Each format carries a trailing space, which Double.parseDouble trims away before the
        // number is read.
        int year = (int) Double.parseDouble(sdf.format(dt));
        int month = (int) Double.parseDouble(sdfmonth.format(dt));
        int day = (int) Double.parseDouble(sdfday.format(dt));
        Calendar startDate = Calendar.getInstance();
        startDate.set(year, month - 1, day);
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar endDate = Calendar.getInstance();
        // Months are 0-based in Calendar.set, so the picker allows dates up to 1 January 2100.
        endDate.set(2100, 0, 1);
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // This re-reads the stored date with an empty default; if it does not parse, the
                // empty string stays, and any picked date compares as not before it.
                String nianji_time = (String) SPUtils.get(SelectErrorBookActivity.this, "student_time", "");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date2 = format.parse(nianji_time);
                    // Re-formatting pads the stored date to yyyy-MM-dd, so the string compareTo
                    // below orders dates correctly.
                    nianji_time = format.format(date2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String xuanzetime = getTime(date);
                if (type == 0) {
                    // Dates are compared as yyyy-MM-dd strings, which sort the same way as the
                    // dates.
                    if (xuanzetime.compareTo(nianji_time) < 0) {
                        ToastUtils.showShort(SelectErrorBookActivity.this, "请选择创建日期后的时间");
                    } else {
                        bookErrorSaixuanBean.setStartTime(xuanzetime);
                        tv_starttime.setText(xuanzetime);
                        tv_yuedu.setText("请选择");
                        tvzoudu.setText("请选择");
                        // A hand-picked date no longer matches a month or week, so both are reset
                        // to unselected.
                        bookErrorSaixuanBean.setYuedu("");
                        bookErrorSaixuanBean.setZhoudu("");


                    }

                } else {
                    if (xuanzetime.compareTo(nianji_time) < 0) {
                        ToastUtils.showShort(SelectErrorBookActivity.this, "请选择创建日期后的时间");
                    } else {
                        String starttime = bookErrorSaixuanBean.getStartTime();
                        try {
                            // Start dates set by the month or week pickers may be unpadded, such
                            // as "2024-02-1". Parsing and re-formatting turns that into
                            // "2024-02-01" so the comparison works. A null start time throws
                            // NullPointerException here, is caught, and stays null for the check
                            // below.
                            Date date2 = format.parse(starttime);
                            starttime = format.format(date2);
                        } catch (ParseException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        // A null start time counts as empty here, so no end date can be set before
                        // a start date.
                        if (TextUtils.isEmpty(starttime)) {
                            ToastUtils.showShort(SelectErrorBookActivity.this, "清先输入开始时间");
                        } else {
                            if (xuanzetime.compareTo(starttime) < 0) {
                                ToastUtils.showShort(SelectErrorBookActivity.this, "结束时间必须在开始时间后");
                            } else {
                                bookErrorSaixuanBean.setEndTime(xuanzetime);
                                t_endtime.setText(xuanzetime);
                                tv_yuedu.setText("请选择");
                                tvzoudu.setText("请选择");
                                bookErrorSaixuanBean.setYuedu("");
                                bookErrorSaixuanBean.setZhoudu("");
                            }

                        }
                    }
                }

            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK)
                .setTextColorOut(Color.GRAY)
                .setDate(selectedDate)
                .setLineSpacingMultiplier(2.0f)
                .setTextXOffset(-10, 0, 10, 0, 0, 0)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setDecorView(null)
                .build();
        pvTime.show();
    }

    private String getTime(Date date) { // yyyy-MM-dd
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    //辅导材料选择
    private void jfclSelect() {
        // The list stays empty until a non-empty server reply arrives; a failed request leaves it
        // empty, so this message shows.
        if (bookList.size() == 0) {
            ToastUtils.showShort(mContext, "暂无辅材!");
            return;
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //大家可以在回调里面拿到当前选中的文字信息等
                tv_jfcl.setText(bookList.get(options1));
                bookErrorSaixuanBean.setBookName(bookList.get(options1));
                // options1 indexes both lists, which relies on bookList having been built from
                // this same result in order.
                bookErrorSaixuanBean.setBookMaterId(result.get(options1).getId());

            }
        }).build();
        pvOptions.setPicker(bookList);
        pvOptions.show();
    }

    private void getBookList() {
        // If no student id is stored, -1 is sent.
        int studentid = (Integer) SPUtils.get(mContext, "studentid", -1);

        StringBuffer sb = new StringBuffer();
        sb.append("studentId=" + studentid);
        // The query string built in sb is passed as the last argument; the true flag and "加载中..."
        // go with the progress text shown during loading.
        HttpNetWork.get(mContext, "https://parent.example/app/question/bookMaterialsList", true, "加载中...", false, new ResultCallback<ResponseData<List<BookListBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<BookListBean>> result_data) {
                result = result_data.getResult();
                // An empty or null reply leaves the previous names in place.
                if (result != null && result.size() > 0) {
                    bookList.clear();
                    for (BookListBean bean : result) {
                        bookList.add(bean.getName());
                    }

                }
            }

            // Failures are ignored, so the material picker just reports that nothing is available.
            @Override
            public void onFailure(Exception e) {


            }
        }, sb.toString());
    }


}
