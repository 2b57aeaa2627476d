/*
 * Hosts a WebView alongside loading, error and button views, and tracks a LoadState that decides
 * which of them is visible. loadUrlWithHost or loadUrl show the loading view and hand off to
 * loadPage, which installs a fresh WebViewClient, starts the load and arms a timeout on a Handler.
 * Client callbacks then move the state: a committed or finished page shows the content and the
 * animated buttons, while a main-frame error or the timeout shows the error view. The retry button
 * reloads the last URL. Links go through handleUrl, which keeps pages of the allowed host in the
 * web view and sends other links to an external app.
 */
package com.peltafen.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import unnamed.R;
import unnamed.LogHelper;

public class ExtendedWebviewLayout extends RelativeLayout {

    private enum LoadState {
        NONE,
        LOADING,
        ERROR,
        VIEW_CONTENT
    }

    /**
     * This is in milliseconds for postDelayed, so a page has 10 seconds to become visible or fail
     * before the timeout shows the error view.
     */
    private static final int LOAD_TIMEOUT = 10000;

    private WebView webView;
    private View loadingView;
    private View errorView;
    private View buttonsView;

    private View.OnClickListener backClickListener;
    private Handler timeoutHandler;
    private LoadState state = LoadState.NONE;

    /**
     * Holds the last URL passed to loadPage; the retry button reloads it.
     */
    private String url = "";
    public ExtendedTextView seenView;
    
    /**
     * This is null until loadUrlWithHost sets it, and while it is null or empty isAllowedHost
     * returns false, so no link is kept in the web view.
     */
    private String allowedHost;

    public ExtendedWebviewLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ExtendedWebviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ExtendedWebviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Runs on the timeout handler; only a load still in LOADING becomes an error, so a page that
     * already showed content or failed is left alone.
     */
    private Runnable timeoutRunnable = () -> {
        log("Runable ---------------- state: " + state);
        if (state == LoadState.LOADING) {
            showError();
        }
    };

    private void showContent() {
        state = LoadState.VIEW_CONTENT;
        webView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        // Showing content ends the wait, so the pending timeout is removed.
        cancelTimeout();
    }

