/*
 * The WeChat SDK starts this screen, and handleIntent passes the payment answer to onResp. onResp
 * ignores what the answer says and instead posts the stored order number to Config.WXCHARGERESULT.
 * On success it shows a toast, closes whichever of the three paying screens are open through their
 * static instance fields, then closes itself. On failure it only closes itself.
 */
package com.telreza.vschoolpatriarch.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.nortator.patriarch.controller.activity.personal.AddStudentVipActivity;
import com.nortator.patriarch.controller.activity.zhifu.MemberActivity;
import com.nortator.patriarch.controller.activity.zhifu.RedeemActivity;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.config.Config;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands its payment answer here. The backend, not the answer, says whether the order kept in
 * "weixinorddnum" was paid; when it was, the screen that paid closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the SDK does not accept the intent, the screen closes right away and no callback
        // comes.
        if (!WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(getIntent(), this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // When no order number is stored, the request carries out_trade_no with an empty value.
        String params = "out_trade_no=" + SPUtils.get(this, "weixinorddnum", "");
        HttpNetWork.post(this, Config.WXCHARGERESULT, true, "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> response) {
                ToastUtils.showShort(WXPayEntryActivity.this, "支付成功!");
                // Each paying screen is reached through its static instance; a screen that isn't
                // open is null and is skipped.
                for (Activity paying : new Activity[]{MemberActivity.instance, RedeemActivity.instance, AddStudentVipActivity.instance}) {
                    if (paying != null) paying.finish();
                }
                finish();
            }

            @Override
            public void onFailure(Exception exp) {
                // A failed request closes this screen without a message and leaves the paying
                // screen open.
                finish();
            }
        }, params);
    }
}
