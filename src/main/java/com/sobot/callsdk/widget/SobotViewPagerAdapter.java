/*
 * Feeds a ViewPager from a caller-supplied list of fragments and a parallel array of titles. The
 * page count comes only from the fragment list, and titles are looked up by the same index with an
 * empty string when one is missing.
 */
package com.sobot.callsdk.widget;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sobot.callsdk.fargment.SobotBaseFragment;

import java.util.List;

/**
 * ViewPager 的页面适配器：一页一个 Fragment，页标题给 SobotCallSlidingTab 显示。
 * 标题与 Fragment 按下标一一对应。
 */
public class SobotViewPagerAdapter extends FragmentPagerAdapter {

    private String[] mTitles;
    private List<SobotBaseFragment> mFragments;

    public SobotViewPagerAdapter(Context context, FragmentManager fm, String[] titles, List<SobotBaseFragment> fragments) {
        // With this behavior only the page on screen is brought to resumed; the other pages'
        // fragments stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mTitles = titles;
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance rather than creating one, so the list must hold a fragment
        // for every index below getCount.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list means zero pages, and then getItem is not reached.
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A titles array shorter than the list gives blank titles, e.g. 2 titles and 3 fragments
        // leaves page 2 showing "".
        if (mTitles == null || position >= mTitles.length) {
            return "";
        }
        return mTitles[position];
    }

    /**
     * 换标题（如带上数量），调用方随后让标签栏重新读取标题
     */
    public void updateTabs(String[] titles) {
        // Only swaps the array; nothing here tells the pager or the tab strip to refresh.
        this.mTitles = titles;
    }
}