    private void showButtons() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_anim_show);
        buttonsView.setVisibility(View.VISIBLE);
        buttonsView.startAnimation(animation);
    }

    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        // The second setCacheMode call overrides the first, so pages load without the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(Context context) {
        inflateLayout(context);
        webView = findViewById(R.id.widget_webview_detail);
        configureWebView(webView);
        findViewById(R.id.widget_webview_back_view_2).setOnClickListener(this::onBackClicked);
        seenView = findViewById(R.id.widget_webview_seen_view);
        findViewById(R.id.widget_webview_retry_btn).setOnClickListener(v -> {
            // Retry skips showLoading here; onPageStarted switches to the loading view once the
            // reload begins.
            loadPage(url);
        });
        loadingView = findViewById(R.id.widget_webview_loading_view);
        errorView = findViewById(R.id.widget_webview_error_view);
        buttonsView = findViewById(R.id.widget_webview_btn);
    }

    /**
     * Loads the page; links whose host matches allowedHost stay in this web view.
     *
     * @param loadUrl page to load
     * @param allowedHost host and port of links kept in this web view
     */
    public void loadUrlWithHost(String loadUrl, String allowedHost) {
        this.allowedHost = allowedHost;
        showLoading();
        loadPage(loadUrl);
    }
    
    private void loadPage(String loadUrl) {
        log("ExtendedWebviewLayout - URL: " + loadUrl);
        // Every call replaces both clients, so the callbacks come from the client installed by the
        // latest loadPage call.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                log("onPageCommitVisible = " + url);
                // Only a load in progress switches to content; after showError the error view
                // stays up.
                if (state == LoadState.LOADING) {
                    showContent();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                log("onPageFinished ---- state: " + state);
                log("onPageFinished ---- url: " + url);
                // after an error the state goes back to loading instead of showing the content
                if (state == LoadState.ERROR) {
                    state = LoadState.LOADING;
                } else {
                    showContent();
                    // The animated buttons appear only here and not in onPageCommitVisible, so
                    // they wait for the page to finish.
                    showButtons();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                log("onPageStarted");
                showLoading();
            }
        
            private boolean handleUrl(Uri url) {
                // A null URL is reported as handled, so nothing loads.
                if (url == null) return true;
                String path = url.getLastPathSegment();
                // A last segment with a dot after its first character, such as report.pdf (dot at
                // index 6), is opened outside; the > 0 test keeps a segment like .hidden on the
                // normal path.
                if (path != null && path.lastIndexOf('.') > 0){
                    openInBrowser(url);
                    return true;
                }
                // When the OPEN_LINK_TO_BROWER boolean resource is true, every remaining link is
                // sent outside.
                if (getContext().getResources().getBoolean(R.bool.OPEN_LINK_TO_BROWER)) {
                    openInBrowser(url);
                    return true;
                } else if (isAllowedHost(url)) {
                    // Allowed hosts load through loadPage, which installs a new client and
                    // restarts the timeout; returning false also lets the web view continue the
                    // navigation.
                    loadPage(url.toString());
                    return false;
                }
                openInBrowser(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                log("shouldOverrideUrlLoading: getUrl()" + request.getUrl());
                // This overload receives a Uri and the String overload below parses one; both end
                // in handleUrl.
                return handleUrl(request.getUrl());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload is also called for failed subresources; only a main frame failure
                // switches to the error view.
                if (request.isForMainFrame()) {
                    showError();
                }
                log("onReceivedError ---- error: " + error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This older overload has no main-frame flag, so every error reported through it
                // shows the error view.
                showError();
                log("onReceivedError ---- error deprecate: " + errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                log("shouldOverrideUrlLoading: url = " + url);
                return handleUrl(Uri.parse(url));
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                log("onRenderProcessGone ---- state: " + state);
                return super.onRenderProcessGone(view, detail);
            }
        });
        // The URL is stored before loading, so the retry button reloads this same page.
        this.url = loadUrl;
        webView.loadUrl(loadUrl);

        // The first call creates the Handler on the calling thread's Looper; later calls clear
        // pending callbacks, so only one timeout is queued.
        if (timeoutHandler != null) {
            cancelTimeout();
        } else {
            timeoutHandler = new Handler();
        }
        timeoutHandler.postDelayed(timeoutRunnable, LOAD_TIMEOUT);
    }

    private void log(String message) {
        LogHelper.logDebug("ExtendedWebviewLayout: " + message);
    }

    private boolean isAllowedHost(Uri uri) {
        String host = uri.getHost();
        if (TextUtils.isEmpty(allowedHost) || TextUtils.isEmpty(host)) {
            return false;
        }
        return allowedHost.equalsIgnoreCase(host)
                || allowedHost.equalsIgnoreCase(host + ":" + uri.getPort());
    }

    private void onBackClicked(View view) {
        if (timeoutHandler != null) {
            // Pending timeouts are dropped before the listener runs, so a queued timeout does not
            // fire after the back press.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        if (backClickListener != null) {
            backClickListener.onClick(view);
        }
    }

    private void openInBrowser(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log("openInBrowser ---- no activity for: " + uri);
        }
    }
    
    private void showError() {
        state = LoadState.ERROR;
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        cancelTimeout();
    }

    private void showLoading() {
        state = LoadState.LOADING;
        // This is also called from onPageStarted; hiding the buttons makes them reappear with the
        // animation after the next finished page.
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        buttonsView.setVisibility(View.GONE);
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Because this is protected, a subclass may override it, but the layout it inflates must
     * contain every id that initViews looks up.
     */
    protected void inflateLayout(Context context) {
        RelativeLayout.inflate(context, R.layout.widget_webview_layout, this);
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    @Deprecated
    public void loadUrl(String url) {
        showLoading();
        loadPage(url);
    }

    public void cancelTimeout() {
        if (timeoutHandler != null) {
            // Passing null clears everything queued on this handler, not just timeoutRunnable.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setBackClickListener(View.OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }
}
