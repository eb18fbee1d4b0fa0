/*
 * Robolectric tests that drive the app's payment screens against an in-process test backend and
 * check the backend's stored records. Each test opens a screen, taps views, and then polls with
 * await, which moves the app's clock forward until a reply lands or a condition holds. The test
 * plays the payment platform by flipping an order's paid flag with notifyPaid. It plays WeChat's
 * app with weChatAnswers, which sends a PayResp through the SDK's channel to WXPayEntryActivity.
 * Balances and records are read straight from the backend's JSON, always under its data lock when
 * the test writes to it.
 */
package com.nortator.patriarch;

import static com.nortator.patriarch.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.nortator.patriarch.controller.activity.personal.AddStudentVipActivity;
import com.nortator.patriarch.controller.activity.personal.ChargeActivity;
import com.nortator.patriarch.controller.activity.personal.ChargerecordActivity;
import com.nortator.patriarch.controller.activity.zhifu.MemberActivity;
import com.nortator.patriarch.controller.activity.zhifu.RedeemActivity;
import com.telreza.store.sp.SPUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.vschoolpatriarch.R;
import com.telreza.vschoolpatriarch.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Recharge packages, à la carte top-ups, VIP, WeChat's answer, charge records and customer service. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Test backend; its data tree is also changed by the app's requests on another thread, so test
     * writes take the lock on backend.data.
     */
    private Backend backend;
    private Application app;
    /**
     * Logged-in main screen, created on the first meTab call; JUnit builds a new instance per
     * test, so it starts as null in each test.
     */
    private MyFragmentActivity main;

    @After
    public void settle() {
        // Lets pending work finish after each test, so it cannot run into the next test.
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void freePackageIsTakenAtOnceAndOnlyAsFirstCharge() {
        // The first charge is the free package: 0.00 is shown and paying needs no channel, so the
        // screen closes without any WeChat step. The expected record has type 4, way 2 and package
        // TC001.
        MemberActivity member = openMember();
        assertEquals("￥ 0.00", text(member, R.id.tv_money));
        int print = balance("printNum");
        int phone = balance("phoneTime");
        member.findViewById(R.id.tv_topay).performClick();
        await(member::isFinishing);
        assertTrue(ShadowToast.showedToast("支付成功!"));
        assertEquals(print + 10, balance("printNum"));
        assertEquals(phone + 10, balance("phoneTime"));
        JsonObject record = lastCharge();
        assertEquals(4, record.get("type").getAsInt());
        assertEquals(2, record.get("way").getAsInt());
        assertEquals("TC001", record.get("rechargeNo").getAsString());

        // A second attempt at the free package is refused with the first-charge-only toast, the
        // screen stays open, and the print balance is unchanged.
        MemberActivity again = openMember();
        again.findViewById(R.id.tv_topay).performClick();
        await(() -> ShadowToast.showedToast("首充优惠仅限首次充值"));
        assertFalse(again.isFinishing());
        assertEquals(print + 10, balance("printNum"));
    }

    @Test
    public void paidPackageAfterTheFreeOneGoesToWeChatWhoseAnswerTheBackendConfirms() {
        MemberActivity member = openMember();
        // Position 2 is the 30.00 package. Its record detail in
        // chargeRecordsArePagedAndOpenTheirDetail reads 50 sheets plus 10 free, which is why
        // printNum later rises by 60.
        clickPackage(member, 2);
        assertEquals("￥ 30.00", text(member, R.id.tv_money));
        int print = balance("printNum");
        int before = orders().size();
        member.findViewById(R.id.tv_topay).performClick();
        // The app saves the WeChat order number in shared preferences once the backend has filed
        // the order, so a non-empty value means the order exists. The expected order has way 0.
        await(() -> !"".equals(SPUtils.get(app, "weixinorddnum", "")));
        JsonObject order = orders().get(before).getAsJsonObject();
        assertEquals(SPUtils.get(app, "weixinorddnum", ""), order.get("no").getAsString());
        assertEquals("TC003", order.get("rechargeNo").getAsString());
        assertEquals(0, order.get("way").getAsInt());

        // A cancelled answer closes only the entry screen, with the unpaid toast; the member
        // screen stays open and nothing is credited.
        Activity entry = weChatAnswers(PayResp.ErrCode.ERR_USER_CANCEL);
        await(entry::isFinishing);
        assertTrue(ShadowToast.showedToast("订单未支付"));
        assertFalse(member.isFinishing());
        assertEquals(print, balance("printNum"));

        // Only after the order is marked paid does the OK answer lead the backend to confirm, so
        // the member screen finishes and the 60 sheets are added.
        notifyPaid(order);
        weChatAnswers(PayResp.ErrCode.ERR_OK);
        await(member::isFinishing);
        assertTrue(ShadowToast.showedToast("支付成功!"));
        assertEquals(print + 60, balance("printNum"));
        assertEquals("TC003", lastCharge().get("rechargeNo").getAsString());
    }

    @Test
    public void alipayPackageStaysUnpaidUntilThePlatformNotifies() {
        MemberActivity member = openMember();
        // Choosing the Alipay row; with no notice from the platform, the first attempt ends in the
        // unpaid toast and videoTime is unchanged.
        clickPackage(member, 1);
        member.findViewById(R.id.ll_zfbpay).performClick();
        int video = balance("videoTime");
        member.findViewById(R.id.tv_topay).performClick();
        await(() -> ShadowToast.showedToast("订单未支付"));
        assertFalse(member.isFinishing());
        assertEquals(video, balance("videoTime"));

        int before = orders().size();
        // The second attempt is marked paid as soon as its order is filed, before the app reads
        // the reply, so this time the app sees a paid order. way 1 marks that channel on the
        // charge record.
        member.findViewById(R.id.tv_topay).performClick();
        notifyPaid(awaitNewOrder(before));
        await(member::isFinishing);
        assertTrue(ShadowToast.showedToast("支付成功!"));
        assertEquals(video + 60, balance("videoTime"));
        assertEquals(1, lastCharge().get("way").getAsInt());
    }

    @Test
    public void redeemShowsBalancesAndPricesTotalsTheCountsAndPaysByEitherChannel() {
        MemberActivity member = openMember();
        member.findViewById(R.id.tv_addfile).performClick();
        RedeemActivity redeem = (RedeemActivity) TestSupport.nextScreen();
        int print = balance("printNum");
        // Waits until the print unit price and the current print balance have both loaded before
        // anything is typed.
        await(() -> "(0.2/张)".equals(text(redeem, R.id.tv_printjg))
                && String.valueOf(print).equals(text(redeem, R.id.txt_num_paper)));
        assertEquals(String.valueOf(balance("videoTime")), text(redeem, R.id.txt_num_video));
        type(redeem, R.id.et_printsize, "10");
        // 10 sheets at 0.2 each give 2.0. Adding the other two counts brings the total to 3.1, and
        // the filed order carries the same money.
        assertEquals("¥ 2.0", text(redeem, R.id.tv_money));
        type(redeem, R.id.et_thscsize, "5");
        type(redeem, R.id.et_video, "2");
        assertEquals("¥ 3.1", text(redeem, R.id.tv_money));

        // The first attempt goes through Alipay with no platform notice, so it fails unpaid. It
        // leaves the print balance as it was.
        redeem.findViewById(R.id.ll_zfbpay).performClick();
        redeem.findViewById(R.id.tv_topay).performClick();
        await(() -> ShadowToast.showedToast("订单未支付"));
        assertEquals(print, balance("printNum"));

        redeem.findViewById(R.id.ll_wxpay).performClick();
        int before = orders().size();
        redeem.findViewById(R.id.tv_topay).performClick();
        JsonObject order = awaitNewOrder(before);
        assertEquals(3.1, order.get("money").getAsDouble(), 0.001);
        // The saved order number must match this order before WeChat answers, or the entry screen
        // would check a different order.
        await(() -> order.get("no").getAsString().equals(SPUtils.get(app, "weixinorddnum", "")));
        notifyPaid(order);
        weChatAnswers(PayResp.ErrCode.ERR_OK);
        await(redeem::isFinishing);
        assertEquals(print + 10, balance("printNum"));
        JsonArray charges = backend.list("charges");
        // The last charge record has type 3 and money 0.6.
        assertEquals(3, charges.get(charges.size() - 1).getAsJsonObject().get("type").getAsInt());
        assertEquals(0.6, charges.get(charges.size() - 1).getAsJsonObject().get("money").getAsDouble(), 0.001);
    }

    @Test
    public void redeemRefusalsLeaveNothingBehind() {
        MemberActivity member = openMember();
        member.findViewById(R.id.tv_addfile).performClick();
        RedeemActivity redeem = (RedeemActivity) TestSupport.nextScreen();
        await(() -> "(0.2/张)".equals(text(redeem, R.id.tv_printjg)));
        int before = orders().size();
        // Paying with nothing typed is refused on the device alone with the enter-content toast.
        redeem.findViewById(R.id.tv_topay).performClick();
        assertTrue(ShadowToast.showedToast("请输入购买内容!"));

        // Raising the backend's print unit to 0.25 after the page showed 0.2 gives a wrong total.
        // For 10 sheets the page sends 2.0 while the backend prices 2.5, so it rejects the request
        // and files no order.
        synchronized (backend.data) {
            backend.data.getAsJsonObject("priceMng").addProperty("printUnit", 0.25);
        }
        type(redeem, R.id.et_printsize, "10");
        redeem.findViewById(R.id.tv_topay).performClick();
        await(() -> ShadowToast.showedToast("金额有误，请刷新后重试"));
        assertEquals(before, orders().size());

        // A WeChat success answer with no matching order brings the order-not-found toast. The
        // redeem screen stays open.
        weChatAnswers(PayResp.ErrCode.ERR_OK);
        await(() -> ShadowToast.showedToast("订单不存在"));
        assertFalse(redeem.isFinishing());
    }

    @Test
    public void vipForAChildWhoIsNoMemberIsBoughtFromMe() {
        // Student 11 is made a non-member so the Me tab shows the add-VIP icon; the two properties
        // are changed under the backend lock.
        JsonObject child = backend.find("students", "id", "11");
        synchronized (backend.data) {
            child.addProperty("memberd", false);
            child.addProperty("memberEndDate", "");
        }
        Fragment me = meTab();
        await(() -> me.getView().findViewById(R.id.iv_addvip).getVisibility() == View.VISIBLE);
        me.getView().findViewById(R.id.iv_addvip).performClick();
        AddStudentVipActivity vip = (AddStudentVipActivity) TestSupport.nextScreen();
        // Waits for the option prices to load; 98.00 and 268.00 are the first and third options.
        await(() -> "98.00".equals(text(vip, R.id.tv_money1)));
        assertEquals("268.00", text(vip, R.id.tv_money_3));

        // The first option through Alipay with no notice stays unpaid. The child remains a
        // non-member.
        vip.findViewById(R.id.rl_bg1).performClick();
        vip.findViewById(R.id.ll_zfbpay).performClick();
        vip.findViewById(R.id.bt_tokaitong).performClick();
        await(() -> ShadowToast.showedToast("订单未支付"));
        assertFalse(child.get("memberd").getAsBoolean());

        int print = balance("printNum");
        // The second option, paid through WeChat, expects a two-year term ending the day before
        // the same date two years ahead, plus 220 sheets.
        vip.findViewById(R.id.rl_bg2).performClick();
        vip.findViewById(R.id.ll_wxpay).performClick();
        int before = orders().size();
        vip.findViewById(R.id.bt_tokaitong).performClick();
        JsonObject order = awaitNewOrder(before);
        await(() -> order.get("no").getAsString().equals(SPUtils.get(app, "weixinorddnum", "")));
        notifyPaid(order);
        weChatAnswers(PayResp.ErrCode.ERR_OK);
        await(vip::isFinishing);
        String end = LocalDate.now().plusYears(2).minusDays(1).toString();
        assertTrue(child.get("memberd").getAsBoolean());
        assertEquals(end, child.get("memberEndDate").getAsString());
        assertEquals(print + 220, balance("printNum"));

        // Moving to another tab and back rebuilds the Me tab, which then shows the new end date.
        main.tabhost.setCurrentTabByTag("通知");
        Fragment back = meTab();
        await(() -> ("到期时间 " + end).equals(text(back.getView(), R.id.tv_ishuiyuan)));
    }

    @Test
    public void chargeRecordsArePagedAndOpenTheirDetail() {
        meTab().getView().findViewById(R.id.ll_xfjl).performClick();
        ChargeActivity list = (ChargeActivity) TestSupport.nextScreen();
        RecyclerView rv = ((EasyRecyclerView) list.findViewById(R.id.easy_recycler_view)).getRecyclerView();
        RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) rv.getAdapter();
        // The first page holds 10 records; scrolling to position 10 loads the next page, which
        // holds one record, making 11.
        await(() -> adapter.getCount() == 10);
        rv.scrollToPosition(10);
        await(() -> adapter.getCount() == 11);
        rv.scrollToPosition(0);
        // Gives the recycler time to lay out after the scroll, so the view holder at position 0
        // exists.
        TestSupport.advance(50);
        // The newest record is the 30.00 package paid through WeChat, and its detail screen shows
        // the 50-plus-10-sheet package.
        View top = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("充值(套餐)-王小红", text(top, R.id.tv_name));
        assertEquals("-¥ 30.0", text(top, R.id.tv_money));

        top.performClick();
        ChargerecordActivity detail = (ChargerecordActivity) TestSupport.nextScreen();
        await(() -> "50张+赠10张".equals(text(detail, R.id.tv_page)));
        assertEquals("微信", text(detail, R.id.tv_mode));
        assertEquals("TC003", text(detail, R.id.tv_number));

        rv.scrollToPosition(10);
        TestSupport.advance(50);
        // The record at position 10 is a VIP activation; its detail shows a VIP end date, sheets
        // and minutes.
        rv.findViewHolderForAdapterPosition(10).itemView.performClick();
        ChargerecordActivity vip = (ChargerecordActivity) TestSupport.nextScreen();
        await(() -> "2027-08-31".equals(text(vip, R.id.tv_vipend)));
        assertEquals("VIP激活-王小明", text(vip, R.id.tv_name));
        assertEquals("100张", text(vip, R.id.tv_vippage));
        assertEquals("30分钟", text(vip, R.id.tv_vipvideo));
    }

    @Test
    public void chargeRecordsRefreshedWhenThereAreNoneAnyMoreEndTheSpinnerEmpty() {
        meTab().getView().findViewById(R.id.ll_xfjl).performClick();
        ChargeActivity list = (ChargeActivity) TestSupport.nextScreen();
        EasyRecyclerView view = list.findViewById(R.id.easy_recycler_view);
        RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) view.getRecyclerView().getAdapter();
        await(() -> adapter.getCount() == 10);
        // Empties the charges list in the backend under its lock, so the refresh gets no records.
        synchronized (backend.data) {
            while (backend.list("charges").size() > 0) backend.list("charges").remove(0);
        }
        view.getSwipeToRefresh().setRefreshing(true); // the pull, which then calls its listener
        list.onRefresh();
        // The spinner stopping with no items shows that an empty refresh clears the old page and
        // ends the spinner.
        await(() -> !view.getSwipeToRefresh().isRefreshing());
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void customerServiceDialsTheNumber() {
        MemberActivity member = openMember();
        member.findViewById(R.id.tv_xxkf).performClick();
        // The customer service row opens a popup; confirming it starts a dial intent with the
        // number's digits, and no call is placed.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals("客服电话：400-0000-000转6", text(popup.getContentView(), R.id.tv_news_phone_call_numb));
        popup.getContentView().findViewById(R.id.btn_dialog_ok).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    /** Waits for {@code done} while replies arrive and the app's clock runs on (layout passes need it). */
    private static void await(BooleanSupplier done) {
        // Each poll moves the scheduler on 20 ms, so posted callbacks and replies are handled
        // between checks.
        TestSupport.waitUntil(() -> {
            TestSupport.advance(20);
            return done.getAsBoolean();
        });
    }

    private Fragment meTab() {
        // Logs in only on the first call of a test and then reuses the same main screen.
        if (main == null) main = TestSupport.logIn();
        main.tabhost.setCurrentTabByTag("我的");
        // Lets the tab's fragment be created and laid out before its view is used.
        TestSupport.advance(100);
        return main.getSupportFragmentManager().findFragmentByTag("我的");
    }

    private MemberActivity openMember() {
        meTab().getView().findViewById(R.id.ll_czzx).performClick();
        MemberActivity member = (MemberActivity) TestSupport.nextScreen();
        RecyclerView rv = member.findViewById(R.id.rv);
        // The member screen is ready once its 3 packages are loaded and at least one row is laid
        // out.
        await(() -> rv.getAdapter().getItemCount() == 3 && rv.getChildCount() > 0);
        // Clears earlier toasts so later showedToast checks only see toasts from this screen.
        ShadowToast.reset();
        return member;
    }

    private void clickPackage(MemberActivity member, int position) {
        RecyclerView rv = member.findViewById(R.id.rv);
        rv.scrollToPosition(position);
        // Lets the scroll finish so the view holder at the position is bound; without this the
        // lookup can return null.
        TestSupport.advance(50);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** WeChat's app answering the payment, sent the way its SDK sends it to the app's entry class. */
    private Activity weChatAnswers(int errCode) {
        TestSupport.settle(); // the app keeps one last error message for all replies
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Adds the token key that the SDK's own sender puts in the bundle, so the answer looks
        // like one from WeChat.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.launchMode = 0;
        args.bundle = bundle;
        // Clears earlier starts so nextScreen returns the payment entry screen that this send
        // opens.
        shadowOf(app).clearNextStartedActivities();
        MMessageActV2.send(app, args);
        return TestSupport.nextScreen();
    }

    /** The payment platform telling the backend that it received the money for this order. */
    private void notifyPaid(JsonObject order) {
        synchronized (backend.data) {
            order.addProperty("paid", true);
        }
    }

    /** Waits, without letting the app read the reply yet, for the backend to file a new order. */
    private JsonObject awaitNewOrder(int before) {
        // Polls in real time for up to 15 seconds without moving the app's clock, so the app has
        // not yet handled the reply when the test marks the order paid.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            synchronized (backend.data) {
                // Checks the size and reads the new entry under the lock, so a write from the
                // backend cannot happen between the two steps.
                if (orders().size() > before) return orders().get(before).getAsJsonObject();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Fails the test if the backend files no order within the time limit.
        throw new AssertionError("no order filed");
    }

    private JsonArray orders() {
        return backend.list("orders");
    }

    private JsonObject lastCharge() {
        JsonArray charges = backend.list("charges");
        // Takes the last entry as the newest charge; an empty list makes this throw.
        return charges.get(charges.size() - 1).getAsJsonObject();
    }

    private int balance(String key) {
        JsonObject child = backend.find("students", "id", "11");
        // A key that is missing counts as 0, so a balance never set starts at zero.
        return child.has(key) ? child.get(key).getAsInt() : 0;
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
