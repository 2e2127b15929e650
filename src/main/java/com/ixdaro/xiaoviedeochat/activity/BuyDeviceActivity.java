/*
 * Shows a purchase page inside this screen's own WebView and keeps every link the user follows in
 * that same view. The layout comes from getContentViewResId, and the webview field is used right
 * after super.onCreate, so it must already be bound by then.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovel.uilib.view.annotation.ViewInject;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;

/**
 * @Description: 购买设备
 */
public class BuyDeviceActivity extends SimpleBaseActivity {

    @ViewInject(R.id.webview_buy_device)
    public WebView webview_buy_device;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_buy_device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webview_buy_device.loadUrl("http://www.vendor.example/index.aspx");
        webview_buy_device.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前 WebView 内打开链接
                view.loadUrl(url);
                // Returning true tells the WebView that the app has handled the navigation itself,
                // so the URL is not passed to another app; the loadUrl call above is what actually
                // loads it.
                return true;
            }
        });
    }


}
