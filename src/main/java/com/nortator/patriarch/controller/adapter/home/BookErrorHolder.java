/*
 * Binds one wrong-question record to a row: question number, reason, error count, question
 * picture, type label and an optional stem picture. Its status button posts the opposite
 * dealStatus to updateQuesStatus. The button text and the bean change only when the response
 * status is 0. The selection box flips the bean's select flag, recounts selections across the
 * owning BookErrorAdapter, and refreshes the screen's select-all icon and total text. Pictures and
 * answers open full-screen in a PopupWindow that a tap dismisses. Listeners are set again on each
 * setData, so each one captures the bean currently bound.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.utils.AppStyleUtils;
import com.telreza.utils.StringUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.MyImageView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.utils.GlideUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.BookErrorBean;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class BookErrorHolder extends BaseViewHolder<BookErrorBean> {
    private TextView tv_book_code;
    private TextView tv_error_num;
    private TextView tv_error_type;
    private TextView tv_error_ci;
    private Button bt_answer;
    private Button bt_gongketype;
    private MyImageView iv_question;
    private MyImageView iv_tigan;
    private ImageView tv_select;
    /**
     * Controls whether the selection box is shown; fixed for the holder's lifetime.
     */
    private boolean isCanLoad;
    private ImageView iv_choiceall;// 全部选择
    /**
     * Screen-owned total text; may be null and is checked before each write.
     */
    private TextView tv_havechoiceanum;

    public BookErrorHolder(ViewGroup parent, TextView tv_havechoiceanum, ImageView iv_choiceall, boolean isCanLoad) {
        super(parent, R.layout.item_bookerror);
        this.isCanLoad = isCanLoad;
        tv_book_code = $(R.id.tv_book_code);
        tv_error_num = $(R.id.tv_error_num);
        tv_error_type = $(R.id.tv_error_type);
        tv_error_ci = $(R.id.tv_error_ci);
        bt_answer = $(R.id.bt_answer);
        bt_gongketype = $(R.id.bt_gongketype);
        iv_question = $(R.id.iv_question);
        iv_tigan = $(R.id.iv_tigan);
        tv_select = $(R.id.tv_select);
        this.iv_choiceall = iv_choiceall;
        this.tv_havechoiceanum = tv_havechoiceanum;
    }

    @Override
    public void setData(BookErrorBean data) {
        super.setData(data);
        tv_book_code.setText(data.getQuesNo());
        tv_error_num.setText("错因：" + data.getReason());
        // Hiding the view when there is no URL keeps a recycled row from showing the previous
        // record's picture.
        if (StringUtils.isEmpty(data.getPicUrl())) {
            iv_question.setVisibility(View.GONE);
        } else {
            iv_question.setVisibility(View.VISIBLE);
            iv_question.setUrl(data.getPicUrl());
        }
        // A handled record (status 1) offers "report again"; any other status offers "add to
        // conquered". Both use the same colour and background.
        if (data.getDealStatus() == 1) {// 已处理
            bt_gongketype.setText("再次报错");
            bt_gongketype.setTextColor(Color.BLACK);
            bt_gongketype.setBackgroundResource(R.drawable.layout_white);
        } else {
            bt_gongketype.setText("加入已攻克");
            bt_gongketype.setTextColor(Color.BLACK);
            bt_gongketype.setBackgroundResource(R.drawable.layout_white);
        }
        if (isCanLoad) {
            tv_select.setVisibility(View.VISIBLE);
        } else {
            tv_select.setVisibility(View.GONE);
        }
        // The icon is set from the bean on each bind, so recycled rows show this record's
        // selection rather than the last one.
        if (data.isSelect()) {
            tv_select.setImageResource(R.mipmap.icon_choice_h);
        } else {
            tv_select.setImageResource(R.mipmap.icon_choice);
        }

        tv_error_ci.setText("报错次数：" + data.getErrorNum());

        bt_gongketype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dealStatus is read at click time, not bind time, so after a successful toggle
                // the next click sends the opposite value: status 1 posts dealStatus=0, and
                // anything else posts 1.
                if (data.getDealStatus() == 1) {// 已处理
                    String params = "id=" + data.getId() + "&dealStatus=0";
                    HttpNetWork.post(getContext(), "https://parent-api.example/app/question/updateQuesStatus", true,
                            "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
                                @Override
                                public void onSuccess(ResponseData<String> response) {
                                    // Only response status 0 updates the button and the bean;
                                    // other statuses and failures leave both unchanged.
                                    if (response.getStatus() == 0) {
                                        bt_gongketype.setText("加入已攻克");
                                        bt_gongketype.setTextColor(Color.BLACK);
                                        bt_gongketype.setBackgroundResource(R.drawable.layout_white);
                                        data.setDealStatus(0);
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {

                                }
                            }, params);
                } else {
                    String params = "id=" + data.getId() + "&dealStatus=1";
                    HttpNetWork.post(getContext(), "https://parent-api.example/app/question/updateQuesStatus", true,
                            "加载中...", false, false, new ResultCallback<ResponseData<String>>() {
                                @Override
                                public void onSuccess(ResponseData<String> response) {
                                    if (response.getStatus() == 0) {
                                        bt_gongketype.setText("再次报错");
                                        bt_gongketype.setTextColor(Color.BLACK);
                                        bt_gongketype.setBackgroundResource(R.drawable.layout_white);
                                        // The bean is updated together with the button so the next
                                        // click and any rebind see the new status.
                                        data.setDealStatus(1);
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {

                                }
                            }, params);
                }
            }
        });
        // 点击选择状态
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped before counting so the count already includes this tap.
                data.setSelect(!data.isSelect());
                // Counts over the owning adapter's full data list, which requires this holder to
                // belong to a BookErrorAdapter.
                List<BookErrorBean> allData = ((BookErrorAdapter) getOwnerAdapter()).getAllData();
                int selectCount = 0;
                for (BookErrorBean bookErrorBean : allData) {
                    if (bookErrorBean.isSelect()) {
                        selectCount++;
                    }
                }
                if (iv_choiceall != null) {
                    // Select-all shows checked only when every record is selected, e.g. 5 of 5;
                    // with 4 of 5 it shows unchecked.
                    if (selectCount == allData.size()) {
                        iv_choiceall.setImageResource(R.mipmap.icon_choice_h);
                    } else {
                        iv_choiceall.setImageResource(R.mipmap.icon_choice);
                    }
                }
                if (data.isSelect()) {
                    tv_select.setImageResource(R.mipmap.icon_choice_h);
                    if (tv_havechoiceanum != null) {
                        // Both branches write the same total, e.g. "合计：3道题" when three records are
                        // selected.
                        tv_havechoiceanum.setText("合计：" + selectCount + "道题");
                    }
                } else {
                    tv_select.setImageResource(R.mipmap.icon_choice);
                    if (tv_havechoiceanum != null) {
                        tv_havechoiceanum.setText("合计：" + selectCount + "道题");
                    }
                }
            }
        });
        // Type 1 is a standalone question, 2 a stem, and 3 a sub-question whose stem picture is
        // shown; any other value leaves the label and stem visibility as the previous binding set
        // them.
        if (data.getType() == 1) {
            tv_error_type.setText("独立小题");
            iv_tigan.setVisibility(View.GONE);
        } else if (data.getType() == 2) {
            tv_error_type.setText("题干");
            iv_tigan.setVisibility(View.GONE);
        } else if (data.getType() == 3) {
            tv_error_type.setText("有题干的小题");
            iv_tigan.setVisibility(View.VISIBLE);
            iv_tigan.setUrl(data.getSmallPicUrl());
        }

        // Set whatever the type; it is only reachable when the stem picture is visible.
        iv_tigan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBigImg(data.getSmallPicUrl());
            }
        });


        iv_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBigImg(data.getPicUrl());
            }
        });
        bt_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty answer URL shows a "no answer yet" toast instead of opening the viewer.
                if (StringUtils.isEmpty(data.getAnswerUrl())) {
                    ToastUtils.showShort(getContext(), "暂无答案!");
                } else {
                    showBigImg(data.getAnswerUrl());
                }
            }
        });
    }

    public void showBigImg(String imageUrl) {
        // Inflates a fresh popup on each call and loads the image into its PhotoView through
        // Glide.
        View popupView = View.inflate(getContext(), R.layout.popup_default, null);
        PhotoView photoView = popupView.findViewById(R.id.photoView);
        GlideUtils.display(getContext(), photoView, imageUrl);

        final PopupWindow mPopupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Hides the system UI on the popup's content so the image uses the whole screen.
        AppStyleUtils.getInstance().hideSystemUI(mPopupWindow.getContentView());

        mPopupWindow.setAnimationStyle(R.style.popup_anim_style);

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Tapping the photo is the in-view way to close the viewer.
                mPopupWindow.dismiss();
            }
        });

        // The holder's context must be an Activity, since its window's decor view anchors the
        // popup at the centre.
        mPopupWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public interface ClickSelect {
        /**
         * Reports a record together with its new selection flag.
         */
        void selectAdd(boolean isSelect, BookErrorBean bookErrorBean);
    }


}
