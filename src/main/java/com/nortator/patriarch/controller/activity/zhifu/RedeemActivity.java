/*
 * Lets a parent buy print sheets, voice-call minutes and video-call minutes, and pay for them
 * through WeChat Pay or Alipay. initData loads the balances already held and the three unit
 * prices. The three text watchers in setListener turn typed quantities into per-item amounts kept
 * in fields and show their two-decimal sum. On the pay button, widgetClick checks that something
 * was entered and uses payWay to call weixinPay or zhifubaoPay; both post the same query string to
 * the server and hand the returned order data to the matching SDK. For Alipay, the SDK result
 * comes back through mHandler, which reports it to the server and closes the screen when the
 * status is 0.
 */
package com.nortator.patriarch.controller.activity.zhifu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.StringUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.ParentBean;
import com.nortator.patriarch.model.bean.PriceMngBean;
import com.nortator.patriarch.model.bean.WxChargePayBean;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * Title:兑换印张/通话/视频通话
 */
public class RedeemActivity extends BaseActivity {

    /**
     * Points at the most recent instance once initView has run; nothing in this class clears it.
     */
    public static RedeemActivity instance = null;
    private ImageView iv_finish;
    private TextView tv_printjg;
    private EditText et_printsize;
    private TextView tv_thscjg;
    private EditText et_thscsize;
    private LinearLayout ll_wxpay;
    private ImageView iv_wxpay;
    private LinearLayout ll_zfbpay;
    private ImageView iv_zfbpay;
    private TextView tv_money;
    private TextView tv_topay;
    private TextView tv_addfile;
    private TextView tv_video;
    private EditText et_video;
    private TextView txt_num_paper;
    private TextView txt_num_oice;
    private TextView txt_num_video;
    private TextView txt_package_recharge;
    /**
     * The only what value ever sent to mHandler; it marks a message carrying an Alipay result.
     */
    private final int SDK_PAY_FLAG = 1;
    /**
     * Set by the two pay-choice rows in widgetClick; it matches the way parameter each pay method
     * sends.
     */
    private int payWay = 0;//0 is weixin,1 is zhifubao
    /**
     * Unit prices from findPriceMng. They stay 0 until that request succeeds, so quantities typed
     * before then are priced at 0.
     */
    private double printjg = 0;
    private double thjg = 0;
    private double videojg = 0;
    /**
     * Per-item amounts, each set to quantity times unit price when its field's text changes; they
     * are not recomputed when the prices arrive later.
     */
    private double moneyprint = 0;
    private double moneyth = 0;
    private double moneyVideo = 0;
    /**
     * Entered quantities, 0 while the matching field is empty; their sum must reach 1 before a
     * payment starts.
     */
    private int sizePrint = 0;
    private int sizeTh = 0;
    private int sizeVideoTh = 0;

