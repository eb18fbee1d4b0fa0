/*
 * Shows the details of one charge record, chosen by the id and type passed in the launching
 * intent. initView reads both extras, shows the custom, VIP or package section that matches the
 * type, then requests the record by id. The success callback fills the shared header (payment
 * method, amount, time) and then the fields of whichever section the type selected. Some rows are
 * shown or hidden depending on gift amounts or the discount kind.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.ChargexqBeen;

/**
 * 充值详情
 */
public class ChargerecordActivity extends BaseActivity {
    private TextView tv_name;
    /**
     * The initial 10 is always replaced in initView; a missing extra there yields 0, which selects
     * the custom section.
     */
    private int type=10;
    /**
     * Record id sent as the only query parameter of the detail request.
     */
    private int id;
    private TextView tv_money;
    private TextView tv_time;
    private TextView tv_mode;
    private LinearLayout ll_vip;
    private LinearLayout ll_page;
    private LinearLayout ll_custom;
    private TextView tv_vipstart;
    private TextView tv_vipend;
    private TextView tv_vipname;
    private TextView tv_viptime;
    private TextView tv_vipvideo;
    private TextView tv_vippage;
    private TextView tv_vipphone;
    private TextView tv_customtype;
    private TextView tv_coustomnumber;
    private TextView tv_number;
    private TextView tv_page;
    private TextView tv_video;
    private TextView tv_phone;
    private TextView tv_chargetype;
    private TextView tv_discoun;
    private TextView tv_oprice;
    private TextView tv_first;
    private RelativeLayout rl_discoun;
    private RelativeLayout rl_oprice;
    private RelativeLayout rl_first;
    private RelativeLayout rl_vip;

