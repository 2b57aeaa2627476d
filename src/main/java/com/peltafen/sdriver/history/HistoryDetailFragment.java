/*
 * Shows one past trip in a dialog: time, addresses and status are filled from the trip when the
 * views are set up, then a trip-segment request is sent whose response fills the distance, the
 * one-way or two-way header and the money breakdown. newInstance puts the activity and trip in
 * fields and also serializes the trip into the arguments, so onViewReady can rebuild both when the
 * fragment is recreated with empty fields. While the request runs, the payment block is hidden and
 * a progress bar shown. Every response path (success, parse failure or error) ends in
 * bindTripDetails, which hides the bar, writes the money rows and hands the final row visibility
 * to a binder chosen by the app flavor.
 */
package com.peltafen.sdriver.history;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.peltafen.sdriver.qrcode.QRCodeTransfers;
import com.peltafen.sdriver.qrcode.ViettelPayFragment;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.WebViewDialog;

import java.util.List;

import org.json.JSONException;

import unnamed.AppFlavor;
import unnamed.LogHelper;
import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.ByteSerializer;
import unnamed.ResponseCallback;
import unnamed.ChatMessage;
import unnamed.CommonUtils2;
import unnamed.Trip.RateTable;
import unnamed.Trip.SegmentRecord;
import unnamed.DebugUtils;
import unnamed.SessionPrefs;
import unnamed.TripSegmentRequest;
import unnamed.TripSegmentRequest.TripSegmentParams;
import unnamed.TripSegmentRequest.TripSegmentResult;
import unnamed.TripStatus;
import unnamed.UiUtils;

public class HistoryDetailFragment extends BaseDialogFragment {
    /**
     * Set by newInstance, or taken from getActivity() in onViewReady after recreation; used for
     * strings, colors, session options and for showing further dialogs.
     */
    private HistoryActivity historyActivity;
    /**
     * The trip being shown; null after recreation until onViewReady deserializes it from the
     * "history_trip" argument.
     */
    private ChatMessage trip;

    /**
     * Last step of bindMoneyDetails: decides which money rows and headers stay visible once the
     * amounts are written; createBinder picks the implementation.
     */
    private interface DetailBinder {
        public void bind(View view);
    }

    /**
     * Used for every flavor except TAXI: shows the payment block and total header regardless of
     * the amounts.
     */
    private class DefaultDetailBinder implements DetailBinder {
        @Override
        public void bind(View view) {
            UiUtils.showViews(view.findViewById(R.id.history_payment_detail_layout), view.findViewById(R.id.history_detail_total_money_header));
        }
    }

    /**
     * Hides each money row whose amount is zero or negative, and the whole payment block when
     * nothing is owed and no promotion applies.
     */
    private class TaxiDetailBinder implements DetailBinder {
        @Override
        public void bind(View view) {
            // fare after promotion, never below zero
            float timeInNight = trip.width + trip.height + trip.orderIndex - CommonUtils2.parseFloatSafe(trip.extra);
            timeInNight = timeInNight < 0 ? 0 : timeInNight;
            // The clamped remainder is added back onto the three amounts, e.g. amounts 20000, 5000
            // and 0 with a 3000 promotion give 22000 after clamping and 47000 here.
            float totalMoney = trip.width + trip.height + trip.orderIndex + timeInNight;

            // With all three amounts and the promotion at zero the sum is 0 and the block is
            // hidden; any positive amount keeps it shown.
            if (totalMoney + CommonUtils2.parseFloatSafe(trip.extra) <= 0) {
                UiUtils.hideViews(view.findViewById(R.id.history_payment_detail_layout), view.findViewById(R.id.history_detail_total_money_header));
            } else {
                UiUtils.showViews(view.findViewById(R.id.history_payment_detail_layout), view.findViewById(R.id.history_detail_total_money_header));
            }
            if (trip.width <= 0) {//Chi phi cuoc
                UiUtils.hideViews(view.findViewById(R.id.history_detail_trip_money_layout), view.findViewById(R.id.history_detail_trip_money_divider));
            }
            if (trip.height <= 0) {//height: Chi phi cho
                UiUtils.hideViews(view.findViewById(R.id.history_detail_wait_money_layout), view.findViewById(R.id.history_detail_wait_money_divider));
            }
            if (trip.orderIndex <= 0) {//orderIndex: phu phi
                UiUtils.hideViews(view.findViewById(R.id.history_detail_add_money_layout), view.findViewById(R.id.history_detail_add_money_divider));
            }
            // Only the total row is hidden here; its header stays as set above.
            if (totalMoney <= 0) {//Tong cuoc
                UiUtils.hideView(view.findViewById(R.id.history_detail_total_money_layout));
            }
        }
    }

