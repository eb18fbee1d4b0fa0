/*
 * Drives the personal-center tab: the parent profile and membership state fetched from the server,
 * a badge for unread system notices, menu rows that open other screens, a head-picture change flow
 * and logout. Each onResume runs getNoticeNotRead and loadData(false), and a swipe-to-refresh
 * calls loadData(true), so only a manual refresh shows a loading dialog. Changing the head picture
 * goes through a camera permission check, a photo or camera popup, the TakePhoto crop and compress
 * step, takeSuccess, a file upload and then an updateInfo post. Logout blanks the stored session
 * keys, signs out of the NIM AuthService and replaces the host activity with LoginActivity.
 */
package com.nortator.patriarch.controller.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.telreza.network.HttpNetWork;
import com.telreza.network.UploadFileHttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.utils.LoginDialog;
import com.telreza.network.utils.MyUtils;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.CleanMessageUtil;
import com.telreza.utils.PpwAccessoryUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.StringUtils;
import com.telreza.view.custom.controls.MyImageView;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.LoginActivity;
import com.nortator.patriarch.controller.activity.personal.AboutUsActivity;
import com.nortator.patriarch.controller.activity.personal.AddStudentVipActivity;
import com.nortator.patriarch.controller.activity.personal.ChargeActivity;
import com.nortator.patriarch.controller.activity.personal.FaceOneMsgActivity;
import com.nortator.patriarch.controller.activity.personal.NewMyInformationActivity;
import com.nortator.patriarch.controller.activity.personal.ProtectEyesActivity;
import com.nortator.patriarch.controller.activity.personal.QRCodeActivity;
import com.nortator.patriarch.controller.activity.personal.QianDaoActivity;
import com.nortator.patriarch.controller.activity.personal.SystemInformationActivity;
import com.nortator.patriarch.controller.activity.personal.TeacherClassRecordActivity;
import com.nortator.patriarch.controller.activity.personal.WeeklyActivity;
import com.nortator.patriarch.controller.activity.zhifu.MemberActivity;
import com.nortator.patriarch.controller.base.BaseFragment;
import com.nortator.patriarch.model.bean.NoticeNotReadBean;
import com.nortator.patriarch.model.bean.ParentBean;

