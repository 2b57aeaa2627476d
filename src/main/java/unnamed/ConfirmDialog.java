package unnamed;

import android.app.Dialog;
import android.view.View;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

/**
 * A message with a single button. The button closes the dialog, then runs its listener if any.
 * A message is a string resource id (Integer) or text.
 */
public class ConfirmDialog extends BaseDialog {
    private final Object message;
    private Object title;
    private int buttonText = R.string.btn_ok;
    private View.OnClickListener positiveListener;

    public ConfirmDialog(Object message) {
        this(null, message, null);
    }

    public ConfirmDialog(BaseActivity activity, Object message) {
        this(activity, message, null);
    }

    public ConfirmDialog(BaseActivity activity, Object message, View.OnClickListener listener) {
        super(activity, R.layout.dialog_one_button);
        this.message = message;
        this.positiveListener = listener;
    }

    public static int show(BaseActivity activity, Object message) {
        return activity.showAppDialog(new ConfirmDialog(activity, message));
    }

    public void setPositiveButtonText(int textRes) {
        this.buttonText = textRes;
    }

    /**
     * Read when the button is clicked, so it may be set after the dialog is shown.
     */
    public void setPositiveClickListener(View.OnClickListener listener) {
        this.positiveListener = listener;
    }

    @Override
    public void initDialog(Dialog dialog) {
        ExtendedTextView titleView = dialog.findViewById(R.id.alert_title);
        titleView.setTextValue(title);
        ExtendedTextView messageView = dialog.findViewById(R.id.alert_textview);
        messageView.setTextValue(message);
        ExtendedTextView okButton = dialog.findViewById(R.id.ok_btn);
        okButton.setTextValue(buttonText);
        okButton.setOnClickListener(v -> {
            dismissDialog();
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }
        });
    }

    public static class Builder {
        private Object message;
        private Object title;
        private int buttonText = R.string.btn_ok;
        private View.OnClickListener listener;
        private boolean cancelable;

        public Builder setMessage(Object message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(Object title) {
            this.title = title;
            return this;
        }

        public Builder setButtonText(int textRes) {
            this.buttonText = textRes;
            return this;
        }

        public Builder setOnConfirm(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConfirmDialog build() {
            ConfirmDialog dialog = new ConfirmDialog(null, message, listener);
            dialog.title = title;
            dialog.buttonText = buttonText;
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * @return the id of the shown dialog, as given by showAppDialog
         */
        public int show(BaseActivity activity) {
            return activity.showAppDialog(build());
        }
    }
}
