/*
 * Dialog fragment that shows a web page in a WebView and switches between loading, error and
 * content panels according to loadState. initViews binds the views, takes the URL from the field
 * or the arguments bundle, and starts the load. loadUrl installs a WebViewClient whose callbacks
 * move the state, and it arms a ten-second timeout that shows the error panel if the page is still
 * loading. showLoading, showError and showContent each set the state, show one panel and hide the
 * other two; the error and content paths also cancel the pending timeout.
 */
package com.peltafen.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.IntDef;
import androidx.annotation.StringRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.LogHelper;
import unnamed.UiUtils;

public class WebViewDialog extends BaseDialogFragment {
    private WebView webView;
    private View loadingView;
    private View errorView;
    private String baseUrl;
    /**
     * Set by each loadUrl, so the retry button reloads the last URL requested.
     */
    private String currentUrl = "";
    private String initialUrl;
    private Handler timeoutHandler;
    private static final int TIMEOUT_MS = 10000;
    /**
     * Callbacks compare against this so that events arriving after the page has already been shown
     * do nothing.
     */
    private @WebViewStateDef int loadState = STATE_NONE;

    @IntDef({STATE_NONE, STATE_LOADING, STATE_ERROR, STATE_LOADED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WebViewStateDef {
    }

    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_LOADED = 4;

    /**
     * Fires TIMEOUT_MS after the latest loadUrl and shows the error only when no commit, finish or
     * error callback has moved the state out of loading first.
     */
    private Runnable timeoutRunnable = () -> {
        log("Runable ---------------- state: " + loadState);
        if (loadState == STATE_LOADING) {
            showError();
        }
    };

    private void log(String msg) {
    }

    private static final String ARG_URL = "url";

    /**
     * The URL is held in an instance field and also in the arguments bundle.
     */
    public static WebViewDialog newInstance(@StringRes int titleId, String url) {
        Bundle bundle = BaseDialogFragment.argsWithDefaultTheme(titleId, R.layout.widget_webview_dialog_fragment);
        bundle.putString(ARG_URL, url);
        WebViewDialog fragment = new WebViewDialog();
        fragment.setArguments(bundle);
        // A fragment rebuilt by the system keeps only its arguments, so initViews falls back to
        // ARG_URL when this field is null.
        fragment.initialUrl = url;
        return fragment;
    }

    private void loadUrl(String url) {
        LogHelper.logDebug(WebViewDialog.class.getSimpleName() + " - URL: " + url);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView myWebView, String url) {
                // Returning false lets the WebView load every link itself, so navigation stays
                // inside this dialog.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                return false;
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // The page can become visible before onPageFinished, so switching to content here
                // shows it sooner; the state check then makes the later finish callback a no-op.
                if (loadState == STATE_LOADING) showContent();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                log("onPageFinished ---- state: " + loadState);
                if (loadState == STATE_LOADING) {
                    showContent();
                } else if (loadState == STATE_ERROR) {
                    loadState = STATE_LOADING;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                log("onPageStarted");
                // Each navigation, including link clicks, shows the loading panel again but does
                // not re-arm the timeout, which only loadUrl posts.
                showLoading();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // This overload is also called for failing subresources, so only a failed main
                // frame shows the error panel.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    showError();
                }
                log("onReceivedError ---- error: " + error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This older overload carries no frame information, so any error it reports shows
                // the error panel.
                showError();
                log("onReceivedError ---- error deprecate: " + errorCode);

            }
        });
        currentUrl = url;
        webView.loadUrl(url);
        // removeCallbacksAndMessages(null) drops any timeout still pending from an earlier load
        // before the new one is posted; the Handler is created on the first load and uses the
        // calling thread's looper.
        if (timeoutHandler != null) {
            cancelTimeout();
        } else {
            timeoutHandler = new Handler();
        }
        timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_MS);
    }

    private void handleUri(Uri uri) {
        // The dialog is closed before the URI is routed, even when the URI is null.
        onBackPressed();
        if (uri == null) return;
        String filename = uri.getLastPathSegment();
        // lastIndexOf('.') > 0 requires a dot after the first character, so "report.pdf" opens
        // externally while "docs" or ".profile" goes on to the host check.
        if (filename != null && filename.lastIndexOf('.') > 0) {
            openExternal(uri);
        } else {
            Uri baseUri = Uri.parse(baseUrl);
            // Only a URI on the same host as baseUrl, compared ignoring case, loads in this
            // WebView; when baseUrl has no host, every such URI opens outside.
            if (baseUri != null && !TextUtils.isEmpty(baseUri.getHost())
                    && baseUri.getHost().equalsIgnoreCase(uri.getHost())) {
                loadUrl(uri.toString());
            } else {
                // open external
                openExternal(uri);
            }
        }
    }

    private void openExternal(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(intent);
    }

    private void showError() {
        loadState = STATE_ERROR;
        UiUtils.showView(errorView);
        UiUtils.hideViews(webView, loadingView);
        cancelTimeout();
    }

    private void showLoading() {
        loadState = STATE_LOADING;
        UiUtils.showView(loadingView);
        UiUtils.hideViews(webView, errorView);
    }

    private void showContent() {
        loadState = STATE_LOADED;
        UiUtils.showView(webView);
        UiUtils.hideViews(errorView, loadingView);
        cancelTimeout();
    }

    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDomStorageEnabled(true);
        // This second call replaces the LOAD_DEFAULT set above, so the WebView ends up with
        // LOAD_NO_CACHE.
        settings.setCacheMode(
                WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(false);
    }

    public void loadUrlWithReferrer(String url, String referrer) {
        baseUrl = referrer;
        showLoading();
        loadUrl(url);
    }

    @Deprecated
    public void loadUrlLegacy(String url) {
        showLoading();
        loadUrl(url);
    }

    public void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void initViews(View root) {
        webView = root.findViewById(R.id.webview_dialog_detail);
        configureWebView(webView);
        root.findViewById(R.id.webview_dialog_back_view_2).setOnClickListener(v -> onBackPressed());
        // Retry calls loadUrl directly; the loading panel comes back through onPageStarted once
        // the new load begins.
        root.findViewById(R.id.webview_dialog_retry_btn).setOnClickListener(v -> loadUrl(currentUrl));
        loadingView = root.findViewById(R.id.webview_dialog_loading_view);
        errorView = root.findViewById(R.id.webview_dialog_error_view);
        if (initialUrl == null && getArguments() != null) {
            initialUrl = getArguments().getString(ARG_URL);
        }
        // Runs after all three panels are bound, because showLoading and the callbacks touch
        // loadingView and errorView.
        loadUrlWithReferrer(initialUrl, "");
    }

}
