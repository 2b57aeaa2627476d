package com.peltafen.base.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Lớp BaseLayoutView dùng để xử lí 1 logic giống như giao diện
 * dùng cho những giao diện động data, đổi background hay những mà có nhiều logic trên những view
 */
public abstract class BaseLayoutView {
    private Activity activity;

    protected View rootView;
    // dat cai title
    private int titleResId;
    private Object data;

    public BaseLayoutView(Activity activity, int titleResId, int layoutResId) {
        this.activity = activity;
        this.titleResId = titleResId;
        this.rootView = View.inflate(activity, layoutResId, null);
    }

    public Context getContext2() {
        return activity;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Unchecked cast. A type mismatch throws ClassCastException at the caller's assignment, not
     * here.
     */
    public <T> T getData() {
        return (T) data;
    }

    public String getTitle() {
        // A titleResId of -1 means no title and gives an empty string.
        return (titleResId == -1) ? "" : activity.getResources().getString(titleResId);
    }

    public <T> void setData(T data) {
        this.data = data;
    }

    /**
     * Each call runs both hooks again and returns the same inflated view.
     */
    public View createView() {
        onPrepare();
        onLayoutReady();
        return rootView;
    }

    public void onPrepare() {
    }

    public void onLayoutReady() {
    }

    public void onRelease() {
    }

    public void onEvent(Object... obj) {

    }

    public void onCommand(Object... obj) {

    }

}
