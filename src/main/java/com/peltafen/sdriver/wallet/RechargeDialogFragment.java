/*
 * Dialog where the user types or taps a recharge amount, which is checked against the configured
 * minimum and against being a multiple of 1000 before a recharge request is sent. There are three
 * entry points, the keyboard Done action, the QR pay button and six quick-amount buttons, and each
 * one ends in submitAmount. On a successful response, submitAmount opens QrPaymentFragment with
 * the amount and the returned QR data and label. onViewReady reads the host activity and the
 * wallet config, and both initViews and submitAmount rely on them.
 */
package com.peltafen.sdriver.wallet;

import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.peltafen.base.base.NumberFormatWatcher;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.BaseDialogFragment;
import unnamed.ResponseCallback;
import unnamed.CommonUtils2;
import unnamed.LoadingDialogHelper;
import unnamed.RechargeRequest;
import unnamed.ToastUtil;

public class RechargeDialogFragment extends BaseDialogFragment {
    private WalletActivity activity;
    /**
     * Supplies minAmount, used for the field's hint and for the lower bound in submitAmount.
     */
    private AppSettings.WalletConfig rechargeConfig;
    private View inputLayout;
    private ImageEditTextLayout amountInput;

    public static RechargeDialogFragment newInstance() {
        RechargeDialogFragment fragment = new RechargeDialogFragment();
        fragment.setArguments(BaseDialogFragment.argsWithDefaultTheme(R.string.wallet_recharge, R.layout.wallet_recharge_dialog_fragment));
        return fragment;
    }

    @Override
    public void onViewReady(View mainView) {
        super.onViewReady(mainView);

        activity = (WalletActivity) getBaseActivity();
        rechargeConfig = AppSettings.getWalletConfig();
    }

    @Override
    protected void initViews(View mainView) {
        inputLayout = mainView.findViewById(R.id.wallet_recharge_input_money_layout);
        amountInput = mainView.findViewById(R.id.wallet_recharge_input_money);
        // Nine characters keep any parsed value below 1,000,000,000, well within int range.
        amountInput.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        amountInput.hideValueIcon();
        // With select-on-focus, typing replaces the old amount instead of appending to it.
        amountInput.getEditText().setSelectAllOnFocus(true);
        amountInput.getEditText().selectAll();
        amountInput.getEditText().setHint(activity.getString(
                R.string.wallet_recharge_dialog_confirm_required_hint,
                CommonUtils2.formatFloatThousands(rechargeConfig.minAmount)
        ));

        // The value icon works as a clear button; it is hidden while the field is empty.
        amountInput.getValueIcon().setOnClickListener(view -> {
            amountInput.getEditText().setText("");
        });

        // Any non-empty text shows the clear icon and puts back the normal background, undoing the
        // red one that submitAmount sets on a too-small amount.
        NumberFormatWatcher numberFormatWatcher = new NumberFormatWatcher(amountInput.getEditText()) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    amountInput.showValueIcon();
                    inputLayout.setBackgroundResource(R.drawable.wallet_select_money_bkg);
                } else {
                    amountInput.hideValueIcon();
                }
            }
        };
        amountInput.addTextWatcher(numberFormatWatcher);

        amountInput.setEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The raw digits from the watcher are parsed, not the displayed text. Returning
                // true consumes Done so the keyboard does not handle it as well.
                submitAmount(CommonUtils2.parseIntSafe(numberFormatWatcher.getUnformattedText()));
                return true;
            } else {
                return false;
            }
        });

        mainView.findViewById(R.id.wallet_recharge_qrpay).setOnClickListener(view -> {
            submitAmount(CommonUtils2.parseIntSafe(numberFormatWatcher.getUnformattedText()));
        });

        // Each constructor registers its own click listener, so the objects need not be kept. The
        // amounts are in the same unit as minAmount, e.g. 500_000 is shown as 500,000.
        new QuickAmountButton((ExtendedTextView) mainView.findViewById(R.id.wallet_recharge_input_500), 500_000);
        new QuickAmountButton((ExtendedTextView) mainView.findViewById(R.id.wallet_recharge_input_1000), 1000_000);
        new QuickAmountButton((ExtendedTextView) mainView.findViewById(R.id.wallet_recharge_input_1500), 1500_000);
        new QuickAmountButton((ExtendedTextView) mainView.findViewById(R.id.wallet_recharge_input_2000), 2000_000);
        new QuickAmountButton((ExtendedTextView) mainView.findViewById(R.id.wallet_recharge_input_2500), 2500_000);
        new QuickAmountButton((ExtendedTextView) mainView.findViewById(R.id.wallet_recharge_input_3000), 3000_000);
    }

    /**
     * Validates the amount and, if it passes, sends one recharge request. Quick-amount taps go
     * through the same checks as typed input.
     */
    public void submitAmount(final int amount) {
        // A too-small amount only warns and turns the input red; nothing is sent.
        if (amount < rechargeConfig.minAmount) {
            ToastUtil.showToastNoBackground(activity, activity.getString(
                    R.string.wallet_recharge_dialog_confirm_required,
                    CommonUtils2.formatFloatThousands(rechargeConfig.minAmount)
            ));
            inputLayout.setBackgroundResource(R.drawable.wallet_select_money_bkg_red);
            return;
        }

        // A non-multiple is rounded down and written back instead of being sent, so the user must
        // submit again. For example, 1,234,500 becomes 1234 × 1000 = 1,234,000.
        if (amount % 1000 != 0) {
            ToastUtil.showToastNoBackground(activity, R.string.add_fee_multiples_1000vnd_convert);
            amountInput.getEditText().setText((amount / 1000) * 1000 + "");
            return;
        }

        // The loading dialog is hidden in onStart.
        LoadingDialogHelper.showLoading(activity);

        RechargeRequest.Params params = new RechargeRequest.Params();
        // Account, language and vehicle all come from the activity's session at the moment of
        // submission.
        params.accountId = activity.getSession().profile.accountId;
        params.language = activity.getSession().language;
        params.vehicleInfo = activity.getSession().vehicleInfo;
        params.amount = amount;

        ResponseCallback<RechargeRequest.Result> callback = new ResponseCallback<RechargeRequest.Result>() {
            @Override
            public void onStart(int requestCode) {
                LoadingDialogHelper.hideLoading(activity);
            }

            @Override
            public void onError(int requestCode, Throwable throwable) {
                ToastUtil.showToastNoBackground(activity, R.string.no_connected_server);
            }

            @Override
            public void onSuccess(int requestCode, RechargeRequest.Result result) {
                // A response marked as failed shows the server's message and opens no QR screen.
                if (!result.success) {
                    ToastUtil.showToastNoBackground(activity, result.message);
                    return;
                }

                // The validated amount is passed along with a pair of QR data and label, which
                // QrPaymentFragment treats as image URI and file-name part.
                activity.showFragment(QrPaymentFragment.newInstance(amount, new Pair<>(result.qrData, result.qrLabel)));
            }
        };

        new RechargeRequest(callback).execute(params);
    }

    /**
     * Binds one button to a fixed amount: its label is set from the amount, and a tap submits it
     * without touching the text field.
     */
    private class QuickAmountButton implements View.OnClickListener {
        private ExtendedTextView button;
        public int amount;

        public QuickAmountButton(ExtendedTextView button, int amount) {
            this.button = button;
            this.amount = amount;
            this.button.setText(CommonUtils2.formatFloatThousands(amount));
            this.button.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            submitAmount(amount);
        }
    }
}
