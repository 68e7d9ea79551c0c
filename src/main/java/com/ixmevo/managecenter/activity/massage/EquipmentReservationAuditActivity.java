/*
 * Lists equipment reservation-review notices under three tabs (all, pending review, reviewed),
 * with one ReservationAuditFragment per tab inside a ViewPager. Setup in onCreate is ordered.
 * First, initData fills the tab titles that the navigator adapter counts. Next, initView binds the
 * pager and the tab bar. Last, initFragment attaches the pages. The MagicIndicator bar and the
 * pager are tied together, so tapping a title switches pages and swiping moves the orange
 * indicator line.
 */
package com.ixmevo.managecenter.activity.massage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.massage.fragment.ReservationAuditFragment;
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

public class EquipmentReservationAuditActivity extends BaseActivity {

    private MagicIndicator magicIndicator;
    /**
     * Tab titles; their order must match the fragment order in initFragment.
     */
    private ArrayList<String> magicIndicatorList;
    private ViewPager viewPager;
    private MyFragmentPageAdapter myFragmentPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_reservation_audit);
        initData();
        initView();
        initFragment();
    }

    private void initData() {
        // Titles: all, pending review, reviewed.
        magicIndicatorList = new ArrayList<String>(Arrays.asList("全部", "待审核", "已审核"));
    }

    private void initView() {

//        顶部
        TextView titleText = (TextView) findViewById(R.id.tv_act_top_center);
        titleText.setText("预约审核通知");

//        指示器
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        magicIndicator.setBackgroundColor(getResources().getColor(R.color.cyan));

        CommonNavigator commonNavigator = new CommonNavigator(this);

        // Adjust mode makes the titles share the bar's width evenly rather than scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows the title list, which must already be filled when
                // setNavigator runs.
                return magicIndicatorList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Titles shift from grey to orange while their page is being scrolled into view.
                SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.grey2b));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.orange));
                colorTransitionPagerTitleView.setText(magicIndicatorList.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches the pager to the page with this tab's index.
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // A 2 dp line height, converted to pixels.
                indicator.setLineHeight(Utils.dp2px(EquipmentReservationAuditActivity.this, 2.0F));
                indicator.setColors(getResources().getColor(R.color.orange));
                return indicator;
            }
        });
        commonNavigator.setIndicatorOnTop(true);
        magicIndicator.setNavigator(commonNavigator);
        // Keeps the tab bar in step with swipes by passing the pager's page events to it.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Creates three pages, each given its tab index under "number". Adding a tab means adding both
     * a title and a fragment at the same position.
     */
    private void initFragment() {


        ArrayList<Fragment> list = new ArrayList<>();
        ReservationAuditFragment auditFragment1 = new ReservationAuditFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("number", 0);
        auditFragment1.setArguments(bundle1);


        ReservationAuditFragment auditFragment2 = new ReservationAuditFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("number", 1);
        auditFragment2.setArguments(bundle2);

        ReservationAuditFragment auditFragment3 = new ReservationAuditFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("number", 2);
        auditFragment3.setArguments(bundle3);

        list.add(auditFragment1);
        list.add(auditFragment2);
        list.add(auditFragment3);

        myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(myFragmentPageAdapter);
        // Starts on the "all" tab.
        viewPager.setCurrentItem(0);

    }
}
