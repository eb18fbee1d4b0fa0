/*
 * Application subclass that sets up shared state at process start and tracks open screens.
 * onCreate stores the singleton and gives DemoCache the context. It then initializes the IM SDK
 * with any saved IM login and starts logging and the online-state manager. The activity list
 * supports finishing every screen of one class or all of them; destroyed entries are pruned before
 * adds and class finishes.
 */
package com.nortator.patriarch.controller.app;

import android.app.Activity;
import android.app.Application;

import com.netease.nimlib.sdk.NIMClient;
import com.nortator.patriarch.im.DemoCache;
import com.nortator.patriarch.im.IMInit;
import com.nortator.patriarch.im.LogHelper;
import com.nortator.patriarch.im.LoginImUtils;
import com.nortator.patriarch.im.adbounew.OnlineStateEventManager;
import com.telreza.store.sp.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：启动云信、记录打开的界面
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;
    /**
     * Every screen BaseActivity opens. Screens are never removed on destroy, so each use skips
     * the finished ones.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DemoCache.setContext(this);
        // A saved IM account logs in again at start; with none saved, loginim gives null.
        NIMClient.init(this, LoginImUtils.loginim((String) SPUtils.get(this, "patriarchyxinAccId", ""),
                (String) SPUtils.get(this, "patriarchyxinToken", "")), IMInit.options(this));
        LogHelper.init();
        OnlineStateEventManager.init();
    }

    public void addActivity(Activity activity) {
        removeDestroyed();
        activities.add(activity);
    }

    /**
     * 关闭某一类界面
     */
    public void finishActivity(Class<?> cls) {
        removeDestroyed();
        // Loops over a copy of the list, and skips screens that are already finishing so finish is
        // not called on them twice.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用
     */
    public void appExit() {
        // Unlike the other users of the list, appExit does not prune first; destroyed entries are
        // dropped by the clear that follows.
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    private void removeDestroyed() {
        // Walks backwards so removing index i does not shift unvisited entries. For example, [A
        // destroyed, B, C destroyed] removes C at i=2, keeps B and removes A at i=0, leaving [B].
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isDestroyed()) {
                activities.remove(i);
            }
        }
    }
}
