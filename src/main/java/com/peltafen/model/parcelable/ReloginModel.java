package com.peltafen.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import unnamed.ByteSerializer;
import unnamed.Loggable;
import unnamed.NewTripMessage;
import unnamed.FieldIndex;
import unnamed.MethodTag;
import unnamed.ReloginStatus;
import unnamed.ValueStream;

/**
 * The Class ReloginModel.
 */
public class ReloginModel implements Parcelable, Loggable {
	
	/** The status. */
	@FieldIndex(index = 0)
	public byte status;
	
	/** The token. */
	@FieldIndex(index = 1)
	public String token = "";

	/** The user id. */
	@FieldIndex(index = 2)
	public int userId;

	/** The company id. */
	@FieldIndex(index = 3)
	public int companyId;
	
	/** The flag. */
	@FieldIndex(index = 4)
	public byte flag;
	
	/** The location. */
	@FieldIndex(index = 5)
	public LatLng location;
	
	/** The trip info. */
	@FieldIndex(index = 6, method = @MethodTag("getTripInfo"))
	public ReloginStatus tripInfo;
	
	/** The vehicle id. */
	@FieldIndex(index = 7)
	public int vehicleId;
	
	/** The route id. */
	@FieldIndex(index = 8)
	public int routeId;
	
	/** The session token. */
	@FieldIndex(index = 9)
	public String sessionToken;

	/**
	 * Instantiates a new relogin model.
	 */
	public ReloginModel() {
	}

	/**
	 * Gets the trip info.
	 *
	 * @param buffer the buffer
	 * @return the trip info
	 */
	@MethodTag("getTripInfo")
	private synchronized ReloginStatus getTripInfo(ValueStream buffer) {
		// The trip block is optional. When the buffer reports nothing present, valid stays false
		// and data is not read.
		ReloginStatus status = new ReloginStatus();
		status.valid = buffer.getBoolean();
		if (status.valid) {
			status.data = ByteSerializer.readObject(NewTripMessage.class, buffer);
		}
		return status;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// tripInfo is never written, so an instance read back from a parcel has tripInfo null.
		out.writeByte(status);
		out.writeString(token);
		out.writeInt(userId);
		out.writeInt(companyId);
		out.writeByte(flag);
		// A null location is replaced on this object itself with (0, 0). The reader always builds
		// a LatLng, so both sides need two doubles here.
		if (location == null) {
			location = new LatLng(0, 0);
		}
		out.writeDouble(location.latitude);
		out.writeDouble(location.longitude);
		out.writeInt(vehicleId);
		out.writeInt(routeId);
		out.writeString(sessionToken);
	}

	public static final Parcelable.Creator<ReloginModel> CREATOR = new Parcelable.Creator<ReloginModel>() {
		public ReloginModel createFromParcel(Parcel in) {
			return new ReloginModel(in);
		}

		public ReloginModel[] newArray(int size) {
			return new ReloginModel[size];
		}
	};

	/**
	 * Instantiates a new relogin model.
	 *
	 * @param in the in
	 */
	public ReloginModel(Parcel in) {
		// Reads must follow the exact order writeToParcel writes, or every later field is misread.
		status = in.readByte();
		token = in.readString();
		userId = in.readInt();
		companyId = in.readInt();
		flag = in.readByte();
		// Java evaluates arguments left to right, so latitude is read before longitude, matching
		// the write order.
		location = new LatLng(in.readDouble(), in.readDouble());
		vehicleId = in.readInt();
		routeId = in.readInt();
		sessionToken = in.readString();
	}
}