import java.io.File;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

    private TextView iv_sing;
    private MyImageView myiv_me_head;
    /**
     * tv_hvaeprint, tv_havetonghua and tv_videotonghua show the print count, phone time and video
     * time from ParentBean; tvSysMsgNum is the unread system-notice badge.
     */
    private TextView tv_name,tv_ishuiyuan, tv_nickname, tv_hvaeprint, tv_havetonghua, tv_videotonghua,tvSysMsgNum,tvStudyNum;
    /**
     * iv_addvip and iv_isaddvip are shown one at a time, according to the membership state set in
     * loadData.
     */
    private ImageView iv_addvip,iv_isaddvip;
    private LinearLayout ll_hyms, ll_grzl, ll_czzx, ll_xfjl, ll_hdtz, ll_qchc, ll_gywm,ll_sys,ll_msk,ll_zpcj,ll_xqzb;
    private Button bt_loginout;
    private SwipeRefreshLayout refreshView;

    @Override
    public void initView() {
        iv_sing = $(R.id.iv_sing);
        myiv_me_head = $(R.id.myiv_me_head);
        tv_name = $(R.id.tv_name);
        tv_ishuiyuan = $(R.id.tv_ishuiyuan);
        tv_nickname = $(R.id.tv_nickname);
        iv_addvip = $(R.id.iv_addvip);
        iv_isaddvip = $(R.id.iv_isaddvip);
        tv_hvaeprint = $(R.id.tv_hvaeprint);
        tv_havetonghua = $(R.id.tv_havetonghua);
        tv_videotonghua = $(R.id.tv_videotonghua);

        tvSysMsgNum = $(R.id.tv_sys_msg_num);
        tvStudyNum = $(R.id.tv_study_num);

        ll_msk= $(R.id.ll_msk);
        ll_sys = $(R.id.ll_sys);
        refreshView = $(R.id.refreshView);
        ll_zpcj = $(R.id.ll_zpcj);

        ll_hyms = $(R.id.ll_hyms);
        ll_grzl = $(R.id.ll_grzl);
        ll_czzx = $(R.id.ll_czzx);
        ll_xfjl = $(R.id.ll_xfjl);
        ll_hdtz = $(R.id.ll_hdtz);
        ll_qchc = $(R.id.ll_qchc);
        ll_gywm = $(R.id.ll_gywm);
        ll_xqzb = $(R.id.ll_xqzb);
        bt_loginout = $(R.id.bt_loginout);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_personal_center;
    }

    @Override
    public void initData() {
        // All membership views start hidden, so neither icon appears before loadData has the
        // server's answer.
        tv_ishuiyuan.setVisibility(View.GONE);
        iv_addvip.setVisibility(View.GONE);
        iv_isaddvip.setVisibility(View.GONE);
    }

    @Override
    protected void onStartLoadData() {

    }

    @Override
    public void initListener() {
        iv_sing.setOnClickListener(this);
        myiv_me_head.setOnClickListener(this);
        iv_addvip.setOnClickListener(this);
        ll_hyms.setOnClickListener(this);
        ll_grzl.setOnClickListener(this);
        ll_czzx.setOnClickListener(this);
        ll_xfjl.setOnClickListener(this);
        ll_hdtz.setOnClickListener(this);
        ll_qchc.setOnClickListener(this);
        ll_gywm.setOnClickListener(this);
        ll_sys.setOnClickListener(this);
        ll_msk.setOnClickListener(this);
        bt_loginout.setOnClickListener(this);
        ll_zpcj.setOnClickListener(this);
        ll_xqzb.setOnClickListener(this);

        // A pull passes true so the loading dialog shows; loadData stops the spinner in both of
        // its callbacks.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);//刷新数据
            }
        });
    }

    @Override
    public void onResume() {
        // Both requests repeat on every resume, so returning from any screen opened here shows
        // fresh counts and membership without a manual refresh.
        super.onResume();
        getNoticeNotRead();
        loadData(false);
    }

    /**
     * Fetches ParentBean for the stored student id and copies it into the header; showLoading
     * decides whether the dialog with its loading text appears.
     */
    private void loadData(boolean showLoading) {
        int studentid = (int) SPUtils.get(mContext, "studentid", -1);
        String params = "studentId=" + studentid;
        HttpNetWork.get(mContext, "https://api.schoolapp.example/app/parent/getInfo", showLoading, "加載中...", false
                , new ResultCallback<ResponseData<ParentBean>>() {
                    @Override
                    public void onSuccess(ResponseData<ParentBean> data) {
                        // The spinner is stopped first, so it ends even when the result is null
                        // and nothing else is updated.
                        refreshView.setRefreshing(false);
                        ParentBean result = data.getResult();
                        if (result != null) {
                            // The picture URL is the server host plus the stored patriarchpic
                            // path, not a field of the response, so after an upload it shows the
                            // path saved in takeSuccess's updateInfo callback.
                            myiv_me_head.setUrl("https://api.schoolapp.example" + SPUtils.get(mContext, "patriarchpic", ""));
                            tv_name.setText((String) SPUtils.get(mContext,"patriarchname", ""));
                            // Example: with studentname "X" and nickname "Y" the text becomes
                            // "X的Y". The nickname is also cached, which is the key
                            // ParentInformationFragment reads.
                            tv_nickname.setText(SPUtils.get(mContext,"studentname", "") + "的" + result.getNickname());

                            // Appending "" stores a null nickname as the text "null" rather than
                            // as null.
                            SPUtils.put(mContext,"patriarchnickname",result.getNickname()+"");

                            // Members see the end date and iv_isaddvip; non-members see iv_addvip,
                            // which is the only one of the two with a click listener.
                            if (result.isMemberd()) {
                                tv_ishuiyuan.setText("到期时间 " + result.getMemberEndDate());
                                tv_ishuiyuan.setVisibility(View.VISIBLE);
                                iv_addvip.setVisibility(View.GONE);
                                iv_isaddvip.setVisibility(View.VISIBLE);
                            } else {
                                tv_ishuiyuan.setVisibility(View.GONE);
                                iv_addvip.setVisibility(View.VISIBLE);
                                iv_isaddvip.setVisibility(View.GONE);
                            }
                            // String.valueOf is needed because setText with an int would be taken
                            // as a string resource id.
                            tv_hvaeprint.setText(String.valueOf(result.getPrintNum()));
                            tv_havetonghua.setText(String.valueOf(result.getPhoneTime()));
                            tv_videotonghua.setText(String.valueOf(result.getVideoTime()));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        refreshView.setRefreshing(false);
                    }
                }, params);
    }

    /**
     * Fills the unread system-notice badge. It runs on every resume, and a failure leaves the
     * badge as it was.
     */
    public void getNoticeNotRead(){
        int studentid = (int) SPUtils.get(mContext, "studentid", -1);
        String params = "studentId=" + studentid;
        HttpNetWork.get(mContext, "https://api.schoolapp.example/app/notice/noticeNotRead", false, "", false
                , new ResultCallback<NoticeNotReadBean>() {
                    @Override
                    public void onSuccess(NoticeNotReadBean bean) {
                        if (bean!=null&&bean.getResult()!=null){
                            int sysNoticeNum = bean.getResult().getSysNoticeNum();

                            // A count of 0 or less hides the badge; for example, 3 shows "3".
                            if (sysNoticeNum>0){
                                tvSysMsgNum.setVisibility(View.VISIBLE);
                                tvSysMsgNum.setText(String.valueOf(sysNoticeNum));
                            }else {
                                tvSysMsgNum.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                }, params);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_sing:
                startActivity(new Intent(getContext(), QianDaoActivity.class));
                break;
            case R.id.iv_addvip://添加vip
                startActivity(new Intent(getContext(), AddStudentVipActivity.class));
                break;
            case R.id.ll_hyms://护眼模式
                startActivity(new Intent(getContext(), ProtectEyesActivity.class));
                break;
            case R.id.ll_grzl://个人资料
                startActivity(new Intent(getContext(), NewMyInformationActivity.class));
                break;
            case R.id.ll_czzx://充值中心
                startActivity(new Intent(getContext(), MemberActivity.class));
                break;
            case R.id.ll_xfjl://消费记录
                startActivity(new Intent(getContext(), ChargeActivity.class));
                break;
            case R.id.ll_hdtz://系统消息
                startActivity(new Intent(getContext(), SystemInformationActivity.class));
                break;
            case R.id.ll_qchc://清除缓存
                // Starts at "0", so an exception from getTotalCacheSize still leaves a non-empty
                // value.
                String cacheSize = "0";
                try {
                    cacheSize = CleanMessageUtil.getTotalCacheSize(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtils.isEmpty(cacheSize)) {
                    // Clearing runs only after the dialog's confirm button. It clears the app
                    // cache and deletes a fixed folder under external storage.
                    PpwDesDialogUtils.showDialogPPw2(mContext, "清理缓存", "确定要清理缓存么？", "确认", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener() {
                        @Override
                        public void doOnButtonClick() {
                            CleanMessageUtil.clearAllCache(mContext);
                            CleanMessageUtil.delete(Environment.getExternalStorageDirectory() + "/小龙上学/");
                        }
                    });
                } else {
                    PpwDesDialogUtils.showDialogPPw2(mContext, "清理缓存", "确定要清理缓存么？", "确认", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener() {
                        @Override
                        public void doOnButtonClick() {
                            CleanMessageUtil.clearAllCache(mContext);
                            CleanMessageUtil.delete(Environment.getExternalStorageDirectory() + "/小龙上学/");
                        }
                    });
                }
                break;
            case R.id.ll_gywm://关于我们
                startActivity(new Intent(getContext(), AboutUsActivity.class));
                break;
            case R.id.ll_msk://听课记录
                startActivity(new Intent(getContext(), TeacherClassRecordActivity.class));
                break;
            case R.id.ll_sys://扫一扫
                startActivity(new Intent(getContext(), QRCodeActivity.class));
                break;
            case R.id.ll_zpcj:
                startActivity(new Intent(getContext(), FaceOneMsgActivity.class));
                break;
            case R.id.ll_xqzb:
                startActivity(new Intent(getContext(), WeeklyActivity.class));
                break;
            case R.id.myiv_me_head://头像
                // Without camera permission, a tap requests it under REQUEST_CAMERA. When the
                // system says a rationale should be shown, a dialog points the user to settings
                // instead of asking again. With permission granted, a popup offers photo or camera
                // through photoClickListener.
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    //权限没有申请,申请权限
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA)) {
                        PpwDesDialogUtils.showDialogPPw2(getActivity(), "请到设置界面设定相机权限,否则将无法使用该功能!",
                                "知道了",null);
                    } else {
                        //申请权限
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA);
                    }
                } else {
                    PpwAccessoryUtils.showPpWin(getActivity(), v, photoClickListener);
                }
                break;
            case R.id.bt_loginout:
                // Each session, parent and student key is reset to an empty value ("", -1, false
                // or 0). Later reads such as studentid then get the same -1 they use as their
                // default.
                SPUtils.put(mContext,"token","");
                SPUtils.put(mContext,"loginPhone","");
                SPUtils.put(mContext,"patriarchid",-1);
                SPUtils.put(mContext,"patriarchname","");
                SPUtils.put(mContext,"patriarchnickname","");
                SPUtils.put(mContext,"patriarchpic","");
                SPUtils.put(mContext,"patriarchyxinAccId","");
                SPUtils.put(mContext,"patriarchyxinToken","");
                SPUtils.put(mContext,"studentclasses","");
                SPUtils.put(mContext,"studentcode","");
                SPUtils.put(mContext,"studentid",-1);
                SPUtils.put(mContext,"studentname","");
                SPUtils.put(mContext,"studentpic","");
                SPUtils.put(mContext,"studentschool","");
                SPUtils.put(mContext,"studentyxinAccId","");
                SPUtils.put(mContext,"memberd",false);
                SPUtils.put(mContext,"havelogin",false);
                SPUtils.put(mContext,"studentalias","");
                SPUtils.put(mContext,"studentType",0);
                SPUtils.put(mContext,"student_period","");
                SPUtils.put(mContext,"student_time","");
                // The NIM session is signed out before leaving. LoginActivity then starts and the
                // host activity finishes, so pressing back does not return here.
                NIMClient.getService(AuthService.class).logout();


                startActivity(new Intent(getActivity(),LoginActivity.class));
                getActivity().finish();
                break;
        }
    }

    /**
     * Request code used when asking for the camera permission.
     */
    private static final int REQUEST_CAMERA = 1004;
    //监听
    private PpwAccessoryUtils.OnAccessoryClickListener photoClickListener = new PpwAccessoryUtils.OnAccessoryClickListener() {
        @Override
        public void onPhotoClick() {
            takePhoto(getTakePhoto(), 1);
        }

        @Override
        public void onCameraClick() {
            takePhoto(getTakePhoto(), 0);
        }
    };

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Takes only the first image's compressed path, which relies on the compression that
        // configCompress enables before each pick. The local file is shown at once while the
        // upload runs.
        String compressPath = result.getImages().get(0).getCompressPath();
        Uri uri = Uri.fromFile(new File(compressPath));

        myiv_me_head.setUrl(uri.toString());
        // This blocking dialog stays up until one of the three callbacks below dismisses it; each
        // one checks dialogIsShowIng first.
        LoginDialog.showDialog(getContext(), "上传中..", false);

        UploadFileHttpNetWork.upLoadFile(getContext(), "file/upload", compressPath, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String imgurl) {

                int studentid = (int) SPUtils.get(mContext, "studentid", -1);
                // The uploaded image's returned path is sent as the parent's new picture, for
                // example studentId=12&pic=<returned path>.
                String params = "studentId=" + studentid + "&pic=" + imgurl;

                HttpNetWork.post(getContext(),"https://api.schoolapp.example/app/parent/updateInfo",false,"",false,true
                        , new ResultCallback<ResponseData<String>>() {
                    @Override
                    public void onSuccess(ResponseData<String> data) {
                        MyUtils.toastLong(getContext(), "头像修改成功");
                        // patriarchpic is saved only after updateInfo succeeds. If updateInfo
                        // fails, the header keeps the local image until the next loadData shows
                        // the stored picture again.
                        SPUtils.put(mContext,"patriarchpic",imgurl);
                        if (LoginDialog.dialogIsShowIng()) {
                            LoginDialog.dismissDialog();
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

            @Override
            public void onFailure(Exception e) {
                MyUtils.toastLong(getContext(), "头像修改失败");
                if (LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
            }
        });
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * @param takePhoto
     * @param type      0照相
     */
    public void takePhoto(TakePhoto takePhoto, int type) {
        // 图片压缩配置
        configCompress(getTakePhoto());
        // 保存路径
        Uri localUri = Uri.fromFile(new File(getContext().getExternalCacheDir(), System.currentTimeMillis() + ".png"));
        // The crop is a square as wide as the shorter screen side; for example, a 1080x1920 screen
        // gives a 1080x1080 output.
        int cropSize = Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        /**
         * 剪切 参数: outPutX-图像输出宽度　outPutY-图像输出高度
         */
        CropOptions options = new CropOptions.Builder().setOutputX(cropSize)
                .setOutputY(cropSize).setWithOwnCrop(true).create();

        // type 0 captures with the camera and any other value picks from the gallery. Both crop
        // into localUri, a PNG named by timestamp in the external cache dir.
        if (type == 0) {
            takePhoto.onPickFromCaptureWithCrop(localUri, options);
        } else {
            takePhoto.onPickFromGalleryWithCrop(localUri, options);
        }
    }

    /**
     * 图片压缩配置
     */
    private void configCompress(TakePhoto takePhoto) {
        // 51200 is the limit handed to CompressConfig.setMaxSize.
        int maxSize = 51200;

        // 压缩到自定义 最大的图片
        CompressConfig config;
        // takePhoto calls this method before every pick, so each pick uses this limit.
        config = new CompressConfig.Builder().setMaxSize(maxSize).enableReserveRaw(false).create();
        takePhoto.onEnableCompress(config, false);
    }
}
