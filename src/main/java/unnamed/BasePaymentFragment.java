/*
 * Runs the payment step of a trip. It shows the base fare, surcharge, additional fees, promotion
 * and distance from the trip's fare meter, and lets the driver finish either with no wallet or
 * with a chosen payment method. The activity field is set only in beforeInit, which also marks the
 * trip as paying and builds the TripController and DriverDoneController, so view binding and later
 * callbacks depend on it having run. A finish goes through finishWith, checkUserAlert,
 * selectWallet and dispatcher.finishWithExtras. onResponse routes incoming packets by type to the
 * dispatcher or to fare-meter updates.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapCallbacks.MapController;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.sdriver.main.common.StateChangeListener;
import com.peltafen.sdriver.main.common.TripBaseFragment;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewValueWidget;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.ExpandedListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Quyết toán thanh toán tiền
 */
public class BasePaymentFragment extends TripBaseFragment
    implements StateChangeListener {

    /**
     * onMapReady only reads this; while it is null, map loading is skipped.
     */
    protected MapController mapController;
    /**
     * Last known connection state. onPluginStateChanged compares against it so that repeated
     * reports of the same state are ignored.
     */
    protected int connectionState;
    protected DriverDoneController dispatcher;
    protected TripController paymentController;
    protected Trip.RateTable fare;
    protected MainActivity activity;
    /**
     * Wallet passed to the dispatcher when a done response arrives. It is null after
     * bindFinishButton runs and when finishing through tryFinish.
     */
    protected PaymentMethod selectedWallet;
    protected ExtendedTextView tripPostageWait;
    protected ExtendedTextView tripPostage;
    protected ExtendedTextView totalMoney;
    protected ExtendedTextView customerPay;
    /**
     * Built in bindFeeList and handed to the additional-fee dialog. It rebinds the fee list and
     * refreshes the total and customer-pay texts after fees change.
     */
    protected FeeDialogFactory.FeeListener<List<ScoredItem>> onFeeUpdate;

    public static BasePaymentFragment newInstance(boolean isTripInTaxi) {
        BasePaymentFragment fragment = new BasePaymentFragment();
        // Uses the in-taxi layout. createArguments adds the payment state code and the title.
        Bundle args = createArguments(R.layout.payment_fragment_in_taxi, isTripInTaxi);
        fragment.setArguments(args);
        return fragment;
    }

    private void openAdditionalFees() {
        // Reads onFeeUpdate at click time, so the listener set later in bindFeeList is the one the
        // dialog receives.
        activity.showFragmentDialog(FeeDialogFactory.newAdditionalFee(this.onFeeUpdate));
    }

    public static Bundle createArguments(@LayoutRes int layoutId, boolean isTripInTaxi) {
        // Packs the payment state code, title and layout into the base fragment bundle. The -1
        // argument is passed as it stands.
        return BaseFragment.createArguments(TripStateAction.PAYMENT.getCode(), R.string.PaymentFragment_title, layoutId, -1,
            isTripInTaxi);
    }

    @Override
    public void onBaseReady(BaseFragment fromFragment) {
        super.onBaseReady(fromFragment);
        if (trip != null) {
            // Clears the paying flag that beforeInit sets to true. The null check matters here
            // because beforeInit dereferences trip without one.
            trip.setOption(DriverOption.DRIVER_STEP_PAYING, false);
        }
    }

    @Override
    public void initViews(View view) {
        bindAmountViews(view);
        bindButtons(view);
        bindDistanceInfo(view);
    }

    /**
     * Callback by {@link R.id#payment_finish}
     */
    public boolean tryFinish() {
        // A null wallet makes selectWallet skip the fare assignment, so the dispatcher finishes
        // with selectedWallet set to null.
        return finishWith(null);
    }

    /**
     * Kết thúc payment với một ví tiền lựa chọn
     */
    public boolean finishWith(PaymentMethod wallet) {
        // A refusal from checkUserAlert has already shown a dialog, so the caller only sees false
        // and nothing is dispatched.
        if (!checkUserAlert()) {
            return false;
        }
        return selectWallet(wallet);
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        // This is the only assignment of activity. Every later method in this class dereferences
        // it.
        activity = (MainActivity) getActivity();
        activity.showBackArrowWithListener(this);
        // Seeds connectionState so that the first plugin callback reporting the same state is
        // treated as no change.
        connectionState = BlackboxStatusManager.getConnectionState();
        trip.setOption(DriverOption.DRIVER_STEP_PAYING, true);
        fare = trip.getRateTable();
        // The controller must exist before onEvent or checkUserAlert run, because both call it
        // without a null check.
        initPaymentController();
        activity.setToolbarVisibility(View.VISIBLE);
        if (isNextFragment) {
            // Persists the trip segments only when this fragment was reached as the next step.
            refreshTrip();
        }
        // Built after the payment controller. canFinish, forwardEvent and getDispatcher all rely
        // on the dispatcher being non-null.
        createDispatcher();

        // hide navigation icon if finish trip on blackbox
        if (trip.isOptionEnabled(DriverOption.CAR_FINISH_TRIP_FROM_BLACKBOX)) {
            activity.hideNavigationIcon();
        }
    }

    /**
     * Làm mới lại thông tin chuyển
     */
    protected void refreshTrip() {
        // Both onDistanceEdited and beforeInit call this so the saved segments match the fare
        // meter.
        TripDao.saveSegments(activity, trip);
    }

    /**
     * Callback khi user lựa chọn một phương thức thanh toán
     */
    protected void onWalletSelected(PaymentMethod wallet) {
        // Stored before any dialog opens, because the price-input callback finishes with this
        // field rather than with the parameter.
        selectedWallet = wallet;
        boolean requiredEdit = false;
        // The edit check applies only to wallets whose type equals 1. Every other type finishes
        // directly.
        if (wallet.type == 1) {
            Trip.SegmentRecord current = trip.getFareMeter().getCurrentSegment();
            boolean capture = AppSettings.getBoolean("EDIT_PRICE");
            // An edit is required when the EDIT_PRICE setting is on and either the total fare is
            // not positive or the current segment id is 5. For example, with the setting on and a
            // total fare of 0, the first test is true and the price dialog opens. The negated
            // comparison is also true for NaN.
            if (capture && (!(trip.getTotalFare() > 0) || current != null && current.getSegmentId() == 5)) {
                requiredEdit = true;
            }
        }

        if (requiredEdit) {
            // Clears other dialogs so that the price-input dialog is the one shown.
            activity.dismissAllDialogs();
            activity.showAppDialog(new QrPayInputDialog(activity, this,
                postage -> {
                    // Applies the entered price first, so selectWallet copies the updated total
                    // into the wallet fare.
                    onDistanceEdited(postage);
                    // This call runs checkUserAlert again, so a refusal can still stop the finish
                    // after a price has been entered.
                    finishWith(selectedWallet);
                }));
        } else {
            finishWith(wallet);
        }
    }

    protected void sendConfirmDistance() {
        // The command id comes from the same integer resource that onConfirmBleResult and
        // onConfirmPaymentReply match replies against.
        ConfirmDistanceMessage confirm = new ConfirmDistanceMessage(
            activity.getIntegerRes(R.integer.Payment_CONFIRM_DISTANCE_NOT_CONNECT_BLE),
            trip.getTripId(), UiUtils.getDeviceId(activity));
        ConfirmDistanceMessage.Builder builder
            = new ConfirmDistanceMessage.Builder();
        // The builder gathers the BLE connection flag, the meter distance, the base fare and the
        // device id. Gson serialises these into the message body.
        builder.blackboxConnected = activity.isBlackBoxConnected();
        builder.distance = trip.getFareMeter().getDistance();
        builder.postage = trip.getFareMeter().getBaseFare();
        builder.setDeviceId(UiUtils.getDeviceId(activity));
        Gson gson = new Gson();
        confirm.body = gson.toJson(builder);
        confirm.setSendCallback((Packet.SendStatus status, Packet packet) -> {
            // A toast appears only when the send status is SENT_SUCCESS. Both branches return
            // false.
            if (status == Packet.SendStatus.SENT_SUCCESS) {
                ToastUtil.showToastNoBackground(activity, R.string.PaymentFragment_send_confirm_not_connect_ble);
                return false;
            }
            return false;
        });
        activity.sendTcpMessageNoCheck(confirm);
    }

    @Override
    public synchronized void onEvent(TabletMessage message) {
        // synchronized, like onResponse and onValueChanged, so events are handed to the controller
        // one at a time on this fragment's lock.
        paymentController.onEvent(message);
    }

    protected boolean canFinish() {
        // The result of finishWithExtras becomes the return value of tryFinish, finishWith and
        // selectWallet.
        return dispatcher.finishWithExtras();
    }

    public void initPaymentController() {
        paymentController = new TripController(activity);
    }

    protected void bindAdditionalFee(View view) {
        View additionalFeeLayout = view.findViewById(R.id.payment_trip_additional_fee_layout);
        // When the resource flag is set, the fee section is hidden and neither click handler is
        // attached.
        if (activity.getBooleanRes(R.bool.CAR_HIDE_ADD_PRICE)) {
            additionalFeeLayout.setVisibility(View.GONE);
            return;
        }
        // The layout and every list item open the same fee dialog.
        additionalFeeLayout.setOnClickListener(v -> openAdditionalFees());
        ListView feesListView = (ExpandedListView) view.findViewById(R.id.payment_trip_additional_fee_listview);
        feesListView.setOnItemClickListener((parent, view1, position, id) -> openAdditionalFees());
        ExtendedTextViewValueWidget addFeeTitle
            = view.findViewById(R.id.payment_trip_additional_fee_title);
        View background = view.findViewById(R.id.payment_trip_additional_fee_layout_bkg);
        // With no scored items, the list is hidden and the title shows the money format applied to
        // "0".
        if (!trip.hasScoredItems()) {
            UiUtils.hideView(feesListView);
            UiUtils.showView(background);
            addFeeTitle.setValue(getString(R.string.format_money_string, "0"));
        } else {
            UiUtils.showView(feesListView);
            UiUtils.hideView(background);
            // A fresh adapter is built on each bind, so the onFeeUpdate rebinds pick up the trip's
            // current item list.
            feesListView.setAdapter(new AddFeeAdapter(trip.getScoredItems()));
        }
    }

    public void bindFinishButton(View view) {
        View finish = view.findViewById(R.id.payment_finish);
        // Resets any wallet left over from an earlier bind, so a plain finish press sends no
        // wallet.
        selectedWallet = null;
        finish.setOnClickListener(v -> tryFinish());
    }

    /**
     * Hiển thị phần thông tin về quãng đường đi
     */
    public void bindDistanceInfo(View view) {
        View layoutContain = view.findViewById(R.id.payment_distance_info_layout);

        // The distance section may be missing from the layout, so a null lookup skips it quietly.
        if (layoutContain == null) {
            return;
        }
        if (activity.getBooleanRes(R.bool.ENABLE_SHOW_DISTANCE_LAYOUT)) {
            UiUtils.setViewVisibility(layoutContain, View.VISIBLE);
            ExtendedTextViewValueWidget distance
                = view.findViewById(R.id.payment_distance_value);
            double totalDistance = trip.getFareMeter().getDistance();
            if (totalDistance > 0) {
                DecimalFormat formation = CommonUtils2.numberFormat();
                // The meter distance is divided by 1000 before formatting. For example, 12500
                // becomes 12.5 and is then passed to the shared number format.
                distance.setValue(formation.format(totalDistance / (double) 1000));
            } else {
                // A distance of zero or less shows "0" without going through the formatter.
                distance.setValue("0");
            }
        } else {
            UiUtils.setViewVisibility(layoutContain, View.GONE);
        }
    }

    /**
     * Hiển thị text tiền trip
     */
    public void bindEditPostage(View view) {
        // Without the EDIT_PRICE setting, the edit icon stays in its layout state and the postage
        // row gets no click handler.
        if (!AppSettings.getBoolean("EDIT_PRICE")) {
            return;
        }
        view.findViewById(R.id.payment_trip_edit_postage_icon).setVisibility(View.VISIBLE);
        view.findViewById(R.id.payment_trip_postage_layout).setOnClickListener(v -> {
            // The dialog reports the entered amount to onDistanceEdited, which is the same path
            // the QR price input uses.
            EditMoneyDialog editMoneyDialog = new EditMoneyDialog(activity, this::onDistanceEdited);
            editMoneyDialog.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            editMoneyDialog.show();
        });
    }

    /**
     * Hiển thị thông tin tiền
     */
    public void bindAmountViews(View view) {
        customerPay = view.findViewById(R.id.payment_customer_pay);
        tripPostage = view.findViewById(R.id.payment_trip_postage);
        // The postage row starts with the meter's base fare, while totalMoney shows the remaining
        // fare.
        int postage = trip.getFareMeter().getBaseFare();
        tripPostage.setText(CommonUtils2.formatNumber(postage));

        tripPostageWait = view.findViewById(R.id.payment_trip_postage_wait);
        int wait = trip.getFareMeter().getSurcharge();
        tripPostageWait.setText(CommonUtils2.formatNumber(wait));

        // Must run before totalMoney is assigned. The onFeeUpdate lambda reads totalMoney only
        // when fees later change, so the order is safe.
        bindFeeList(view);

        totalMoney = view.findViewById(R.id.payment_trip_total_money);
        totalMoney.setText(CommonUtils2.formatNumber(trip.getRemainingFare()));
        // Starts with the real-pay colour. showPromotion switches it to the header colour when
        // there is a discount.
        totalMoney.setTextColor(ContextCompat.getColor(activity, R.color.payment_real_user_pay));

        // Runs last because showPromotion writes into totalMoney and customerPay, which are
        // assigned above.
        bindPromotion(view);
    }

    public void bindButtons(View view) {
        bindFinishButton(view);
        bindWalletButton(view);
    }

    public void bindPromotion(View view) {
        int promotionMoney = getPromotionMoney();
        // Only a positive promotion amount shows the promotion rows. Zero or negative values hide
        // them.
        if (promotionMoney > 0) {
            showPromotion(view);
        } else {
            hidePromotion(view);
        }
    }

    public void hidePromotion(View view) {
        UiUtils.hideView(view.findViewById(R.id.payment_trip_promotion_money_layout));
        UiUtils.hideView(view.findViewById(R.id.payment_trip_promotion_money_divider));
        UiUtils.hideView(view.findViewById(R.id.payment_trip_layout_customer_pay));
        UiUtils.hideView(view.findViewById(R.id.payment_trip_divider_bottom));
    }

    public void showPromotion(View view) {
        // getPromotionMoney and getTripFare, called here, also write the promotion and fare back
        // into the trip's rate table.
        totalMoney.setTextColor(ContextCompat.getColor(activity, R.color.payment_text_header_lable));
        ExtendedTextView promotionMoneyText
            = view.findViewById(R.id.payment_trip_promotion_money);
        promotionMoneyText.setTextValue(CommonUtils2.formatNumber(getPromotionMoney()));
        customerPay.setTextValue(CommonUtils2.formatNumber(getTripFare()));
    }

    /**
     * Hiển thị danh sách ví của người dùng
     */
    public void bindWalletButton(View view) {
        IconTextButton btnWallet = view.findViewById(R.id.payment_wallet);
        if (btnWallet == null) {
            return;
        }
        try {
            // The NoSuchFieldError catch below covers this lookup and the wallet field reads. It
            // only logs, leaving the button as far as it was set up.
            List<PaymentMethod> wallets = PaymentMethods.getEnabledPaymentMethods(activity);
            // With no enabled wallets, the button keeps its layout visibility and gets no click
            // handler.
            if (wallets.size() == 0) {
                return;
            }
            btnWallet.setVisibility(View.VISIBLE);
            // Two or more wallets open a picker, and the chosen one goes to onWalletSelected. A
            // single wallet is bound directly with its own logo and name.
            if (wallets.size() > 1) {
                btnWallet.setIconResource(R.drawable.ic_wallet);
                btnWallet.setText(R.string.wallet_btn);
                btnWallet.setOnClickListener(v -> {
                    activity.showAppDialog(new WalletPickerDialog(activity, wallets, this::onWalletSelected));
                });
            } else {
                PaymentMethod wallet = wallets.get(0);
                // A logo is applied only for a positive resource id. A non-zero colorRes tints the
                // icon white.
                if (wallet.logoRes > 0) {
                    btnWallet.setIconResource(wallet.logoRes);
                }
                if (wallet.colorRes != 0) {
                    btnWallet.getIcon().setColorFilter(ContextCompat.getColor(activity, R.color.white_full));
                }
                btnWallet.setText(wallet.name);
                btnWallet.setOnClickListener(v -> {
                    onWalletSelected(wallet);
                });
            }
        } catch (NoSuchFieldError error) {
            LogHelper.logDebug("showWalletButton " + error.getMessage());
        }
    }

    /**
     * Hiển thị danh sách phí
     */
    public void bindFeeList(View view) {
        // The lambda keeps this view so that each fee update rebinds the same fee section and
        // refreshes both totals.
        onFeeUpdate = list -> {
            bindAdditionalFee(view);
            totalMoney.setText(CommonUtils2.formatNumber(trip.getRemainingFare()));
            customerPay.setTextValue(CommonUtils2.formatNumber(getTripFare()));
        };
        bindAdditionalFee(view);
    }

    /**
     * Callback khi có các thông báo liên quan đến cứng
     */
    @Override
    public synchronized <T> void onValueChanged(int status, T data) {
        // Status 1012 shows a notice dialog and status 1010 rebuilds the payment controller. Any
        // other status is ignored.
        if (status == 1012) {
            ConfirmDialog updateVersion = new ConfirmDialog(activity,
                R.string.runable_mode_notice_offline_mode);
            activity.showAppDialog(updateVersion);
        } else if (status == 1010) {
            initPaymentController();
        }
    }

    /**
     * Cập nhật tiền cước chuyến đi
     */
    public void onDistanceEdited(int postage) {
        // The meter takes the driver's price, and refreshTrip saves the segments before any totals
        // are read back.
        trip.getFareMeter().enterDriverPrice(postage);
        refreshTrip();
        // After an edit, the postage row shows getTripFare, which also stores the fare in the rate
        // table.
        tripPostage.setText(CommonUtils2.formatNumber(getTripFare()));
        totalMoney.setText(CommonUtils2.formatNumber(trip.getRemainingFare()));
        // The promotion section is re-evaluated against the root view, so the promotion rows are
        // shown or hidden to match the new amounts.
        bindPromotion(getRootView());
    }

    /**
     * Kiểm tra xem người dùng có được phép kết thúc hay không
     */
    protected boolean checkUserAlert() {
        boolean allowsFinishWithPassenger = paymentController.allowsFinishWithPassenger();
        // With a driver guest present, finishing is refused unless the settings allow it. Confirming the dialog only
        // resumes the controller, so the user has to press finish again.
        if (!allowsFinishWithPassenger && BlackboxStatusManager.hasDriverGuest()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity,
                R.string.payment_allow_finish_when_has_user_alert);
            confirmDialog.setPositiveClickListener(view -> {
                paymentController.resume();
            });
            activity.showAppDialog(confirmDialog);
            return false;
        }
        return true;
    }

    /**
     * Callback sau khi gửi thông tin chuẩn bị thanh toán
     */
    protected void onConfirmBleResult(Packet packet) {
        // The raw message is cast without a type check. onResponse sends only ACK_DRIVER_CMD
        // packets here.
        DriverCmdAck ack = (DriverCmdAck) packet.getRawMessage();
        // Only acks whose command id matches the confirm-distance resource produce the toast.
        if (ack.commandId == activity.getIntegerRes(R.integer.Payment_CONFIRM_DISTANCE_NOT_CONNECT_BLE)) {
            showBleReturnAlert(ack);
        }
    }

    /**
     * Hiển thị kết quả sau khi gửi thông tin trả khách
     */
    protected void showBleReturnAlert(DriverCmdAck ack) {
        ToastUtil.showToastNoBackground(activity, R.string.passenger_return_confirm_finish_when_not_ble);
    }

    /**
     * Callback khi map được thực thi
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (mapController != null) {
            // The parameter is replaced by the activity's map before it is passed to the
            // controller.
            googleMap = activity.getGoogleMap();
            mapController.onMapLoaded(googleMap);
        }
    }

    protected void forwardEvent(Packet packet) {
        // Passes the wallet stored by selectWallet or onWalletSelected along with the done packet.
        dispatcher.onDoneResponse(packet, selectedWallet);
    }

    protected void onConfirmPaymentReply(Packet packet) {
        OperatorCmdMessage message = (OperatorCmdMessage)
            packet.getRawMessage();
        if (message.commandId == activity.getIntegerRes(R.integer.Payment_CONFIRM_DISTANCE_NOT_CONNECT_BLE)) {
            // Only matching command ids reach the fare meter. The reply's result value goes to
            // CONFIRM_PAYMENT.
            applyConfirmPayment(message);
        }
    }

    protected void applyConfirmPayment(OperatorCmdMessage message) {
        OperatorCmdMessage.Result result = message.getResult();
        trip.getFareMeter().applyAction(TripFareMeter.MeterAction.CONFIRM_PAYMENT, result.value);
    }

    @Override
    public void onBackPressed() {
        // Navigates back through the activity presenter with false. onPluginStateChanged calls
        // this too.
        activity.getPresenter().navigateBack(false);
    }

    /**
     * Empty hook that onPluginStateChanged calls for every state change other than a connected
     * state 2.
     */
    protected void onConnectionLost() {

    }

    protected void createDispatcher() {
        dispatcher = new DriverDoneController(activity);
    }

    /**
     * Handle packet khi nhận được gói tin
     */
    @Override
    public synchronized void onResponse(Packet packet) {
        // Message types other than the three cases fall through and are ignored.
        switch (packet.messageType) {
            case CONFIRM_DONE:
                forwardEvent(packet);
                break;
            case OPERATOR_CMD:
                onConfirmPaymentReply(packet);
                break;
            case ACK_DRIVER_CMD:
                onConfirmBleResult(packet);
                break;
        }
    }

    /**
     * Callback khi có biến động về trạng thái kết nối
     */
    @Override
    public void onPluginStateChanged(int plugin, int state) {
        // Duplicate state reports return early. Only a real change updates the field and triggers
        // navigation or the lost-connection hook.
        if (connectionState == state) {
            return;
        }
        connectionState = state;
        // Navigates back only when the new state is 2 and the activity's black box also reports a
        // connection. Every other change goes to onConnectionLost.
        if (state == 2 && activity.getBlackBox().isConnected()) {
            onBackPressed();
        } else {
            onConnectionLost();
        }
    }

    public boolean selectWallet(PaymentMethod wallet) {
        if (wallet != null) {
            // The float total is truncated toward zero. For example, 45678.9 becomes 45678.
            wallet.fare = (int) trip.getTotalFare();
        }
        this.selectedWallet = wallet;
        return canFinish();
    }

    public DriverDoneController getDispatcher() {
        return dispatcher;
    }

    /**
     * Returns the first enabled wallet whose type is non-zero and whose selected flag is set. It
     * returns null for a null list or when nothing matches.
     */
    protected PaymentMethod findActiveWallet() {
        List<PaymentMethod> list = PaymentMethods.getEnabledPaymentMethods(activity);
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            PaymentMethod wallet = list.get(i);
            if (wallet.type != 0 && wallet.selected) {
                return wallet;
            }
        }
        return null;
    }

    public float getTripFare() {
        float tripFare = trip.getTotalFare();
        // Reading the fare also stores it in the rate table, so callers keep the table in step
        // with the meter.
        trip.getRateTable().fare = tripFare;
        return tripFare;
    }

    public int getPromotionMoney() {
        int promotionMoney = trip.getValueAmount();
        // The same write-back pattern as getTripFare, applied to the promotion field.
        trip.getRateTable().promotion = promotionMoney;
        return promotionMoney;
    }

    /**
     * Adapter cho list các phí đi kèm
     */
    public class AddFeeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ScoredItem> fees;

        public AddFeeAdapter(List<ScoredItem> fees) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fees = fees;
        }

        @Override
        public ScoredItem getItem(int position) {
            return fees.get(position);
        }

        @Override
        public int getCount() {
            return fees.size();
        }

        @Override
        public long getItemId(int position) {
            // The item id is the list position, so ids are not stable if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in the tag, which avoids repeating the
            // view lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.payment_add_fee_listview_item, parent, false);
                viewHolder.leftText
                    = convertView.findViewById(R.id.payment_trip_add_fee_item_text_left);
                viewHolder.rightWidget
                    = convertView.findViewById(R.id.payment_trip_add_fee_item_text_right);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ScoredItem item = getItem(position);
            TextMarker marker = item.item;
            // The left text is set only when the item has a marker. The score is always written.
            if (marker != null) {
                viewHolder.leftText.setText(marker.text);
            }
            viewHolder.rightWidget.setValue(CommonUtils2.formatNumber(item.score));

            return convertView;
        }

        private class ViewHolder {
            ExtendedTextView leftText;
            ExtendedTextViewValueWidget rightWidget;
        }
    }
}