    /**
     * historyActivity and trip live in fields. The arguments bundle carries the toolbar title, the
     * layout and the trip for recreation.
     */
    public static HistoryDetailFragment newInstance(HistoryActivity a, ChatMessage trip) {
        HistoryDetailFragment f = new HistoryDetailFragment();
        f.historyActivity = a;
        f.trip = trip;
        f.setArguments(argsWithToolbar(R.string.history_detail_fragment_title, R.layout.history_detail_dialog_fragment_v2, true));
        // The "history_trip" key must match the one read back in onViewReady.
        f.getArguments().putByteArray("history_trip", ByteSerializer.serialize(trip));
        return f;
    }

    @Override
    public void onViewReady(View rootView) {
        // A null trip means the fields from newInstance were lost, so both are rebuilt from the
        // host activity and the serialized argument; the cast needs the host to be a
        // HistoryActivity.
        if (trip == null) {
            historyActivity = (HistoryActivity) getActivity();
            trip = ByteSerializer.deserialize(ChatMessage.class, getArguments().getByteArray("history_trip"));
        }
        // The request is sent each time the view is ready; its result arrives in
        // DetailResponseHandler.
        requestTripDetails(rootView);
    }

    /**
     * The timestamp is in seconds and is turned into milliseconds before the stored server time
     * delta is subtracted, e.g. 1000 s with a delta of 2000 gives 998000 ms.
     */
    @Override
    protected void initViews(View view) {
        ((ExtendedTextView) view.findViewById(R.id.history_detail_time)).setText(CommonUtils2.formatDateTimeCompact(trip.timestamp * 1000L - SessionPrefs.getServerTimeDelta()));
        ((ExtendedTextView) view.findViewById(R.id.history_detail_address_from)).setText(trip.content);
        // With no destination the whole destination row is hidden rather than shown empty.
        if (!TextUtils.isEmpty(trip.senderName)) {
            ((ExtendedTextView) view.findViewById(R.id.history_detail_address_to)).setText(trip.senderName);
        } else {
            UiUtils.hideView(view.findViewById(R.id.help_detail_layout_address_to));
        }
        // fromValue can return null for an unknown status; then url is shown as the status text
        // with the default color.
        TripStatus status = TripStatus.fromValue(trip.status);
        TextView tvStatus = ((ExtendedTextView) view.findViewById(R.id.history_detail_status));
        if (status != null) {
            tvStatus.setTextColor(ContextCompat.getColor(historyActivity, status.getColorRes()));
            // A cancelled trip shows its status title, and url moves to the reason row, which is
            // shown only when url is non-empty; for other statuses url itself is the status text.
            if (status == TripStatus.CANCEL) {
                tvStatus.setText(historyActivity.getString(status.getTitleRes()));
                if (!TextUtils.isEmpty(trip.url)) {
                    UiUtils.showView(view.findViewById(R.id.history_detail_reason_contain));
                    ((ExtendedTextView) view.findViewById(R.id.history_detail_reason)).setText(trip.url);
                }
            } else {
                tvStatus.setText(trip.url);
            }

            // Only finished trips keep the payment block at this point; bindTripDetails and the
            // binder set its visibility again when the request completes.
            if (status != TripStatus.DONE) {
                UiUtils.hideViews(view.findViewById(R.id.history_payment_detail_layout), view.findViewById(R.id.history_detail_total_money_header));
            }
        } else {
            tvStatus.setText(trip.url);
        }

        bindMapButton(view);
        bindQrButton(view);
    }

