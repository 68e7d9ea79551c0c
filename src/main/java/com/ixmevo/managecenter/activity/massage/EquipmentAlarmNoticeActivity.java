/*
 * Shows equipment alarm notices in three tabs (all, severe, normal), each backed by its own
 * AlarmFragment in a ViewPager. onCreate runs initData, initView and initFragment in that order.
 * The tab titles must exist before the navigator adapter asks for their count, and the pager must
 * be bound before fragments are attached to it. A MagicIndicator tab bar is linked to the pager
 * both ways: swiping moves the tab highlight, and tapping a tab moves the pager.
 */
package com.ixmevo.managecenter.activity.massage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.massage.fragment.AlarmFragment;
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

public class EquipmentAlarmNoticeActivity extends BaseActivity {

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * Tab titles; the title at position i must match the fragment at position i in initFragment.
     */
    private ArrayList<String> magicIndicatorList;
    private MyFragmentPageAdapter myFragmentPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_alarm_notice);
        initData();
        initView();
        initFragment();
    }

    /**
     * Builds one AlarmFragment per tab and passes its tab index under "number". The list order
     * must match magicIndicatorList, so that tapping tab 1 shows the fragment built with number 1.
     */
    private void initFragment() {
        ArrayList<Fragment> list = new ArrayList<>();
        AlarmFragment alarmFragment1 = new AlarmFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("number", 0);
        alarmFragment1.setArguments(bundle1);


        AlarmFragment alarmFragment2 = new AlarmFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("number", 1);
        alarmFragment2.setArguments(bundle2);

        AlarmFragment alarmFragment3 = new AlarmFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("number", 2);
        alarmFragment3.setArguments(bundle3);

        list.add(alarmFragment1);
        list.add(alarmFragment2);
        list.add(alarmFragment3);

        myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(myFragmentPageAdapter);
        // Opens on the first tab, "all".
        viewPager.setCurrentItem(0);

    }

    private void initView() {

//        顶部

        TextView titleText = (TextView) findViewById(R.id.tv_act_top_center);
        titleText.setText("设备告警通知");

//        指示器
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        magicIndicator.setBackgroundColor(getResources().getColor(R.color.cyan));

        CommonNavigator commonNavigator = new CommonNavigator(this);

        // Adjust mode spreads the three titles across the bar's width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count is read from magicIndicatorList, so initData must fill that list
                // before the navigator is attached.
                return magicIndicatorList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The title colour blends between the grey normal colour and the orange selected
                // colour as the pager scrolls.
                SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.grey2b));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.orange));
                colorTransitionPagerTitleView.setText(magicIndicatorList.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final, so each listener keeps its own tab and selects the page
                        // at the same position.
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // The indicator line is 2 dp tall, converted to pixels for the current screen.
                indicator.setLineHeight(Utils.dp2px(EquipmentAlarmNoticeActivity.this, 2.0F));
                indicator.setColors(getResources().getColor(R.color.orange));
                return indicator;
            }
        });
        commonNavigator.setIndicatorOnTop(true);
        magicIndicator.setNavigator(commonNavigator);
        // Relays the pager's scroll and selection events to the indicator, so swipes move the tab
        // highlight.
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }

    private void initData() {


//        指示器
        magicIndicatorList = new ArrayList<String>(Arrays.asList("全部", "严重", "普通"));

    }
}
