/*
 * Carries a wallet transfer's type, code and remark through a Parcel. Both writing and reading go
 * to ParcelUtil with this object, and the fields carry FieldIndex annotations, so writeFields and
 * readFields must agree on them.
 */
package com.peltafen.sdriver.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelUtil;
import unnamed.FieldIndex;

public class WalletDataTranfers implements Parcelable {

    /**
     * Parcelable needs this CREATOR to rebuild objects; it goes through the Parcel constructor
     * below.
     */
    public static final Creator<WalletDataTranfers> CREATOR = new Creator<WalletDataTranfers>() {
        @Override
        public WalletDataTranfers createFromParcel(Parcel in) {
            return new WalletDataTranfers(in);
        }

        @Override
        public WalletDataTranfers[] newArray(int size) {
            return new WalletDataTranfers[size];
        }
    };
    @FieldIndex(index = 1)
    public int type;
    @FieldIndex(index = 2)
    public String code;
    @FieldIndex(index = 3)
    public String remark;
    /**
     * An empty constructor for building an instance field by field before sending it.
     */
    public WalletDataTranfers() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeFields(this, dest);
    }

    public WalletDataTranfers(Parcel in) {
        ParcelUtil.readFields(in, this);
    }
}
