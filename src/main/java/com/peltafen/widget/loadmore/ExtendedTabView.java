/*
 * Provides the same state-switching container for a flat load-more list, and keeps the current
 * adapter in a public field so that showList can refresh it later. setAdapter always shows the
 * list. updateAdapter shows it only when the new adapter has rows, and otherwise shows the
 * no-search-result alert. showAlert hides the list and stops the refresh spinner, while showList
 * and both adapter setters hide the progress, alert and lock views again.
 */
package com.peltafen.widget.loadmore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peltafen.base.base.ConsumeTouchListener;
import com.peltafen.base.base.HideKeyboardOnTouchListener;
import com.peltafen.widget.ExtendedTextView;

import unnamed.R;

public class ExtendedTabView extends RelativeLayout
{
	public LoadMoreListView listView;
	public ExtendedTextView alertView;
	public View progressBar, lockView;
	public SwipeRefreshLayout refreshLayout;
	public BaseAdapter adapter;

	public ExtendedTabView(Context context)
	{
		super(context);
		initView(context);
	}

	public ExtendedTabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView(Context context)
	{
		View.inflate(context, R.layout.tab_content_view, this);

		listView = findViewById(R.id.tab_listview);
		listView.setOnTouchListener(new HideKeyboardOnTouchListener(context));
		alertView = findViewById(R.id.tab_alert);
		progressBar = findViewById(R.id.tab_progressbar);
		lockView = findViewById(R.id.tab_lock);
		lockView.setOnTouchListener(new ConsumeTouchListener());

		refreshLayout = findViewById(R.id.swipe_refresh_layout);
	}

	public void finishLoadMore()
	{
		if (listView != null)
		{
			listView.finishLoadMore();
		}
	}

	/**
	 * Stores the adapter without attaching it; showList then only notifies it, so the list must
	 * already be showing this adapter, for example from an earlier setAdapter call.
	 */
	public void setAdapterAndShow(BaseAdapter adapter)
	{
		this.adapter = adapter;
		showList();
	}

	public void showList()
	{
		progressBar.setVisibility(View.GONE);
		alertView.setVisibility(View.GONE);
		lockView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// The field is null until an adapter is stored, and then showList only changes visibility.
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	public void setLockVisible(boolean visible)
	{
		if (visible)
		{
			lockView.setVisibility(View.VISIBLE);
		}
		else
		{
			lockView.setVisibility(View.GONE);
		}
	}

	public <T> void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener)
	{
		refreshLayout.setOnRefreshListener(onRefreshListener);
	}

	/**
	 * A disabled refresh layout ignores the pull gesture, so the listener set above is not called
	 * from swipes.
	 */
	public void setRefreshEnabled(boolean enable)
	{
		refreshLayout.setEnabled(enable);
	}

	/**
	 * Only the progress bar changes; the alert, list and lock keep their current visibility.
	 */
	public void showProgress()
	{
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * A null argument keeps the previous alert text; the list is hidden and any refresh spinner
	 * stopped.
	 */
	public <T> void showAlert(T s)
	{
		progressBar.setVisibility(View.GONE);
		alertView.setVisibility(View.VISIBLE);

		if (s != null)
		{
			alertView.setTextValue(s);
		}
		listView.setVisibility(View.GONE);
		stopRefreshing();
	}

	public void setAdapter(BaseAdapter newAdapter)
	{
		progressBar.setVisibility(View.GONE);
		alertView.setVisibility(View.GONE);
		lockView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		adapter = newAdapter;
		listView.setAdapter(adapter);
	}

	/**
	 * When getCount() is 0, the old adapter stays in the field and on the list and only the alert
	 * changes; with 3 rows, the new adapter replaces the old one and the list is shown.
	 */
	public void updateAdapter(BaseAdapter newAdapter)
	{
		if (newAdapter.getCount() > 0)
		{
			progressBar.setVisibility(View.GONE);
			alertView.setVisibility(View.GONE);
			lockView.setVisibility(View.GONE);
			adapter = newAdapter;
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
		}
		else
		{
			showAlert(R.string.no_search_result);
		}
	}

	public void stopRefreshing()
	{
		if (refreshLayout != null)
		{
			refreshLayout.setRefreshing(false);
		}
	}
}
