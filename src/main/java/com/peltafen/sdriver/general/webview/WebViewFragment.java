/*
 * Shows the same web view screen inside a dialog fragment. newInstance stores the URL both on the
 * instance and in the arguments bundle, and onCreate restores it from the arguments when the field
 * is empty. initViews then loads that URL against the debug host. Back presses from the layout's
 * button or the dialog cancel the layout's timeout before the base class handles them.
 */
package com.peltafen.sdriver.general.webview;

import android.os.Bundle;
import android.view.View;

import com.peltafen.widget.ExtendedWebviewLayout;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.DebugUtils;

public class WebViewFragment extends BaseDialogFragment {
    private static final String ARG_URL = "webview_fragment_url";
    private String url;
    private ExtendedWebviewLayout webViewLayout;

    /**
     * url is kept in a field and in the arguments. initViews loads whatever this field holds.
     */
    public static WebViewFragment newInstance(Object bundle, String url) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle bundles = BaseDialogFragment.argsWithDefaultTheme(bundle, R.layout.webview_fragment);

        fragment.url = url;
        bundles.putString(ARG_URL, url);
        fragment.setArguments(bundles);
        return fragment;
    }


    @Override
    public void initViews(View view) {

        webViewLayout = view.findViewById(R.id.webview_fragment_webview_detail);
        webViewLayout.loadUrlWithHost(url, DebugUtils.getHost());
        webViewLayout.setBackClickListener(view1 -> onBackPressed());
        webViewLayout.seenView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (null != webViewLayout)
            webViewLayout.cancelTimeout();
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system loses the field set in newInstance, so the URL must
        // come back from the arguments before initViews loads it.
        if (url == null && getArguments() != null)
            url = getArguments().getString(ARG_URL);
    }
}