    @Override
    public int bindLayout() {
        return R.layout.activity_redeem;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView(View view) {
        instance = this;
        // Each clickable view gets this activity as its listener, and widgetClick routes by view
        // id; the other views are only written to.
        iv_finish = (ImageView)findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(this);

        tv_printjg = (TextView)findViewById(R.id.tv_printjg);
        et_printsize = (EditText)findViewById(R.id.et_printsize);

        tv_thscjg = (TextView)findViewById(R.id.tv_thscjg);
        et_thscsize = (EditText)findViewById(R.id.et_thscsize);

        ll_wxpay = (LinearLayout)findViewById(R.id.ll_wxpay);
        ll_wxpay.setOnClickListener(this);
        iv_wxpay = (ImageView)findViewById(R.id.iv_wxpay);
        ll_zfbpay = (LinearLayout)findViewById(R.id.ll_zfbpay);
        ll_zfbpay.setOnClickListener(this);
        iv_zfbpay = (ImageView)findViewById(R.id.iv_zfbpay);

        tv_money = (TextView)findViewById(R.id.tv_money);

        tv_topay = (TextView)findViewById(R.id.tv_topay);
        tv_topay.setOnClickListener(this);

        tv_addfile = (TextView)findViewById(R.id.tv_addfile);
        tv_addfile.setOnClickListener(this);
        tv_video = (TextView)findViewById(R.id.tv_video);
        et_video = (EditText)findViewById(R.id.et_video);

        txt_num_paper = (TextView)findViewById(R.id.txt_num_paper);
        txt_num_oice = (TextView)findViewById(R.id.txt_num_oice);
        txt_num_video = (TextView)findViewById(R.id.txt_num_video);

        txt_package_recharge = (TextView)findViewById(R.id.txt_package_recharge);
        txt_package_recharge.setOnClickListener(this);

    }

    private void zhifubaoPay() {
        // A missing student id falls back to -1 and a missing name to an empty string, and both
        // are sent as they are.
        int sutId = (int) SPUtils.get(mContext, "studentid", -1);
        String studentName = (String) SPUtils.get(mContext, "studentname", "");

        // Each amount is rounded to two decimals as text and then summed as BigDecimal, so float
        // error in the products stays out of the total. For example, 7 minutes at 0.2 gives
        // 1.4000000000000001, formatted as "1.40"; with 1.50 for print the sum is 2.90, sent as
        // 2.9. DecimalFormat rounds half-even by default.
        DecimalFormat df = new DecimalFormat("0.00");
        BigDecimal printMon = new BigDecimal(df.format(moneyprint));
        BigDecimal thMon = new BigDecimal(df.format(moneyth));
        BigDecimal viMon = new BigDecimal(df.format(moneyVideo));

        double moneyallpay = printMon.add(thMon).add(viMon).doubleValue();

        // way=1 marks this as the Alipay request, matching payWay 1.
        String addfile = "studentId="+sutId+"&studentName="+studentName
                +"&money="+moneyallpay+"&num="+sizePrint
                +"&time="+sizeTh+"&videoTime="+sizeVideoTh+"&way=1";
        HttpNetWork.post(mContext, "https://api.parent.example/app/charge/chargePay", true, "加载中...",
                false, false, new ResultCallback<ResponseData<String>>() {
                    @Override
                    public void onSuccess(ResponseData<String> response) {

                        // The result string goes unchanged to payV2 as the order info.
                        String orderInfoPay = response.getResult();

                        // payV2 blocks while the Alipay flow runs, so it is called on a new
                        // thread. Its result map is posted to mHandler, which runs on the main
                        // thread because it was created there.
                        final Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(RedeemActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfoPay, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                // msg.obj holds the result map, which mHandler forwards to the
                                // server as the request parameters.
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                }, addfile);
    }

    /***
     * 支付宝回调处理前端收到服务端的异步通知
     *
     */
    private Handler mHandler = new Handler() {
        // msg.what is not checked, so every message is treated as an Alipay result. Only status 0
        // from the server shows the success toast and finishes the activity; any other status, or
        // a failure, leaves the screen open with no message.
        @Override
        public void handleMessage(Message msg) {

            HttpNetWork.post(mContext, "https://api.parent.example/app/charge/chargeResult", true,
                    "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
                        @Override
                        public void onSuccess(ResponseData<String> response) {

                            if (response.getStatus() == 0) {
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

    /**
     * Builds the amount and parameters the same way as zhifubaoPay, but with way=0 and a different
     * endpoint, whose result is a WxChargePayBean rather than an order string.
     */
    private void weixinPay() {
        int sutId = (int) SPUtils.get(mContext, "studentid", -1);
        String studentName = (String) SPUtils.get(mContext, "studentname", "");

        DecimalFormat df = new DecimalFormat("0.00");
        BigDecimal printMon = new BigDecimal(df.format(moneyprint));
        BigDecimal thMon = new BigDecimal(df.format(moneyth));
        BigDecimal viMon = new BigDecimal(df.format(moneyVideo));

        double moneyallpay = printMon.add(thMon).add(viMon).doubleValue();

        String addfile = "studentId="+sutId+"&studentName="+studentName
                +"&money="+moneyallpay+"&num="+sizePrint
                +"&time="+sizeTh+"&videoTime="+sizeVideoTh+"&way=0";
        HttpNetWork.post(mContext, "https://api.parent.example/app/charge/wxchargePay", true, "加载中...",
                false, false, new ResultCallback<ResponseData<WxChargePayBean>>() {
                    @Override
                    public void onSuccess(ResponseData<WxChargePayBean> response) {

                        WxChargePayBean payParams = response.getResult();

                        // The API object is created and registered with this id on every call,
                        // while the request's appId comes from the server response.
                        String APP_ID = "YOUR_WX_APP_ID";
                        IWXAPI api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
                        api.registerApp(APP_ID);

                        // Every field of the pay request is copied from the server response; none
                        // is computed on the device.
                        PayReq request = new PayReq(); //调起微信APP的对象
                        request.appId = payParams.getAppid();
                        request.partnerId = payParams.getPartnerid();//商户id
                        request.prepayId = payParams.getPrepayid();//预支付订单
                        request.packageValue = payParams.getPackageX();
                        request.nonceStr = payParams.getNoncestr();//随机编码，在后台生成
                        request.timeStamp = payParams.getTimestamp();//时间戳，在后台生成
                        request.sign = payParams.getSign();//签名，在后台生成
                        // Nothing in this class reads this stored order number back.
                        SPUtils.put(mContext, "weixinorddnum", payParams.getOut_trade_no());//商户订单号
                        // sendReq only hands the request to the WeChat app; the payment result
                        // does not come back to any callback in this class.
                        api.sendReq(request);//发送调起微信的请求
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                }, addfile);
    }
    @Override
    public void setListener() {

        // All three watchers follow one pattern: parse the edited field into its quantity and
        // amount, then rebuild the shown total from all three amounts. That way, editing one field
        // keeps the other two in the total.
        et_printsize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String sizepr = s.toString();
                // Empty text resets both the quantity and its amount to 0, for example after the
                // user deletes every digit.
                if (StringUtils.isEmpty(sizepr)){
                    moneyprint = 0;
                    sizePrint = 0;
                }else {
                    sizePrint = Integer.parseInt(sizepr);
                    // For example, 3 sheets at a unit price of 0.5 gives moneyprint 1.5.
                    moneyprint = sizePrint * printjg;
                }

                DecimalFormat df = new DecimalFormat("0.00");
                BigDecimal printMon = new BigDecimal(df.format(moneyprint));
                BigDecimal thMon = new BigDecimal(df.format(moneyth));
                BigDecimal viMon = new BigDecimal(df.format(moneyVideo));

                double moneyallpay = printMon.add(thMon).add(viMon).doubleValue();
                // The total passes through doubleValue, so trailing zeros are dropped: 2.90 shows
                // as "¥ 2.9" and 3.00 as "¥ 3.0".
                tv_money.setText("¥ " + moneyallpay);
            }

        });

        et_thscsize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String thsize = s.toString();
                if (StringUtils.isEmpty(thsize)){
                    moneyth = 0;
                    sizeTh = 0;
                }else {
                    sizeTh = Integer.parseInt(thsize);
                    // thjg is the price per minute shown in tv_thscjg, so minutes times that price
                    // gives the voice amount.
                    moneyth = sizeTh * thjg;
                }

                DecimalFormat df = new DecimalFormat("0.00");
                BigDecimal printMon = new BigDecimal(df.format(moneyprint));
                BigDecimal thMon = new BigDecimal(df.format(moneyth));
                BigDecimal viMon = new BigDecimal(df.format(moneyVideo));

                double moneyallpay = printMon.add(thMon).add(viMon).doubleValue();
                tv_money.setText("¥ " + moneyallpay);
            }

        });

        et_video.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String videosize = s.toString();
                if (StringUtils.isEmpty(videosize)){
                    moneyVideo = 0;
                    sizeVideoTh = 0;
                }else {
                    sizeVideoTh = Integer.parseInt(videosize);
                    // Priced per minute at videojg, the same way as the other two items.
                    moneyVideo = sizeVideoTh * videojg;
                }

                DecimalFormat df = new DecimalFormat("0.00");
                BigDecimal printMon = new BigDecimal(df.format(moneyprint));
                BigDecimal thMon = new BigDecimal(df.format(moneyth));
                BigDecimal viMon = new BigDecimal(df.format(moneyVideo));

                double moneyallpay = printMon.add(thMon).add(viMon).doubleValue();
                tv_money.setText("¥ " + moneyallpay);
            }

        });
    }

