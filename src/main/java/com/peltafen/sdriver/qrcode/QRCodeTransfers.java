/*
 * Carries a transfer amount and bank code between components as a Parcelable. Writing and reading
 * are both handed to ParcelUtil with this object and the parcel, so the parcel constructor and
 * writeToParcel must stay in step.
 */
package com.peltafen.sdriver.qrcode;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelUtil;
import unnamed.FieldIndex;

public class QRCodeTransfers implements Parcelable {
    @FieldIndex(index = 1)
    public int amount;

    @FieldIndex(index = 2)
    public String bankCode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeFields(this, dest);
    }

    public QRCodeTransfers() {

    }

    public QRCodeTransfers(Parcel source) {
        ParcelUtil.readFields(source, this);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a parcel.
     */
    public static final Creator<QRCodeTransfers> CREATOR = new Creator<QRCodeTransfers>() {
        @Override
        public QRCodeTransfers createFromParcel(Parcel source) {
            return new QRCodeTransfers(source);
        }

        @Override
        public QRCodeTransfers[] newArray(int size) {
            return new QRCodeTransfers[size];
        }
    };
}
