package unnamed;

import android.app.Dialog;
import android.view.View;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

/**
 * A message with up to three buttons, left to right. A button without a text is hidden. Each
 * button closes the dialog, then runs its listener if any.
 */
public class ThreeButtonDialog extends BaseDialog {
    private final int message;
    private int leftText;
    private int centerText;
    private int rightText;
    private View.OnClickListener leftListener;
    private View.OnClickListener centerListener;
    private View.OnClickListener rightListener;

    public ThreeButtonDialog(BaseActivity activity, int message) {
        super(activity, R.layout.dialog_three_button);
        this.message = message;
    }

    public ThreeButtonDialog(BaseActivity activity, int message, int leftText, int centerText, int rightText) {
        this(activity, message);
        this.leftText = leftText;
        this.centerText = centerText;
        this.rightText = rightText;
    }

    public ThreeButtonDialog setFirstButton(int text, View.OnClickListener listener) {
        this.leftText = text;
        this.leftListener = listener;
        return this;
    }

    public ThreeButtonDialog setSecondButton(int text, View.OnClickListener listener) {
        this.centerText = text;
        this.centerListener = listener;
        return this;
    }

    public ThreeButtonDialog setThirdButton(int text, View.OnClickListener listener) {
        this.rightText = text;
        this.rightListener = listener;
        return this;
    }

    public void setLeftListener(View.OnClickListener listener) {
        this.leftListener = listener;
    }

    public void setCenterData(int text) {
        this.centerText = text;
    }

    public void setCenterListener(View.OnClickListener listener) {
        this.centerListener = listener;
    }

    public void setRightData(int text) {
        this.rightText = text;
    }

    public void setRightListener(View.OnClickListener listener) {
        this.rightListener = listener;
    }

    @Override
    public void initDialog(Dialog dialog) {
        ExtendedTextView messageView = dialog.findViewById(R.id.dialog_three_btn_content);
        messageView.setTextValue(message);
        bindButton(dialog.findViewById(R.id.left_btn), leftText, leftListener);
        bindButton(dialog.findViewById(R.id.center_btn), centerText, centerListener);
        bindButton(dialog.findViewById(R.id.right_btn), rightText, rightListener);
    }

    private void bindButton(ExtendedTextView button, int text, View.OnClickListener listener) {
        if (text == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setTextValue(text);
        button.setOnClickListener(v -> {
            dismissDialog();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }
}
