/*
 * A Parcelable login result holding user and session ids, a login type byte, and three strings for
 * driver name, company name and notice. writeToParcel and the Parcel constructor handle the fields
 * by hand in a fixed order, so the two must stay in step.
 */
package com.peltafen.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.FieldIndex;

/**
 * The Class LoginModel.
 */
public class LoginModel implements Parcelable {

	/** The user id. */
	@FieldIndex(index = 1)
	public int userId;

	/** The session id. */
	@FieldIndex(index = 2)
	public int sessionId;

	@FieldIndex(index = 3)
	public byte loginType;

	public String driverName;

	public String companyName;

	public String notice;

	public LoginModel() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order is userId, sessionId, loginType and then the three strings. The Parcel
		// constructor reads them in the same sequence, and a change to one side needs the same
		// change to the other.
		out.writeInt(userId);
		out.writeInt(sessionId);
		out.writeByte(loginType);
		out.writeString(driverName);
		out.writeString(companyName);
		out.writeString(notice);
	}

	public static final Parcelable.Creator<LoginModel> CREATOR = new Parcelable.Creator<LoginModel>() {
		public LoginModel createFromParcel(Parcel in) {
			return new LoginModel(in);
		}

		public LoginModel[] newArray(int size) {
			return new LoginModel[size];
		}
	};

	public LoginModel(Parcel in) {
		userId = in.readInt();
		sessionId = in.readInt();
		loginType = in.readByte();
		driverName = in.readString();
		companyName = in.readString();
		notice = in.readString();
	}
}
