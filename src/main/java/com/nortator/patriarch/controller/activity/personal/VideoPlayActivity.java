/*
 * Plays one mini course's video or audio, shows its subtitles and a paged list of related courses,
 * and reports watch progress when the screen closes. Setup runs through the base class hooks:
 * initParms takes the course id, initView wires the player, list header and subtitle view, and
 * initData starts the detail and related-list requests. The detail response configures the player,
 * whose progress listener keeps the current position and completion flag up to date. The pause,
 * resume and start timestamps, together with that position, are combined in submitMsgData into one
 * report, after which the activity finishes.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.utils.LoginDialog;
import com.telreza.store.sp.SPUtils;
import com.telreza.view.LandLayoutVideo;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.view.custom.controls.easyrecyclerview.menger.RecyclerViewManger;
import com.telreza.view.zimuview.StrokeTextView;
import com.telreza.view.zimuview.ZimuEntry;
import com.telreza.view.zimuview.ZimuView;
import com.telreza.vschoolpatriarch.R;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.nortator.patriarch.controller.adapter.home.RelatedClassAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.NewClassListBean;
import com.nortator.patriarch.model.bean.NewErrorBookKeepVideoMsgBean;
import com.nortator.patriarch.model.bean.NewVideoDetailBean;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener {
    LandLayoutVideo player;
    TextView tvTitle;
    private ImageView ivFinish;
    private TextView tvChange;
    TabLayout tlMenu;
    private EasyRecyclerView recyclerView;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Checks only the write permission; if it is missing, both read and write are requested
     * together under request code 1, and any exception from the check is printed and ignored.
     */
    public static void verifyStoragePermissions(Activity activity) {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Progress-bar marks as percentages of the total length, filled from the detail response and
     * handed to the player.
     */
    List<Integer> dotList = new ArrayList<>();
    private List<ZimuEntry> list;
    private StrokeTextView st_zimu;
    ZimuView zimuView;

    /**
     * Only the finish icon is handled; it reports progress and closes the screen instead of
     * finishing directly.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                submitMsgData();
                break;
            default:
                break;
        }
    }

    /**
     * Course id from the launch extras; every request and the progress report use it.
     */
    private String id;
    private RelatedClassAdapter adapter;
    private LinearLayout llEmpty;
    // 起始时间
    private long startTime;
    // 停止时间
    private long pauseTime;
    // 开始时间
    private long resumeTime;
    // 结束时间
    private long endTime;

    @Override
    public void initParms(Bundle parms) {
        // The "id" extra is read as a string, so a launcher has to put it as one for the requests
        // to carry a value.
        id = parms.getString("id");
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_video_play;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView(final View view) {
        // Asked before anything else is set up; the screen carries on building whether or not the
        // permission is granted.
        verifyStoragePermissions(this);
        // Start of the whole visit; submitMsgData measures elapsed time from here.
        startTime = System.currentTimeMillis();
        llEmpty = $(R.id.ll_empty);
        st_zimu= $(R.id.st_zimu);
        player = $(R.id.player);
        // Title and back button of the player are hidden because the screen draws its own title
        // and finish icon.
        player.getTitleTextView().setVisibility(View.GONE);
        player.getBackButton().setVisibility(View.GONE);
        player.setIfCurrentIsFullscreen(false);
        ivFinish = $(R.id.iv_finish);
        tvTitle = $(R.id.tv_title);
        tvChange = $(R.id.tv_change);
        tvChange.setVisibility(View.GONE);
        tlMenu = $(R.id.tl_menu);
        recyclerView = $(R.id.rv_class);
        // Pull to refresh restarts paging at page 1 with the sort order currently chosen in the
        // header.
        recyclerView.setRefreshListener(() -> {
            page = 1;
            getClassData(orderType);
        });
        adapter = new RelatedClassAdapter(this);
        adapter.setOnItemClickListener(position -> {
            // Opens the related course in a fresh screen and closes this one once its watch
            // progress is reported.
            Intent intent = new Intent(mContext, VideoPlayActivity.class);
            intent.putExtra("id", adapter.getItem(position).getId());
            startActivity(intent);
            submitMsgData();
        });
        // The header is inflated once and the same view is returned every time the adapter asks
        // for it.
        final View headView = LayoutInflater.from(this).inflate(R.layout.rv_class_header, recyclerView, false);
        RecyclerArrayAdapter.ItemView itemView = new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return headView;
            }

            @Override
            public void onBindView(View headerView) {
                // The header row is inflated once and bound as soon as it is added, so these
                // fields are set before getVideoData's success callback writes to them.
                tvHeaderTitle = headerView.findViewById(R.id.tv_header_title);
                tvHeaderTeacher = headerView.findViewById(R.id.tv_header_teacher);
                tvHeaderSource = headerView.findViewById(R.id.tv_header_source);
                tvHeaderNum = headerView.findViewById(R.id.tv_header_num);
                llHeaderTeacher = headerView.findViewById(R.id.ll_header_teacher);
                llHeaderSource = headerView.findViewById(R.id.ll_header_source);
                tvHeaderTime = headerView.findViewById(R.id.tv_header_time);
                tvHeaderHot = headerView.findViewById(R.id.tv_header_hot);
                // Sorting by popularity sends orderBy 2 and reloads from the first page, so the
                // old rows are replaced on success.
                tvHeaderHot.setOnClickListener(v -> {
                    tvHeaderHot.setTextColor(mContext.getResources().getColor(R.color.new_blue));
                    tvHeaderTime.setTextColor(mContext.getResources().getColor(R.color.text_light_grey));
                    orderType = 2;
                    page = 1;
                    getClassData(orderType);
                });
                // Sorting by time sends orderBy 0, the same order the first load uses.
                tvHeaderTime.setOnClickListener(v -> {
                    tvHeaderTime.setTextColor(mContext.getResources().getColor(R.color.new_blue));
                    tvHeaderHot.setTextColor(mContext.getResources().getColor(R.color.text_light_grey));
                    orderType = 0;
                    page = 1;
                    getClassData(orderType);
                });
            }
        };
        adapter.addHeader(itemView);
        // Calling onBindView by hand right away makes the header fields usable even before the
        // list lays out its first row.
        itemView.onBindView(headView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(RecyclerViewManger.getLayoutManager(mContext));

        player.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates the screen before entering window fullscreen, so both happen on one tap.
                // orientationUtils is made only once the details have arrived.
                if (orientationUtils != null) {
                    orientationUtils.resolveByClick();
                }
                player.startWindowFullscreen(VideoPlayActivity.this, true, true);
            }
        });
        zimuView = $(R.id.lrcview);
        // Dragging the subtitles lets the user pick a line; its time seeks both the player and the
        // subtitle view so they stay in step.
        zimuView.setDraggable(true, new ZimuView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(long time) {
                player.seekTo(time);
                zimuView.updateTime(time);
                return true;
            }


            @Override
            public void onNowText(String text) {
                // Each subtitle line that becomes current is also pushed into the player's own
                // subtitle display.
                player.setLandStZimu( text);
            }
        });
    }

    @Override
    public void setListener() {
        ivFinish.setOnClickListener(this);
    }

    @Override
    public void initData(Context context) {
        // studentId must be read before getClassData runs, since the related-list request sends
        // it; -1 is used when nothing is stored.
        studentId = (int) SPUtils.get(context, "studentid", -1);
        getVideoData();
        getClassData(0);
        // Tabs are added before the listener is attached.
        addTabToTabLayout();
        tlMenu.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows either the related list or the empty view depending on whether any
                // rows are loaded; other tabs hide both.
                if (tab.getPosition() == 0) {
                    if (adapter.getCount() == 0) {
                        llEmpty.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    llEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Null until the detail response arrives, which is why every use outside that callback checks
     * it first.
     */
    OrientationUtils orientationUtils;
    private boolean isFirst = true;

    @Override
    public void onBackPressed() {

        //先返回正常状态
        if (orientationUtils != null) {
            // Turns the screen back to portrait before the fullscreen check below.
            orientationUtils.backToProtVideo();
        }
        // If the player was in window fullscreen, the press only leaves fullscreen; otherwise the
        // progress is reported and the screen closes.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        submitMsgData();
    }

    @Override
    protected void onPause() {
        // Pauses playback and stamps the time so the paused span can be taken out of the watch
        // length.
        player.getCurrentPlayer().onVideoPause();
        pauseTime = System.currentTimeMillis();
        super.onPause();
    }

    @Override
    protected void onResume() {
        player.getCurrentPlayer().onVideoResume(false);
        // The first onResume follows creation, not a pause, so recording it would count the setup
        // time as a resume.
        if (isFirst) {//isFirst用来控制第一次进入页面不进行执行（因为第一次必然会执行…）
            isFirst = false;
        } else {
            resumeTime = System.currentTimeMillis();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released after the base class teardown; the orientation listener is
        // released only if details ever arrived.
        player.getCurrentPlayer().release();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    /**
     * 旋转效果结束之后的渲染
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        player.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
    }

    /**
     * Tab labels for introduction and subtitles, in that order; tab position 0 is the related-list
     * tab checked in initData.
     */
    private String[] mTitles = {"简介", "字幕"};

    private void addTabToTabLayout() {
        for (int i = 0; i < mTitles.length; i++) {
            tlMenu.addTab(tlMenu.newTab().setText(mTitles[i]));
        }

    }

    @Override
    public void onMoreShow() {
        // Reaching the load-more footer fetches the next page with the current sort order; page
        // was already advanced by the last success.
        getClassData(orderType);
    }

    @Override
    public void onMoreClick() {

    }

    private void setLoadMore() {
        // Sets both footers; the adapter calls onMoreShow when the "more" footer scrolls into
        // view.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_no_more);
    }

    /**
     * Builds the cover shown before playback: the default cover appears at once and on error, and
     * Glide's frame option asks for the picture 3 seconds (3,000,000 microseconds) into the url.
     */
    final ImageView loadCover(String url) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.icon_default_class_cover);
        Glide.with(getApplicationContext())
                .setDefaultRequestOptions(
                        new RequestOptions()
                                .frame(3000000L)
                                .centerCrop()
                                .error(R.drawable.icon_default_class_cover)
                                .placeholder(R.drawable.icon_default_class_cover))
                .load(url)
                .into(imageView);
        return imageView;
    }

    /**
     * The media address given to the player: the video when there is one, otherwise the audio.
     */
    String url;
    /**
     * Latest playback position in milliseconds from the progress listener; submitMsgData converts
     * it to seconds.
     */
    int progressBarTime;

    private void getVideoData() {
        String params = "id=" + id;
        HttpNetWork.get(mContext, "https://api.example/app/miniCourse/getMiniCourse", true, "加载中...", false, new ResultCallback<ResponseData<NewVideoDetailBean>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(ResponseData<NewVideoDetailBean> response) {
                Log.d("response", String.valueOf(response.getResult().getVideo()));
                // Everything that sets up playback only happens for status 0; the loading dialog
                // is dismissed in either case.
                if (response.getStatus() == 0) {
                    if (TextUtils.isEmpty(response.getResult().getVideo())) {
                        url = response.getResult().getAudio();
                    } else {
                        url = response.getResult().getVideo();
                    }
                    // A subtitled flag of 0 hides the tabs entirely, so the subtitle tab can't be
                    // reached and no subtitle file is loaded.
                    if (response.getResult().getSubtitled() == 0) {
                        tlMenu.setVisibility(View.GONE);
                    } else {
                        tlMenu.setVisibility(View.VISIBLE);
                        zimuView.loadLrcByUrl(response.getResult().getSubtitle());
                    }

                    List<NewVideoDetailBean.ProcessDotsBean> list = new ArrayList<>();
                    list.addAll(response.getResult().getProcessDots());
                    int totalTime = response.getResult().getTotalTimeLength();
                    for (int i = 0; i < list.size(); i++) {
                        // Each process dot's time is expressed as a whole percentage of the total
                        // length for the player's progress bar.
                        int percent = (int) (list.get(i).getTime() / totalTime * 100.0);
                        dotList.add(percent);
                    }
                    // Server time of this visit, sent as the watch time in the progress report.
                    systemTime = response.getResult().getSystemTime();
                    player.setDot(dotList);
                    //外部辅助的旋转，帮助全屏
                    orientationUtils = new OrientationUtils(VideoPlayActivity.this, player);
                    orientationUtils.setEnable(true);

                    GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
                    gsyVideoOption.setIsTouchWiget(true)
                            .setRotateViewAuto(true)
                            .setLockLand(false)
                            .setAutoFullWithSize(true)
                            .setShowFullAnimation(false)
                            .setNeedLockFull(true)
                            .setThumbImageView(loadCover(response.getResult().getCover()))
                            .setUrl(url)
                            .setCacheWithPlay(false)
                            .setVideoTitle(response.getResult().getName())
                            .setGSYVideoProgressListener((progress, secProgress, currentPosition, duration) -> {
                                zimuView.updateTime(currentPosition);
                                // Within the last 10 seconds the lesson counts as completed; e.g.
                                // duration 300000 ms and position 291000 ms leave 9000 ms, so
                                // learnedCompleted becomes 1, and seeking back to 200000 ms resets
                                // it to 0.
                                if (duration - currentPosition < 10000) {
                                    learnedCompleted = 1;
                                } else {
                                    learnedCompleted = 0;
                                }
                                progressBarTime = currentPosition;
                            })
                            .setVideoAllCallBack(new GSYSampleCallBack() {
                                @Override
                                public void onPrepared(String url, Object... objects) {
                                    super.onPrepared(url, objects);
                                    //开始播放了才能旋转和全屏
                                    orientationUtils.setEnable(true);
                                }

                                @Override
                                public void onQuitFullscreen(String url, Object... objects) {
                                    super.onQuitFullscreen(url, objects);
                                    // Leaving fullscreen also returns the screen to portrait when
                                    // the orientation helper exists.
                                    if (orientationUtils != null) {
                                        orientationUtils.backToProtVideo();
                                    }
                                }
                            }).build(player);
                    tvTitle.setText(response.getResult().getName());
                    // Relies on the header having been bound in initView, so the header fields are
                    // already set here.
                    tvHeaderTitle.setText(response.getResult().getName());
                    tvHeaderNum.setText(response.getResult().getLearnedCount() + "人已学习");
                    // The teacher row is hidden when there is no teacher or the name is empty; the
                    // source row below needs teacher, school and school name all present.
                    if (response.getResult().getTeacher() == null || TextUtils.isEmpty(response.getResult().getTeacher().getName())) {
                        llHeaderTeacher.setVisibility(View.GONE);
                    } else {
                        tvHeaderTeacher.setText("讲师：" + response.getResult().getTeacher().getName());
                        llHeaderTeacher.setVisibility(View.VISIBLE);
                    }
                    if (response.getResult().getTeacher() == null || response.getResult().getTeacher().getSchool() == null || TextUtils.isEmpty(response.getResult().getTeacher().getSchool().getName())) {
                        llHeaderSource.setVisibility(View.GONE);
                    } else {
                        tvHeaderSource.setText("来源：" + response.getResult().getTeacher().getSchool().getName());
                        llHeaderSource.setVisibility(View.VISIBLE);
                    }
                }
                if (LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
            }
        }, params);
    }

    int page = 1;
    int orderType = 0;

    private int studentId;

    /**
     * Requests one page of 10 related courses in the given order, using the shared page counter,
     * which only moves forward after a non-empty page.
     */
    final void getClassData(int orderBy) {
        String params = "id=" + id + "&size=10&orderBy=" + orderBy
                + "&page=" + page + "&studentId=" + studentId;
        HttpNetWork.get(mContext, "https://api.example/app/miniCourse/getRelatedMiniCourse", true, "加载中...", false, new ResultCallback<ResponseData<List<NewClassListBean>>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(ResponseData<List<NewClassListBean>> response) {
                if (response.getStatus() == 0) {
                    if (response.getResult() != null && response.getResult().size() > 0) {
                        // Only the first page replaces existing rows; later pages append.
                        if (page == 1) {
                            adapter.clear();
                        }
                        adapter.addAll(response.getResult());
                        page++;
                        // Example with 25 courses in total: page 1 brings 10, so the "more" footer
                        // is set; page 3 brings 5, the adapter then holds 25, so the "no more"
                        // footer shows and loading pauses. A first page that already holds every
                        // row never sets the footer.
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
                    // The empty view follows the row count after this response, so it also appears
                    // when a refresh comes back empty.
                    if (adapter.getCount() == 0) {
                        llEmpty.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.showRecycler();
                        llEmpty.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    if (LoginDialog.dialogIsShowIng()) {
                        LoginDialog.dismissDialog();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
            }
        }, params);
    }


    LinearLayout llHeaderTeacher;
    LinearLayout llHeaderSource;

    TextView tvHeaderSource;
    TextView tvHeaderHot;
    TextView tvHeaderTime;
    TextView tvHeaderNum;
    TextView tvHeaderTitle;
    TextView tvHeaderTeacher;

    /**
     * 1 once playback is within the last 10 seconds, otherwise 0; sent as the completion flag.
     */
    int learnedCompleted = 0;

    /**
     * Reports this visit and then finishes; if no playback position was ever recorded, the screen
     * just closes without a request.
     */
    private void submitMsgData() {
        if (progressBarTime == 0) {
            finish();
        } else {
            endTime = System.currentTimeMillis();
            // Example: start at 0, pause at 60000, resume at 90000, end at 150000 gives 150 s
            // elapsed minus 30 s paused, so a watch length of 120 s. Without any pause both stamps
            // are 0 and nothing is subtracted.
            long pausedMillis = resumeTime - pauseTime;
            int pausedSeconds = (int) (pausedMillis / 1000);
            int elapsedMillis = (int) (endTime - startTime);
            int elapsedSeconds = elapsedMillis / 1000;
            int watchTimeLength = elapsedSeconds - pausedSeconds;
            // Milliseconds become whole seconds, e.g. 125400 becomes 125, truncating rather than
            // rounding.
            progressBarTime = progressBarTime / 1000;

            NewErrorBookKeepVideoMsgBean msgBean = new NewErrorBookKeepVideoMsgBean();
            msgBean.setStudentId(studentId);
            // Falls back to the device clock in milliseconds when the detail response never
            // supplied a server time.
            if (TextUtils.isEmpty(systemTime)) {
                systemTime = System.currentTimeMillis() + "";
            }
            msgBean.setWatchTime(systemTime);
            msgBean.setLearnedCompleted(learnedCompleted);
            msgBean.setMiniCourseId(id);
            msgBean.setProgressBarTime(progressBarTime);
            msgBean.setWatchTimeLength(watchTimeLength);

            // The screen finishes in both callbacks, so a failed report never keeps the user on
            // this page.
            HttpNetWork.post(mContext, "https://api.example/app/videoWatchFlow", true, "", false, true, new ResultCallback<ResponseData<String>>() {
                @Override
                public void onSuccess(ResponseData<String> response) {
                    if (LoginDialog.dialogIsShowIng()) {
                        LoginDialog.dismissDialog();
                    }
                    finish();
                }

                @Override
                public void onFailure(Exception e) {
                    if (LoginDialog.dialogIsShowIng()) {
                        LoginDialog.dismissDialog();
                    }
                    finish();
                }
            }, msgBean);
            // The report is logged as JSON after the request is sent; this does not affect what is
            // posted.
            Gson gson = new Gson();
            String json = gson.toJson(msgBean);
            Log.e(TAG, json);
        }
    }

    /**
     * Filled from the detail response and, if still empty, from the device clock at report time.
     */
    String systemTime;
}
