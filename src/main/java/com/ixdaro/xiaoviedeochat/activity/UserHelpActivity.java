/*
 * Shows a help page bundled in the app's assets in a WebView. It picks the Chinese or English page
 * from the device's current language, and tv_back returns to the previous screen.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalvovel.uilib.view.annotation.ViewInject;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;

import java.util.Locale;

public class UserHelpActivity extends SimpleBaseActivity {

    @ViewInject(R.id.webview_user_help)
    WebView webview_user_help;

    @ViewInject(R.id.tv_back)
    TextView tv_back;

    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_user_help;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_name.setText(R.string.faq);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (isZh()) {
            webview_user_help.loadUrl("file:///android_asset/xiaoxihelp.html");
        } else {
            webview_user_help.loadUrl("file:///android_asset/xiaoxihelp_english.html");
        }

        // Returning true after loading the URL here keeps tapped links inside this WebView instead
        // of handing them to another app.
        webview_user_help.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }
        });
    }

    private boolean isZh(){
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // getLanguage gives the bare language code, so Chinese locales yield "zh" and pass, while
        // "en" or any other language gets the English page.
        if (language.endsWith("zh")) {
            return true;
        }
        return false;
    }
}
