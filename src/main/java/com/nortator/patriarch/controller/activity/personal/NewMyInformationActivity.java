/*
 * Hosts two fragments, parent details and student details, in a pager linked to a tab bar.
 * initView hides the edit button, wires the back arrow, adds a tab for each title and then
 * attaches the pager adapter, whose fragment list must follow the same order as mTitles.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.view.CustomViewPager;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.XLFragmentPagerAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.controller.fragment.ParentInformationFragment;
import com.nortator.patriarch.controller.fragment.StudentInformationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的信息，有家长信息和学生信息
 */
public class NewMyInformationActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private CustomViewPager mViewPager;
    private XLFragmentPagerAdapter mAdapter;
    /**
     * Index 0 pairs with ParentInformationFragment and index 1 with StudentInformationFragment;
     * the adapter receives both arrays together.
     */
    private String[] mTitles = {"家长个人资料", "学生个人资料"};

    private TextView tv_change;
    private ImageView iv_finish;

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change:
                startActivityForResult(new Intent(this, SetPersonalActivity.class), 1000);
                break;
        }
    }

    @Override
    public void initData(Context context) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_new_my_information;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView(final View view) {
        mTabLayout = $(R.id.tl_my_information);
        mViewPager = $(R.id.vp_my_information);
        tv_change = $(R.id.tv_change);
        // The edit button is hidden, so its case in widgetClick runs only if the button is made
        // visible.
        tv_change.setVisibility(View.GONE);

        iv_finish = $(R.id.iv_finish);
        iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both views must be found before these calls. TabLayout.setupWithViewPager rebuilds the
        // tab list from the pager adapter, so the tabs added first are replaced by the adapter's
        // pages.
        addTabToTabLayout();//添加tab
        setupWithViewPager();//给tablayout和viewpager关联
    }

    @Override
    public void setListener() {
        tv_change.setOnClickListener(this);
    }


    /**
     * 添加tab
     */
    private void addTabToTabLayout() {
        for (int i = 0; i < mTitles.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mTitles[i]));
        }
    }

    /**
     * @function 关联tablayout和viewpager
     */
    private void setupWithViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ParentInformationFragment());
        fragments.add(new StudentInformationFragment());

        // Uses the activity's support fragment manager, so the pages belong to this activity.
        mAdapter = new XLFragmentPagerAdapter(getSupportFragmentManager());
        mAdapter.addTitlesAndFragments(mTitles, fragments);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only delegates to the base class; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
