/*
 * Serves pages from a caller-supplied fragment list, keeping a reference to the list rather than a
 * copy.
 */
package com.ixmevo.managecenter.utils.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器。当前页会收到 setUserVisibleHint(true)，页面靠它懒加载。
 */
public class MyFragmentPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the setUserVisibleHint callback instead of limiting
        // off-screen pages to the RESUMED lifecycle state.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return fragments == null ? 0 : fragments.size();
    }
}
