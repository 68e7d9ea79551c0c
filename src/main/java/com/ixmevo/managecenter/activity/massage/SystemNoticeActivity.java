/*
 * Fetches a system notice through CommonControl and shows its title in the top bar and its HTML
 * content in a WebView. initView must run first, because the success callback writes into
 * tvActTopCenter and webView. A loading indicator is shown before the request and dismissed in
 * both the success and failure callbacks. On failure, the error object's text is shown as a toast.
 */
package com.ixmevo.managecenter.activity.massage;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.massage.Bean.SystemNotice;
import com.ixmevo.managecenter.control.CommonControl;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;

public class SystemNoticeActivity extends BaseActivity {

    private TextView tvActTopCenter;
    private WebView webView;
    /**
     * Holds the fetched notice, which the success callback reads back through getSystemNotice.
     */
    private CommonControl commonControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);

        initView();
        initData();
    }

    private void initData() {
        commonControl = new CommonControl(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();

                // The callback takes the result from commonControl rather than receiving it as an
                // argument.
                SystemNotice systemNotice = commonControl.getSystemNotice();
                tvActTopCenter.setText(systemNotice.getNotice().getTitle());

                // The content is an HTML string, rendered directly as UTF-8 text/html rather than
                // loaded from a URL.
                webView.loadDataWithBaseURL(null, systemNotice.getNotice().getContent(), "text/html", "utf-8", null);

            }

            @Override
            public void initFailed(Object obj) {
                dissmissLoadding();
                showToast(obj.toString());
            }
        });
        // The indicator is shown before the request, so each callback must dismiss it.
        showLoadding();
        commonControl.getNotice();


    }

    private void initView() {

        tvActTopCenter = (TextView) findViewById(R.id.tv_act_top_center);
        // Placeholder title until the notice's own title arrives.
        tvActTopCenter.setText("系统公告");

        webView = (WebView) findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        //启用java脚本
        webSettings.setJavaScriptEnabled(true);
        //将图片调整到适合屏幕的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 不支持缩放
        webSettings.setSupportZoom(false);
        // 不显示缩放工具
        webSettings.setBuiltInZoomControls(false);
        // 阻止加载网络图片
        webSettings.setBlockNetworkImage(true);
        // 不允许文件访问
        webSettings.setAllowFileAccess(false);
        // 不保存表单数据
        webSettings.setSaveFormData(false);

        webSettings.setDomStorageEnabled(true);

        // The SINGLE_COLUMN setting below overwrites this one, and the later value is the one that
        // takes effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

// 设置适应屏幕，调到最合适的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 返回false，链接在WebView内打开

                return false;
            }

        });

        webView.setWebChromeClient(new WebChromeClient());
    }
}
