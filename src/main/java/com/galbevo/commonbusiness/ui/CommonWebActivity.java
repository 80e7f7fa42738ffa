package com.galbevo.commonbusiness.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.galbevo.commonbusiness.R;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import base.core.BaseActivity;

/**
 * A web page (/business/commonWeb): the page at path, under its title. With isNeedTopTransparent
 * the page lies under a transparent title bar; back goes back in the page's history, or closes the
 * screen at once when isDirect.
 */
public class CommonWebActivity extends BaseActivity {

    public WebView webView;

    private boolean direct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_activity_web);
        initTitle(true, getIntent().getStringExtra("title"));
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());
        direct = getIntent().getBooleanExtra("isDirect", false);
        if (getIntent().getBooleanExtra("isNeedTopTransparent", false)) {
            findViewById(R.id.flWeb).setPadding(0, 0, 0, 0);
            findViewById(R.id.rlTitle).setBackgroundColor(Color.TRANSPARENT);
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) findViewById(R.id.flWeb)).addView(webView);
        webView.loadUrl(getIntent().getStringExtra("path"));
    }

    @Override
    public void onBackPressed() {
        if (!direct && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
