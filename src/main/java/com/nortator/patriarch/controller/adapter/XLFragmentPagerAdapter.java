/*
 * Pager adapter that serves fragments from a list and tab titles from a parallel array at the same
 * positions. addTitlesAndFragments swaps both in together and notifies the pager.
 */
package com.nortator.patriarch.controller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题的 Fragment 分页适配器，标题供 TabLayout 使用
 */
public class XLFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * The empty defaults give a count of zero until data is added.
     */
    private String[] titles = new String[0];
    private List<Fragment> fragments = new ArrayList<>();

    public XLFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both arguments are stored as given, and titles needs at least as many entries as fragments,
     * since getPageTitle indexes it by the fragment position.
     */
    public void addTitlesAndFragments(String[] titles, List<Fragment> fragments) {
        this.titles = titles;
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
