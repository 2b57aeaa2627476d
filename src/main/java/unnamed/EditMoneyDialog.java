/*
 * A dialog for entering a money amount, limited to nine characters. When the current book has a
 * fare meter, the box starts with the base fare. Submitting, by the right button or the keyboard's
 * Done action, passes the parsed integer to the callback and closes the dialog. An empty box only
 * shows a toast. The left button closes the dialog without a result.
 */
package unnamed;

import android.app.Dialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.peltafen.base.base.SimpleTextWatcher;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ImageEditTextLayout;

public class EditMoneyDialog extends BaseDialog {
    private ImageEditTextLayout editLayout;
    private ResultCallback2<Integer> callback;
    private Trip payment;

    public EditMoneyDialog(MainActivity activity, ResultCallback2<Integer> callback) {
        super(activity, R.layout.payment_edit_money_dialog, true);
        this.callback = callback;
        // The book is read once here, so later changes to the activity's current book are not seen
        // by the dialog.
        payment = activity.getCurrentBook();
    }

    @Override
    public void initDialog(final Dialog dialog) {
        this.editLayout = dialog.findViewById(R.id.payment_edit_money_edittext);
        this.editLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        this.editLayout.hideValueIcon();
        this.editLayout.getEditText().setSelectAllOnFocus(true);
        // With select-all on focus, typing replaces the prefilled fare instead of appending to it.
        this.editLayout.getEditText().selectAll();

        if ((this.payment != null) && (this.payment.getFareMeter() != null)) {
            editLayout.setText(String.valueOf(this.payment.getFareMeter().getBaseFare()));
            editLayout.showValueIcon();
        }

        // The value icon acts as a reset: tapping it sets the text to "0", not to empty.
        editLayout.getValueIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditMoneyDialog.this.editLayout.getEditText().setText("0");
            }
        });

        editLayout.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon is shown only while the box holds text.
                if (!TextUtils.isEmpty(s))
                    EditMoneyDialog.this.editLayout.showValueIcon();
                else EditMoneyDialog.this.editLayout.hideValueIcon();
            }
        });

        editLayout.setEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    EditMoneyDialog.this.submitAmount();
                    // Returning true marks Done as handled. Other actions return false and go to
                    // default handling.
                    return true;
                }

                return false;
            }
        });

        final Button leftBtn = dialog.findViewById(R.id.payment_edit_money_btn_left);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        final Button rightBtn = dialog.findViewById(R.id.payment_edit_money_btn_right);
        rightBtn.setOnClickListener(v -> submitAmount());
    }

    public void submitAmount() {
        if (TextUtils.isEmpty(editLayout.getText())) {
            ToastUtil.showToastNoBackground(activity, R.string.PaymentDialog_required_money);

        } else {
            // The callback runs before the dismiss, and the value comes from
            // CommonUtils2.parseIntSafe.
            callback.onResult(CommonUtils2.parseIntSafe(editLayout.getText()));
            dismissDialog();
        }
    }

}
