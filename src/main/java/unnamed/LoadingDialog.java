package unnamed;

import android.app.Dialog;
import android.view.View;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

/**
 * A progress spinner with a message. A cancelable one also shows a cancel button, which closes
 * the dialog, then runs the cancel listener if any.
 */
public class LoadingDialog extends BaseDialog {
    private final Object message;
    private View.OnClickListener cancelListener;

    public LoadingDialog(BaseActivity activity) {
        this(activity, R.string.dialog_waiting_title, false);
    }

    public LoadingDialog(BaseActivity activity, Object message) {
        this(activity, message, false);
    }

    public LoadingDialog(BaseActivity activity, boolean cancelable) {
        this(activity, R.string.dialog_waiting_title, cancelable);
    }

    public LoadingDialog(BaseActivity activity, Object message, boolean cancelable) {
        super(activity, R.layout.dialog_loading, cancelable);
        this.message = message;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void initDialog(Dialog dialog) {
        ExtendedTextView messageView = dialog.findViewById(R.id.dialog_loading_message);
        messageView.setTextValue(message);
        View cancelButton = dialog.findViewById(R.id.dialog_loading_cancel_btn);
        if (cancelable) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(v -> {
                dismissDialog();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            });
        }
    }
}
