/*
 * Binds recharge packages into cards for a BaseQuickAdapter list. Each card shows the discounted
 * price, the original price struck through, and a top label chosen by the package type. The
 * selection state picks the card's border. Because views are recycled, convert resets the label
 * background and the original-price visibility before the type switch adjusts them.
 */
package com.nortator.patriarch.controller.adapter;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telreza.view.utils.AutoScaleTextView;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.RechargePackageBean;

import java.util.List;

public class QuickAdapter extends BaseQuickAdapter<RechargePackageBean, BaseViewHolder> {

    public QuickAdapter(List<RechargePackageBean> data) {
        super(R.layout.item_quick,data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper,  RechargePackageBean item) {
        LinearLayout ly = helper.getView(R.id.ly);
        // The selected package gets the orange border and every other package gets the white one.
        if(item.isSelect()){
            ly.setBackgroundResource(R.drawable.shape_corner_border_5_ff4500);
        }else{
            ly.setBackgroundResource(R.drawable.shape_corner_border_5_ffffff);
        }
        // Concatenating with an empty string turns each price value into the text shown on the
        // card.
        helper.setText(R.id.txt_price, "" + item.getDiscountPrice());
        helper.setText(R.id.txt_original_price, "" + item.getOriginalPrice());

        TextView txtOriginalPrice = helper.getView(R.id.txt_original_price);
        txtOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线

        AutoScaleTextView txtContent = helper.getView(R.id.txt_content);
        // This default label background is restored on every bind so that a recycled card which
        // last showed a grey or white label does not keep it; types 2 and 3 depend on this reset.
        txtContent.setBackgroundResource(R.drawable.shape_corner_ff4500_top);

        // This sets the original price's baseline visibility before the switch; only types 1 and 2
        // set it visible again afterwards.
        helper.setGone(R.id.txt_original_price, false);
        switch (item.getType()) {
            case 1: //首充
                // With discount 8 the label reads 首充8折; the label background is orange when
                // isFirstCharge is true and grey otherwise.
                helper.setText(R.id.txt_content, "首充" + item.getDiscount() + "折");
                if (item.isFirstCharge()) {
                    txtContent.setBackgroundResource(R.drawable.shape_corner_ff4500_top);
                } else {
                    txtContent.setBackgroundResource(R.drawable.shape_corner_9a9b9e_top);
                }
                helper.setVisible(R.id.txt_original_price, true);
                break;
            case 2: //普通折扣
                helper.setText(R.id.txt_content, item.getDiscount() + "折");
                helper.setVisible(R.id.txt_original_price, true);
                break;
            case 3: //电话时长/打印/视频/...赠送+文字
                // One tag is appended for each positive bonus: phone 30, print 0 and video 10 give
                // 赠送+语音+视频, and with no bonuses the label is just 赠送.
                String s = "赠送";
                if (item.getPhoneTimeGive() > 0) s += "+语音";
                if (item.getPrintNumGive() > 0) s += "+纸张";
                if (item.getVideoTimeGive() > 0) s += "+视频";
                helper.setText(R.id.txt_content, s);
                break;
            default:
                // Any type other than 1, 2 or 3 shows an empty label on a white top background.
                txtContent.setText("");
                txtContent.setBackgroundResource(R.drawable.shape_corner_whitetop);
                break;
        }
    }

}