    @Override
    public int bindLayout() {
        return R.layout.activity_chargerecord;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * The extras are read before the visibility checks below, and loadDetail runs last so its
     * callback can rely on type being set.
     */
    @Override
    public void initView(View view) {
        id = getIntent().getIntExtra("id",0);
        type = getIntent().getIntExtra("type",0);
        tv_name = findViewById(R.id.tv_name);
        tv_money = findViewById(R.id.tv_money);
        tv_time = findViewById(R.id.tv_time);
        tv_mode = findViewById(R.id.tv_mode);
        ll_vip = findViewById(R.id.ll_vip);
        ll_page = findViewById(R.id.ll_page);
        ll_custom = findViewById(R.id.ll_custom);


        rl_discoun= findViewById(R.id.rl_discoun);
        rl_oprice= findViewById(R.id.rl_oprice);
        rl_first= findViewById(R.id.rl_first);

        tv_number= findViewById(R.id.tv_number);
        tv_chargetype= findViewById(R.id.tv_chargetype);
        tv_discoun= findViewById(R.id.tv_discoun);
        tv_oprice= findViewById(R.id.tv_oprice);
        tv_first= findViewById(R.id.tv_first);
        tv_page= findViewById(R.id.tv_page);
        tv_video= findViewById(R.id.tv_video);
        tv_phone= findViewById(R.id.tv_phone);

        tv_vipname= findViewById(R.id.tv_vipname);
        tv_viptime= findViewById(R.id.tv_viptime);
        tv_vipstart= findViewById(R.id.tv_vipstart);
        tv_vipend= findViewById(R.id.tv_vipend);
        tv_vippage= findViewById(R.id.tv_vippage);
        tv_vipvideo= findViewById(R.id.tv_vipvideo);
        tv_vipphone= findViewById(R.id.tv_vipphone);

        tv_customtype= findViewById(R.id.tv_customtype);
        tv_coustomnumber= findViewById(R.id.tv_coustomnumber);
        rl_vip= findViewById(R.id.rl_vip);
        // Types 0, 1 and 3 share the custom section, 2 uses the VIP section and 4 the package
        // section. Any other value leaves the three layouts as the XML defines them.
        if (type==0||type==1||type==3){
            ll_custom.setVisibility(View.VISIBLE);
            ll_page.setVisibility(View.GONE);
            ll_vip.setVisibility(View.GONE);
        }else if (type==2){
            ll_custom.setVisibility(View.GONE);
            ll_page.setVisibility(View.GONE);
            ll_vip.setVisibility(View.VISIBLE);
        }else if (type==4){
            ll_custom.setVisibility(View.GONE);
            ll_page.setVisibility(View.VISIBLE);
            ll_vip.setVisibility(View.GONE);
        }
        loadDetail();

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initData(Context mContext) {

    }

    @Override
    public void setListener() {

    }

    /**
     * The query is "id=" plus the record id, so id 57 sends "id=57". Failures are ignored, and the
     * views keep their layout text.
     */
    private void loadDetail(){
        String params = "id=" + id;
        HttpNetWork.get(this,
                "https://api.school.example/app/charge/chargeDetail",
                false,
                "加载中...",
                false,
                new ResultCallback<ResponseData<ChargexqBeen>>() {
                    @Override
                    public void onSuccess(ResponseData<ChargexqBeen> response) {
                        ChargexqBeen chargexqBeen=response.getResult();
                        if (chargexqBeen!=null){
                            // Only way values 0, 1 and 2 set a payment-method label; any other
                            // value leaves tv_mode unchanged.
                            if (chargexqBeen.getWay()==0){
                                tv_mode.setText("微信");
                            }else if (chargexqBeen.getWay()==1){
                                tv_mode.setText("支付宝");
                            }else if (chargexqBeen.getWay()==2){
                                tv_mode.setText("无");
                            }
                            // The amount is always shown as a deduction, so a money value of 30
                            // reads "-¥30".
                            tv_money.setText("-¥"+chargexqBeen.getMoney());
                            tv_time.setText(chargexqBeen.getPayTime());
                            // This test repeats the one in initView, so the fields filled here
                            // belong to the section made visible there.
                            if (type==0||type==1||type==3){
                                if (type==0){
                                    tv_name.setText("充值（打印）-"+chargexqBeen.getStudentName());
                                    tv_customtype.setText("纸张充值");
                                }else if (type==1){
                                    tv_name.setText("充值（语音）-"+chargexqBeen.getStudentName());
                                    tv_customtype.setText("语音充值");
                                }else if (type==3){
                                    tv_name.setText("充值（视频）-"+chargexqBeen.getStudentName());
                                    tv_customtype.setText("视频充值");
                                }
                                // Num is the quantity bought; its unit is given by the label set
                                // just above.
                                tv_coustomnumber.setText(String.valueOf(chargexqBeen.getNum()));
                            }else if (type==2){
                                tv_name.setText("VIP激活-"+chargexqBeen.getStudentName());
                                tv_vipname.setText(chargexqBeen.getVipInfo());
                                // The duration row is cleared, not filled, for VIP records.
                                tv_viptime.setText("");
                                tv_vipstart.setText(chargexqBeen.getMemberDate());
                                tv_vipend.setText(chargexqBeen.getMemberEndDate());
                                // The gift row appears only when at least one gift amount is
                                // non-zero. With print 5, video 0 and phone 0 the sum is 5, so it
                                // shows "5张", "0分钟" and "0分钟". With all three at zero the row is
                                // hidden.
                                if (chargexqBeen.getPhoneTimeGive()+chargexqBeen.getPrintNumGive()+chargexqBeen.getVideoTimeGive()==0){
                                    rl_vip.setVisibility(View.GONE);
                                }else {
                                    rl_vip.setVisibility(View.VISIBLE);
                                    tv_vippage.setText(chargexqBeen.getPrintNumGive()+"张");
                                    tv_vipvideo.setText(chargexqBeen.getVideoTimeGive()+"分钟");
                                    tv_vipphone.setText(chargexqBeen.getPhoneTimeGive()+"分钟");
                                }
                            }else if (type==4){
                                tv_name.setText("充值（套餐）-"+chargexqBeen.getStudentName());
                                tv_number.setText(chargexqBeen.getRechargeNo());
                                // These plain amounts stand unless rechargeType is 3, which
                                // rewrites all three with the gift added.
                                tv_page.setText(chargexqBeen.getPrintNum()+"张");
                                tv_video.setText(chargexqBeen.getVideoTime()+"分钟");
                                tv_phone.setText(chargexqBeen.getPhoneTime()+"分钟");
                                // rechargeType picks which discount rows show: 0 hides all three,
                                // 1 shows all three, 2 shows discount and original price only, and
                                // 3 hides all three. Values outside 0–3 leave the rows and
                                // tv_chargetype as they were.
                                if (chargexqBeen.getRechargeType()==0){
                                    rl_discoun.setVisibility(View.GONE);
                                    rl_oprice.setVisibility(View.GONE);
                                    rl_first.setVisibility(View.GONE);
                                    tv_chargetype.setText("无优惠");
                                }else if (chargexqBeen.getRechargeType()==1){
                                    tv_chargetype.setText("首充折扣");
                                    rl_discoun.setVisibility(View.VISIBLE);
                                    rl_oprice.setVisibility(View.VISIBLE);
                                    rl_first.setVisibility(View.VISIBLE);
                                    // The discount is printed as returned, followed by the 折 unit,
                                    // so 8 reads "8折".
                                    tv_discoun.setText(chargexqBeen.getDiscount()+"折");
                                    tv_oprice.setText("¥"+chargexqBeen.getOriginalPrice());
                                    // The first-charge row is only visible in this branch, so it
                                    // is only filled here.
                                    if (chargexqBeen.isFirstCharge()){
                                        tv_first.setText("是");
                                    }else {
                                        tv_first.setText("否");
                                    }
                                }else if (chargexqBeen.getRechargeType()==2){
                                    tv_chargetype.setText("普通折扣");
                                    rl_discoun.setVisibility(View.VISIBLE);
                                    rl_oprice.setVisibility(View.VISIBLE);
                                    rl_first.setVisibility(View.GONE);
                                    tv_discoun.setText(chargexqBeen.getDiscount()+"折");
                                    tv_oprice.setText("¥"+chargexqBeen.getOriginalPrice());
                                }else if (chargexqBeen.getRechargeType()==3){
                                    tv_chargetype.setText("赠送");
                                    rl_discoun.setVisibility(View.GONE);
                                    rl_oprice.setVisibility(View.GONE);
                                    rl_first.setVisibility(View.GONE);
                                    // Example: printNum 100 and printNumGive 20 give "100张+赠20张",
                                    // replacing the "100张" set a few lines above.
                                    tv_page.setText(chargexqBeen.getPrintNum()+"张+赠"+chargexqBeen.getPrintNumGive()+"张");
                                    tv_video.setText(chargexqBeen.getVideoTime()+"分钟+赠"+chargexqBeen.getVideoTimeGive()+"分钟");
                                    tv_phone.setText(chargexqBeen.getPhoneTime()+"分钟+赠"+chargexqBeen.getPhoneTimeGive()+"分钟");
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                },
                params
        );
    }


}
