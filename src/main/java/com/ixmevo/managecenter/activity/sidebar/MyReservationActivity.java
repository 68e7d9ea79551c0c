/*
 * Shows reservations in three tabs titled 全部, 待审核 and 已审核. Each tab is a FragmentReservation that
 * gets a "status" argument of -1, 0 or 1 in that order. The titles come from magicIndicatorList
 * and are drawn by a MagicIndicator CommonNavigator above a ViewPager, and ViewPagerHelper ties
 * the two so swipes and taps keep them in step. onCreate must run initData before initView,
 * because the navigator adapter counts and labels tabs from the list. initView must run before
 * initFragment, because it assigns viewPager.
 */
package com.ixmevo.managecenter.activity.sidebar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.sidebar.fragment.FragmentReservation;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.utils.Utils;
import com.ixmevo.managecenter.utils.ViewPager.MyFragmentPageAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 我的预约
 */

public class MyReservationActivity extends BaseActivity {
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private MyFragmentPageAdapter myFragmentPageAdapter;
    private ArrayList<String> magicIndicatorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reservation);
        initData();
        initView();
        initFragment();
    }

    private void initData() {
        // Tab titles by position; index i must match the i-th fragment added in initFragment,
        // since the indicator and the pager share positions.
        magicIndicatorList = new ArrayList<>(Arrays.asList("全部", "待审核", "已审核"));
    }

    private void initFragment() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        Fragment fragmentAll = new FragmentReservation();
        Bundle bundle1 = new Bundle();
        // Each page learns its filter from the "status" argument: -1 for the first tab, 0 for the
        // second, 1 for the third.
        bundle1.putInt("status",-1);
        fragmentAll.setArguments(bundle1);
        Fragment fragmentToBeAudited = new FragmentReservation();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("status",0);
        fragmentToBeAudited.setArguments(bundle2);
        Fragment fragmentAudited = new FragmentReservation();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("status",1);
        fragmentAudited.setArguments(bundle3);
        fragments.add(fragmentAll);
        fragments.add(fragmentToBeAudited);
        fragments.add(fragmentAudited);
        // The adapter gets the activity's support FragmentManager and the fragments in tab order.
        myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(myFragmentPageAdapter);
        viewPager.setCurrentItem(0);

    }

    private void initView() {
        TextView tv_act_top_center = findViewById(R.id.tv_act_top_center);
        tv_act_top_center.setText("我的预约");
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
        magicIndicator.setBackgroundColor(getResources().getColor(R.color.alpha));
        final CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the indicator's width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return magicIndicatorList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                // ColorTransitionPagerTitleView blends from the normal to the selected colour as
                // the pager scrolls between pages.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.grey2b));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.orange));
                simplePagerTitleView.setText(magicIndicatorList.get(position));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final and captured per title, so each title moves the pager
                        // to its own page.
                        viewPager.setCurrentItem(position);

                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // The indicator is a 2 dp orange line, converted to pixels through Utils.dp2px.
                linePagerIndicator.setLineHeight(Utils.dp2px(MyReservationActivity.this, 2.0F));
                linePagerIndicator.setColors(getResources().getColor(R.color.orange));
                return linePagerIndicator;
            }
        });
        // The line is drawn above the titles instead of below them.
        commonNavigator.setIndicatorOnTop(true);
        magicIndicator.setNavigator(commonNavigator);
        // bind forwards the pager's scroll and selection events to the indicator, so the highlight
        // follows swipes as well as taps.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }
}
