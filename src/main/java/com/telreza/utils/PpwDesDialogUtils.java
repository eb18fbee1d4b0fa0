/*
 * Builds full-screen or drop-down PopupWindow dialogs from inflated layouts, links each button to
 * a listener passed in by the caller, and closes the window when an action is chosen. Each method
 * inflates its layout, fills or hides text views from its arguments, creates the window, attaches
 * click handlers and shows it, either centered or below an anchor view. Two static windows,
 * popupWindow and carPw, are shared between calls, so some methods can refuse to open a second
 * dialog while one is showing. The other methods keep their window in a local variable and have no
 * such guard. Callbacks fire from click, check, drag or dismiss events after the method has
 * returned.
 */
package com.telreza.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telreza.view.CustomPupopWindow;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.view.custom.controls.easyrecyclerview.decoration.DividerDecoration;
import com.telreza.view.custom.controls.easyrecyclerview.decoration.SpaceDecoration;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.ServiceAgreementActivity;
import com.nortator.patriarch.controller.activity.home.NewErrorBookBaseWebActivity;
import com.nortator.patriarch.controller.adapter.home.SubjListAdapter;
import com.nortator.patriarch.controller.adapter.pmformatoca.DressingAdapter;
import com.nortator.patriarch.controller.adapter.pmformatoca.FaceStudentAdapter;
import com.nortator.patriarch.controller.adapter.pmformatoca.WeeklyAdapter;
import com.nortator.patriarch.controller.adapter.pmformatoca.WeeklyHolder;
import com.nortator.patriarch.model.bean.DressingBean;
import com.nortator.patriarch.model.bean.NewErrorBookDownloadBean;
import com.nortator.patriarch.model.bean.StudentBean;
import com.nortator.patriarch.model.bean.SubjListBean;
import com.nortator.patriarch.model.bean.WeeklyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helper. Its state lives in static fields, so calls from different screens share it.
 */
public class PpwDesDialogUtils {

