package unnamed;

import android.app.Dialog;
import android.view.View;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

/**
 * A message with a positive and a negative button, made by its Builder. Each button closes the
 * dialog, then runs its listener if any.
 */
public class DialogBuilder extends BaseDialog {
    private final Builder builder;

    private DialogBuilder(Builder builder) {
        super(null, R.layout.dialog_two_button, builder.cancelable);
        this.builder = builder;
    }

    @Override
    public void initDialog(Dialog dialog) {
        ExtendedTextView titleView = dialog.findViewById(R.id.alert_title);
        titleView.setTextValue(builder.title);
        ExtendedTextView messageView = dialog.findViewById(R.id.dialog_two_btn_content);
        messageView.setTextValue(builder.message);
        bindButton(dialog.findViewById(R.id.positive_btn), builder.positiveText, builder.positiveListener);
        bindButton(dialog.findViewById(R.id.negative_btn), builder.negativeText, builder.negativeListener);
    }

    private void bindButton(ExtendedTextView button, int textRes, View.OnClickListener listener) {
        button.setTextValue(textRes);
        button.setOnClickListener(v -> {
            dismissDialog();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public static class Builder {
        private Object message;
        private Object title;
        private int positiveText = R.string.btn_ok;
        private int negativeText = R.string.btn_cancel;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private boolean cancelable;

        public Builder setMessage(Object message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(Object title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveText(int textRes) {
            this.positiveText = textRes;
            return this;
        }

        public Builder setPositiveListener(View.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeText(int textRes) {
            this.negativeText = textRes;
            return this;
        }

        public Builder setNegativeListener(View.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder build() {
            return new DialogBuilder(this);
        }

        /**
         * @return the id of the shown dialog, as given by showAppDialog
         */
        public int show(BaseActivity activity) {
            return activity.showAppDialog(new DialogBuilder(this));
        }
    }
}
