/*
 * Builds the parent app's home screen. initView sizes four feature tiles, shows today's date and
 * fills the selected student's picture, name and school from SPUtils, and initListener wires
 * pull-to-refresh and the student switcher. Each onResume asks the NIM message service for recent
 * contacts to set the unread badge, then reloads home info (schedules, weather, a red dot) for the
 * student id stored in SPUtils. Picking another student rewrites those SPUtils fields and then
 * repeats both steps. The listeners and network callbacks all use views that initView looks up, so
 * it has to have run before any of them fire.
 */
package com.nortator.patriarch.controller.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.DensityUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.StringUtils;
import com.telreza.utils.TimeUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.MyImageView;
import com.telreza.vschoolpatriarch.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.nortator.patriarch.controller.activity.home.AnquanruxiaoActivity;
import com.nortator.patriarch.controller.activity.home.NewErrorBookActivity;
import com.nortator.patriarch.controller.activity.home.PrintHomeActivity;
import com.nortator.patriarch.controller.activity.home.TonghuaLiuyanActivity;
import com.nortator.patriarch.controller.adapter.home.StudentAdapter;
import com.nortator.patriarch.controller.base.BaseFragment;
import com.nortator.patriarch.model.bean.HomeInforBean;
import com.nortator.patriarch.model.bean.StudentBean;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment
        implements View.OnClickListener {
    /**
     * Shared by both recent-contact callbacks: it holds the unread count of the contact whose id
     * equals the stored studentyxinAccId, and 0 when there is no match.
     */
    int unreadNum = 0;
    private SwipeRefreshLayout refreshView;
    private TextView tv_anrxreddian, tv_date_day, tv_date_week, tv_weather, tv_studentname, tv_studentschool, tv_todaycourse,
            tv_tomorrowcourse;
    private MyImageView iv_weather;
    /**
     * Sent as the cityName parameter with every home-info request; nothing in this class changes
     * it.
     */
    private String cityName = "北京";
    private MyImageView myiv_me_head;
    private LinearLayout ll_toclass, ll_home_aqrx, ll_home_thly, ll_home_errorbook, ll_home_print,
            ll_changestudent;
    private RelativeLayout rl_changestudent;//切换学生的浮层布局
    private ListView lv_changestudent;
    /**
     * Backing list handed to StudentAdapter; getStudent refills it in place so the adapter keeps
     * the same reference, and item clicks index into it by position.
     */
    private List<StudentBean> studentBeanList = new ArrayList<>();
    private StudentAdapter adapter;
    /**
     * Last home info received; null until the first success, and while null onClick lets every
     * feature tile open.
     */
    private HomeInforBean homeInforBean;
    private TextView thly_rednum;
    private int viewdisplayHeight;//ll布局的高度
    private double latitude = 0.0;
    private double longitude = 0.0;

    // channelConfig：通道数的—CHANNEL_IN_MONO（单通道）、CHANNEL_IN_STEREO（双通道）
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    // 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    //采样频率
    public static int sampleRateInHz = 44100;
    //音频源：麦克风
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    //AudioRecord的内部的音频缓冲区的大小
    public static int bufferSizeInBytes = 0;

    /**
     * 强行调用麦克风是否有权限
     * 直接调用获取是否能够进行录音
     * 如果有录音方面正在被占用或禁止，会失败的。
     */
    public static boolean isHasPermission() {
        // Recomputes the minimum buffer for the 44100 Hz stereo 16-bit settings on each call and
        // stores it in the shared static field.
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        // Opening a real recorder on the microphone is the probe itself: when recording is denied
        // or the microphone is busy, startRecording throws or the state stays not-recording.
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        // An IllegalStateException is only logged, so the state check below alone decides the
        // result.
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Both branches release the recorder so the probe leaves the microphone free; true is
        // returned only when recording really started, after stopping it.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) { //未开始录制
            audioRecord.release();
            return false;
        } else {
            //开始录制
            audioRecord.stop();
            audioRecord.release();
            return true;
        }
    }

    /**
     * Looks up the views, sizes the tiles, hides both badges until data arrives and shows the
     * stored student's details.
     */
    @Override
    public void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The tile height comes from the screen width, not its height: width minus 30dp, halved;
        // e.g. 1080px wide, with dip2px giving 90px for 30dp, yields (1080 - 90) / 2 = 495px.
        viewdisplayHeight = dm.widthPixels;
        viewdisplayHeight = viewdisplayHeight - DensityUtils.dip2px(mContext, 30);
        viewdisplayHeight = viewdisplayHeight / 2;

        refreshView = $(R.id.refreshView);

        ll_toclass = $(R.id.ll_toclass);
        ll_toclass.setOnClickListener(this);
        ll_home_aqrx = $(R.id.ll_home_aqrx);
        // setviewHeight reads viewdisplayHeight, so these calls must stay after it is computed;
        // ll_toclass and ll_changestudent keep their layout height.
        setviewHeight(ll_home_aqrx);
        ll_home_aqrx.setOnClickListener(this);
        ll_home_thly = $(R.id.ll_home_thly);
        setviewHeight(ll_home_thly);
        ll_home_thly.setOnClickListener(this);
        ll_home_errorbook = $(R.id.ll_home_errorbook);
        setviewHeight(ll_home_errorbook);
        ll_home_errorbook.setOnClickListener(this);
        ll_home_print = $(R.id.ll_home_print);
        setviewHeight(ll_home_print);
        ll_home_print.setOnClickListener(this);

        ll_changestudent = $(R.id.ll_changestudent);
        ll_changestudent.setOnClickListener(this);

        tv_anrxreddian = $(R.id.tv_anrxreddian);
        thly_rednum = $(R.id.thly_rednum);
        // Both badges start hidden; loadData's success shows the red dot and the recent-contact
        // callbacks show the unread count.
        tv_anrxreddian.setVisibility(View.GONE);
        thly_rednum.setVisibility(View.GONE);
        //今天
        tv_date_day = $(R.id.tv_date_day);
        //星期
        tv_date_week = $(R.id.tv_date_week);
        //气温
        tv_weather = $(R.id.tv_weather);
        //天气
        iv_weather = $(R.id.iv_weather);
        //学生头像
        myiv_me_head = $(R.id.myiv_me_head);
        //学生名字
        tv_studentname = $(R.id.tv_studentname);
        //学生学校
        tv_studentschool = $(R.id.tv_studentschool);
        //今日课程
        tv_todaycourse = $(R.id.tv_todaycourse);
        //明日课程
        tv_tomorrowcourse = $(R.id.tv_tomorrowcourse);
        //切换学生
        rl_changestudent = $(R.id.rl_changestudent);
        rl_changestudent.setOnClickListener(this);
        lv_changestudent = $(R.id.lv_changestudent);
        // The adapter wraps studentBeanList, which is still empty here; getStudent fills it later.
        adapter = new StudentAdapter(mContext, studentBeanList);
        lv_changestudent.setAdapter(adapter);


        // The date and weekday are set once when the view is built and are not refreshed on
        // resume.
        long time = System.currentTimeMillis();
        tv_date_day.setText(TimeUtils.longToString(time, "yyyy-MM-dd"));
        tv_date_week.setText(TimeUtils.getWeek(time));

        // The stored picture path is appended to a fixed host, so with no studentpic stored only
        // the host is passed; the same three lines repeat after a student switch, so both places
        // must change together.
        myiv_me_head.setUrl("https://app.school.example" + SPUtils.get(mContext, "studentpic", ""));
        tv_studentname.setText((String) SPUtils.get(mContext, "studentname", ""));
        tv_studentschool.setText((String) SPUtils.get(mContext, "studentschool", ""));
    }

    /**
     * Writes into the view's existing LayoutParams, so the view must already have params from its
     * parent layout; only the height changes.
     */
    private void setviewHeight(View ll) {
        ViewGroup.LayoutParams ll_para = ll.getLayoutParams();
        ll_para.height = viewdisplayHeight;
        ll.setLayoutParams(ll_para);
    }

    @Override
    public void initListener() {
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh passes true, so the loading dialog shows on top of the
                // spinner.
                loadData(true);
            }
        });
        //切换学生
        lv_changestudent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes studentBeanList directly, which matches the rows because the
                // adapter was built on that same list.
                StudentBean s = studentBeanList.get(position);
                // Every field of the picked student goes into SPUtils first, because loadData
                // reads studentid and the unread lookup below reads studentyxinAccId from there.
                SPUtils.put(mContext, "studentclasses", s.getClasses());
                SPUtils.put(mContext, "studentcode", s.getCode());
                SPUtils.put(mContext, "studentid", s.getId());
                SPUtils.put(mContext, "studentname", s.getName());
                SPUtils.put(mContext, "studentpic", s.getPic());
                SPUtils.put(mContext, "studentschool", s.getSchool());
                SPUtils.put(mContext, "studentyxinAccId", s.getYxinAccId());
                SPUtils.put(mContext, "memberd", s.isMemberd());
                SPUtils.put(mContext, "studentType", s.getType());
                // A null alias is stored as an empty string, so the key holds a String in both
                // cases.
                if (s.getAlias() == null) {
                    SPUtils.put(mContext, "studentalias", "");
                } else {
                    SPUtils.put(mContext, "studentalias", s.getAlias());
                }

                myiv_me_head.setUrl("https://app.school.example" + SPUtils.get(mContext, "studentpic", ""));
                tv_studentname.setText((String) SPUtils.get(mContext, "studentname", ""));
                tv_studentschool.setText((String) SPUtils.get(mContext, "studentschool", ""));
                //查找通话留言是否有未读
                NIMClient.getService(MsgService.class).queryRecentContacts()
                        .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                            @Override
                            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                                // If several contacts matched, the last one's count wins; a null
                                // or empty list gives 0.
                                if (recents != null && recents.size() != 0) {
                                    unreadNum = 0;
                                    for (RecentContact r : recents) {
                                        if (TextUtils.equals(r.getContactId(), (String) SPUtils.get(mContext, "studentyxinAccId", ""))) {
                                            unreadNum = r.getUnreadCount();
                                        }
                                    }
                                } else {
                                    unreadNum = 0;
                                }
                                if (unreadNum == 0) {
                                    thly_rednum.setVisibility(View.GONE);
                                } else {
                                    thly_rednum.setVisibility(View.VISIBLE);
                                    // The badge text is capped: 120 shows 99+, while 99 shows 99.
                                    if (unreadNum > 99) {
                                        thly_rednum.setText("99+");
                                    } else {
                                        thly_rednum.setText(String.valueOf(unreadNum));
                                    }
                                }
                            }
                        });
                // The overlay is hidden before reloading home info with the dialog for the new
                // student.
                rl_changestudent.setVisibility(View.GONE);
                loadData(true);
                //刷新通知图标
                FragmentActivity activity = getActivity();
                // getActivity is null once the fragment is detached; the cast assumes the host is
                // MyFragmentActivity, whose notice count is refreshed.
                if (activity != null) {
                    MyFragmentActivity ma = (MyFragmentActivity) activity;
                    ma.getNoticeNotRead();
                }
            }
        });
    }

    @Override
    public void initData() {
        // The switcher overlay starts hidden; only getStudent's success shows it.
        rl_changestudent.setVisibility(View.GONE);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1000 is what onRequestPermissionsResult matches, and the microphone
            // probe then runs there instead of here.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                    1000);
        } else {
            // Any exception escaping the probe, such as one from the AudioRecord constructor,
            // gives a short toast instead of the dialog.
            try {
                if (!HomeFragment.isHasPermission()) {
                    PpwDesDialogUtils.showDialogPPw2(getActivity(), "请到设置界面设定录音/麦克风权限,否则将无法使用视频通话功能!", "知道了", null);
                }
            } catch (Exception e) {
                ToastUtils.showShort(getActivity(), "请到设置界面设定录音/麦克风权限,否则将无法使用视频通话功能!");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The microphone probe runs for code 1000 whatever the user chose in the permission
        // prompt.
        if (requestCode == 1000) {
            if (!HomeFragment.isHasPermission()) {
                PpwDesDialogUtils.showDialogPPw2(getActivity(), "请到设置界面设定录音/麦克风权限,否则将无法使用视频通话功能!", "知道了", null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //查找通话留言是否有未读
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        if (recents != null && recents.size() != 0) {
                            unreadNum = 0;
                            for (RecentContact r : recents) {
                                if (TextUtils.equals(r.getContactId(), (String) SPUtils.get(mContext, "studentyxinAccId", ""))) {
                                    unreadNum = r.getUnreadCount();
                                }
                            }
                        } else {
                            unreadNum = 0;
                        }
                        if (unreadNum == 0) {
                            thly_rednum.setVisibility(View.GONE);
                        } else {
                            thly_rednum.setVisibility(View.VISIBLE);
                            if (unreadNum > 99) {
                                thly_rednum.setText("99+");
                            } else {
                                thly_rednum.setText(String.valueOf(unreadNum));
                            }
                        }
                    }
                });

        // false reloads silently on each resume, without the loading dialog.
        loadData(false);
    }

    /**
     * Fetches home info for the stored student and city; showDialog controls the loading dialog,
     * and both outcomes stop the refresh spinner.
     */
    private void loadData(boolean showDialog) {
        String param;
        // studentid defaults to -1, so with no stored student the request carries studentId=-1.
        param = "studentId=" + (int) SPUtils.get(mContext, "studentid", -1) + "&cityName=" + cityName;
        HttpNetWork.get(mContext, "https://app.school.example/app/home/getHomeInfo", showDialog, "加载中...", false
                , new ResultCallback<ResponseData<HomeInforBean>>() {
                    @Override
                    public void onSuccess(ResponseData<HomeInforBean> result) {
                        refreshView.setRefreshing(false);
                        // A null result clears homeInforBean, which lets every tile open again,
                        // while the views keep their previous text.
                        homeInforBean = result.getResult();
                        if (homeInforBean != null) {
                            String todaycourse = homeInforBean.getScheduleList();
                            // An empty schedule from the server is shown as empty text.
                            if (StringUtils.isEmpty(todaycourse)) {
                                tv_todaycourse.setText("");
                            } else {
                                tv_todaycourse.setText(todaycourse);
                            }
                            String tomorrowcourse = homeInforBean.getTomScheduleList();
                            if (StringUtils.isEmpty(tomorrowcourse)) {
                                tv_tomorrowcourse.setText("");
                            } else {
                                tv_tomorrowcourse.setText(tomorrowcourse);
                            }
                            tv_weather.setText(homeInforBean.getWeather());
                            iv_weather.setUrl("https://app.school.example" + homeInforBean.getWeatherPic());
                            // The red dot shows while isTurnWorkRead is false and hides once it is
                            // true.
                            if (!homeInforBean.isTurnWorkRead()) {
                                tv_anrxreddian.setVisibility(View.VISIBLE);
                            } else {
                                tv_anrxreddian.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        refreshView.setRefreshing(false);
                    }
                }, param);
    }

    /**
     * Loads the student list with a dialog; only a non-empty list refills studentBeanList and
     * shows the overlay, so an empty list or a failure leaves the overlay hidden without a
     * message.
     */
    private void getStudent() {
        String param = "";
        HttpNetWork.get(mContext, "https://app.school.example/app/home/studentList", true, "加载中...", false
                , new ResultCallback<ResponseData<List<StudentBean>>>() {
                    @Override
                    public void onSuccess(ResponseData<List<StudentBean>> result) {
                        List<StudentBean> students = result.getResult();
                        if (students != null && students.size() > 0) {
                            studentBeanList.clear();
                            studentBeanList.addAll(students);
                            adapter.notifyDataSetChanged();
                            rl_changestudent.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                }, param);
    }

    /**
     * The four feature tiles share one rule: a long toast blocks them only when home info has
     * loaded and isMemberd is false.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home_aqrx://安全入校
                if(homeInforBean != null && !homeInforBean.isMemberd()){
                    ToastUtils.showLong(mContext, "此功能只对VIP会员开放!");
                }
                else {
                    startActivity(new Intent(getActivity(), AnquanruxiaoActivity.class));
                }
                break;
            case R.id.ll_home_errorbook:
                if(homeInforBean != null && !homeInforBean.isMemberd()){
                    ToastUtils.showLong(mContext, "此功能只对VIP会员开放!");
                }
                else {
                    startActivity(new Intent(mContext, NewErrorBookActivity.class));
                }
                break;
            case R.id.ll_home_print:
                if(homeInforBean != null && !homeInforBean.isMemberd()){
                    ToastUtils.showLong(mContext, "此功能只对VIP会员开放!");
                }
                else {
                    startActivity(new Intent(getActivity(), PrintHomeActivity.class));
                }
                break;
            case R.id.ll_home_thly:
                if(homeInforBean != null && !homeInforBean.isMemberd()){
                    ToastUtils.showLong(mContext, "此功能只对VIP会员开放!");
                }
                else {
                    startActivity(new Intent(getActivity(), TonghuaLiuyanActivity.class));
                }
                break;
            case R.id.ll_toclass:
                // Switches the host's tab host to index 1; the cast assumes the host is
                // MyFragmentActivity.
                MyFragmentActivity myFragmentActivity = (MyFragmentActivity) getActivity();
                myFragmentActivity.tabhost.setCurrentTab(1);
                break;
            case R.id.ll_changestudent:
                getStudent();
                break;
            case R.id.rl_changestudent:
                // A tap on the overlay background hides it without changing the student.
                rl_changestudent.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected void onStartLoadData() {

    }

}
