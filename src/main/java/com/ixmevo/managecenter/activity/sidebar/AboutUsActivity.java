/*
 * Shows an about screen with the app name and version read through PackageUtils, and wires two
 * rows: one opens the phone dialer with a fixed number, the other opens WebViewActivity on a URL
 * kept in preferences. onCreate inflates the layout, then looks up the views, then subscribes the
 * click streams, which need the row fields already set.
 */
package com.ixmevo.managecenter.activity.sidebar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.global.WebViewActivity;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.pref.PrefUtils;
import com.ixmevo.managecenter.utils.PackageUtils;

import io.reactivex.functions.Consumer;

public class AboutUsActivity extends BaseActivity {

    /**
     * Both rows are looked up in initView and only read in clicks, so they stay null until
     * initView has run.
     */
    private LinearLayout llEnterprise,llPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
        // Runs after initView because each RxView.clicks call needs its row view already assigned.
        clicks();
    }

    private void clicks() {
        RxView.clicks(llPhone).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "555-0100");
                intent.setData(data);
                startActivity(intent);
            }
        });
        RxView.clicks(llEnterprise).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                intent.putExtra("title","企业信息");
                // The URL is read from the componyinfo preference and falls back to an empty
                // string when nothing is stored under that key.
                intent.putExtra("url", PrefUtils.getString(AboutUsActivity.this, "componyinfo",""));
                startActivity(intent);
            }
        });
    }

    private void initView() {
        TextView tvTopCenter = (TextView) findViewById(R.id.tv_act_top_center);
        tvTopCenter.setText("关于我们");

        llEnterprise = (LinearLayout) findViewById(R.id.ll_enterprise);
        llPhone = (LinearLayout) findViewById(R.id.ll_phone);

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(PackageUtils.getAppName(this));

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText("version " + PackageUtils.getVersionName(this));

    }
}
