/*
 * Shows an input dialog with a header, a text field and two buttons, built from the dialog_input
 * layout. initDialog binds the views, so the setters that touch views need it to have run first;
 * listeners are read at click time and can be set at any point. Each button dismisses the dialog
 * before calling back, and the positive button runs positiveListener and then inputListener with
 * the entered text. Text and hints accept an Integer as a string resource id or any other value
 * through toString.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class InputDialog extends BaseDialog {

    private TextView headerView;
    private EditText inputField;
    private Button positiveButton;
    private Button negativeButton;
    public InputListener inputListener;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    /**
     * Used to resolve string resource ids passed to setInputText.
     */
    private com.peltafen.base.base.BaseActivity activity;

    /**
     * Constructor mặc định
     */
    public <T> InputDialog(com.peltafen.base.base.BaseActivity activity) {
        // Passes no positive listener and true for the third BaseDialog argument.
        this(activity, null, true);
    }

    /**
     * An Integer is taken as a string resource id and resolved through the activity; other values
     * use toString, and null is ignored. The cursor is then placed after the last character.
     */
    public <T> void setInputText(T value) {
        if (value == null)
            return;
        String text = value.toString();
        if (value instanceof Integer) {
            text = activity.getString(Integer.parseInt(text));
        }
        inputField.setText(text);
        inputField.setSelection(text.length());
    }

    /**
     * An Integer becomes a hint resource id; other values are shown as their toString text.
     */
    public <T> void setInputHint(T value) {
        if (value == null)
            return;
        if (value instanceof Integer) {
            inputField.setHint(Integer.parseInt(value.toString()));
        } else {
            inputField.setHint(value.toString());
        }
    }

    public void setNegativeButtonText(int resId) {
        negativeButton.setText(resId);
    }

    public void setNegativeButtonText(String text) {
        negativeButton.setText(text);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public void setPositiveButtonText(int resId) {
        positiveButton.setText(resId);
    }

    public void setPositiveButtonText(String text) {
        positiveButton.setText(text);
    }

    @Override
    public void initDialog(final Dialog dialog) {
        headerView = dialog.findViewById(R.id.dialog_input_header);
        inputField = dialog.findViewById(R.id.dialog_input_edt);
        inputField.requestFocus();
        negativeButton = dialog.findViewById(R.id.dialog_input_btn_navitive);
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
                if (negativeListener != null)
                    negativeListener.onClick(v);
            }
        });
        positiveButton = dialog.findViewById(R.id.dialog_input_btn_positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
                if (positiveListener != null)
                    positiveListener.onClick(v);
                if (inputListener != null) {
                    // The text is read after dismissDialog, which works because the EditText keeps
                    // its content.
                    inputListener.onInput(inputField.getText().toString());
                }
            }
        });
    }

    public EditText getInputField() {
        return inputField;
    }

    public String getInputText() {
        return inputField.getText().toString();
    }

    /**
     * The same Integer-as-resource rule as setInputHint; null leaves the header unchanged.
     */
    public <T> void setHeaderText(T value) {
        if (value == null)
            return;
        if (value instanceof Integer) {
            headerView.setText(Integer.parseInt(value.toString()));
        } else {
            headerView.setText(value.toString());
        }
    }

    public <T> InputDialog(com.peltafen.base.base.BaseActivity activity, View.OnClickListener listener) {
        this(activity, listener, true);
    }

    /**
     * The third argument is passed to BaseDialog unchanged.
     */
    public <T> InputDialog(com.peltafen.base.base.BaseActivity activity, View.OnClickListener listener, boolean z) {
        super(activity, R.layout.dialog_input, z);
        this.activity = activity;
        this.positiveListener = listener;

    }

    /**
     * Receives the field's text when the positive button is clicked.
     */
    public interface InputListener {
        public void onInput(String str);
    }
}
