package com.ixmevo.managecenter.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.global.BaseActivity;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.ll_act_top_left).setVisibility(android.view.View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_act_top_center)).setText(R.string.app_name);
    }
}
