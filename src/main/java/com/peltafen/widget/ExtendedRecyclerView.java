/*
 * Wraps a list, an error view, a progress view, a lock overlay and a swipe-to-refresh container in
 * one inflated layout, and switches which of them is visible. Both constructors inflate the layout
 * and look up every child, so each public method relies on those views. Callers drive the states:
 * setAdapter or showContent reveal the list, showError and showErrorAlert replace it, and
 * finishRefresh ends both the list's refresh and the swipe spinner.
 */
package com.peltafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peltafen.base.base.ConsumeTouchListener;

import unnamed.R;

public class ExtendedRecyclerView extends RelativeLayout {

    public ExtendedRecyclerView(Context context) {
        super(context);
        initViews(context);
    }

    public ExtendedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadMoreRecyclerView recyclerView;
    public ErrorView errorView;
    public View progressView;
    public View lockView;
    public SwipeRefreshLayout swipeRefresh;

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Context context) {
        RelativeLayout.inflate(context, R.layout.widget_extended_recyclerview, this);
        recyclerView = findViewById(R.id.tab_listview);
        errorView = findViewById(R.id.tab_alert);
        progressView = findViewById(R.id.tab_progressbar);
        lockView = findViewById(R.id.tab_lock);
        // While the lock overlay is visible, touches that land on it are handed to
        // ConsumeTouchListener.
        lockView.setOnTouchListener(new ConsumeTouchListener());
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
    }

    public void setLockVisible(boolean visible) {
        if (visible) {
            lockView.setVisibility(VISIBLE);
        } else {
            lockView.setVisibility(GONE);
        }
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        swipeRefresh.setEnabled(refreshEnabled);
    }

    public LoadMoreRecyclerView.LoadMoreAdapter getAdapter() {
        // The cast throws ClassCastException if an adapter of another type was set on the list
        // directly rather than through setAdapter.
        return (LoadMoreRecyclerView.LoadMoreAdapter) recyclerView.getAdapter();
    }

    /**
     * Unlike showContent, this hides the list as well; the swipe container's own visibility is
     * left as it is.
     */
    public <T> void hideAll() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        lockView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    public void finishRefresh() {
        // The list's refresh state and the swipe spinner are separate, so both must be reset;
        // skipping setRefreshing(false) leaves the spinner running.
        recyclerView.completeRefresh();
        swipeRefresh.setRefreshing(false);
    }

    public void showContent() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        lockView.setVisibility(View.GONE);

        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.refreshContent();
    }

    public void setAdapter(LoadMoreRecyclerView.LoadMoreAdapter adapter) {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        lockView.setVisibility(View.GONE);
        // The overlays are hidden first and the list is shown last, so after this call the list is
        // the only one of the four views that is visible.
        recyclerView.setLoadMoreAdapter(adapter);

        recyclerView.setVisibility(View.VISIBLE);
    }

    public void setLoadMoreListener(LoadMoreRecyclerView.OnLoadMoreListener loadMoreListener) {
        recyclerView.setOnLoadMoreListener(loadMoreListener);
    }

    public <T> void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        swipeRefresh.setOnRefreshListener(onRefreshListener);
    }

    /**
     * With a null message the error view is still shown but keeps whatever text it displayed
     * before; the lock overlay is not hidden here.
     */
    public <T> void showError(T message) {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        if (message != null) {
            errorView.showOops(message);
        }
        recyclerView.setVisibility(View.GONE);
    }

    public void showProgress() {
        // Only raises the progress view, leaving the other views as they are; call hideAll first
        // to get a progress-only screen.
        progressView.setVisibility(View.VISIBLE);
    }

    public <T> void showErrorAlert(T message) {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        if (message != null) {
            // Same visibility switch as showError, but the message goes to showAlert instead of
            // showOops.
            errorView.showAlert(message);
        }
        recyclerView.setVisibility(View.GONE);
    }
}
