/*
 * Shows one NewsItem as a dialog. When the item has a URL, it loads in a web view with the toolbar
 * hidden; otherwise its title, HTML content and formatted timestamp are rendered locally.
 * newInstance hands the item over directly and also serialises it into the arguments, so initViews
 * can rebuild it when the fragment is recreated without the field set.
 */
package com.peltafen.sdriver.support;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedWebviewLayout;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.ByteSerializer;
import unnamed.CommonUtils2;
import unnamed.DebugUtils;
import unnamed.SessionPrefs;

public class NewsDetailFragment extends BaseDialogFragment {
    private ExtendedWebviewLayout webviewLayout;
    private NewsItem newsItem;

    /**
     * Used in both branches of initViews, so the web layout's button always reads as a back button
     * and closes the dialog.
     */
    private void setupBackButton() {
        webviewLayout.seenView.setText(R.string.notify_back_btn_text);
        webviewLayout.seenView.setBackgroundResource(R.color.article_back_bkg_btn);
        webviewLayout.seenView.setOnClickListener(v -> onBackPressed());
    }

    public static NewsDetailFragment newInstance(NewsItem ni) {
        NewsDetailFragment f = new NewsDetailFragment();
        Bundle args = argsWithDefaultTheme(R.string.taxi_title, R.layout.article_detail_webview_layout);
        // The item is kept in a field and also in the arguments bundle for recreation.
        f.newsItem = ni;
        args.putByteArray("news_item", ByteSerializer.serialize(ni));
        f.setArguments(args);
        return f;
    }

    @Override
    public void initViews(View v) {
        // Set directly when built through newInstance; after recreation only the serialised copy
        // in the arguments remains.
        if (newsItem == null) {
            newsItem = ByteSerializer.deserialize(NewsItem.class, getArguments().getByteArray("news_item"));
        }
        webviewLayout = v.findViewById(R.id.article_detail_webview_detail);
        final View detailLayout = v.findViewById(R.id.news_detail_layout);

        // A null or empty URL selects the local text layout.
        if (newsItem.url == null || newsItem.url.isEmpty()) {
            webviewLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            toolbar.setTitle(newsItem.title);
            ExtendedTextView title = detailLayout.findViewById(R.id.news_title);
            // The title is stripped of HTML to plain text, while the content keeps its HTML
            // formatting.
            title.setText(Html.fromHtml(newsItem.title).toString());
            ExtendedTextView content = detailLayout.findViewById(R.id.news_content);
            content.setText(Html.fromHtml(newsItem.content));

            ExtendedTextView time = detailLayout.findViewById(R.id.news_detail_time);
            // The stored timestamp is converted with SessionPrefs.toLocalMillis before formatting.
            time.setText(CommonUtils2.formatDateTimeSeconds(SessionPrefs.toLocalMillis(newsItem.timestamp)));

        } else {
            webviewLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
            webviewLayout.loadUrlWithHost(newsItem.url, DebugUtils.getHost());
            webviewLayout.setBackClickListener(v1 -> onBackPressed());
            toolbar.setVisibility(View.GONE);
        }
        setupBackButton();
    }

    @Override
    public void onBackPressed() {
        // Stops the web layout's pending timeout before closing; the null check covers a back
        // press before initViews ran.
        if (webviewLayout != null)
            webviewLayout.cancelTimeout();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
