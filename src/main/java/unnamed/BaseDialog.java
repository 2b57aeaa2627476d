/*
 * Base for app dialogs: a subclass supplies a layout and an initDialog body, and showDialog builds
 * the Android Dialog on its first call and reuses it after that. The Dialog is styled from the
 * stored cancelable, theme and gravity values. An activity must be set through a constructor,
 * setActivity or showFor before any show. The show and dismiss listeners are applied on every
 * showDialog call.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.ValueCallback;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 기본의 다이어로그
 * <p>
 * Implement abstract method: {@link #initDialog(Dialog)}; override {@link #applyContentView(Dialog)} to change the content view
 */
public abstract class BaseDialog implements ValueCallback {
    /**
     * Static, so one counter is shared by every subclass; it is raised once per construction and
     * never lowered here, so getInstanceCount reports instances created, not instances alive.
     */
    private static final AtomicInteger instanceCounter = new AtomicInteger(0);
    protected BaseActivity activity;
    protected Dialog dialog;
    protected boolean cancelable = false;
    protected int layoutRes;
    private int theme = R.style.Theme_Dialog;
    private DialogInterface.OnDismissListener dismissListener;
    private ShowListener showListener;
    private int gravity = Gravity.CENTER;

    /**
     * Always throws: data must be passed to the constructor
     */
    public BaseDialog() {
        this.theme = R.style.Theme_Dialog;
        this.gravity = Gravity.CENTER;
        // A subclass constructor that leaves out super(...) ends up here and fails, so every
        // subclass must chain to a constructor that takes a layout.
        throw new IllegalArgumentException("Yêu cầu truyền dữ liệu khi gọi constructor dialog");
    }

    /**
     * Assumes dialog is already non-null; showDialog calls this only right after creating the
     * Dialog.
     */
    private void applyGravity(int gravity) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
    }

    /**
     * If the dialog is showing, dismiss it.
     */
    public void dismissDialog() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public BaseActivity getActivity() {
        return activity;
    }

    /**
     * @return could be null
     */
    public Dialog getDialog() {
        return dialog;
    }

    public int getInstanceCount() {
        return instanceCounter.get();
    }

    public Dialog getCurrentDialog() {
        return dialog;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * default value: cancelable = false
     */
    public BaseDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Implement for apply content view
     */
    protected void applyContentView(Dialog dialog) {
        dialog.setContentView(layoutRes);
    }

    /**
     * Set listener call on dialog dismiss
     */
    public BaseDialog setOnDismissListener(DialogInterface.OnDismissListener l) {
        this.dismissListener = l;
        return this;
    }

    /**
     * Read only when the Dialog is first built, as is cancelable, so a change after the first show
     * has no effect on it.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Set listener on call on showing
     */
    public void setOnShowListener(ShowListener l) {
        this.showListener = l;
    }

    public void show() {
        showDialog(null);
    }

    /**
     * @param activity show on activity
     * @param l        listener called on showing
     */
    public void showFor(BaseActivity activity, ShowListener l) {
        // Replacing the activity does not rebuild an existing Dialog, which stays bound to the
        // activity it was built with.
        this.activity = activity;
        showDialog(l);
    }

    /**
     * Show dialog
     *
     * @param showListener Pass null to keep the stored listener, otherwise it replaces the stored one
     */
    public void showDialog(ShowListener showListener) {
        // The BaseDialog(int) constructor leaves activity null, so this throws unless setActivity
        // or showFor ran first.
        if (activity == null) {
            throw new IllegalArgumentException("Chưa khởi tạo activity mBaseActivity = null");
        } else if (dialog == null) {
            dialog = new Dialog(activity, theme);
            applyContentView(dialog);
            dialog.setCancelable(cancelable);
            applyGravity(gravity);
            initDialog(dialog);
        }
        onDialogCreated(dialog);

        if (showListener != null) {
            this.showListener = showListener;
        }
        // onShown fires before dialog.show(), so on the first call the window is not yet visible
        // when the listener runs.
        if (this.showListener != null) {
            this.showListener.onShown(this);
        }

        // Reattached on each show; setting the stored listener to null later does not detach one
        // already attached to the Dialog.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        dialog.show();
    }

    /**
     * Simple dialog with an activity
     */
    public BaseDialog(BaseActivity activity, int layout) {
        this(activity, layout, false);
    }


    /**
     * Simple dialog only layoutRes
     */
    public BaseDialog(int layout) {
        this(null, layout, false);
    }


    /**
     * Simple dialog with an activity and cancelable
     */
    public BaseDialog(BaseActivity activity, int layout, boolean cancelable) {
        this(activity, layout, cancelable, Gravity.CENTER);
    }

    /**
     * Simple dialog with an activity, cancelable and gravity
     */
    public BaseDialog(BaseActivity activity, int layout, boolean cancelable, int gravity) {
        this.theme = R.style.Theme_Dialog;
        this.gravity = Gravity.CENTER;
        this.activity = activity;
        this.cancelable = cancelable;
        this.layoutRes = layout;
        this.theme = this.theme;
        this.gravity = gravity;

        // The other working constructors all chain here, so each constructed instance adds exactly
        // one.
        instanceCounter.incrementAndGet();
    }

    @Override
    public <T> void onValueChanged(int action, T value) {

    }

    /**
     * Implement init action with dialog, call programming listener, ui resource finding,...
     */
    public abstract void initDialog(Dialog dialog);

    /**
     * Hook called on every showDialog after the Dialog exists and before the listeners run and the
     * Dialog is shown; it is empty by default.
     */
    public void onDialogCreated(Dialog dialog) {
    }

    public interface ShowListener {
        void onShown(BaseDialog d);
    }
}
