/*
 * Runs a two-step dialog for a QR payment amount: an input step with a formatted number field,
 * then a confirm step showing the formatted amount. The steps swap two layouts and rebind the same
 * left and right buttons. initDialog must run first: it binds the views, installs the
 * NumberFormatWatcher, preloads amount from the trip's total fare and opens the input step.
 * confirmAmount checks the amount and rounds it down before the confirm step; paying dismisses the
 * dialog and hands amount to the callback.
 */
package unnamed;

import android.app.Dialog;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.NumberFormatWatcher;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

public class QrPayInputDialog extends BaseDialog {
    private static final int STEP_AMOUNT = 1000;
    /**
     * Shared by both steps: set from the fare, replaced on each confirm, shown in the confirm text
     * and passed to the callback.
     */
    private int amount;

    private Button leftButton, rightButton;
    private ImageEditTextLayout inputLayout;
    private BaseActivity activity;
    private NumberFormatWatcher amountWatcher;
    private Trip tripBook;
    private BasePaymentFragment dialogHost;
    private ResultCallback2<Integer> callback;
    public QrPayInputDialog(MainActivity activity, BasePaymentFragment parent, ResultCallback2<Integer> callback) {
        super(activity, R.layout.trip_qrcode_dialog_input, true);
        this.activity = activity;
        this.dialogHost = parent;
        this.tripBook = parent.getTrip();
        this.callback = callback;
    }

    private void showConfirmStep() {
        getDialog().findViewById(R.id.trip_qrcode_dialog_edit_layout).setVisibility(View.GONE);
        getDialog().findViewById(R.id.trip_qrcode_dialog_confirm_layout).setVisibility(View.VISIBLE);
        // The keyboard is toggled on each entry to this step; showInputStep toggles it again when
        // going back.
        UiUtils.toggleSoftInput(getActivity());

        leftButton.setText(R.string.btn_back);
        rightButton.setText(R.string.btn_pay);

        ExtendedTextView alert = getDialog().findViewById(R.id.trip_qrcode_dialog_confirm_alert);
        alert.setText(Html.fromHtml(getActivity().getString(R.string.qrpay_confirm_alert,
                CommonUtils2.formatFloatThousands(amount))));
        // Back returns to the input step, which refills the field with the checked amount.
        leftButton.setOnClickListener(v -> showInputStep());

        rightButton.setOnClickListener(v -> {
            dismissDialog();
            callback.onResult(amount);
        });
    }

    private void showInputStep() {
        getDialog().findViewById(R.id.trip_qrcode_dialog_edit_layout).setVisibility(View.VISIBLE);
        getDialog().findViewById(R.id.trip_qrcode_dialog_confirm_layout).setVisibility(View.GONE);

        leftButton.setText(R.string.dialog_input_cancel_button);
        rightButton.setText(R.string.dialog_input_agree_button);
        // An amount of 0 or less, such as a zero fare, leaves the field as it is.
        if(amount > 0) {
            inputLayout.setText(String.valueOf(amount));
        }

        inputLayout.getEditText().setSelection(inputLayout.getEditText().length());
        inputLayout.getEditText().requestFocus();
        // new Handler() binds to the current thread's looper; the keyboard toggle runs 500 ms
        // after the field takes focus.
        new Handler().postDelayed(() -> UiUtils.toggleSoftInput(getActivity()), 500);

        leftButton.setOnClickListener(v -> dismissDialog());
        rightButton.setOnClickListener(v -> confirmAmount());
    }

    public void confirmAmount() {
        // A value that is empty, unparsable, or below STEP_AMOUNT shows a toast, and the dialog
        // stays on the input step.
        amount = CommonUtils2.parseIntSafe(amountWatcher.getUnformattedText());
        // For example "999" parses to 999, which is below 1000, so a toast shows and nothing else
        // changes.
        if(amount < STEP_AMOUNT) {
            ToastUtil.showToastNoBackground(activity, R.string.qrpay_input_dialog_confirm_required);
            return;
        }
        if(amount % STEP_AMOUNT != 0) {
            ToastUtil.showToastNoBackground(activity, R.string.qrpay_multiples_1000vnd_convert);
            // Integer division truncates: 12500 / 1000 = 12, times 1000 gives 12000, which is
            // written back into the field before the confirm step.
            amount = (amount / STEP_AMOUNT) * STEP_AMOUNT;
            inputLayout.getEditText().setText(String.valueOf(amount));
        }
        showConfirmStep();
    }

    @Override
    public void initDialog(Dialog dialog) {
        inputLayout = dialog.findViewById(R.id.trip_qrcode_dialog_input);
        // At most 9 characters keeps the parsed number within int range, since 999,999,999 is
        // below Integer.MAX_VALUE.
        inputLayout.getEditText().setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(9)
        });
        inputLayout.hideValueIcon();
        // Clearing the field empties the text, and the watcher below then hides this icon again.
        inputLayout.getValueIcon().setOnClickListener(v -> {
            inputLayout.getEditText().setText("");
        });

        // Only onTextChanged is overridden, to show the clear icon while there is text and hide it
        // when the field is empty.
        amountWatcher = new NumberFormatWatcher(inputLayout.getEditText()) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)) {
                    inputLayout.showValueIcon();
                }
                else {
                    inputLayout.hideValueIcon();
                }
            }
        };
        inputLayout.addTextWatcher(amountWatcher);
        // IME Done runs the same checks as the right button; other actions return false so their
        // default handling goes on.
        inputLayout.setEditorActionListener((v, actionId, event) -> {
            if(actionId != EditorInfo.IME_ACTION_DONE)
                return false;
            confirmAmount();
            return true;
        });

        leftButton = dialog.findViewById(R.id.trip_qrcode_dialog_input_btn_left);
        rightButton = dialog.findViewById(R.id.trip_qrcode_dialog_input_btn_right);

        // The cast drops any fraction of the fare, e.g. 45300.7 becomes 45300.
        amount = (int)tripBook.getTotalFare();

        // The buttons are found first because showInputStep sets their text and listeners.
        showInputStep();
    }
}
