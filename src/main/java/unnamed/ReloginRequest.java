/*
 * A relogin message whose fields carry FieldIndex positions 0 to 8 marking their order. version
 * has no index. The two factories fill in the driver, vehicle and session details. Both set
 * ackRequired to false, even though an ack type is declared.
 */
package unnamed;

import com.peltafen.sdriver.main.common.TripStateAction;

public class ReloginRequest extends BaseMessage {
    public static final int RETRY_LIMIT = 3;
    public static final int MAX_RETRIES = 10;

    @FieldIndex(index = 0)
    public String driverId;

    @FieldIndex(index = 1)
    public String plateNumber;

    @FieldIndex(index = 2)
    public String phoneNumber;

    @FieldIndex(index = 3)
    public int vehicleType;

    @FieldIndex(index = 4)
    public byte status;

    @FieldIndex(index = 5)
    public boolean forced;

    /**
     * Unlike its neighbours, this field carries no FieldIndex.
     */
    public int version;

    @FieldIndex(index = 6)
    public String remark = "";

    @FieldIndex(index = 7)
    public String sessionId;

    @FieldIndex(index = 8)
    public String tripCode;

    public ReloginRequest() {
        messageType = MessageType.RELOGIN;
    }

    // Relogin with trip info
    public static ReloginRequest createWithTrip(User user, Trip trip, boolean forced) {
        ReloginRequest request = new ReloginRequest();
        request.driverId = user.userName;
        request.plateNumber = user.vehiclePlate;
        request.phoneNumber = user.phone;
        request.forced = forced;
        request.vehicleType = user.profile.vehicleType;
        // A missing or inactive trip is reported as WAITING. In that case remark stays empty and
        // tripCode stays null, exactly as in create.
        if (trip == null || !trip.isActive()) {
            request.status = (byte) TripStateAction.WAITING.getCode();
        } else {
            request.status = (byte) trip.state.getCode();
            request.remark = trip.note;
            request.tripCode = trip.tripId;
        }
        request.version = 1;
        request.ackRequired = false;
        // The session id is read from preferences at creation time, not when the message is sent.
        request.sessionId = SessionPrefs.getRfId();
        return request;
    }

    // Relogin without trip info
    public static ReloginRequest create(User user, boolean forced) {
        ReloginRequest request = new ReloginRequest();
        request.driverId = user.userName;
        request.plateNumber = user.vehiclePlate;
        request.phoneNumber = user.phone;
        request.forced = forced;
        request.vehicleType = user.profile.vehicleType;
        request.status = (byte) TripStateAction.WAITING.getCode();
        request.version = 1;
        request.ackRequired = false;
        request.sessionId = SessionPrefs.getRfId();
        return request;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_RELOGIN;
    }

    @Override
    public int getCode() {
        return 10;
    }

    @Override
    public MessageType getType() {
        return MessageType.RELOGIN;
    }

    /**
     * A null status is stored as NONE's code, not WAITING's.
     */
    public void setStatus(TripStateAction tripStatus) {
        if (tripStatus == null) {
            tripStatus = TripStateAction.NONE;
        }
        this.status = (byte) tripStatus.getCode();
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
