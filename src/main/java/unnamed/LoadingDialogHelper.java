package unnamed;

import com.peltafen.base.base.BaseActivity;

/**
 * Shows one app-wide loading dialog at a time.
 */
public class LoadingDialogHelper {
    private static LoadingDialog loadingDialog;

    public static void showLoading(BaseActivity activity) {
        showLoading(activity, R.string.dialog_waiting_title);
    }

    /**
     * Replaces the loading dialog on screen, if any. message is a string resource id or text.
     */
    public static void showLoading(BaseActivity activity, Object message) {
        hideLoading(activity);
        loadingDialog = new LoadingDialog(activity, message);
        activity.showAppDialog(loadingDialog);
    }

    public static void hideLoading(BaseActivity activity) {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }
}
