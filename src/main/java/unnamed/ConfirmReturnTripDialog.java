/*
 * Shows a dialog where the user enters a return distance in kilometres, checks it and passes it on
 * in whole metres. Builder collects two optional callbacks, and show() builds the dialog through
 * the activity. initDialog then fetches the activity and the current trip before bindViews wires
 * the views, because bindViews reads both. The input is prefilled from the trip's segment
 * distances. The positive button and the keyboard's done action both go through onConfirm, which
 * reports the value only when validateDistance accepts it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

public class ConfirmReturnTripDialog extends BaseDialog {
    /**
     * Speed cap in km/h; 144 km/h is 40 m/s.
     */
    public static final int MAX_SPEED = 144;
    private MainActivity activity;
    /**
     * Holds the caller's Builder so its callbacks, either of which may be null, are read at click
     * time.
     */
    private Builder listener;
    private Trip controller;
    private ImageEditTextLayout distanceInput;
    private ExtendedTextView positiveButton;

    /**
     * The text is in kilometres and becomes whole metres: "2.5" gives 2500, and the cast drops any
     * fraction of a metre, so "0.0004" gives 0.
     */
    private void onConfirm(View v) {
        int distance = (int)(CommonUtils2.parseFloatSafe(this.distanceInput.getText()) * 1000.0F);
        if (this.validateDistance(distance)) {
            this.confirm(distance);
        }
    }

    /**
     * Dismisses before the callback runs, so the callback sees the dialog already closed; with a
     * null callback the dialog just closes.
     */
    private void confirm(int distance) {
        this.dismissDialog();
        if (this.listener.distanceCallback != null) {
            this.listener.distanceCallback.onResult(distance);
        }
    }

    /**
     * Prefers the end distance of segment 1, falls back to segment 0, and gives 0 when the rate
     * table has neither.
     */
    private int getCurrentDistance() {
        Trip.SegmentRecord outboundSegment = this.controller.getRateTable().findSegmentById(1);
        if (outboundSegment != null) {
            return outboundSegment.getEndDistance();
        } else {
            Trip.SegmentRecord returnSegment = this.controller.getRateTable().findSegmentById(0);
            return returnSegment != null ? returnSegment.getEndDistance() : 0;
        }
    }

    private void bindViews(Dialog dialog) {
        ExtendedTextView messageView = dialog.findViewById(R.id.dialog_confirm_alert_textview);
        String messageHtml = this.activity.getString(R.string.passenger_return_dialog_content);
        messageView.setText(UiUtils.fromHtmlCompat(messageHtml));

        // Shows the subsidy limit converted from metres to kilometres, e.g. 5000 becomes "5.0".
        TextView validRangeView = (ExtendedTextView)dialog.findViewById(R.id.dialog_confirm_return_distance_textview);
        MainActivity mainActivity = this.activity;
        validRangeView.setText(mainActivity.getString(R.string.passenger_return_valid_distance_5, String.valueOf(mainActivity.quotation.subsidyLimit / 1000.0F)));

        this.distanceInput = dialog.findViewById(R.id.dialog_confirm_return_input_edt);
        this.distanceInput.setupInput(6, "", "", null);
        // Action id 6 is EditorInfo.IME_ACTION_DONE. The soft keyboard is toggled before
        // confirming, and other actions return false so default handling applies.
        this.distanceInput.setEditorActionListener((v, actionId, event) -> {
            if (actionId == 6) {
                UiUtils.toggleSoftInput(this.activity);
                this.onConfirm(v);
                return true;
            } else {
                return false;
            }
        });
        // Prefills in kilometres, e.g. 12345 m shows as "12.345".
        this.distanceInput.setText(String.valueOf((float)this.getCurrentDistance() / 1000.0F));

        ExtendedTextView negativeButton = dialog.findViewById(R.id.dialog_confirm_return_negative_btn);
        // Cancel closes the dialog first, then calls the optional negative listener.
        negativeButton.setOnClickListener(v -> {
            this.dismissDialog();
            LogHelper.logDebug("DialogConfirmReturnTrip Click: " + negativeButton.getText().toString());
            if (this.listener.negativeListener != null) {
                this.listener.negativeListener.onClick(v);
            }

        });

        this.positiveButton = dialog.findViewById(R.id.dialog_confirm_return_positive_btn);
        // Unlike cancel, this does not dismiss by itself, so the dialog stays open when validation
        // fails.
        this.positiveButton.setOnClickListener(v -> {
            LogHelper.logDebug("DialogConfirmReturnTrip Click: " + this.positiveButton.getText().toString());
            this.onConfirm(v);
        });
    }

    private boolean isTripActive() {
        return this.activity.isBlackBoxConnected();
    }

    /**
     * Reads the input again instead of using its argument. It shows a toast for the first rule
     * that fails: empty text, a negative value, more than the speed cap allows, or, when segment 1
     * exists, less than the subsidy limit.
     */
    private boolean validateDistance(int confirmDistance) {
        if (TextUtils.isEmpty(this.distanceInput.getText())) {
            ToastUtil.showToastNoBackground(this.activity, R.string.passenger_return_valid_distance_0);
            return false;
        } else {
            int returnDistance = (int)(CommonUtils2.parseFloatSafe(this.distanceInput.getText()) * 1000.0F);
            if (returnDistance < 0) {
                ToastUtil.showToastNoBackground(this.activity, R.string.passenger_return_valid_distance_1);
                return false;
            } else {
                // Largest distance reachable at MAX_SPEED km/h since the trip started, in metres
                float elapsedTime = (float)(System.currentTimeMillis() - this.controller.getRateTable().startTime) * 1.0F / 3600000.0F;
                // Elapsed milliseconds divided by 3,600,000 give hours. For 30 minutes that is 0.5
                // h, so at most 144 × 0.5 × 1000 = 72000 m is accepted.
                float maxDistance = 144.0F * elapsedTime * 1000.0F;
                if (maxDistance < (float)returnDistance) {
                    Activity toastActivity = this.activity;
                    ToastUtil.showToastNoBackground(toastActivity, toastActivity.getString(R.string.passenger_return_valid_distance_9, CommonUtils2.formatNumber(maxDistance)));
                    return false;
                } else if (this.controller.getRateTable().findSegment(1) == null || returnDistance >= this.activity.quotation.subsidyLimit) {
                    return true;
                } else {
                    ToastUtil.showToastNoBackground(this.activity, R.string.passenger_return_valid_distance_4);
                    return false;
                }
            }
        }
    }

    @Override
    public void initDialog(Dialog dialog) {
        this.setCancelable(true);
        // Must run before bindViews, which reads activity and controller.
        this.activity = (MainActivity)this.getActivity();
        this.controller = this.activity.getCurrentBook();
        this.bindViews(dialog);
    }

    /**
     * Private, so dialogs are created only through Builder.show.
     */
    private ConfirmReturnTripDialog(BaseActivity activity, Builder builder) {
        super(activity, R.layout.dialog_confirm_return_trip);
        this.listener = builder;
    }

    public static class Builder {
        private ResultCallback2<Integer> distanceCallback;
        private View.OnClickListener negativeListener;

        public Builder() {
        }

        public Builder setDistanceCallback(ResultCallback2<Integer> distanceCallback) {
            this.distanceCallback = distanceCallback;
            return this;
        }

        public Builder setNegativeListener(View.OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * Returns whatever showAppDialog returns for the new dialog.
         */
        public int show(MainActivity activity) {
            return activity.showAppDialog(new ConfirmReturnTripDialog(activity, this));
        }
    }
}
