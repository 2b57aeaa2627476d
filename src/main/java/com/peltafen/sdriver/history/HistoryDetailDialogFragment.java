/*
 * Shows one past trip in a dialog. It fills in the time, the addresses, the money rows, the status
 * and an optional payment button. newInstance stores the trip in fields and also serializes it
 * into the arguments. If the system rebuilds the fragment and the fields are lost, onViewReady
 * restores them from the arguments. initViews binds the amounts first and the status second, then
 * the QR button. A section presenter chosen by app flavor decides which money rows stay visible.
 */
package com.peltafen.sdriver.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.peltafen.sdriver.qrcode.QRCodeTransfers;
import com.peltafen.sdriver.qrcode.ViettelPayFragment;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconTextButton;

import unnamed.AppFlavor;
import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.ByteSerializer;
import unnamed.ChatMessage;
import unnamed.CommonUtils2;
import unnamed.SessionPrefs;
import unnamed.TripStatus;
import unnamed.UiUtils;

public class HistoryDetailDialogFragment extends BaseDialogFragment {
    private HistoryActivity historyActivity;
    private ChatMessage trip;

    /**
     * A strategy for showing or hiding the payment rows after the amounts are bound. bindAmounts
     * picks one per call.
     */
    private interface DetailSectionPresenter {
        void applySectionVisibility(View rootView);
    }

    private class NonTaxiSectionPresenter implements DetailSectionPresenter {
        @Override
        public void applySectionVisibility(View rootView) {
            // Outside the taxi flavor, the payment block is always shown, whatever the amounts
            // are.
            UiUtils.showViews(
                    rootView.findViewById(R.id.history_payment_detail_layout),
                    rootView.findViewById(R.id.history_detail_total_money_header));
        }
    }

    private class TaxiSectionPresenter implements DetailSectionPresenter {
        @Override
        public void applySectionVisibility(View rootView) {
            ChatMessage trip = HistoryDetailDialogFragment.this.trip;
            // The first sum includes the promotion parsed from extra. For example, if every amount
            // is 0 and the promotion is 5, the sum is 5 and the block stays visible.
            float paymentSum = trip.width + trip.height + trip.orderIndex
                    + trip.type + CommonUtils2.parseFloatSafe(trip.extra)
                    + trip.version;
            if (paymentSum <= 0.0f) {
                UiUtils.hideViews(
                        rootView.findViewById(R.id.history_payment_detail_layout),
                        rootView.findViewById(R.id.history_detail_total_money_header));
            } else {
                UiUtils.showViews(
                        rootView.findViewById(R.id.history_payment_detail_layout),
                        rootView.findViewById(R.id.history_detail_total_money_header));
            }

            // Each price part with a value of zero or less has its row and divider hidden. Rows
            // that are not hidden here keep the visibility they had before.
            if (trip.width <= 0) {
                UiUtils.hideViews(
                        rootView.findViewById(R.id.history_detail_trip_money_layout),
                        rootView.findViewById(R.id.history_detail_trip_money_divider));
            }

            if (trip.height <= 0) {
                UiUtils.hideViews(
                        rootView.findViewById(R.id.history_detail_wait_money_layout),
                        rootView.findViewById(R.id.history_detail_wait_money_divider));
            }

            if (trip.orderIndex <= 0) {
                UiUtils.hideViews(
                        rootView.findViewById(R.id.history_detail_add_money_layout),
                        rootView.findViewById(R.id.history_detail_add_money_divider));
            }

            // This runs after bindAmounts, so it can hide the manual-money row even when the
            // EDIT_PRICE flag showed it.
            if (trip.version <= 0) {
                UiUtils.hideViews(
                        rootView.findViewById(R.id.history_detail_manual_money));
            }

            // The second sum leaves out the promotion. In the example above (all amounts 0,
            // promotion 5) it is 0, so the total row is hidden while the block stays shown.
            paymentSum = trip.width + trip.height + trip.orderIndex
                    + trip.type + trip.version;
            if (paymentSum <= 0.0f) {
                UiUtils.hideView(rootView.findViewById(R.id.history_detail_total_money_layout));
            }
        }
    }