    /**
     * Shows a centered confirm dialog with one button. A null or empty des or submitStr leaves the
     * layout's own text in place, while a null or empty title hides the title line. It returns at
     * once if the shared popupWindow is showing, so a call made while this dialog or the edit
     * dialog is open does nothing.
     */
    public static void showDialogPPw(Context context, String tittle, String des, String submitStr, final OnPpwDesDialogUtilsListener listener) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.ppw_des_dialog_utils, null, false);
        TextView tvTittle = contentView.findViewById(R.id.tv_dialog_tittle);
        TextView tvDes = contentView.findViewById(R.id.tv_str_des);
        if (des != null && des.length() > 0) {
            tvDes.setText(des);
        }
        if (tittle != null && tittle.length() > 0) {
            tvTittle.setText(tittle);
            tvTittle.setVisibility(View.VISIBLE);
        } else {
            tvTittle.setVisibility(View.GONE);
        }
        Button bt_ok = contentView.findViewById(R.id.btn_dialog_ok);
        if (submitStr != null && submitStr.length() > 0) {
            bt_ok.setText(submitStr);
        }
        // The listener runs before dismiss. The showing check stops a late second tap from firing
        // the callback after the window has closed.
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    if (listener != null) {
                        listener.doOnButtonClick();
                    }
                    popupWindow.dismiss();
                }
            }
        });
        // Storing the window in the shared field is what lets the guard at the top of this method
        // and of showEdtDialogPPw see this dialog.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(com.netease.nim.avchatkit.R.color.transparent)));
        popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.CENTER, 0, 0);
    }


    /**
     * Passes mTittle as the body text and null as the title, so this variant never shows a title
     * line and puts its text in the description view.
     */
    public static void showDialogPPw2(Context context, String mTittle, String mSubmit, OnPpwDesDialogUtilsListener cancelListener) {
        showDialogPPw(context, null, mTittle, mSubmit, cancelListener);
    }


    /**
     * 编辑修改的dialog
     */
    public static void showEdtDialogPPw(Context context, String mTittle, String hint, String mSubmit, final OnPpwEdtDialogUtilsListener listener) {
        // Shares the guard and the popupWindow field with showDialogPPw, so only one of the two
        // can be open at a time. The hint is applied as given, the title is hidden when empty, and
        // the confirm button keeps the layout's text unless mSubmit is non-empty.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.ppw_edt_dialog_utils, null, false);
        TextView tvTittle = contentView.findViewById(R.id.tv_dialog_tittle);
        // The confirm handler captures the EditText and reads it only at tap time, so the listener
        // receives whatever the user has typed, including an empty string.
        final EditText edtDes = contentView.findViewById(R.id.tv_str_des);

        edtDes.setHint(hint);
        if (mTittle != null && mTittle.length() > 0) {
            tvTittle.setText(mTittle);
            tvTittle.setVisibility(View.VISIBLE);
        } else {
            tvTittle.setVisibility(View.GONE);
        }
        Button bt_ok = contentView.findViewById(R.id.btn_dialog_ok);

        Button bt_cancel = contentView.findViewById(R.id.btn_dialog_cancle);

        if (mSubmit != null && mSubmit.length() > 0) {
            bt_ok.setText(mSubmit);
        }


        bt_ok.setOnClickListener(view -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                if (listener != null) {
                    listener.doOnButtonClick(edtDes.getText().toString());
                }

                popupWindow.dismiss();
            }
        });

        // Cancel closes the dialog without calling the listener.
        bt_cancel.setOnClickListener(view -> popupWindow.dismiss());


        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(com.netease.nim.avchatkit.R.color.transparent)));
        // The other centered dialogs here use a zero offset; this one is pushed down from center
        // by DensityUtils.dip2px(context, 106).
        popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.CENTER, 0, DensityUtils.dip2px(context, 106));
    }

    /**
     * 下载弹窗
     */
    public static void showDownloadPPw(Context context, OnPpwDownloadDialogUtilsListener listener) {
        // Sets the starting download options: similar items and mini courses on, method and blank
        // off. The bean changes only in the check-change handlers below and is not read from the
        // switches' initial states. So for any switch the user never toggles, these are the values
        // the listener receives.
        NewErrorBookDownloadBean downloadBean = new NewErrorBookDownloadBean();
        downloadBean.setHasMethod(false);
        downloadBean.setContainSimilar(true);
        downloadBean.setContainMiniCourse(true);
        downloadBean.setHasBlank(false);


        // The guard reads the shared popupWindow field, but the window built below is held in a
        // local variable. This dialog therefore never sets the field.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.ppw_download, null, false);
        Switch shXs = contentView.findViewById(R.id.sh_xs);
        Switch shDa = contentView.findViewById(R.id.sh_da);
        Switch shMsk = contentView.findViewById(R.id.sh_msk);
        Switch shZdqy = contentView.findViewById(R.id.sh_zdqy);
        ImageView ivClose = contentView.findViewById(R.id.iv_close);
        TextView tvSubmit = contentView.findViewById(R.id.tv_submit);

        // Each switch writes one flag of the same bean: sh_xs to containSimilar, sh_msk to
        // containMiniCourse, sh_da to hasMethod and sh_zdqy to hasBlank. The lambdas capture the
        // bean, so the object passed on submit holds the latest toggles.
        shXs.setOnCheckedChangeListener((compoundButton, b) -> {
            downloadBean.setContainSimilar(b);
        });

        shMsk.setOnCheckedChangeListener((compoundButton, b) -> {
            downloadBean.setContainMiniCourse(b);
        });

        shDa.setOnCheckedChangeListener((compoundButton, b) -> {
            downloadBean.setHasMethod(b);
        });

        shZdqy.setOnCheckedChangeListener((compoundButton, b) -> {
            downloadBean.setHasBlank(b);
        });


        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(com.netease.nim.avchatkit.R.color.transparent)));
        popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.CENTER, 0, 0);

        // Submit dismisses first and then hands the bean to the listener. The close icon only
        // dismisses, with no callback.
        tvSubmit.setOnClickListener(view -> {
            popupWindow.dismiss();
            listener.doOnDownloadClick(downloadBean);
        });
        ivClose.setOnClickListener(view -> popupWindow.dismiss());
    }


    /**
     * 裁剪dialog
     */
    public static void showCutPPw(Context context, String title, String explainStr, String blueStr, String redStr, boolean isShow, int resID, final OnPpwCutDialogUtilsListener1 listener) {

        // Builds a centered two-button dialog with icon resID, a title and an explanation. When
        // isShow is false, the left (red) button and its divider are both hidden, leaving only the
        // right (blue) action. Nothing prevents a second copy, and the window is a local that
        // shadows the static carPw, so this dialog does not affect the phone dialog's guard.
        View contentView = LayoutInflater.from(context).inflate(R.layout.ppw_cut_dialog, null, false);

        TextView btnRedTips = contentView.findViewById(R.id.tv_left);

        TextView btnBlueTips = contentView.findViewById(R.id.tv_right);


        ImageView ivIcon = contentView.findViewById(R.id.iv_icon);

        ImageView viewLine = contentView.findViewById(R.id.iv_item_line);


        // Both button labels, the title and the explanation are set as given, with no empty check,
        // so a null or empty string shows blank text.
        btnBlueTips.setText(blueStr);
        btnRedTips.setText(redStr);
        if (isShow) {
            btnRedTips.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        } else {
            btnRedTips.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }
        ivIcon.setImageResource(resID);

        TextView tvExplain = contentView.findViewById(R.id.tv_tips_explain);


        TextView tv_tittle = contentView.findViewById(R.id.tv_tittle);
        tv_tittle.setText(title);
        tvExplain.setText(explainStr);

        PopupWindow carPw = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        carPw.setFocusable(true);

        // The red button reports doOnButtondis and the blue button reports doOnButtonClick, each
        // before dismissing. This method does not call doOnCancel.
        btnRedTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carPw != null && carPw.isShowing()) {
                    if (listener != null) {
                        listener.doOnButtondis();
                    }
                    carPw.dismiss();
                }
            }
        });

        btnBlueTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carPw != null && carPw.isShowing()) {
                    if (listener != null) {
                        listener.doOnButtonClick();
                    }
                    carPw.dismiss();
                }

            }
        });

        carPw.showAtLocation(carPw.getContentView(), Gravity.CENTER, 0, 0);

    }


    /**
     * 电话dialog
     */
    public static void showDialogPPw2(Context context, String title, String content, String submit, boolean isCancel, final OnPpwDesDialogUtilsListener listener) {
        // Phone-call style dialog guarded by the static carPw, so a second call is ignored while a
        // dialog from this method is open. isCancel shows or hides the cancel button and its
        // divider together, and submit replaces the confirm text only when non-empty.
        if (carPw != null && carPw.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.ppw_news_phone_call_2, null, false);

        Button bt_ok = contentView.findViewById(R.id.btn_dialog_ok);
        LinearLayout layout = contentView.findViewById(R.id.layout_zc_send_dialog);

        Button bt_cancel = contentView.findViewById(R.id.btn_dialog_cancel);
        ImageView iv = contentView.findViewById(R.id.iv_item_line);

        if (isCancel) {
            bt_cancel.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
        } else {
            bt_cancel.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);
        }
        TextView tv_box_content = contentView.findViewById(R.id.tv_news_phone_call_numb);
        TextView tv_Content = contentView.findViewById(R.id.tv_news_phone_tittle);

        if (!TextUtils.isEmpty(title)) {
            tv_Content.setVisibility(View.VISIBLE);
            tv_Content.setText(title);
        } else {
            tv_Content.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(submit)) {
            bt_ok.setText(submit);
        }

        // content fills the number line and title fills the title line. Each line is hidden
        // when its text is null or empty.
        if (!TextUtils.isEmpty(content)) {
            tv_box_content.setVisibility(View.VISIBLE);
            tv_box_content.setText(content);
        } else {
            tv_box_content.setVisibility(View.GONE);
        }


        // Stored in the static field so the guard at the top of this method sees it on the next
        // call.
        carPw = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        carPw.setFocusable(true);

        // Cancel only closes the dialog; it calls no listener method.
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carPw != null && carPw.isShowing()) {
                    carPw.dismiss();
                }
            }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carPw != null && carPw.isShowing()) {
                    if (listener != null) {
                        listener.doOnButtonClick();
                    }
                    carPw.dismiss();
                }
            }
        });

        // Tapping the root layout closes the dialog without a callback. The buttons inside it have
        // their own click listeners, so they handle their own taps.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (carPw != null && carPw.isShowing()) {
                    carPw.dismiss();
                }
            }
        });

        carPw.showAtLocation(carPw.getContentView(), Gravity.CENTER, 0, 0);
    }


    /**
     * Window of the latest dialog from the six-argument showDialogPPw2. Its guard and its click
     * handlers read this field, and that method is the only one that assigns it.
     */
    private static PopupWindow carPw;


    /**
     * 点击确认的监听
     */
    public interface OnPpwDesDialogUtilsListener {
        /**
         * Called by showDialogPPw and both showDialogPPw2 overloads when confirm is tapped, before
         * the window closes.
         */
        void doOnButtonClick();
    }

    public interface OnPpwDownloadDialogUtilsListener {
        /**
         * Receives the option bean after the download dialog has already been dismissed.
         */
        void doOnDownloadClick(NewErrorBookDownloadBean downloadDto);
    }

    /**
     * 编辑修改的回调
     */
    public interface OnPpwEdtDialogUtilsListener {
        /**
         * Receives the EditText contents as a string at the moment confirm is tapped.
         */
        void doOnButtonClick(String des);
    }

    /**
     * 带取消回调监听的
     */
    public interface OnPpwDesDialogUtilsListener1 {
        /**
         * showDialogPPw3 calls doOnButtondis from its cancel button after dismissing, and
         * doOnButtonClick from confirm before dismissing.
         */
        void doOnButtondis();

        void doOnButtonClick();
    }

    /**
     * 带取消回调监听的裁剪
     */
    public interface OnPpwCutDialogUtilsListener1 {
        /**
         * showCutPPw calls doOnButtondis from the left button and doOnButtonClick from the right
         * one.
         */
        void doOnButtondis();

        void doOnCancel();

        void doOnButtonClick();
    }

    /**
     * 带取消的监听
     */
    public interface OnPpwDesDialogUtilsListener2 {
        void doOnButtonClick(String module, String benefitId, String remark, String provinceCode);

        void doOnCancleClick();
    }

    /**
     * 隐私政策的监听
     */
    public interface OnPpwDesDialogPromissListener {
        /**
         * In showDialogPromiss, doOnButtonClick runs before the window closes, while
         * cancelOnButtondis runs after it has closed.
         */
        void doOnButtonClick();

        void cancelOnButtondis();
    }


    /**
     * Window shared by showDialogPPw and showEdtDialogPPw; each assigns it. showDownloadPPw also
     * reads it in its guard.
     */
    private static PopupWindow popupWindow;

    /**
     * Shows the agreement dialog with two link views and two buttons. It has no duplicate guard,
     * and its window is a local that shadows the static field. The links start activities and
     * leave the dialog open; only the buttons close it.
     */
    public static void showDialogPromiss(Context context, final OnPpwDesDialogPromissListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.ppw_news_promiss, null, false);
        final Button btnOk = contentView.findViewById(R.id.btn_dialog_ok);
        final Button btnCancel = contentView.findViewById(R.id.btn_dialog_cancel);

        TextView tvXy = contentView.findViewById(R.id.tv_xy);
        TextView tvZc = contentView.findViewById(R.id.tv_zc);


        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);


        tvXy.setOnClickListener(v -> context.startActivity(new Intent(context, ServiceAgreementActivity.class)));

        tvZc.setOnClickListener(v -> {
            // The web screen receives its page title and address through the "title" and "url"
            // extras.
            Intent intent = new Intent(context, NewErrorBookBaseWebActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", "https://www.school.example/app/introduce.html");
            context.startActivity(intent);


        });


        // Cancel closes the window first and then reports cancelOnButtondis, even if the window
        // was no longer showing.
        btnCancel.setOnClickListener(v -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (listener != null) {
                listener.cancelOnButtondis();
            }
        });


        btnOk.setOnClickListener(view -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                if (listener != null) {
                    listener.doOnButtonClick();
                }
                popupWindow.dismiss();
            }

        });

        popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Variant of the phone dialog that adds a cancel callback and ignores taps on its background.
     * Its window is a local variable, so it has no duplicate guard and leaves the static carPw
     * untouched.
     */
    public static void showDialogPPw3(Context context, String title, String content, String submit, boolean isCancel, final OnPpwDesDialogUtilsListener1 listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.ppw_news_phone_call_2, null, false);

        Button bt_ok = contentView.findViewById(R.id.btn_dialog_ok);
        LinearLayout layout = contentView.findViewById(R.id.layout_zc_send_dialog);

        Button bt_cancel = contentView.findViewById(R.id.btn_dialog_cancel);
        ImageView iv = contentView.findViewById(R.id.iv_item_line);

        if (isCancel) {
            bt_cancel.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
        } else {
            bt_cancel.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);
        }
        TextView tv_box_content = contentView.findViewById(R.id.tv_news_phone_call_numb);
        TextView tv_Content = contentView.findViewById(R.id.tv_news_phone_tittle);

        if (!TextUtils.isEmpty(title)) {
            tv_Content.setVisibility(View.VISIBLE);
            tv_Content.setText(title);
        } else {
            tv_Content.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(submit)) {
            bt_ok.setText(submit);
        }

        // Non-empty content is written without forcing VISIBLE, so the number line keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(content)) {
            tv_box_content.setText(content);
        } else {
            tv_box_content.setVisibility(View.GONE);
        }


        PopupWindow carPw = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // Cancel closes the window and then calls doOnButtondis, whether or not the window was
        // still showing.
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (carPw != null && carPw.isShowing()) {
                    carPw.dismiss();
                }

                if (listener != null) {
                    listener.doOnButtondis();
                }

            }
        });


        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (carPw != null && carPw.isShowing()) {
                    if (listener != null) {
                        listener.doOnButtonClick();
                    }
                    carPw.dismiss();
                }

            }
        });


        // 点击背景不关闭弹窗
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        // Replaces the focusable flag passed to the constructor. It is set before showAtLocation,
        // which is when PopupWindow applies it.
        carPw.setFocusable(false);
        carPw.showAtLocation(carPw.getContentView(), Gravity.CENTER, 0, 0);

    }

    public interface OnPpwMoreDialogUtilsListener {
        void doOnDownloadClick();

        void doOnMasterClick();

        void doOnDeleteClick();
    }


    /**
     * 更多操作（下载、删除、已掌握）的弹窗
     */
    public static void showDialogMore(Context context, int isDownload, final OnPpwMoreDialogUtilsListener listener) {
        // Shows a full-screen action sheet. isDownload goes straight to setVisibility, so it must
        // be View.VISIBLE, View.INVISIBLE or View.GONE. VISIBLE shows the download row and
        // switches all three labels to batch wording. Any other value keeps the layout's download
        // text and uses single-item wording for delete and master.
        View contentView = LayoutInflater.from(context).inflate(R.layout.ppw_more_dialog, null, false);

        final LinearLayout llDownload = contentView.findViewById(R.id.ll_download);
        final LinearLayout llDelete = contentView.findViewById(R.id.ll_delete);
        final LinearLayout llmaster = contentView.findViewById(R.id.ll_master);
        final TextView tvCancel = contentView.findViewById(R.id.tv_more_cancel);
        final TextView tvDownload = contentView.findViewById(R.id.tv_download);
        final TextView tvDelete = contentView.findViewById(R.id.tv_delete);
        final TextView tvmaster = contentView.findViewById(R.id.tv_master);

        llDownload.setVisibility(isDownload);
        if (isDownload == View.VISIBLE) {
            tvDownload.setText("批量下载");
            tvDelete.setText("批量删除");
            tvmaster.setText("批量已掌握");
        } else {
            tvDelete.setText("删除");
            tvmaster.setText("加入已掌握");
        }


        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);

        popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.CENTER, 0, 0);

        // Each row dismisses before calling its listener method; cancel only dismisses.
        llDownload.setOnClickListener(view -> {
            popupWindow.dismiss();
            listener.doOnDownloadClick();
        });

        llmaster.setOnClickListener(view -> {
            popupWindow.dismiss();
            listener.doOnMasterClick();
        });

        llDelete.setOnClickListener(view -> {
            popupWindow.dismiss();
            listener.doOnDeleteClick();

        });

        tvCancel.setOnClickListener(view -> popupWindow.dismiss());
    }


    //显示学生列表

    /**
     * 人脸测查
     */
    public interface OnPpwItemListener {
        /**
         * Receives the tapped element as an Object; showDialogStudentList passes a StudentBean.
         */
        void OnListItemClick(Object object);
    }


    /**
     * Shows the student list as a wrap-content drop-down below view. A tapped row closes the
     * window and passes students.get(position) to the listener. The adapter is built from the same
     * list, so the row position indexes into it.
     */
    public static void showDialogStudentList(Context context, View view, List<StudentBean> students, OnPpwItemListener onPpwItemListener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.ppw_face_student_list, null, false);
        ListView popListView = contentView.findViewById(R.id.pop_list);
        FaceStudentAdapter faceStudentAdapter = new FaceStudentAdapter(context, students);
        popListView.setAdapter(faceStudentAdapter);

        PopupWindow ppw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ppw.setFocusable(true);

        ppw.showAsDropDown(view);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ppw.dismiss();
                onPpwItemListener.OnListItemClick(students.get(position));
            }
        });

    }

    /**
     * 购物车
     * weeklyBeans 数据源
     */
    public static void showDialogShoppingCart(Context context, List<WeeklyBean> weeklyBeans, OnItemListener onListItemClick) {
        // Shows the cart full screen, offset from the top by DensityUtils.dip2px(context, 60). The
        // count text is built once from weeklyBeans.size(). Later changes reach it only through
        // OnCheck, which receives tvNum.
        View contentView = LayoutInflater.from(context).inflate(R.layout.ppw_shopping_cart, null, false);
        RecyclerView rvShopping = contentView.findViewById(R.id.rv_shopping);

        TextView tvNum = contentView.findViewById(R.id.tv_num);
        TextView tvDy = contentView.findViewById(R.id.tv_dy);

        StringBuilder objectStringBuilder = new StringBuilder();

        // Both branches build the same HTML, with 0 as the count for an empty list. An empty list
        // also disables the print button.
        if (weeklyBeans.size() > 0) {
            objectStringBuilder.append("<font color='#1962E8'>已选中：</font>")
                    .append("<font color='#1962E8'>")
                    .append(weeklyBeans.size())
                    .append("</font>")
                    .append("<font color='#1962E8'>份报告</font>");
            tvDy.setEnabled(true);
        } else {
            objectStringBuilder.append("<font color='#1962E8'>已选中：</font>")
                    .append("<font color='#1962E8'>")
                    .append(0)
                    .append("</font>")
                    .append("<font color='#1962E8'>份报告</font>");
            tvDy.setEnabled(false);
        }
        tvNum.setText(Html.fromHtml(objectStringBuilder.toString()));

        // Joins the id of every bean with commas and then drops the last character. For example,
        // ids 3 and 7 give "3,7," and then "3,7". The list is read at tap time, so it reflects
        // changes made after opening. On an empty list, substring would get -1 and throw, and the
        // button is disabled when the list is empty at open time.
        tvDy.setOnClickListener(view -> {
            StringBuilder stringBuilder = new StringBuilder();
            for (WeeklyBean e : weeklyBeans) {
                stringBuilder.append(e.getId()).append(",");
            }

            onListItemClick.OnPrint(stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1));

        });

        CustomPupopWindow ppw_shopping_cart = new CustomPupopWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        rvShopping.setLayoutManager(new LinearLayoutManager(context));
        WeeklyAdapter wkAdapter = new WeeklyAdapter(context);
        rvShopping.setAdapter(wkAdapter);
        // The adapter receives the beans through addAll. Item taps report only the position, while
        // check changes also pass the window, adapter and count view so the caller can update or
        // close the cart.
        wkAdapter.addAll(weeklyBeans);
        wkAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onListItemClick.OnListItemClick(position);
            }
        });

        wkAdapter.setOnCheckListener(new WeeklyHolder.OnCheckListener() {
            @Override
            public void OnCheck(boolean isCheck, int position) {
                onListItemClick.OnCheck(isCheck, position, ppw_shopping_cart, wkAdapter, tvNum);
            }
        });


        ppw_shopping_cart.setFocusable(true);
        ppw_shopping_cart.showAtLocation(ppw_shopping_cart.getContentView(), Gravity.TOP, 0, DensityUtils.dip2px(context, 60));

    }

    public interface OnItemListener {
        void OnListItemClick(int position);

        void OnPrint(String str);


        /**
         * Receives the check state and position together with the open cart's window, adapter and
         * count view.
         */
        void OnCheck(boolean isCheck, int index, CustomPupopWindow customPupopWindow, WeeklyAdapter wkAdapter, TextView tvNum);
    }


    /**
     * 选中的状态的
     */

    public interface OnPpwSubjItemListener {
        /**
         * Used by showDressing; the position is the tapped row's adapter position.
         */
        void OnListItemClick(int position);
    }

    public interface OnPpwSubjItemListener1 {
        void OnListItemClick(int position);

        /**
         * Receives the adapter positions of each drag step in showDialogSubjList.
         */
        void onMove(int from, int to);
    }


    /**
     * Shows a drop-down filter list below anchor. While it is open, the label turns new_blue and
     * the arrow points up. The dismiss listener restores error_book_text and the down arrow, so
     * every way of closing, including item taps, resets the trigger.
     */
    public static void showDressing(TextView tvName, ImageView iv, Context context, View anchor, List<DressingBean> mCacheList, OnPpwSubjItemListener listItemClick) {
        tvName.setTextColor(context.getResources().getColor(R.color.new_blue));
        iv.setImageResource(R.drawable.icon_blue_jt_up);


        View contentView = LayoutInflater.from(context).inflate(R.layout.ppw_subj_list, null, false);
        RecyclerView rvSubjList = contentView.findViewById(R.id.rv_subj);

        rvSubjList.setLayoutManager(new LinearLayoutManager(context));

        // One-unit app_ee divider between rows, not drawn after the last row.
        DividerDecoration itemDecoration = new DividerDecoration(R.color.app_ee, 1, 0, 0);
        itemDecoration.setDrawLastItem(false);
        rvSubjList.addItemDecoration(itemDecoration);


        DressingAdapter dressingAdapter = new DressingAdapter(context);

        rvSubjList.setAdapter(dressingAdapter);


        dressingAdapter.addAll(mCacheList);


        CustomPupopWindow ppw_subj_list = new CustomPupopWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);


        // Calls the listener first, then dismisses, so the caller handles the choice before the
        // trigger's colors are reset.
        dressingAdapter.setOnItemClickListener(position -> {


            listItemClick.OnListItemClick(position);
            ppw_subj_list.dismiss();
        });

        ppw_subj_list.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvName.setTextColor(context.getResources().getColor(R.color.error_book_text));
                iv.setImageResource(R.drawable.icon_gray_down);

            }
        });
        ppw_subj_list.setFocusable(true);
        ppw_subj_list.showAsDropDown(anchor);

    }

    /**
     * Chip-style subject picker that reuses the ppw_subj_list layout with its tips line shown.
     * setPadding takes pixels, so the 15 is not scaled by screen density. Tapping a registered
     * child view of a chip reports its position and closes the picker; dragging a chip reorders
     * it.
     */
    public static void showDialogSubjList(Context context, View view, List<SubjListBean> mCacheList, OnPpwSubjItemListener1 listItemClick) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.ppw_subj_list, null, false);
        LinearLayout llLayout = contentView.findViewById(R.id.ll_layout);
        TextView tvTips = contentView.findViewById(R.id.tv_tips);
        tvTips.setVisibility(View.VISIBLE);
        llLayout.setPadding(15, 15, 15, 15);
        RecyclerView rvSubjList = contentView.findViewById(R.id.rv_subj);
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(context)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .build();
        rvSubjList.setLayoutManager(chipsLayoutManager);
        SubjListAdapter subjListAdapter = new SubjListAdapter(context, mCacheList);

        // アイテム間の隙間 10
        rvSubjList.addItemDecoration(new SpaceDecoration(10));
        rvSubjList.setAdapter(subjListAdapter);

        CustomPupopWindow ppw_subj_list = new CustomPupopWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // Uses item-child clicks, so only child views the adapter registers for clicks trigger
        // this, not taps elsewhere on a chip.
        subjListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                listItemClick.OnListItemClick(position);
                ppw_subj_list.dismiss();
            }
        });

        // Drag is allowed in all four directions. The swipe flags are 0, so no swipe is ever
        // recognised and onSwiped stays empty.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0
        ) {
            private View mDragView;  //ドラッグ  -- >**処理開始  のview

            /*
             * 上下左右の移動の処理
             * viewHolder:move元のview
             * target:move先のview
             */
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                // Moves the item in the adapter, then reports the same pair to the listener. A
                // long drag makes several calls, e.g. 0 to 1 and then 1 to 2. Returning true tells
                // ItemTouchHelper the move was applied.
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                subjListAdapter.move(fromPosition, toPosition);
                listItemClick.onMove(fromPosition, toPosition);
                return true;
            }

            /* スワイプした時の処理-Left,Right
             * スワイプした viewholder
             *
             * */
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            /**
             * ドラッグ開始時に拡大し、終了時に元のサイズに戻す
             */
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Scales the chip from 1.0 to 1.2 over 300 ms and remembers its view, so the idle
                // branch can shrink the same one.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {

                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1.0f, 1.2f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1.0f, 1.2f);
                    AnimatorSet animSet = new AnimatorSet();
                    animSet.setDuration(300);
                    animSet.playTogether(scaleX, scaleY);
                    animSet.start();
                    mDragView = viewHolder.itemView;
                }
                // The idle state arrives without the dragged holder, which is why the stored
                // mDragView is shrunk back. notifyDataSetChanged then rebinds every chip after the
                // drag.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(mDragView, "scaleX", 1.2f, 1.0f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(mDragView, "scaleY", 1.2f, 1.0f);
                    AnimatorSet animSet = new AnimatorSet();
                    animSet.setDuration(300);
                    animSet.playTogether(scaleX, scaleY);
                    animSet.start();
                    subjListAdapter.notifyDataSetChanged();
                }
            }
        };
        // Attaching the helper enables long-press dragging on the chip list.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvSubjList);


        ppw_subj_list.setFocusable(true);
        ppw_subj_list.showAsDropDown(view);

    }


    /**
     * Only errorCauses gets the "" initializer. In a multi-variable declaration an initializer
     * applies to its own variable only, so batchTime, masteryLevel and importanceDegree start as
     * null.
     */
    private static String batchTime, masteryLevel, importanceDegree, errorCauses = "";
    private static TimePickerView pvCustomTime;
    /**
     * Static lists created once at class load and shared by every caller.
     */
    private static List<Integer> pList = new ArrayList<>();
    private static List<String> causes = new ArrayList<>();


}
