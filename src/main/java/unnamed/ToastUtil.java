/*
 * Shows toasts built from a custom layout, either centered or at the top of the screen. Most
 * public methods go through showOnUiThread, which shows the toast at once on the main thread and
 * otherwise posts the work through Activity.runOnUiThread. showTopToast makes the same thread
 * check itself. The last toast shown is kept in a shared static field so cancelToast can cancel
 * it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class ToastUtil {

    /**
     * Passed as durationMs only by showCommandToast.
     */
    public static final int DEFAULT_DURATION_MS = 6000;
    /**
     * Replaced by each toast shown and cleared by cancelToast, so only the most recent toast can
     * be cancelled.
     */
    private static Toast currentToast;

    public static void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    private static synchronized <T> void showCenteredToast(Context context, final T message, final int descriptionRes, int durationMs) {
        showToastWithGravity(context, message, descriptionRes, durationMs, Gravity.CENTER);
    }

    private static synchronized <T> void showToastWithGravity(Context context, final T message, final int descriptionRes, int durationMs, int gravity) {
        View layout = View.inflate(context, R.layout.toast_custom_layout, null);
        TextView text = layout.findViewById(R.id.message);

        // A zero descriptionRes keeps the layout's own background and text color. Any other value
        // is used as the background drawable and switches the text color to dark_main.
        if (descriptionRes != 0) {
            text.setBackgroundResource(descriptionRes);
            text.setTextColor(ContextCompat.getColor(context, R.color.dark_main));
        }

        // An Integer message is treated as a string resource id; anything else is shown through
        // toString, so a null message throws NullPointerException.
        if (message instanceof Integer) {
            text.setText((Integer) message);
            LogHelper.logDebug("showToast: " + context.getResources().getString((Integer) message));
        } else {
            text.setText(message.toString());
            LogHelper.logDebug("showToast: " + message.toString());
        }

        currentToast = new Toast(context);
        currentToast.setView(layout);
        currentToast.setGravity(gravity, 0, 0);
        currentToast.setDuration(Toast.LENGTH_LONG);
        currentToast.show();
    }

    public static <T> void showToast(Context context, T message) {
        showToastNoBackground(context, message);
    }

    public static <T> void showToastNoBackground(Context context, T message){
        showOnUiThread(context, message, 0, 0);
    }

    public static <T> void showToastWithBackground(Context context, T message, int descriptionRes){
        showOnUiThread(context, message, descriptionRes, 0);
    }

    private static synchronized <T> void showOnUiThread(final Context context, final T message, int descriptionRes, int durationMs) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showCenteredToast(context.getApplicationContext(), message, descriptionRes, durationMs);
        } else {
            // Off the main thread, a context that is not an Activity gets no runOnUiThread call,
            // so no toast is shown.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCenteredToast(context.getApplicationContext(), message, descriptionRes, durationMs);
                    }
                });
            }
        }
    }

    public static <T> void showCommandToast(final Context context, final T message) {
        showOnUiThread(context, message, R.drawable.show_toast_command_bkg, DEFAULT_DURATION_MS);
    }

    public static <T> void showTopToast(Context context, T message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastWithGravity(context, message, 0, 0, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        } else {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastWithGravity(context, message, 0, 0, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                }
            });
        }
    }
}
