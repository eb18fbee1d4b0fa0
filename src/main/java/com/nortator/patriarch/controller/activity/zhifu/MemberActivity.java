/*
 * Shows the recharge packages the server returns in a horizontal list, lets the user pick one and
 * a payment channel, and starts payment. Loading or tapping a package runs setContent, which
 * stores rechargeNo and discountPrice; the pay button reads both. A price of exactly "0.00" goes
 * to the zero-price endpoint. Any other price goes to WeChat or Alipay, depending on payWay.
 * Alipay runs on a worker thread and hands its result to mHandler, which posts it to the
 * chargeResult endpoint. A server status of 0 from either result endpoint shows a toast and
 * finishes the activity.
 */
package com.nortator.patriarch.controller.activity.zhifu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortator.patriarch.controller.adapter.QuickAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.RechargePackageBean;
import com.nortator.patriarch.model.bean.WxChargePayBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberActivity extends BaseActivity {
    /**
     * Set to the current activity in initView; being static, it keeps that reference after the
     * activity finishes until another initView replaces it.
     */
    public static MemberActivity instance;
    private ImageView iv_finish;
    private TextView tv_addfile;  // 添加激活码
    private LinearLayout ll_wxpay;
    private ImageView iv_wxpay;
    private LinearLayout ll_zfbpay;
    private ImageView iv_zfbpay;
    private TextView tv_money, txt_content;  // 支付金额
    private TextView tv_topay;  // 马上支付
    private TextView tv_xxkf;
    private RecyclerView mRecyclerView;  // 套餐
    private QuickAdapter mQuickAdapter;

    /**
     * Written only by setContent from the selected package; discountPrice stays null until a
     * package has loaded, which the pay button checks before doing anything.
     */
    private String  rechargeNo, discountPrice;   // 充值单号, 支付金额
    /**
     * Changed by the two channel rows in widgetClick, and reset to 0 by setContent when a priced
     * package of type 1 or 2 is selected.
     */
    private int payWay = 0;   // 0: 微信  1： 支付宝

    /**
     * Tags the message carrying the Alipay result to mHandler.
     */
    private final int SDK_PAY_FLAG = 1;
    /**
     * Index of the selected package; it starts at 0 to match the first package that initData
     * selects by default.
     */
    private int oldPosition;

    /**
     * The same list object backs mQuickAdapter, so initData fills it in place and setContent's
     * notifyDataSetChanged shows the new items.
     */
    private List<RechargePackageBean> list = new ArrayList<>();

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_member;
    }

    @Override
    public void initView(View view) {
        instance = this;
        iv_finish = (ImageView) findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(this);
        tv_addfile = (TextView) findViewById(R.id.tv_addfile);
        tv_addfile.setOnClickListener(this);

        ll_wxpay = (LinearLayout) findViewById(R.id.ll_wxpay);
        ll_wxpay.setOnClickListener(this);
        iv_wxpay = (ImageView) findViewById(R.id.iv_wxpay);
        ll_zfbpay = (LinearLayout) findViewById(R.id.ll_zfbpay);
        ll_zfbpay.setOnClickListener(this);
        iv_zfbpay = (ImageView) findViewById(R.id.iv_zfbpay);

        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_topay = (TextView) findViewById(R.id.tv_topay);
        tv_topay.setOnClickListener(this);
        tv_xxkf = (TextView) findViewById(R.id.tv_xxkf);
        tv_xxkf.setOnClickListener(this);

        mRecyclerView = (RecyclerView)findViewById(R.id.rv);
        txt_content = (TextView)findViewById(R.id.txt_content);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mQuickAdapter = new QuickAdapter(list);
        mRecyclerView.setAdapter(mQuickAdapter);
        mQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RechargePackageBean bean = (RechargePackageBean) adapter.getItem(position);
                // Clears the old item's flag before setContent sets the new one, so one refresh
                // covers both; tapping the same item clears and then resets its flag, leaving it
                // selected.
                list.get(oldPosition).setSelect(false);
                oldPosition = position;
                setContent(bean);
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData(final Context context) {
        // The student id is read from SPUtils with -1 as the default and cast to int, then sent as
        // a query parameter.
        String params = "studentId="+(int)SPUtils.get(context, "studentid", -1);
        HttpNetWork.get(context,"https://pay.example/app/charge/rechargePackageList",true,"加载中...",false,new ResultCallback<ResponseData<List<RechargePackageBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<RechargePackageBean>> response) {
                List<RechargePackageBean> result = response.getResult();
                // A null or empty result leaves the current list and selection as they were;
                // failures are ignored.
                if(result != null && result.size() > 0){
                    list.clear();
                    list.addAll(result);
                    // Selects the first package, matching the initial oldPosition of 0.
                    RechargePackageBean bean = result.get(0);
                    setContent(bean);
                }
            }
            @Override
            public void onFailure(Exception exp) {
            }
        },params);

    }

    /**
     * Marks the bean selected, refreshes the list, copies its order number and price into the
     * fields the pay button uses, switches the channel back to WeChat for priced packages of type
     * 1 or 2, and builds the description text.
     */
    private void setContent(RechargePackageBean bean) {
        bean.setSelect(true);
        mQuickAdapter.notifyDataSetChanged();
        rechargeNo = bean.getRechargeNo();
        discountPrice = bean.getDiscountPrice();
        // 支付方式
        if(bean.getType() == 1){
            if( bean.getDiscountPrice() != null){
                // A "0.00" package leaves payWay and the icons unchanged, because paying it skips
                // the channel entirely.
                if(!discountPrice.equals("0.00")){
                    payWay = 0;
                    iv_wxpay.setImageResource(R.mipmap.recharge_content_choice_selection);
                    iv_zfbpay.setImageResource(R.mipmap.recharge_content_choice_unchecked);
                }
            }
        }else if(bean.getType() == 2){
            if( bean.getDiscountPrice() != null){
                if(!discountPrice.equals("0.00")){
                    payWay = 0;
                    iv_wxpay.setImageResource(R.mipmap.recharge_content_choice_selection);
                    iv_zfbpay.setImageResource(R.mipmap.recharge_content_choice_unchecked);
                }
            }
        }
        // For example, a price of "19.90" is shown as "￥ 19.90".
        tv_money.setText("￥ " + discountPrice);

        if(bean!=null){
            // Each section is added only when its amount is above zero, and ", " is added only
            // when a later section follows; e.g. print 100 with 20 extra and video 30 gives
            // "打印纸张100张 +赠20张 , 视频通话30分钟".
            String content = "套餐包含：";
            if(bean.getPrintNum() > 0){
                content = "套餐包含："+"打印纸张" + bean.getPrintNum() + "张";
                if(bean.getPrintNumGive() > 0){
                    content += " <font color='#FF4500'>+赠"+bean.getPrintNumGive()+"张</font>  ";
                }
                if(bean.getPhoneTime() > 0 || bean.getVideoTime() > 0){
                    content += ", ";
                }
            }

            if(bean.getVideoTime() > 0){
                content += "视频通话"+bean.getVideoTime()+"分钟";
                if(bean.getVideoTimeGive() > 0){
                    content += " <font color='#FF4500'>+赠"+bean.getVideoTimeGive()+"分钟</font>  ";
                }
                if(bean.getPhoneTime() > 0 ){
                    content += ", ";
                }
            }

            if(bean.getPhoneTime() > 0){
                content += "语音通话"+bean.getPhoneTime()+"分钟";
                if(bean.getPhoneTimeGive() > 0){
                    content += " <font color='#FF4500'>+赠"+bean.getPhoneTimeGive()+"分钟</font>  ";
                }
            }
            // Html.fromHtml renders the font tags, so bonus amounts appear in orange-red.
            txt_content.setText(Html.fromHtml(content));

        }


    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.iv_finish:   finish();  break;  //返回
            case R.id.tv_addfile:  // 添加激活码
                // Opens the redeem page and closes this one.
                startActivity(new Intent(mContext, RedeemActivity.class));
                finish();
                break;
            case R.id.ll_wxpay://微信
                payWay = 0;
                iv_wxpay.setImageResource(R.mipmap.recharge_content_choice_selection);
                iv_zfbpay.setImageResource(R.mipmap.recharge_content_choice_unchecked);
                break;
            case R.id.ll_zfbpay: //支付宝
                payWay = 1;
                iv_zfbpay.setImageResource(R.mipmap.recharge_content_choice_selection);
                iv_wxpay.setImageResource(R.mipmap.recharge_content_choice_unchecked);
                break;
            case R.id.tv_topay:  // 马上支付
                // 套餐尚未加载
                if(discountPrice == null){
                    break;
                }
                // Only the exact text "0.00" counts as free; any other text, such as "0", goes to
                // the selected channel.
                if(discountPrice.equals("0.00")){
                    zhifu();
                }else{
                    if(payWay == 0){  // 微信
                        weixinPay();
                    }else if(payWay == 1){  // 支付宝
                        zhifubaoPay();
                    }
                }
                break;
            case R.id.tv_xxkf:  // 联系客服
                // The dialog's confirm button calls callPhone; dismissing it does nothing.
                PpwDesDialogUtils.showDialogPPw3(mContext, "联系客服", "客服电话：400-0000-000转6", "呼叫", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener1() {
                    @Override
                    public void doOnButtonClick() {
                        callPhone("4000000000");

                    }

                    @Override
                    public void doOnButtondis() {

                    }
                });
                break;
        }
    }

    private void zhifu() {
        // Sends the student id and package number to the zero-price endpoint; no channel or money
        // parameter is needed.
        String params = "studentId="+(int)SPUtils.get(mContext, "studentid", -1)+"&rechargeNo="+rechargeNo;

        HttpNetWork.post(mContext,"https://pay.example/app/charge/zeroPackagePay",true,"加载中...",false,false,new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> response) {
                if(response.getStatus()==0){
                    ToastUtils.showShort(mContext, "支付成功!");
                    finish();
                }
            }
            @Override
            public void onFailure(Exception exp) { }
        },params);
    }

    private void zhifubaoPay() {
        // The server's result string is the Alipay order info passed unchanged to PayTask.payV2.
        String params = "studentId="+(int)SPUtils.get(mContext, "studentid", -1)+"&rechargeNo="+rechargeNo+"&money="+discountPrice;
        HttpNetWork.post(mContext,"https://pay.example/app/charge/packagePay",true,"加载中...",false,false,new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> response) {
                final String orderInfo = response.getResult();
                // payV2 blocks until the user finishes in Alipay, so it runs on a new thread, and
                // the result map is posted to mHandler to get back to the main thread.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造PayTask（支付任务）实例
                        PayTask alipay = new PayTask(MemberActivity.this);
                        // 获取支付返回结果Map<String, String>，内部是key-value形式数据
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        // 将支付结果发送到mHandler
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // mHandler is created on the main thread, so handleMessage and its network
                        // call run there.
                        mHandler.sendMessage(msg);
                    }
                };
                // 开启线程(支付宝需要在子线程中调用)
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailure(Exception exp) {

            }
        },params);
    }

    private void weixinPay() {
        // The server returns the signed prepay fields, which are copied one by one into the
        // PayReq.
        String params = "studentId="+(int)SPUtils.get(mContext, "studentid", -1)+"&rechargeNo="+rechargeNo+"&money="+discountPrice;
        HttpNetWork.post(mContext,"https://pay.example/app/charge/wxPackagePay",true,"加载中...",false,false,new ResultCallback<ResponseData<WxChargePayBean>>() {
            @Override
            public void onSuccess(ResponseData<WxChargePayBean> response) {
                WxChargePayBean result = response.getResult();
                // The app is registered with the same id before sendReq.
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
                api.registerApp("YOUR_WX_APP_ID");
                PayReq request = new PayReq();
                request.appId = result.getAppid();
                request.partnerId = result.getPartnerid();
                request.prepayId= result.getPrepayid();
                request.packageValue = result.getPackageX();
                request.nonceStr= result.getNoncestr();
                request.timeStamp= result.getTimestamp();
                request.sign= result.getSign();
                // Nothing in this class reads the WeChat payment result; the order number is
                // stored under "weixinorddnum" in SPUtils for code that does.
                SPUtils.put(mContext, "weixinorddnum", result.getOut_trade_no());
                api.sendReq(request);
            }
            @Override
            public void onFailure(Exception exp) { }
        },params);
    }

    /**
     * 支付宝支付结果
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // The Alipay result map in msg.obj is sent as the request parameters; msg.what is not
            // checked.
            HttpNetWork.post(mContext,"https://pay.example/app/charge/chargeResult",true,"加载中...",false,false,new ResultCallback<ResponseData<String>>() {
                @Override
                public void onSuccess(ResponseData<String> response) {
                    if(response.getStatus()==0){
                        ToastUtils.showShort(mContext, "支付成功!");
                        finish();
                    }
                }

                @Override
                public void onFailure(Exception exp) {
                }
            },msg.obj);
        }
    };

    /**
     * 拨打电话
     *
     * @param num
     */
    public void callPhone(String num) {
        // ACTION_DIAL opens the dialer with the number filled in, so the user still has to place
        // the call.
        Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + num));
        startActivity(phoneIntent);
    }

    @Override
    public void initParms(Bundle parms) {

    }
}
