/*
 * Only inflates the activity_scan layout when created; no other behavior is defined here.
 */
package com.ixmevo.managecenter.activity;

import android.os.Bundle;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.global.BaseActivity;

public class ScanActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
    }
}
