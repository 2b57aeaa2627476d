/*
 * Message that a driver sends to start a trip. Its fields are ordered for the message encoding by
 * FieldIndex, and pickup and location are marked isCrypt. getType and getAckType pair it with its
 * acknowledgement type.
 */
package unnamed;

import com.peltafen.model.parcelable.Address;
import com.google.android.gms.maps.model.LatLng;

public class DriverInitTrip extends BaseMessage {

	@FieldIndex
	public long createdAt;

	@FieldIndex(index = 1, isCrypt = true)
	public Address pickup;

	@FieldIndex(index = 2)
	public Address dropoff;

	@FieldIndex(index = 3, isCrypt = true)
	public LatLng location;

	@FieldIndex(index = 4)
	public String driverName;

	@FieldIndex(index = 5)
	public String driverPhone;

	@FieldIndex(index = 6)
	public int seats;

	@Override
	public MessageType getAckType() {
		return MessageType.ACK_DRIVER_INIT_TRIP;
	}

	@Override
	public MessageType getType() {
		return MessageType.DRIVER_INIT_TRIP;
	}

	/**
	 * An origin counts only if pickup is present and its address is not empty.
	 */
	public boolean hasOrigin() {
		return pickup != null && !pickup.isAddressEmpty();
	}

	@Override
	public int getTimeout() {
		return TIMEOUT;
	}

	/**
	 * Returned by getTimeout. The unit depends on the code that reads it.
	 */
	public static final int TIMEOUT = 30;

}
