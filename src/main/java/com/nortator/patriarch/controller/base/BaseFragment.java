/*
 * Base for fragments built on TakePhotoFragment. onCreateView inflates bindLayout once and keeps
 * the view, then runs initView, initListener and initData each time a view is requested. Loading
 * is deferred: onCreateAnimation calls onStartLoadData after the enter animation ends, or 100 ms
 * later when there is none, and only while mInited marks a live view between onViewCreated and
 * onDestroyView. The helpers add, remove or replace child fragments through the child
 * FragmentManager taken in onCreate, each pushing onto the back stack and committing with state
 * loss allowed.
 */
package com.nortator.patriarch.controller.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.devio.takephoto.app.TakePhotoFragment;

public abstract class BaseFragment extends TakePhotoFragment implements View.OnClickListener {
    // flag whether current fragment is initialized.

    protected boolean mInited;
    protected Context mContext;
    private View mContextView = null;
    /**
     * This fragment's FragmentTransaction.
     */
    protected FragmentTransaction fragmentTransaction;
    /**
     * This fragment's child FragmentManager.
     */
    protected FragmentManager fragmentManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the attach-time context with the hosting activity.
        mContext = getActivity();
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept after the view is destroyed; when it is reused it is first
        // detached from its old parent, since a view can have only one parent and adding it while
        // still attached would throw.
        if (mContextView != null) {
            ViewGroup parent = (ViewGroup) mContextView.getParent();
            if (parent != null) {
                parent.removeView(mContextView);
            }
        } else {
            mContextView = inflater.inflate(bindLayout(), null);
        }
        // These run on every onCreateView, including when the kept view is reused, so they have to
        // cope with views that are already set up.
        initView();
        initListener();
        initData();
        return mContextView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInited = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mInited = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean entry, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, entry, nextAnim);
        // Only enter transitions schedule loading; exit transitions return the default animation
        // unchanged.
        if (entry) {
            // A positive nextAnim is an animation resource id; loading starts when that animation
            // ends.
            if (nextAnim > 0) {
                anim = AnimationUtils.loadAnimation(mContext, nextAnim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The listener is detached first, and data loads only if the view still
                        // exists.
                        animation.setAnimationListener(null);
                        if (mInited)
                            onStartLoadData();
                    }
                });
            } else {
                // Without an animation resource, the load is posted 100 ms later on a Handler for
                // the calling thread's looper; if the view has been destroyed by then, mInited is
                // false and nothing loads.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mInited)
                            onStartLoadData();
                    }
                }, 100);
            }
        }
        return anim;
    }

    public <T extends View> T $(int viewId) {
        // Only valid after onCreateView has inflated mContextView; before that the field is null.
        return mContextView.findViewById(viewId);
    }

    @Override
    public void onClick(View v) {

    }

    public abstract int bindLayout();

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    /**
     * Called at most once per enter transition, and only while the view exists.
     */
    protected abstract void onStartLoadData();


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isFragmentAddable() {

        // Returns true only when the fragment is attached to an activity that is not finishing.
        Activity activity = getActivity();
        if (null == activity)
            return false;

        int version = -1;
        try {
            version = Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version < Build.VERSION_CODES.JELLY_BEAN_MR1 ? !activity.isFinishing()
                : !activity.isFinishing();
    }

    /**
     * Add fragment to container and also the backstack.
     *
     * @param id       container's id to add the fragment.将要添加的fragment的布局的id
     * @param fragment will be added.将要添加的fragment
     */
    private void addFragment(int id, Fragment fragment) {
        // Null fragments and fragments that are already added are ignored.
        if (null == fragment || fragment.isAdded())
            return;

        if (!isFragmentAddable())
            return;

        // Uses the child FragmentManager, so the container id must belong to this fragment's view;
        // the back-stack entry is named after the fragment's class.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(id, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but a commit made then
        // can be lost when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Remove fragment which is in the container view.
     *
     * @param fragment will be removed.要移除的fragment
     */
    protected void removeFragment(Fragment fragment) {
        // Only a fragment that is currently added is removed; unlike add and replace, the activity
        // state is not checked here.
        if (null == fragment || !fragment.isAdded())
            return;

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Replace the view's content by another one.
     *
     * @param viewId   which will be replaced.将要被替换的fragment的布局（框）id
     * @param fragment the new one.要替换成为的fragment
     */
    protected void replaceFragment(int viewId, Fragment fragment) {
        if (!isFragmentAddable())
            return;
        fragmentTransaction = fragmentManager.beginTransaction();
        // Replace removes the fragments currently in viewId and adds this one; the back-stack
        // entry lets back undo it.
        fragmentTransaction.replace(viewId, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }


}
