/*
 * Shows a swipeable gallery of photos passed in through the launching intent, with a
 * "current/total" counter in the top bar. onCreate binds the views, reads the extras, then builds
 * one FragmentPhoto page per photo and attaches a page listener that keeps the counter in step
 * with swiping. When a photoPath extra is present it takes priority over the photos list, and the
 * gallery has exactly one page. Otherwise every entry of photos becomes a page, and the gallery
 * opens at index select.
 */
package com.ixmevo.managecenter.activity.global;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.global.fragment.FragmentPhoto;
import com.ixmevo.managecenter.utils.ViewPager.MyFragmentPageAdapter;

import java.util.ArrayList;

public class PhotoActivity extends BaseActivity {

    private TextView tv_act_top_center;
    private ViewPager viewpagerPhoto;
    /**
     * Paths from the "photos" extra; each becomes a page, but only when photoPath is null.
     */
    private ArrayList<String> photoList;
    private String baseImageUrl;
    private String photoPath;
    /**
     * 0-based page to open first, taken from the "select" extra.
     */
    private int select=0;
    private Integer currentIndex=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        // Views must be bound first, because initFragment and listener write to the counter and
        // the pager.
        initView();

        photoList = getIntent().getStringArrayListExtra("photos");
        photoPath = (String) getIntent().getExtras().get("photoPath");
        // The intent must carry select, since this cast is unboxed into an int.
        select = (Integer) getIntent().getExtras().get("select");
        // select is 0-based, the counter 1-based.
        currentIndex=select+1;
        baseImageUrl = (String) getIntent().getExtras().get("baseImageUrl");

        initFragment();
        listener();

        viewpagerPhoto.getCurrentItem();

    }

    private void listener() {
        viewpagerPhoto.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ViewPager reports the leftmost visible page here, so adding 1 gives a 1-based
                // counter. For example, position 2 of 5 photos shows "3/5". A single photoPath is
                // the only page, as in initFragment.
                currentIndex = position+1;
                tv_act_top_center.setText(currentIndex + "/" + (photoPath != null ? 1 : photoList.size()));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initFragment() {
        ArrayList<Fragment> list = new ArrayList<>();


        // A non-null photoPath means single-photo mode, so the photos list is never read in this
        // branch.
        if (photoPath!=null){
            FragmentPhoto fragmentPhoto = new FragmentPhoto();
            Bundle bundle = new Bundle();
            bundle.putString("photoPath",photoPath);
            bundle.putString("baseImageUrl",baseImageUrl);
            fragmentPhoto.setArguments(bundle);

            list.add(fragmentPhoto);
            tv_act_top_center.setText("1/1");
        }else {
            // Every page gets its own path plus the shared baseImageUrl in its arguments.
            for (int i=0;i<photoList.size();i++){
                FragmentPhoto fragmentPhoto = new FragmentPhoto();
                Bundle bundle = new Bundle();
                bundle.putString("photoPath",photoList.get(i));
                bundle.putString("baseImageUrl",baseImageUrl);
                fragmentPhoto.setArguments(bundle);

                list.add(fragmentPhoto);
            }
            // Initial counter uses currentIndex; for example, select 0 with 4 photos shows "1/4".
            tv_act_top_center.setText((currentIndex) + "/" + photoList.size());
        }
        MyFragmentPageAdapter myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), list);
        viewpagerPhoto.setAdapter(myFragmentPageAdapter);
        // Jumps to the chosen photo; this runs after setAdapter so the pager already has pages to
        // move to.
        viewpagerPhoto.setCurrentItem(select);
    }

    private void initView() {
        LinearLayout llActTopView = (LinearLayout) findViewById(R.id.ll_act_top_view);

        llActTopView.setBackgroundColor(getResources().getColor(R.color.alpha));

        viewpagerPhoto = (ViewPager) findViewById(R.id.viewpager_photo);

        tv_act_top_center = (TextView) findViewById(R.id.tv_act_top_center);
    }


}
