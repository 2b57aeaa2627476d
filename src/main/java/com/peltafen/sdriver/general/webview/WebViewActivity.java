/*
 * Shows a web page in a full-screen activity. onCreate inflates the web view layout into the
 * inherited container and takes the title and URL from the launching intent's extras. It loads the
 * URL against the debug host. The layout's back button and the system back key both go through
 * onBackPressed, which cancels the layout's timeout and then finishes.
 */
package com.peltafen.sdriver.general.webview;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.widget.ExtendedWebviewLayout;

import unnamed.R;
import unnamed.DebugUtils;
import unnamed.LogHelper;

public class WebViewActivity extends NavigationBackActivity {
    public static final String TITLE_KEY = "TitleKey";
    public static final String LINK_KEY = "LinkKey";
    private ExtendedWebviewLayout webView;

    @Override
    public void onBackPressed() {
        // The view is assigned only in onCreate, so this check covers a back press while the view
        // is still unset.
        if (webView != null)
            webView.cancelTimeout();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout.inflate(this, R.layout.webview_fragment, fragmentContainer);
        setTitle(getIntent().getStringExtra(TITLE_KEY));

        String url = getIntent().getStringExtra(LINK_KEY);
        LogHelper.logDebug("WebViewActivity Url: " + url);
        webView = findViewById(R.id.webview_fragment_webview_detail);
        webView.loadUrlWithHost(url, DebugUtils.getHost());
        webView.setBackClickListener(view -> onBackPressed());
        webView.seenView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
