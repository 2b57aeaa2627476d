package com.peltafen.sdriver.main.wait;

import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.common.RangeChecks;
import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;
import com.google.android.gms.maps.model.LatLng;

import unnamed.AckInfoMessage;
import unnamed.AppContext;
import unnamed.R;
import unnamed.ClockOption;
import unnamed.CommonUtils2;
import unnamed.ConfirmDialog;
import unnamed.DataReplyPayload;
import unnamed.DefaultNetworkRequest;
import unnamed.DriveRecord;
import unnamed.CardData;
import unnamed.InfoMessage;
import unnamed.LogHelper;
import unnamed.MessagePacket;
import unnamed.TabletMessage;
import unnamed.ToastUtil;

/**
 * Wait-screen handler for a black box with a meter clock; clockState makes each ON or OFF
 * transition act only once.
 */
public class TripWaitBBConnectClock extends TripWaitBase {
    // Trạng thái đồng hồ
    private enum ClockState {
        NONE,
        ON,
        STOP,
        OFF;
    }

    protected TripWaitFragment host;
    /**
     * Starts null, not NONE, so the first ON or OFF is always acted on.
     */
    private ClockState clockState;

    public TripWaitBBConnectClock(TripWaitFragment host) {
        super(host.getMainActivity());
        this.host = host;
    }

    /**
     * The sender point comes first, then the receiver point, each used only if both checks pass;
     * otherwise the current location.
     */
    public static LatLng chooseStartPoint(LatLng senderPoint, LatLng receiverPoint) {
        // Ưu tiên tọa độ bắt đầu thứ nhất, sau đó tới tọa độ thứ hai
        if (!CommonUtils2.isInvalidLatLng(senderPoint) && CommonUtils2.isValidLatLng(senderPoint))
            return senderPoint;
        else if (!CommonUtils2.isInvalidLatLng(receiverPoint) && CommonUtils2.isValidLatLng(receiverPoint))
            return receiverPoint;

        LogHelper.logDebug("TripWaitBBConnectClock To\u1ea1 \u0111\u1ed9 \u0111i\u1ec3m b\u1eaft \u0111\u1ea7u t\u1eeb h\u1ed9p \u0111en g\u1eedi l\u00ean ko ph\u00f9 h\u1ee3p");
        return AppContext.getInstance().currentLocation;
    }

    // Cập nhật trạng thái không kinh doanh
    private void setStateOff() {
        // Repeated OFF events are ignored, so the toast and guest-state change happen once.
        if (clockState == ClockState.OFF)
            return;

        clockState = ClockState.OFF;
        // Notify for user
        ToastUtil.showToastNoBackground(mainActivity, R.string.trip_wait_ready_state_alert);
        mainActivity.getOperatorInfo().setGuestState(BlackboxStatusManager.GuestState.NO_GUEST);
    }

    // Cập nhật trạng thái đang kinh doanh
    private void setStateOn(int customerCount, LatLng startLatLng) {
        // Both onAckInfo and onEventStateTrip can report the start; this guard opens the manual
        // trip only once.
        if (clockState == ClockState.ON)
            return;

        clockState = ClockState.ON;

        // Notify for user
        ToastUtil.showToastNoBackground(mainActivity, R.string.trip_wait_busy_state_alert);

        mainActivity.getOperatorInfo().setGuestState(BlackboxStatusManager.GuestState.HAS_GUEST);
        mainActivity.getPresenter().openManualTripWithInput(new ManualTripFragment.ManualTripInput(true, customerCount, 0f, startLatLng));
    }

    //region Override super
    @Override
    public void onAckInfo(AckInfoMessage ack) {
        setStateOn(ack.customerCount, chooseStartPoint(ack.senderLocation, ack.receiverLocation));
    }

    @Override
    public void onAckPing(TabletMessage message) {
        DriveRecord record = (DriveRecord) message.payload;
        boolean isOn = record.isClockOn();
        // Clock off or no trip resets to NONE, so the next start or finish is handled again.
        if (!isOn || !record.hasTrip()) {
            clockState = ClockState.NONE;
            return;
        }

        // Giá trị nằm trong khoảng hợp lệ thì báo kết thúc book khi bật đồng hồ
        boolean valid = RangeChecks.isValidRange(mainActivity.getDriverStatus().rangeLimit, record.rangeValue);
        // In range, the book is reported finished. Out of range and not yet ON, the box is asked
        // for info, and its ACK_INFO reply reaches onAckInfo and sets ON.
        if (valid) {
            notifyFinishBook(mainActivity, R.string.blackbox_notify_finish_book_on_clock);
        } else if (clockState != ClockState.ON) { // Gửi yêu cầu lấy thông tin xuống hộp đen
            mainActivity.getBlackBox().send(new InfoMessage());
        }
    }

    @Override
    public void onAckStart(TabletMessage message) {

        MessagePacket bletoothResult = (MessagePacket) message.payload;
        // Loại đồng hồ gửi lên khác với cấu hình thì báo cho tài xế
        if (connectionState.isClockEnabled() && (connectionState.clockType != bletoothResult.level)) {
            ClockOption option = ClockOption.NOT_BINH_ANH;
            int message2Res = bletoothResult.level == 1 ? R.string.blackbox_bluetooth_clock_not_peltafen : R.string.blackbox_bluetooth_clock_peltafen;

            new ConfirmDialog.Builder()
                    .setMessage(message2Res).setOnConfirm(v -> mainActivity.openRateScreen()).show(mainActivity);
        }
    }

    @Override
    public void onEventInfo(TabletMessage message) {

        CardData infoMessage = (CardData) message.payload;
        // Lỗi refid thì báo cho tài xế, ngược lại gửi vị trí hiện tại
        if (infoMessage.isLogoutError()) {
            ToastUtil.showToastNoBackground(mainActivity, R.string.trip_wait_refid_logout_error);
            return;
        }

        // The current location is sent only while the operator is connected.
        if (!mainActivity.checkOperatorConnected())
            return;

        mainActivity.sendCurrentLocation();
    }

    @Override
    public void onEventStateTrip(TabletMessage message) {

        DataReplyPayload event = (DataReplyPayload) message.payload;
        // Bắt đầu có khách
        if (event.isStarted())
            setStateOn(event.customerCount, chooseStartPoint(event.senderLocation, event.receiverLocation));
        // Kết thúc chuyến
        else if (event.isFinished())
            setStateOff();
        // Runs for every state event, including ones that are neither started nor finished.
        refreshTripState();
    }
    //endregion

    @Override
    public DefaultNetworkRequest getClockInfo(int type) {
        // Built once; type applies only on the first call, and later arguments are ignored.
        if (clockInfo == null) {
            clockInfo = new DefaultNetworkRequest();
            clockInfo.source = DefaultNetworkRequest.Source.CLOCK;
            clockInfo.customerState = DefaultNetworkRequest.CustomerState.NO_CUSTOMER;
            clockInfo.type = type;
        }
        return clockInfo;
    }
}
