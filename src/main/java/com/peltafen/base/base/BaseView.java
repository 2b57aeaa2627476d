package com.peltafen.base.base;

import android.view.View;

import unnamed.R;
import unnamed.BluetoothWriteException;
import unnamed.ToastUtil;

/**
 * Lớp BaseView dùng để xử lí 1 logic giống như giao diện
 * dùng cho những giao diện động data, đổi background hay những mà có nhiều logic trên những view
 * các logic view nhỏ mà ko phải là dialog.
 */
public abstract class BaseView implements BackPressListener {
    protected String title = "";
    private BaseActivity activity;
    protected View view;
    private boolean loaded = false;

    public BaseView(BaseActivity activity, int layoutResId) {
        this.activity = activity;
        this.view = View.inflate(activity, layoutResId, null);
    }

    /**
     * Hooks run when loaded is false. Because loaded is reset at the end, they run on every load
     * except the first one after refresh(). Example: refresh() runs the hooks, the next load()
     * skips them, and the load after that runs them again.
     */
    public void load() {
        if (!loaded) {
            onBeforeLoad();
            onAfterLoad();
        }
        // Re-registers this view as the activity's back handler on every load.
        register();
        if (view == null) {
            onViewMissing();
        }
        bindData();
        loaded = false;
    }

    protected void onViewMissing() {

    }

    public View getView() {
        return view;
    }

    public String getText() {
        return title;
    }

    public abstract void bindData();

    public void showError(BluetoothWriteException value) {
        // Posted to the UI thread because the toast may be requested from a non-UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastNoBackground(activity.getApplicationContext(),
                        R.string.error_alert);
            }
        });
    }

    public void onBeforeLoad() {
    }


    public void onAfterLoad() {
    }

    public void invalidateView() {
        if (view != null) {
            view.invalidate();
        }
    }

    public void register() {
        activity.setBackPressHandler(this);
    }

    public void refresh(boolean loadData) {
        loaded = true;
        onBeforeLoad();
        onAfterLoad();
    }

    public void attachToFrame() {
        load();
        activity.addFrameContent(view);
    }

    public <T> void update(T data) {
        load();
    }
}
