/*
 * Wraps an expandable load-more list in a layout that also holds an alert text, a progress bar, a
 * lock overlay and a swipe-refresh container, and switches which of them is visible. Both
 * constructors inflate the same layout and keep its children in public fields, so every other
 * method relies on those lookups having found their views. Callers move between states with
 * showProgress, showAlert, setAdapter and showAdapter, and end paging or pull-to-refresh with
 * finishLoadMore and stopRefreshing.
 */
package com.peltafen.widget.loadmore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peltafen.base.base.ConsumeTouchListener;
import com.peltafen.base.base.HideKeyboardOnTouchListener;
import com.peltafen.widget.ExtendedTextView;

import unnamed.R;

public class ExpandedTabView extends RelativeLayout
{
	public LoadMoreExpandedListView listView;
	public ExtendedTextView alertView;
	public View progressBar, lockView;
	public SwipeRefreshLayout refreshLayout;

	public ExpandedTabView(Context context)
	{
		super(context);
		initView(context);
	}

	public ExpandedTabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView(Context context)
	{
		// Inflating with this as root attaches the layout's children directly to this view, which
		// is why the findViewById calls below can find them.
		View.inflate(context, R.layout.tab_content_view_expanded, this);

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
	 * The adapter is not attached here; the list is revealed and the adapter told to refresh, so
	 * it must already be on the list through setAdapter.
	 */
	public void showAdapter(BaseAdapter adapter)
	{
		progressBar.setVisibility(View.GONE);
		alertView.setVisibility(View.GONE);
		lockView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		adapter.notifyDataSetChanged();
	}

	public void showExpandableAdapter(BaseExpandableListAdapter adapter)
	{
		progressBar.setVisibility(View.GONE);
		alertView.setVisibility(View.GONE);
		lockView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		adapter.notifyDataSetChanged();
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

	public void showProgress()
	{
		progressBar.setVisibility(View.VISIBLE);
		alertView.setVisibility(View.GONE);
	}

	/**
	 * A null argument keeps the alert's previous text; any other value goes to setTextValue as is,
	 * which lets setAdapter pass a string resource id. The list is hidden and the refresh spinner
	 * stopped so the alert stands alone.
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

	/**
	 * An adapter with zero groups is never attached: the no-search-result alert appears and the
	 * list keeps whatever adapter it had before.
	 */
	public void setAdapter(BaseExpandableListAdapter adapter)
	{
		if (adapter.getGroupCount() > 0)
		{
			progressBar.setVisibility(View.GONE);
			alertView.setVisibility(View.GONE);
			lockView.setVisibility(View.GONE);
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
