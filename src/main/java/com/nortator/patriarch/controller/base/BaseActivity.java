/*
 * Base for the app's activities. onCreate registers the activity with MyApplication, then runs the
 * subclass hooks in a fixed order: initParms with the intent extras, bindView or bindLayout,
 * initView, setListener and initData, applying window options chosen through the setters along the
 * way. Clicks reach widgetClick, the navigation helpers add a shared transition animation, and an
 * optional double press of back exits the app. A tinted overlay window kept in eyeView is switched
 * on or off from the "protect" preference in each onResume and removed in onDestroy.
 */
package com.nortator.patriarch.controller.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telreza.store.sp.SPUtils;
import com.telreza.utils.DensityUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.app.MyApplication;

import java.lang.reflect.Method;

/**
 * 所有Activity基类
 */

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Uses the runtime subclass name, so log lines name the concrete activity.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    /**
     * Window options read in onCreate; the defaults give a translucent status bar, an opaque
     * navigation bar, the title kept and rotation allowed.
     */
    private boolean isSetStatusBar = true;
    private boolean isSetNavigation = false;
    private boolean mAllowFullScreen = false;
    private boolean isAllowScreenRoate = true;
    private View mContextView = null;

    /**
     * When set, onKeyDown needs two back presses within 2000 ms to exit; exitTime holds the time
     * of the last first press and starts at 0.
     */
    private boolean isBackExit = false;
    private long exitTime;
    /**
     * Overlay added by openEye and cleared by closeEye; non-null once an overlay has been added.
     */
    private View eyeView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initParms runs, so setAllowFullScreen only has an effect if it is called
        // before super.onCreate; requestWindowFeature must also come before setContentView.
        if (mAllowFullScreen)
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        Log.d(TAG, "BaseActivity-->onCreate()");
        initParms(getIntent().getExtras());
        View bindView = bindView();
        // A non-null bindView takes precedence over bindLayout; if bindView is null and bindLayout
        // is 0, no content is set and initView is skipped, though setListener and initData still
        // run.
        if (bindView == null) {
            if (bindLayout() != 0) {
                // Inflated with a null parent, so layout params on the layout's root element are
                // not applied during inflation.
                mContextView = LayoutInflater.from(this).inflate(bindLayout(), null);
                setContentView(mContextView);
                initView(mContextView);
            }
        } else {
            mContextView = bindView;
            setContentView(mContextView);
            initView(mContextView);
        }
        // These flags are read after initView, so setters called from initParms or initView still
        // take effect.
        if (isSetStatusBar) {
            steepStatusBar();
        }
        if (isSetNavigation) {
            steepNavigation();
        }
        if (!isAllowScreenRoate) {
            // Goes through the overridden setRequestedOrientation below, so on API 26 the portrait
            // lock is dropped for translucent or floating activities.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setListener();
        initData(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read with default 0, so a preference that was never stored closes the overlay and any
        // non-zero value opens it. Checking on every resume applies a change made on another
        // screen when the user comes back.
        int protect = (int) SPUtils.get(mContext, "protect", 0);
        if (protect == 0) {
            closeEye();
        }else{
            openEye();
        }
    }

    @Override
    protected void onDestroy() {
        // The overlay window is removed with its activity.
        closeEye();
        super.onDestroy();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Only API level 26 exactly is checked; every other level forwards the request unchanged.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                // on API 26, translucent or floating activities skip the orientation request
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * 判断是否透明或者浮动
     *
     * @return
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the internal Window styleable and calls the hidden static
            // ActivityInfo.isTranslucentOrFloating by reflection. Any failure, such as a missing
            // class, field or method, is caught and leaves the result false, so the orientation
            // request then goes ahead.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * 设置沉浸式状态栏
     */
    private void steepStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists from KITKAT, so older releases keep the default status
        // bar; steepNavigation below follows the same rule.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置底部沉浸式
     */
    private void steepNavigation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    /**
     * Unchecked cast to the caller's expected type; a mismatch only appears as a
     * ClassCastException where the result is assigned.
     */
    protected <T extends View> T $(int id) {
        return (T) super.findViewById(id);
    }

    @Override
    public void onClick(View view) {
        // Subclasses register this activity as the click listener and handle the clicks in
        // widgetClick.
        widgetClick(view);
    }

    public void startActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
        // The same animation pair follows each navigation helper and onBackPressed.
        overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
    }

    public void startActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        // A null bundle starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
    }

    public void startActivityForResult(Class<?> clazz, Bundle bundle, int code) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivityForResult(intent, code);
        overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 绑定Layout
     *
     * @return
     */
    public abstract int bindLayout();

    /**
     * 绑定View
     *
     * @return
     */
    public abstract View bindView();

    /**
     * 接受上一个页面传过来的参数
     *
     * @param bundle
     */
    public abstract void initParms(Bundle bundle);

    /**
     * 初始化View
     *
     * @param view
     */
    public abstract void initView(View view);

    /**
     * 处理业务逻辑，数据绑定
     *
     * @param mContext
     */
    public abstract void initData(Context mContext);

    /**
     * 监听器
     */
    public abstract void setListener();

    /**
     * 单击事件
     *
     * @param v
     */
    public abstract void widgetClick(View v);


    /**
     * 是否全屏
     *
     * @param mAllowFullScreen
     */
    public void setAllowFullScreen(boolean mAllowFullScreen) {
        this.mAllowFullScreen = mAllowFullScreen;
    }

    /**
     * 是否沉浸式状态栏
     *
     * @param setStatusBar
     * @param setNavigation
     */
    public void setSteepStatusBar(boolean setStatusBar, boolean setNavigation) {
        this.isSetStatusBar = setStatusBar;
        this.isSetNavigation = setNavigation;
    }

    /**
     * 是否允许转屏
     *
     * @param roate
     */
    public void setScreenRoate(boolean roate) {
        this.isAllowScreenRoate = roate;
    }

    /**
     * 按两次返回退出
     *
     * @param isBackExit
     */
    public void setBackExit(boolean isBackExit) {
        this.isBackExit = isBackExit;
    }


    /**
     * 点击两次返回退出
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isBackExit) {
            // exitTime starts at 0, so the first press always shows the toast. For example, a
            // press at t=10000 records 10000; a press at t=11500 differs by 1500, which is within
            // 2000, so the app exits; a press at t=12500 instead would show the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().appExit();
            }
            // Returning true consumes the back key, so the default back handling does not run
            // while double-press exit is enabled.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
    }

    public void openEye() {
        // The null check means repeated calls from onResume add only one overlay.
        if (null == eyeView) {

            // A TYPE_APPLICATION window over this activity; NOT_TOUCHABLE and NOT_FOCUSABLE let
            // touches and keys reach the activity below, and the TRANSPARENT format lets the tint
            // blend over the content.
            WindowManager.LayoutParams eyeParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
            eyeParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Height is the screen height plus the status bar height plus a further 1000 pixels,
            // measured from the top-left origin set below.
            eyeParams.height = DensityUtils.getScreenHeight(mContext) + DensityUtils.getStatusHeight(mContext) + 1000;
            eyeParams.gravity = Gravity.LEFT | Gravity.TOP;
            eyeParams.y = 0;
            eyeParams.x = 0;
            eyeView = new View(this);
            eyeView.setBackgroundColor(Color.parseColor("#33E88A19"));
            getWindowManager().addView(eyeView, eyeParams);
        }
    }

    public void closeEye() {
        if (eyeView != null) {
            eyeView.setBackgroundColor(0);
            getWindowManager().removeView(eyeView);
            // Clearing the reference lets a later openEye add a new overlay and makes the
            // onDestroy call a no-op after an earlier close.
            eyeView = null;
            // setNavigationBarColor exists from API 21; the bar is set to white once the overlay
            // is gone.
            if (Build.VERSION.SDK_INT >= 21) {
                this.getWindow().setNavigationBarColor(Color.WHITE);
            }

        }
    }
}