    @Override
    public void initData(Context context) {
        // Balances and prices are fetched as two separate requests, and either one may finish
        // first.
        loadData();
        HttpNetWork.get(context, "https://api.parent.example/app/charge/findPriceMng", true, "加载中...",
                false, new ResultCallback<ResponseData<PriceMngBean>>() {

                    @Override
                    public void onSuccess(ResponseData<PriceMngBean> response) {

                        PriceMngBean priceBean = response.getResult();
                        // The prices are stored for the watchers and shown per sheet or per
                        // minute; a failed request leaves them at 0 and the labels unchanged.
                        printjg = priceBean.getPrintUnit();
                        thjg = priceBean.getVoiceUnit();
                        videojg = priceBean.getVideoUnit();

                        tv_printjg.setText("(" + printjg + "/" + "张)");
                        tv_thscjg.setText("(" + thjg + "/" + "分钟)");
                        tv_video.setText("(" + videojg + "/" + "分钟)");
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                }, "");
    }

    private void loadData() {
        //查找个人信息
        int sutId = (int) SPUtils.get(mContext, "studentid", -1);
        // The only query parameter is the stored student id, which is -1 if none is saved.
        String addfile = "studentId="+sutId;

        HttpNetWork.get(mContext, "https://api.parent.example/app/parent/getInfo", true,
                "加載中...", false, new ResultCallback<ResponseData<ParentBean>>() {

                    @Override
                    public void onSuccess(ResponseData<ParentBean> result) {

                        ParentBean parentBean = result.getResult();

                        // A null result leaves the three balance views unchanged.
                        if (parentBean != null){

                            txt_num_paper.setText(String.valueOf(parentBean.getPrintNum()));
                            txt_num_oice.setText(String.valueOf(parentBean.getPhoneTime()));
                            txt_num_video.setText(String.valueOf(parentBean.getVideoTime()));

                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                    }
                }, addfile);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:

                finish();

                break;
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
            case R.id.tv_topay:

                // The counts are summed, so one positive field is enough to continue.
                if(sizePrint+sizeTh+sizeVideoTh <1){
                    ToastUtils.showShort(mContext, "请输入购买内容!");
                    return;
                }

                // A payWay other than 0 or 1 starts nothing; the two pay rows only ever set those
                // two values.
                if (payWay == 0) {
                    weixinPay();
                } else if (payWay == 1) {
                    zhifubaoPay();
                }
                break;
            case R.id.tv_addfile:
                // Tapping the call button passes the number to callPhone; the dismiss callback
                // does nothing.
                PpwDesDialogUtils.showDialogPPw3(mContext, "联系客服", "客服电话：400-0000-000转6", "呼叫", true,
                        new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
                    @Override
                    public void doOnButtonClick() {
                        callPhone("4000000000");
                    }

                    @Override
                    public void doOnButtondis() {

                    }

                });

                break;
            case R.id.txt_package_recharge:

                // Opens the package screen and closes this one, so pressing back from there does
                // not return here.
                Intent intentmember = new Intent(mContext,MemberActivity.class);
                startActivity(intentmember);
                finish();
                break;

        }
    }

    public void callPhone(String number) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }
}
