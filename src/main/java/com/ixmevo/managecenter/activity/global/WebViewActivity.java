/*
 * Displays a web page in a WebView, with the page's title and address taken from the "title" and
 * "url" intent extras and the title shown in the top bar.
 */
package com.ixmevo.managecenter.activity.global;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.global.BaseActivity;

public class WebViewActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        initView();
    }

    private void initView() {
        Intent intent = getIntent();

        TextView tv_act_top_center = (TextView) findViewById(R.id.tv_act_top_center);
        WebView webView = (WebView) findViewById(R.id.web_view);

        tv_act_top_center.setText(intent.getStringExtra("title"));
        webView.loadUrl(intent.getStringExtra("url"));

        // Without a WebViewClient, followed links would be handed to another app; setting one
        // keeps navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回false，链接在WebView内打开
                return false;
            }

        });
    }

}