    /**
     * A new presenter is built on each call. The TAXI flavor gets the per-row rules; every other
     * flavor gets the always-show rule.
     */
    private DetailSectionPresenter createSectionPresenter() {
        if (historyActivity.getAppFlavor() == AppFlavor.TAXI) {
            return new TaxiSectionPresenter();
        }
        return new NonTaxiSectionPresenter();
    }

    public static HistoryDetailDialogFragment newInstance(HistoryActivity activity, ChatMessage trip) {
        HistoryDetailDialogFragment fragment = new HistoryDetailDialogFragment();
        fragment.historyActivity = activity;
        fragment.trip = trip;
        Bundle arguments = argsWithToolbar(
                R.string.history_detail_fragment_title,
                R.layout.history_detail_dialog_fragment,
                true);
        // The serialized copy lets onViewReady rebuild the trip if the fragment is recreated
        // without newInstance.
        arguments.putByteArray("history_trip", ByteSerializer.serialize(trip));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewReady(View rootView) {
        super.onViewReady(rootView);
        // A non-null trip means newInstance already set both fields. Only a recreated fragment
        // reads them back from the arguments.
        if (trip == null) {
            historyActivity = (HistoryActivity) getActivity();
            trip = ByteSerializer.deserialize(ChatMessage.class, getArguments().getByteArray("history_trip"));
        }
    }

    private void bindAmounts(View rootView) {
        ExtendedTextView tripMoney = rootView.findViewById(R.id.history_detail_trip_money);
        tripMoney.setTextValue(historyActivity.getString(
                R.string.history_money_detail_format,
                CommonUtils2.formatNumber(trip.width)));

        ExtendedTextView waitMoney = rootView.findViewById(R.id.history_detail_wait_money);
        waitMoney.setTextValue(historyActivity.getString(
                R.string.history_money_detail_format,
                CommonUtils2.formatNumber(trip.height)));

        ExtendedTextView addMoney = rootView.findViewById(R.id.history_detail_add_money);
        addMoney.setTextValue(historyActivity.getString(
                R.string.history_money_detail_format,
                CommonUtils2.formatNumber(trip.orderIndex)));

        ExtendedTextView manualMoney = rootView.findViewById(R.id.history_detail_manual_money);
        // The manual price row depends on the EDIT_PRICE resource flag, not on the trip's value.
        // The taxi presenter can still hide it afterwards.
        if (historyActivity.getBooleanRes(R.bool.EDIT_PRICE)) {
            manualMoney.setTextValue(historyActivity.getString(
                    R.string.history_money_detail_manual_money,
                    CommonUtils2.formatNumber(trip.version)));
            UiUtils.showView(manualMoney);
        } else {
            UiUtils.hideView(manualMoney);
        }

        // The total uses setText, while the other rows use setTextValue on the same view type.
        ExtendedTextView totalMoney = rootView.findViewById(R.id.history_detail_total_money);
        totalMoney.setText(historyActivity.getString(
                R.string.history_money_detail_format,
                CommonUtils2.formatNumber(trip.type)));

        // parseFloatSafe turns the promotion text in extra into a number. A value of zero or less
        // hides the promotion row and its divider.
        float promotionValue = CommonUtils2.parseFloatSafe(trip.extra);
        if (promotionValue <= 0.0f) {
            UiUtils.hideViews(
                    rootView.findViewById(R.id.history_detail_promotion_money_new_layout),
                    rootView.findViewById(R.id.history_detail_promotion_money_new_divider));
        } else {
            ExtendedTextView promotionMoney = rootView.findViewById(R.id.history_detail_promotion_money_new);
            promotionMoney.setTextValue(historyActivity.getString(
                    R.string.history_money_detail_format,
                    CommonUtils2.formatNumber(promotionValue)));
        }

        // Visibility is applied after every text is set, so the presenter's hide and show calls
        // have the last word on the money rows.
        createSectionPresenter().applySectionVisibility(rootView);
    }

    private void bindQrButton(View rootView) {
        IconTextButton qrButton = rootView.findViewById(R.id.history_detail_dialog_fragment_qrcode);
        // Layouts without this button skip the payment-button logic, and the logo is left as it
        // is.
        if (qrButton == null) {
            return;
        }
        // The button starts hidden. Only the branches below make it visible.
        qrButton.setVisibility(View.GONE);
        // PaymentType.QRPAY_PROCESSING
        if (trip.flagByte == 3) {
            // A pending QR payment with no signature shows the logo instead of a button.
            if (TextUtils.isEmpty(trip.signature)) {
                rootView.findViewById(R.id.history_detail_icon_logo).setVisibility(View.VISIBLE);
                return;
            }
            qrButton.setVisibility(View.VISIBLE);
            qrButton.setText(R.string.qrpay);
            qrButton.setOnClickListener(v -> historyActivity.showFragmentDialogSilent(
                    QrPayDetailFragment.newInstance(historyActivity, trip)));
            return;
        }

        // PaymentType.MONEY or PaymentType.VIETTEL_PAY
        if (trip.flagByte == 0
                || trip.flagByte == 2) {
            if (TextUtils.isEmpty(historyActivity.getSession().getOptions().vtp)) {
                rootView.findViewById(R.id.history_detail_icon_logo).setVisibility(View.VISIBLE);
                return;
            }
            qrButton.setText(R.string.payment_viettelpay_btn);
            qrButton.setVisibility(View.VISIBLE);
            qrButton.setOnClickListener(v -> {
                // The amount is trip plus wait plus added money, minus the promotion. It leaves
                // out type and version. The cast to int truncates, so 12.7 becomes 12.
                float total = trip.width + trip.height + trip.orderIndex
                        - CommonUtils2.parseFloatSafe(trip.extra);
                QRCodeTransfers transferData = new QRCodeTransfers();
                transferData.amount = (int) total;
                historyActivity.showFragmentDialog(ViettelPayFragment.createViettelPayFragment(transferData));
            });
        }
    }

    @Override
    protected void initViews(View rootView) {
        ExtendedTextView timeView = rootView.findViewById(R.id.history_detail_time);
        // timestamp is in seconds, so it is scaled to milliseconds and then shifted by the stored
        // server time delta before formatting.
        timeView.setText(CommonUtils2.formatDateTimeCompact(trip.timestamp * 1000L
                - SessionPrefs.getServerTimeDelta()));

        ExtendedTextView fromAddress = rootView.findViewById(R.id.history_detail_address_from);
        fromAddress.setText(trip.content);

        if (!TextUtils.isEmpty(trip.senderName)) {
            ExtendedTextView toAddress = rootView.findViewById(R.id.history_detail_address_to);
            toAddress.setText(trip.senderName);
        } else {
            // With no destination name, the whole destination row is hidden, not just its text.
            UiUtils.hideView(rootView.findViewById(R.id.help_detail_layout_address_to));
        }

        // The amounts are bound first, so the status below can still hide the payment block.
        bindAmounts(rootView);
        ExtendedTextView statusView = rootView.findViewById(R.id.history_detail_status);
        TripStatus trackingStatus = TripStatus.fromValue(trip.status);
        // A status code that TripStatus does not know keeps the default text color and shows url
        // as the status text.
        if (trackingStatus != null) {
            statusView.setTextColor(ContextCompat.getColor(historyActivity, trackingStatus.getColorRes()));
            // A cancelled trip shows its status title, and url becomes the cancel reason. Every
            // other known status shows url as the status text itself.
            if (trackingStatus == TripStatus.CANCEL) {
                statusView.setText(historyActivity.getString(trackingStatus.getTitleRes()));
                if (!TextUtils.isEmpty(trip.url)) {
                    UiUtils.showView(rootView.findViewById(R.id.history_detail_reason_contain));
                    ((ExtendedTextView) rootView.findViewById(R.id.history_detail_reason)).setText(trip.url);
                }
            } else {
                statusView.setText(trip.url);
            }

            // Any status other than DONE hides the payment block. This overrides whatever the
            // section presenter showed earlier.
            if (trackingStatus != TripStatus.DONE) {
                UiUtils.hideViews(
                        rootView.findViewById(R.id.history_payment_detail_layout),
                        rootView.findViewById(R.id.history_detail_total_money_header));
            }
        } else {
            statusView.setText(trip.url);
        }

        bindQrButton(rootView);
    }
}
