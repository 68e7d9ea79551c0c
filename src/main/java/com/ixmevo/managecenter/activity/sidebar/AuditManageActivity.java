/*
 * Builds a four-tab audit screen: a MagicIndicator title bar over a ViewPager whose pages are
 * FragmentAuditManage instances that differ only in their status argument. Tab titles live in
 * magicIndicatorList and pages in the adapter's fragment list, and both are filled in the same
 * order, so title i matches page i. onCreate must run initData, then initView, then initFragment:
 * the navigator adapter reads the title list, and the pager field used by initFragment is only set
 * in initView. Tapping a title moves the pager, and ViewPagerHelper makes swipes move the
 * indicator.
 */
package com.ixmevo.managecenter.activity.sidebar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.sidebar.fragment.FragmentAuditManage;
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

public class AuditManageActivity extends BaseActivity {

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * Titles by tab position; the navigator adapter reads its size and entries, so it must be
     * filled before setNavigator is called in initView.
     */
    private ArrayList<String> magicIndicatorList;
    private MyFragmentPageAdapter myFragmentPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_manage);
        initData();
        initView();
        initFragment();
    }

    private void initData() {
        magicIndicatorList = new ArrayList<>(Arrays.asList("全部", "待审核", "已审核", "已过期"));
    }

    /**
     * Each page gets its own argument Bundle holding an int status: -1 for the first tab, then 0,
     * 1 and 2 for the next three, following the title order set in initData.
     */
    private void initFragment() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();

        FragmentAuditManage fragmentAll = new FragmentAuditManage();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("status", -1);
        fragmentAll.setArguments(bundle1);
        FragmentAuditManage fragmentToBeAudited = new FragmentAuditManage();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("status", 0);
        fragmentToBeAudited.setArguments(bundle2);
        FragmentAuditManage fragmentAudited = new FragmentAuditManage();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("status", 1);
        fragmentAudited.setArguments(bundle3);
        FragmentAuditManage fragmentExpired = new FragmentAuditManage();
        Bundle bundle4 = new Bundle();
        bundle4.putInt("status", 2);
        fragmentExpired.setArguments(bundle4);
        // Add order fixes each page's position, so it must match magicIndicatorList; swapping two
        // adds would put a page under the wrong title.
        fragmentList.add(fragmentAll);
        fragmentList.add(fragmentToBeAudited);
        fragmentList.add(fragmentAudited);
        fragmentList.add(fragmentExpired);

        myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(myFragmentPageAdapter);
        // Starts on the first tab, the page created with status -1.
        viewPager.setCurrentItem(0);
    }

    private void initView() {
        TextView tvTopCenter = (TextView) findViewById(R.id.tv_act_top_center);
        tvTopCenter.setText("审核管理");

        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        magicIndicator.setBackgroundColor(getResources().getColor(R.color.alpha));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the full bar width instead of letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return magicIndicatorList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.grey2b));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.orange));
                colorTransitionPagerTitleView.setText(magicIndicatorList.get(i));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(i);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // The line height is given as 2 in dp and converted with Utils.dp2px, so its pixel
                // size follows screen density.
                indicator.setLineHeight(Utils.dp2px(AuditManageActivity.this, 2));
                indicator.setColors(getResources().getColor(R.color.orange));
                return indicator;
            }
        });

        // The indicator layer is drawn over the title views rather than beneath them.
        commonNavigator.setIndicatorOnTop(true);

        magicIndicator.setNavigator(commonNavigator);

        // Binding forwards the pager's scroll and page-change events to the indicator, so swiping
        // moves the highlight; the title click listener covers the other direction.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }
}
