/*
 * Lets the user buy a one-, two- or three-year membership for the stored student. initData loads
 * the price list into vipDataBean, fills the three price labels and shows the three-year quotas to
 * match the default plan. Taps on the plan and payment rows set selectMonetType and payWay, and
 * the open button reads these to call weixinPay or zhifubaoPay. Both ask the server for an order
 * with the chosen plan and price. WeChat gets a signed PayReq, while Alipay runs on a worker
 * thread and hands its result through mHandler to the server's chargeResult endpoint, closing on
 * status 0.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.VipDataBean;
import com.nortator.patriarch.model.bean.WxChargePayBean;

import java.util.Map;

//获取开通vip
public class AddStudentVipActivity extends BaseActivity {

    /**
     * Null until getChargePrice succeeds; both pay methods and the plan rows check it before
     * reading prices or quotas.
     */
    private VipDataBean vipDataBean;

    private ImageView iv_finish;
    //三年
    private RelativeLayout rl_bg3;
    private TextView tv_money_3;
    private ImageView iv_tuijian3;
    //两年
    private RelativeLayout rl_bg2;
    private TextView tv_money_2;
    //一年
    private RelativeLayout rl_bg1;
    private TextView tv_money1;

    private LinearLayout ll_wxpay;
    private ImageView iv_wxpay;
    private LinearLayout ll_zfbpay;
    private ImageView iv_zfbpay;

    private Button bt_tokaitong;

    private LinearLayout ly_content;
    private TextView txt_content;

    /**
     * Static reference to the most recent instance, assigned in initView.
     */
    public static AddStudentVipActivity instance;

    /**
     * Value of Message.what on the message that carries the Alipay result to mHandler.
     */
    private final int SDK_PAY_FLAG = 1;


    @Override
    public int bindLayout() {
        return R.layout.activity_add_student_vip;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    /*
    说明：1表示1年 2 表示2年 3表示3年
     */
    private int selectMonetType = 3;  //默认为三年

    /*
    说明：0微信  1支付宝
     */
    private int payWay = 0;


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            // payWay starts at 0, so WeChat is used unless the Alipay row was tapped.
            case R.id.bt_tokaitong:
                /*
                说明：开通会员
                 */
                if (payWay == 0) { //0表示微信
                    weixinPay();
                } else if (payWay == 1) {
                    zhifubaoPay();
                }
                break;


            // The two payment rows set payWay and swap their check icons, so the tapped row shows
            // selected and the other unchecked.
            case R.id.ll_wxpay:
                payWay = 0;
                iv_wxpay.setImageResource(R.mipmap.recharge_content_choice_selection);
                iv_zfbpay.setImageResource(R.mipmap.recharge_content_choice_unchecked);
                break;
            case R.id.ll_zfbpay:
                payWay = 1;
                iv_zfbpay.setImageResource(R.mipmap.recharge_content_choice_selection);
                iv_wxpay.setImageResource(R.mipmap.recharge_content_choice_unchecked);
                break;

            // Each plan row sets selectMonetType, highlights its own background and shows the
            // recommended badge only for three years. Once prices have loaded, it also refreshes
            // the bundled quota line for that plan.
            case R.id.rl_bg3: //    三年
                selectMonetType = 3;
                rl_bg3.setBackgroundResource(R.drawable.btn_shape_vip);
                rl_bg2.setBackgroundResource(R.drawable.btn_shape_vip_no);
                rl_bg1.setBackgroundResource(R.drawable.btn_shape_vip_no);
                iv_tuijian3.setVisibility(View.VISIBLE);
                if (vipDataBean != null) {
                    this.setContent(vipDataBean.getThreeYearPrintNum(), vipDataBean.getThreeYearThNum(), vipDataBean.getThreeYearSpNum());
                }
                break;
            case R.id.rl_bg2:   //  两年
                selectMonetType = 2;
                rl_bg3.setBackgroundResource(R.drawable.btn_shape_vip_no);
                rl_bg2.setBackgroundResource(R.drawable.btn_shape_vip);
                rl_bg1.setBackgroundResource(R.drawable.btn_shape_vip_no);
                iv_tuijian3.setVisibility(View.GONE);
                if (vipDataBean != null) {
                    this.setContent(vipDataBean.getTwoYearPrintNum(), vipDataBean.getTwoYearThNum(), vipDataBean.getTwoYearSpNum());
                }
                break;
            case R.id.rl_bg1:   //   一年
                selectMonetType = 1;
                rl_bg3.setBackgroundResource(R.drawable.btn_shape_vip_no);
                rl_bg2.setBackgroundResource(R.drawable.btn_shape_vip_no);
                rl_bg1.setBackgroundResource(R.drawable.btn_shape_vip);
                iv_tuijian3.setVisibility(View.GONE);
                if (vipDataBean != null) {
                    this.setContent(vipDataBean.getOneYearPrintNum(), vipDataBean.getOneYearThNum(), vipDataBean.getOneYearSpNum());
                }
                break;
        }
    }

    /**
     * Reads the price text of the chosen plan (type 2 sends getTwoYearPrice(), for example) and
     * posts studentId, type and money to memberUp; the server's result string is the Alipay order
     * passed to payV2.
     */
    private void zhifubaoPay() {

        int studentId = (int) SPUtils.get(mContext, "studentid", -1);
        String money = "";
        if (vipDataBean == null) {
            ToastUtils.showShort(mContext, "暂无定价信息!");
            return;
        }
        if (selectMonetType == 1) {
            money = vipDataBean.getOneYearPrice();
        } else if (selectMonetType == 2) {
            money = vipDataBean.getTwoYearPrice();
        } else if (selectMonetType == 3) {
            money = vipDataBean.getThreeYearPrice();
        }
        // selectMonetType is only ever set to 1, 2 or 3 in this class, so one of the three
        // branches above always runs.
        String parm = "studentId=" + studentId + "&type=" + selectMonetType + "&money=" + money;

        String url = "https://api.school.example/app/charge/memberUp";

        HttpNetWork.post(mContext, url, true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> stringResponseData) {
                String orderInfo = stringResponseData.getResult();
                // payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread,
                // and the result map is posted to mHandler instead of touching the UI here.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(AddStudentVipActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();


            }

            @Override
            public void onFailure(Exception e) {

            }
        }, parm);

    }

    /**
     * Sends the same studentId, type and money as zhifubaoPay, but to wxmemberUp; the
     * WxChargePayBean it returns holds the signed fields, which are copied one for one into a
     * PayReq.
     */
    private void weixinPay() {


        int studentId = (int) SPUtils.get(mContext, "studentid", -1);
        String money = "";
        if (vipDataBean == null) {
            ToastUtils.showShort(mContext, "暂无定价信息!");
            return;
        }
        if (selectMonetType == 1) {
            money = vipDataBean.getOneYearPrice();
        } else if (selectMonetType == 2) {
            money = vipDataBean.getTwoYearPrice();
        } else if (selectMonetType == 3) {
            money = vipDataBean.getThreeYearPrice();
        }
        String parm = "studentId=" + studentId + "&type=" + selectMonetType + "&money=" + money;

        String url = "https://api.school.example/app/charge/wxmemberUp";

        HttpNetWork.post(mContext, url, true, "加载中...", false, false, new ResultCallback<ResponseData<WxChargePayBean>>() {
            @Override
            public void onSuccess(ResponseData<WxChargePayBean> vipDataBeanResponseData) {
                WxChargePayBean result = vipDataBeanResponseData.getResult();
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true); // 初始化一个WXAPI实例
                iwxapi.registerApp("YOUR_WX_APP_ID");
                PayReq req = new PayReq();
                req.appId = result.getAppid();
                req.partnerId = result.getPartnerid();
                req.prepayId = result.getPrepayid();
                req.packageValue = result.getPackageX();
                req.nonceStr = result.getNoncestr();
                req.timeStamp = result.getTimestamp();
                req.sign = result.getSign();
                // The server's order number is saved under "weixinorddnum" before the request
                // leaves. Nothing in this class reads it back or waits for WeChat's answer, so the
                // screen stays open.
                SPUtils.put(mContext, "weixinorddnum", result.getOut_trade_no());
                iwxapi.sendReq(req);


            }

            @Override
            public void onFailure(Exception e) {

            }
        }, parm);

    }

    /**
     * Created during construction on the main thread, so handleMessage runs there. It posts the
     * Alipay result map from msg.obj to chargeResult, and only a status 0 reply shows the success
     * toast and closes the screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /*
            说明：将支付宝支付结果提交给服务器
             */
            HttpNetWork.post(mContext, "https://api.school.example/app/charge/chargeResult", true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
                @Override
                public void onSuccess(ResponseData<String> stringResponseData) {
                    if (stringResponseData.getStatus() == 0) {
                        ToastUtils.showShort(mContext, "支付成功!");
                        finish();
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            }, msg.obj);


        }
    };


    @Override
    public void initView(View view) {
        instance = this;
        iv_finish = $(R.id.iv_finish);
        rl_bg3 = $(R.id.rl_bg3);
        tv_money_3 = $(R.id.tv_money_3);
        iv_tuijian3 = $(R.id.iv_tuijian3);
        rl_bg2 = $(R.id.rl_bg2);
        tv_money_2 = $(R.id.tv_money_2);
        rl_bg1 = $(R.id.rl_bg1);
        tv_money1 = $(R.id.tv_money1);

        ll_wxpay = $(R.id.ll_wxpay);
        iv_wxpay = $(R.id.iv_wxpay);
        ll_zfbpay = $(R.id.ll_zfbpay);
        iv_zfbpay = $(R.id.iv_zfbpay);

        bt_tokaitong = $(R.id.bt_tokaitong);

        txt_content = $(R.id.txt_content);
        ly_content = $(R.id.ly_content);

        // All listeners are attached here; setListener is left empty.
        iv_finish.setOnClickListener(this);
        //三年
        rl_bg3.setOnClickListener(this);
        rl_bg2.setOnClickListener(this);
        rl_bg1.setOnClickListener(this);

        ll_wxpay.setOnClickListener(this);
        ll_zfbpay.setOnClickListener(this);

        bt_tokaitong.setOnClickListener(this);

    }

    @Override
    public void setListener() {

    }

    /*
    说明：从服务器获取vip开通价格
     */
    @Override
    public void initData(Context context) {

        String url = "https://api.school.example/app/charge/getChargePrice";
        HttpNetWork.get(context, url, true, "加载中...", false, new ResultCallback<ResponseData<VipDataBean>>() {
            @Override
            public void onSuccess(ResponseData<VipDataBean> vipDataBeanResponseData) {
                // Until this runs vipDataBean is null, so tapping the open button toasts "暂无定价信息!"
                // instead of paying.
                vipDataBean = vipDataBeanResponseData.getResult();
                tv_money_3.setText(vipDataBean.getThreeYearPrice());
                tv_money_2.setText(vipDataBean.getTwoYearPrice());
                tv_money1.setText(vipDataBean.getOneYearPrice());

                // Shows the three-year quotas because selectMonetType starts at 3.
                setContent(vipDataBean.getThreeYearPrintNum(), vipDataBean.getThreeYearThNum(), vipDataBean.getThreeYearSpNum());
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, "");
    }

    /**
     * Hides the quota line when all three counts are zero or less, otherwise lists them. The text
     * order is print, video, voice, while the arguments are print, voice, video: setContent(100,
     * 20, 30) shows 100张, 视频通话 30分钟, 语音通话 20分钟.
     */
    private void setContent(int dayinNum, int yuyinNum, int shipinNum) {
        if (dayinNum <= 0 && yuyinNum <= 0 && shipinNum <= 0) {
            ly_content.setVisibility(View.GONE);
            return;
        }
        ly_content.setVisibility(View.VISIBLE);
        txt_content.setText("打印纸张：" + dayinNum + "张" + "    视频通话：" + shipinNum + "分钟" + "    语音通话：" + yuyinNum + "分钟");

    }
}
