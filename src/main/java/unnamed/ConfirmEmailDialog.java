/*
 * Asks for an invoice email for the activity's current trip and reports the result through a
 * callback. initDialog picks the title and prefill from the trip's invoice info. The left button
 * only closes the dialog, and the center one returns the existing invoice info with false. The
 * right one runs saveEmail, which validates the text and returns a new CustomerInfo with true.
 */
package unnamed;

import android.app.Dialog;
import android.text.TextUtils;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

public class ConfirmEmailDialog extends BaseDialog {

    private ResultCallback<CustomerInfo, Boolean> callback;

    private ImageEditTextLayout emailInput;

    private Trip trip;

    public ConfirmEmailDialog(MainActivity activity, ResultCallback<CustomerInfo, Boolean> cb) {
        super(activity, R.layout.confirm_email_dialog, false);

        this.callback = cb;

        // initDialog and saveEmail both dereference this trip, so the activity needs a current
        // trip when the dialog is built.
        trip = activity.getCurrentBook();
    }

    @Override
    public void initDialog(final Dialog dialog) {
        final ExtendedTextView descriptionText = dialog.findViewById(R.id.confirm_email_required_email_title);
        emailInput = dialog.findViewById(R.id.confirm_email_input);

        // With no invoice info or an empty email, the field stays blank under the required title;
        // otherwise the stored email is prefilled under the confirm title.
        if (trip.invoiceInfo == null || TextUtils.isEmpty(trip.invoiceInfo.email)) {
            descriptionText.setTextValue(R.string.required_email_title);
        } else {
            descriptionText.setTextValue(R.string.confirm_email_title);
            emailInput.setText(trip.invoiceInfo.email);
        }
        emailInput.getEditText().requestFocus();

        dialog.findViewById(R.id.confirm_email_dialog_input_btn_left).setOnClickListener(v -> {
            dismissDialog();
        });
        dialog.findViewById(R.id.confirm_email_dialog_input_btn_center).setOnClickListener(v -> {
            callback.onResult(trip.invoiceInfo, false);

            dismissDialog();
        });
        dialog.findViewById(R.id.confirm_email_dialog_input_btn_right).setOnClickListener(v -> {
            saveEmail();
        });
    }

    public void saveEmail() {
        String emailTxt = emailInput.getText();
        // An invalid address shows a toast and keeps the dialog open.
        if (!CommonUtils2.isValidEmail(emailTxt)) {
            ToastUtil.showToast(activity, R.string.required_email_alert);
        } else {
            CustomerInfo info = new CustomerInfo();
            info.email = emailTxt;
            if(trip.invoiceInfo != null) {
                info.address = trip.invoiceInfo.address;
                info.taxCode = trip.invoiceInfo.taxCode;
                info.companyName = trip.invoiceInfo.companyName;
                info.buyerName = trip.invoiceInfo.buyerName;
            }

            callback.onResult(info, true);
            dismissDialog();
        }
    }
}
