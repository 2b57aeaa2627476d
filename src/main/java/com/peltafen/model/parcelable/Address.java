/*
 * Holds a place as a LatLng plus address and detail strings, with optional name, label and type
 * fields. Parcelling goes through ParcelUtil, which writes the object's fields and reads them back
 * into a new instance. The fields annotated with FieldIndex carry indexes 0 to 2. trimAddress
 * shortens the address string in place to the part before its third comma.
 */
package com.peltafen.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import unnamed.CommonUtils2;
import unnamed.Loggable;
import unnamed.ParcelUtil;
import unnamed.FieldIndex;

public class Address implements Parcelable, Loggable, Cloneable {
	public static final String EXTRA_DATA_KEY = "EXTRA_DATA";

	@FieldIndex(index = 0)
	public LatLng location;

	@FieldIndex(index = 1)
	public String address = "";

	@FieldIndex(index = 2)
	public String detail = "";

	public String name;
	public String label;
	public int addressType;

	public Address() {
	}

	public Address(LatLng location) {
		this.location = location;
	}

	/**
	 * The first argument is stored in address, and detail keeps its empty default.
	 */
	public Address(String detail, String label) {
		this.address = detail;
		this.label = label;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtil.writeFieldsWithFlags(this, dest, flags);
	}

	public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {

		@Override
		public Address createFromParcel(Parcel source) {
			// The private Parcel constructor fills the fields through ParcelUtil.readFields, so it
			// must read the same layout that writeFieldsWithFlags produced.
			return new Address(source);
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	private Address(Parcel in) {
		ParcelUtil.readFields(in, this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean isAddressEmpty() {
		return address == null || address.isEmpty();
	}

	public boolean hasLocation() {
		return ! CommonUtils2.isInvalidLatLng(location);
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Only location, address and detail are reset; name, label and addressType keep their values.
	 */
	public void clear() {
		location = null;
		address = "";
		detail = "";
	}

	public boolean isDetailEmpty() {
		return detail == null || detail.isEmpty();
	}

	// Chỉ giữ tối đa 3 thành phần đầu tiên (cắt tại dấu phẩy thứ 3)
	public void trimAddress() {
		if (TextUtils.isEmpty(address)) {
			return;
		}

		int commaNo = 0;
		int i = 0;

		// Tìm index tối đa (3) thành phần dấu ,
		for (i = 0; i < address.length(); i++) {
			// The pre-increment counts each comma, and the loop stops with i on the third one. For
			// "a, b, c, d" that leaves i at 7, so the substring is "a, b, c".
			if (address.charAt(i) == ',' && ++commaNo == 3) {
				break;
			}
		}

		// With two or fewer commas the loop runs to the end and the address is left unchanged.
		if (commaNo < 3) {
			return;
		}

		address = address.substring(0, i).trim();
	}
}
