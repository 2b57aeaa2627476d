/*
 * A dialog fragment that opens a notification's link in a web view, with a button that either
 * marks the notification as seen or just closes. newInstance stores the url in the arguments and
 * onCreate reads it back. initViews normalises the url, reads its numeric id query parameter and
 * checks that id against the persisted seen ids from ArticleStore to choose the button. Marking
 * seen adds the id, saves the whole set, informs the listener and closes, and every close goes
 * through closeDetail.
 */
package com.peltafen.widget.notify;

import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.peltafen.sdriver.article.ArticleStore;
import com.peltafen.widget.ExtendedWebviewLayout;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.CommonUtils2;
import unnamed.DebugUtils;

public class NotifyDetailFragment extends BaseDialogFragment
{
	protected String url;
	private static final String URL_PREFIX = "http://";
	/**
	 * Both key and value are the notification id, the value as its decimal string; isSeen only
	 * checks that an entry is present.
	 */
	private SparseArray<String> seenIds;
	private ExtendedWebviewLayout webView;
	private OnSeenListener listener;
	/**
	 * True while the button acts as a back button; markSeen does nothing then.
	 */
	private boolean backMode = false;
	private int currentId = 0;

	private void showSeenButton()
	{
		webView.seenView.setTextValue(R.string.notify_seen_btn_text);
		webView.seenView.setBackgroundResource(R.color.article_seen_bkg_btn);
		webView.seenView.setOnClickListener(view -> markSeen());
		backMode = false;
	}

	private void showBackButton()
	{
		webView.seenView.setTextValue(R.string.notify_back_btn_text);
		webView.seenView.setBackgroundResource(R.color.article_back_bkg_btn);
		webView.seenView.setOnClickListener(view -> closeDetail());
		backMode = true;
	}

	private void markSeen()
	{
		if (!backMode)
		{
			seenIds.put(currentId, String.valueOf(currentId));
			ArticleStore.saveReadStatus(activity, seenIds);
			if (listener != null)
				listener.onSeen();
			closeDetail();
		}
	}

	/**
	 * An id of zero or less never counts as seen, so a link without a usable id always gets the
	 * seen button.
	 */
	private boolean isSeen(int id)
	{
		return id > 0 && seenIds != null && seenIds.get(id, null) != null;
	}

	public static NotifyDetailFragment newInstance(final String url, OnSeenListener listener)
	{
		NotifyDetailFragment fragment = new NotifyDetailFragment();
		Bundle args = argsWithDefaultTheme(R.string.taxi_title, R.layout.notify_webview_layout);
		args.putString("link", url);
		fragment.setArguments(args);
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public void initViews(View mainView)
	{
		toolbar.setVisibility(View.GONE);
		webView = mainView.findViewById(R.id.webview_detail);
		seenIds = ArticleStore.getReadStatus(activity);

		try
		{
			if (!this.url.startsWith(URL_PREFIX) && !this.url.startsWith("https://"))
			{
				this.url = URL_PREFIX + this.url;
			}
			Uri uri = Uri.parse(this.url);
			String id = uri.getQueryParameter("id");
			currentId = CommonUtils2.parseIntSafe(id);
			if (!isSeen(currentId))
			{
				showSeenButton();
			}
			else
			{
				showBackButton();
			}
		}
		catch (Exception exc)
		{
			showSeenButton();
		}
		webView.setBackClickListener(v -> closeDetail());
		webView.loadUrlWithHost(url, DebugUtils.getHost());
	}

	@Override
	public void onBackPressed()
	{
		if (webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			if (isSeen(currentId))
			{
				closeDetail();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		url = this.getArguments().getString("link");
	}

	/**
	 * cancelTimeout is skipped when the views were never built, while ArticleStore.clearCache runs
	 * on every close.
	 */
	public void closeDetail()
	{
		if (webView != null)
			webView.cancelTimeout();
		ArticleStore.clearCache();
		closeFragment();
	}

	public interface OnSeenListener
	{
		void onSeen();
	}
}