    private void bindMapButton(View view) {
        view.findViewById(R.id.help_detail_trip_on_map).setOnClickListener(arg0 -> {
            // Builds the map page address from the base URL and trip.title, the same identifier
            // sent in the segment request.
            String url = historyActivity.getString(R.string.history_detail_trip_url, DebugUtils.getBaseUrl(), trip.title);
            historyActivity.showFragmentDialogSilent(WebViewDialog.newInstance(R.string.history_detail_on_map_title, url));
        });
    }

    /**
     * The button starts hidden and is shown only for flagByte 3, 0 or 2 when the data that kind
     * needs is present; a layout without the button skips all of this.
     */
    private void bindQrButton(View view) {
        LogHelper.logValue(trip);
        IconTextButton qrFragment = view.findViewById(R.id.history_detail_dialog_fragment_v2_qrcode);
        if (qrFragment == null) return;
        qrFragment.setVisibility(View.GONE);

        // 3: QR pay in processing
        if (trip.flagByte == 3) {
            // trip.signature is the image address QrPayDetailFragment loads, so without it the
            // button stays hidden.
            if (TextUtils.isEmpty(trip.signature)) {
                return;
            }
            qrFragment.setVisibility(View.VISIBLE);
            qrFragment.setText(R.string.qrpay);
            qrFragment.setOnClickListener(v -> {
                historyActivity.showFragmentDialogSilent(QrPayDetailFragment.newInstance(historyActivity, trip));
            });

        // 0: cash, 2: ViettelPay
        } else if (trip.flagByte == 0 || trip.flagByte == 2) {
            // The wallet button needs a non-empty vtp option in the session options; otherwise it
            // stays hidden.
            if (TextUtils.isEmpty(historyActivity.getSession().getOptions().vtp)) {
                return;
            }
            qrFragment.setText(R.string.payment_viettelpay_btn);
            qrFragment.setVisibility(View.VISIBLE);
            qrFragment.setOnClickListener(view1 -> {
                // Computed on tap: the three amounts minus the promotion, truncated to int and not
                // clamped at zero, e.g. 20000.5 + 5000 + 0 - 3000 gives 22000.
                float timeInNight = trip.width + trip.height + trip.orderIndex - CommonUtils2.parseFloatSafe(trip.extra);
                QRCodeTransfers qr = new QRCodeTransfers();
                qr.amount = (int) timeInNight;
                historyActivity.showFragmentDialog(ViettelPayFragment.createViettelPayFragment(qr));
            });
        }
    }

    /**
     * TAXI gets per-row hiding; every other flavor gets the block shown as is.
     */
    private DetailBinder createBinder() {
        if (historyActivity.getAppFlavor() == AppFlavor.TAXI) {
            return new TaxiDetailBinder();
        }
        return new DefaultDetailBinder();
    }

    /**
     * Writes each amount into its row, then the total after promotion clamped at zero, e.g.
     * amounts 1000, 0 and 0 with a 3000 promotion show 0, then the promotion row, and finally lets
     * the binder hide rows.
     */
    private void bindMoneyDetails(View view) {
        float tranWithoutPromotion = trip.width + trip.height + trip.orderIndex - CommonUtils2.parseFloatSafe(trip.extra);
        tranWithoutPromotion = tranWithoutPromotion < 0 ? 0 : tranWithoutPromotion;

        ((ExtendedTextView) view.findViewById(R.id.history_detail_trip_money)).setTextValue(historyActivity.getString(R.string.history_money_detail_format, CommonUtils2.formatNumber(trip.width)));
        ((ExtendedTextView) view.findViewById(R.id.history_detail_wait_money)).setTextValue(historyActivity.getString(R.string.history_money_detail_format, CommonUtils2.formatNumber(trip.height)));
        ((ExtendedTextView) view.findViewById(R.id.history_detail_add_money)).setTextValue(historyActivity.getString(R.string.history_money_detail_format, CommonUtils2.formatNumber(trip.orderIndex)));

        TextView totalMoneyTextView = ((ExtendedTextView) view.findViewById(R.id.history_detail_total_money));
        totalMoneyTextView.setText(historyActivity.getString(R.string.history_money_detail_format, CommonUtils2.formatNumber(tranWithoutPromotion)));
        // A promotion of zero or less hides its row and divider.
        if (CommonUtils2.parseFloatSafe(trip.extra) <= 0) {
            UiUtils.hideViews(view.findViewById(R.id.history_detail_promotion_money_new_layout), view.findViewById(R.id.history_detail_promotion_money_new_divider));
        } else {
            ((ExtendedTextView) view.findViewById(R.id.history_detail_promotion_money_new)).setTextValue(historyActivity.getString(R.string.history_money_detail_format, CommonUtils2.formatNumber(CommonUtils2.parseFloatSafe(trip.extra))));
        }

        createBinder().bind(view);
    }

