package com.peltafen.sdriver.main.manualtrip;

import android.text.TextUtils;

import com.peltafen.sdriver.main.MainActivity;

import unnamed.R;
import unnamed.CommonUtils;
import unnamed.ConfigEntry;
import unnamed.DialogBuilder;
import unnamed.LogHelper;
import unnamed.Packet;
import unnamed.SessionCallback;
import unnamed.UpdateStateAck;

/**
 * Handles server acks for manual trips; message types other than these two are ignored.
 */
public class ManualTripAckHandler implements SessionCallback {

    protected MainActivity activity;
    protected ManualTripFragment fragment;

    public ManualTripAckHandler(ManualTripFragment fragment) {
        this.fragment = fragment;
        // The host activity is taken once here; the cast requires a MainActivity.
        this.activity = (MainActivity) fragment.getBaseActivity();
    }

    @Override
    public void onResponse(Packet message) {
        switch (message.messageType) {
            case ACK_DRIVER_INIT_TRIP:
                handleCreateTripAck(message);
                break;
            case ACK_UPDATE_STATE:
                handleUpdateStatusAck(message);
                break;
        }
    }

    @Override
    public void onFailure(int cmd, Packet message) {

    }

    //region Handle response packet
    /**
     * Hiện thông tin tạo yêu cầu đặt xe thành công,
     * nếu có lỗi thì hiện dialog để thử restart app.
     */
    private void handleCreateTripAck(Packet message) {
        // The init-trip ack must carry a ConfigEntry; enabled means the trip was created.
        ConfigEntry result = (ConfigEntry) message.getRawMessage();
        // Tạo mới thành công
        if (result.enabled) {
            fragment.onTripSaved(result);
            return;
        }

        // Có lỗi tạo mới, show dialog để cho restart app
        String content = result.label;
        // A null or empty server label falls back to the generic failure text.
        if (TextUtils.isEmpty(content))
            content = activity.getString(R.string.manual_trip_create_fail);

        // Thông báo tạo chuyến thất bại và cho restart app
        DialogBuilder.Builder builder = new DialogBuilder.Builder();
        // Only the positive button has an action, which restarts the app; cancel just closes.
        builder.setMessage(content).setPositiveText(R.string.btn_restart).setPositiveListener(v -> activity.restartApp()).setNegativeText(R.string.btn_cancel).show(activity);
    }


    /**
     * Hàm xử lý ack sau khi đổi trạng thái
     *
     * @param message Message trả về
     */
    private void handleUpdateStatusAck(Packet message) {
        // Nếu có bookId thì kết nối lại tcp để lấy lại book cũ
        UpdateStateAck data = (UpdateStateAck) message.getRawMessage();
        // A null or empty bookId means there is nothing to recover; otherwise the TCP link
        // reconnects to fetch the old book.
        if (!TextUtils.isEmpty(data.bookId)) {
            String log = CommonUtils.newBuilder("doAckUpdateStatusMessage: k\u1ebft n\u1ed1i \u0111\u1ec3 l\u1ea5y l\u1ea1i book c\u0169 bookId: ").append(data.bookId).toString();
            LogHelper.logDebug(log);
            activity.getTcpConnection().markRelogin();
        }
    }
    //endregion

}
