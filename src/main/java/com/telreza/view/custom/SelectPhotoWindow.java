/*
 * Builds a popup from the popup_select layout, finds three text views in it, and sizes it to seven
 * eighths of the screen width with a height that wraps its content. The popup takes focus, is
 * dismissed by touches outside it and gets a fully transparent background; the no-argument
 * showAtLocation then places it at the bottom of the window, using its own content view as the
 * anchor.
 */
package com.telreza.view.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telreza.vschoolpatriarch.R;

public class SelectPhotoWindow extends PopupWindow {
    private View contentView;

    private TextView tv_chakan, dayin, back;

    public SelectPhotoWindow(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_select, null);
        setContentView(contentView);
        tv_chakan = contentView.findViewById(R.id.tv_chakan);
        dayin = contentView.findViewById(R.id.dayin);
        back = contentView.findViewById(com.otaliastudios.cameraview.R.id.back);
        // The context must be an Activity because it is cast to reach the window manager; on a
        // display 1080 pixels wide the width set below is 1080*7/8 = 945.
        int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(w*7/8);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0000000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    public void showAtLocation() {
        this.showAtLocation(contentView, Gravity.BOTTOM,0,0);
    }
}
