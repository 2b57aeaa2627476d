/*
 * A plain list that asks a listener for more rows once the user reaches its bottom. The
 * constructors attach a hidden, centred spinner as a footer and route scroll events to a private
 * listener through super.setOnScrollListener. Only lists holding at least threshold rows qualify.
 * When canLoadMore answers true, the list marks itself loading and shows the spinner, and it stays
 * silent until finishLoadMore resets both.
 */
package com.peltafen.widget.loadmore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import unnamed.R;

public class LoadMoreListView extends ListView
{
	private static final String TAG = "EndlessListView";
	private static final int DEFAULT_THRESHOLD = 20;

	/**
	 * The default is 20 rows; shorter lists never trigger a request.
	 */
	private int threshold = DEFAULT_THRESHOLD;
	private boolean loading;
	private LoadMoreListener loadMoreListener;

	private ProgressBar footerProgress;

	public LoadMoreListView(Context context)
	{
		super(context);
		initFooter();
	}

	public LoadMoreListView(Context context, AttributeSet set)
	{
		super(context, set);
		initFooter();
	}

	public LoadMoreListView(Context context, AttributeSet set, int defStyle)
	{
		super(context, set, defStyle);
		initFooter();
	}

	@SuppressLint("NewApi")
	private void initFooter()
	{
		loading = false;
		footerProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
		Resources r = getContext().getResources();

		// The theme-aware getDrawable overload needs API 21; earlier versions fall back to the
		// older overload under the NewApi suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			footerProgress.setIndeterminateDrawable(r.getDrawable(R.drawable.progress_waiting, getContext().getTheme()));
		}
		else
		{
			footerProgress.setIndeterminateDrawable(r.getDrawable(R.drawable.progress_waiting));
		}
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		footerProgress.setLayoutParams(progressParams);

		footerProgress.setPadding(6, 6, 6, 6);
		footerProgress.setVisibility(View.GONE);

		LinearLayout linLay = new LinearLayout(getContext());

		android.widget.AbsListView.LayoutParams linLayParams = new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linLay.setGravity(Gravity.CENTER);
		linLay.setLayoutParams(linLayParams);
		linLay.addView(footerProgress);

		addFooterView(linLay);
		super.setOnScrollListener(new EndScrollListener());
	}

	/**
	 * The owner must call this after every started load, including failed ones, or scrolling never
	 * triggers another request.
	 */
	public void finishLoadMore()
	{
		this.loading = false;
		footerProgress.setVisibility(View.GONE);
	}

	public void setThreshold(int threshold)
	{
		this.threshold = threshold;
	}

	public void setLoadMoreListener(LoadMoreListener loadMoreListener)
	{
		this.loadMoreListener = loadMoreListener;
	}

	private class EndScrollListener implements OnScrollListener
	{
		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1)
		{
		}

		@Override
		public void onScroll(AbsListView arg0, int first, int visible, int total)
		{
			// the list is long enough and its end is on screen
			boolean loadMore = threshold <= total && first + visible >= total;
			// When canLoadMore returns false, loading stays false, so later scroll events keep
			// asking.
			if (!loading && loadMore && loadMoreListener != null)
			{
				if (loadMoreListener.canLoadMore())
				{
					loading = true;
					footerProgress.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * A true return puts the list into the loading state, with the spinner shown and further calls
	 * blocked until finishLoadMore.
	 */
	public static interface LoadMoreListener
	{
		public boolean canLoadMore();
	}
}
