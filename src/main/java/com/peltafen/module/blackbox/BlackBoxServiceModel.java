/*
 * Parcelable carrier for the xnCode, vehicle plate and enabled flag that BlackBoxConnection reads
 * from the KEY_TRANSFER extra.
 */
package com.peltafen.module.blackbox;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mô hình dữ liệu truyền sang Service qua Intent
 */
public class BlackBoxServiceModel implements Parcelable {


    public static final Creator<BlackBoxServiceModel> CREATOR = new Creator<BlackBoxServiceModel>() {
        @Override
        public BlackBoxServiceModel createFromParcel(Parcel in) {
            return new BlackBoxServiceModel(in);
        }

        @Override
        public BlackBoxServiceModel[] newArray(int size) {
            return new BlackBoxServiceModel[size];
        }
    };
    /**
     * Mã xnCode
     */
    public String xnCode;
    /**
     * Biển số xe
     */
    public String vehiclePlate;
    /**
     * Trạng thái bật kết nối blackBox
     */
    public boolean enabled;

    public BlackBoxServiceModel() {
    }

    /**
     * Read order must match writeToParcel exactly; changing one requires changing the other.
     */
    private BlackBoxServiceModel(Parcel source) {
        this.xnCode = source.readString();
        this.vehiclePlate = source.readString();
        // The boolean travels as an int: 1 or 0 is written, and any positive value reads as true.
        this.enabled = source.readInt() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.xnCode);
        parcel.writeString(this.vehiclePlate);
        parcel.writeInt(this.enabled ? 1 : 0);
    }
}