    /**
     * segments is null when the request failed or nothing could be parsed; then the header and
     * distance are left alone and only the payment block, progress bar and money rows are updated.
     */
    private void bindTripDetails(View view, List<SegmentRecord> segments) {
        if (!CommonUtils2.isEmptyList(segments)) {
            // The distance shown is the last segment's end distance divided by 1000, e.g. 12500
            // becomes 12.5 before formatting.
            SegmentRecord last = segments.get(segments.size() - 1);
            // Keyed by segment id, so a later segment with the same id replaces an earlier one;
            // only the presence of id 2 is checked afterwards.
            ArrayMap<Integer, SegmentRecord> history = new ArrayMap<Integer, SegmentRecord>();
            for (SegmentRecord seg : segments) {
                history.put(seg.getSegmentId(), seg);
            }

            TextView totalHeader = ((ExtendedTextView) view.findViewById(R.id.history_detail_total_money_header));
            UiUtils.showView(totalHeader);
            // a segment of type 2 means a two-way trip
            if (history.get(2) != null) {
                totalHeader.setText(R.string.history_money_detail_header_twoway);
            } else {
                totalHeader.setText(R.string.history_money_detail_header_oneway);
            }

            UiUtils.showView(view.findViewById(R.id.history_detail_distance_layout));
            ((ExtendedTextView) view.findViewById(R.id.history_detail_distance)).setText(historyActivity.getString(R.string.history_detail_distance_value, CommonUtils2.formatNumber(last.getEndDistance() / 1000F)));
        }
        UiUtils.showView(view.findViewById(R.id.history_payment_detail_layout));
        UiUtils.hideView(view.findViewById(R.id.history_detail_progress_bar));
        bindMoneyDetails(view);
    }

    /**
     * The request is keyed by trip.title; the payment block is hidden and the progress bar shown
     * until bindTripDetails reverses both.
     */
    private void requestTripDetails(View rootView) {
        DetailResponseHandler handler = new DetailResponseHandler();
        TripSegmentRequest request = new TripSegmentRequest(handler);
        request.executeWithData(new TripSegmentParams(trip.title));
        UiUtils.hideViews(rootView.findViewById(R.id.history_payment_detail_layout), rootView.findViewById(R.id.history_detail_total_money_header));
        UiUtils.showView(rootView.findViewById(R.id.history_detail_progress_bar));
    }

    /**
     * Each outcome calls bindTripDetails, so the progress bar is always removed; onStart does
     * nothing.
     */
    private class DetailResponseHandler implements ResponseCallback<TripSegmentResult> {

        @Override
        public void onStart(int id) {
        }

        @Override
        public void onSuccess(int id, TripSegmentResult result) {
            // segments stays null unless segmentInfo is present and parses into a non-empty list.
            List<SegmentRecord> segments = null;
            if (result != null && !TextUtils.isEmpty(result.segmentInfo)) {
                try {
                    RateTable field = null;
                    segments = field.parseSegments(result.segmentInfo);
                } catch (JSONException e) {
                    LogHelper.logDebug("HistoryDetailDialog parseJson: " + e);
                    segments = null;
                }

                if (segments != null && !segments.isEmpty()) {
                    bindTripDetails(rootView, segments);
                } else bindTripDetails(rootView, null);
            } else {
                bindTripDetails(rootView, null);
            }
        }

        @Override
        public void onError(int id, Throwable reason) {
            // A failed request still shows the money breakdown, only without distance and header.
            bindTripDetails(rootView, null);
        }
    }
}
