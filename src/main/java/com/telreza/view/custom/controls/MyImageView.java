/*
 * An ImageView that loads a URL through GlideUtils with placeholder and error images, optionally
 * with rounded corners or as a circle, as chosen by XML attributes. When zooming is enabled, a tap
 * opens a full-screen black popup with a PhotoView of the same image, loaded from the URL with
 * everything from "?imageView2" onward removed. The attributes must be read before the click
 * listener is set, which is why the constructor runs initType before initListener.
 */
package com.telreza.view.custom.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telreza.utils.AppStyleUtils;
import com.telreza.utils.DensityUtils;
import com.telreza.view.utils.GlideUtils;
import com.telreza.vschoolpatriarch.R;

import uk.co.senab.photoview.PhotoView;

/**
 * 自定义imageview
 * 可开启可以展示点击查看大图/上传中首图/加载失败首图/图片圆角设置
 */
@SuppressLint("AppCompatCustomView")
public class MyImageView extends ImageView implements View.OnClickListener{
    private Context context;
    private String url;
    private boolean isFillet = false,isRound = false;//isFillet是否圆角，isRound是否圆
    private int radius = 10;//圆角值
    private boolean canZoom = false;//是否允许放大
    private int loadingView,errorView;//首图

    public MyImageView(Context context) {
        this(context, null);
    }

    public MyImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initType(attrs);
        initListener();
    }

    private void initListener() {
        if(canZoom){
            setOnClickListener(this);
        }
    }

    /**
     * With no attributes, as from the one-argument constructor, the placeholder ids stay 0 and
     * every flag stays false, so zooming is off.
     */
    private void initType(@Nullable AttributeSet attrs) {
        if(attrs == null){
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.MyImageView);
        errorView = array.getResourceId(R.styleable.MyImageView_miv_errorImage, R.mipmap.ic_image_loadfail);
        loadingView = array.getResourceId(R.styleable.MyImageView_miv_loadingImage, R.mipmap.ic_image_loading);
        isFillet = array.getBoolean(R.styleable.MyImageView_miv_fillet,false);//设置圆角
        isRound = array.getBoolean(R.styleable.MyImageView_miv_isRound,false);//设置成圆
        radius = array.getInt(R.styleable.MyImageView_miv_radius,10);
        canZoom = array.getBoolean(R.styleable.MyImageView_miv_canZoom,false);
        array.recycle();

    }

    /**
     * Rounded corners take priority: if both fillet and round are set, the circle option is not
     * used.
     */
    public void setUrl(String url){
        this.url = url;
        if(isFillet){
            GlideUtils.displayRound(context,this,url,loadingView,errorView,radius);
        }else if(isRound){
            GlideUtils.displayCircle(context,this,url,loadingView,errorView);
        }else{
            GlideUtils.display(context,this,url,loadingView,errorView);
        }

    }

    public void setTestUrl(String url){
        this.url = url;
        // Passes one third of the screen width, for example 360 on a screen 1080 pixels wide, and
        // ignores the shape and placeholder settings.
        GlideUtils.display(context,url,this, DensityUtils.getScreenWidth(context)/3);
    }

    @Override
    public void onClick(View view) {
        View contentView = View.inflate(getContext(), R.layout.popup_default, null);
        PhotoView photoView = contentView.findViewById(R.id.photoView);

        // Keeps only the part before "?imageView2", so "a.jpg?imageView2/1/w/200" becomes "a.jpg";
        // this also overwrites url, and it needs setUrl to have stored a non-null value first.
        url = url.split("\\?imageView2")[0];
        GlideUtils.display(context, photoView, url);

        // The last argument makes the popup focusable, so it takes key and touch focus while
        // shown.
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        AppStyleUtils.getInstance().hideSystemUI(popupWindow.getContentView());
        popupWindow.setAnimationStyle(R.style.popup_anim_style);
        // The popup is shown over the window's decor view, so the context must be an Activity.
        popupWindow.showAtLocation(((Activity)getContext()).getWindow().getDecorView(), Gravity.CENTER,0,0);

    }
}
