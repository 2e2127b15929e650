/*
 * Displays the license page bundled as an HTML asset inside a WebView that the ViewInject
 * annotation binds.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovel.uilib.view.annotation.ViewInject;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;

public class LicenseActivity extends SimpleBaseActivity {
    @ViewInject(R.id.webView_license)
    public WebView webView_license;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_license;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView_license.loadUrl("file:///android_asset/License.html");
        // Loading the tapped URL in the same view and returning true keeps links inside this
        // WebView instead of passing them to an outside browser.
        webView_license.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
