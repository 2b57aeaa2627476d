/*
 * Driver data passed into SupportActivity as a Parcelable extra: id, code, name and whether
 * surveys are offered. Writing and reading both go through ParcelUtil, so the parcel layout is
 * whatever that helper produces for these FieldIndex-annotated fields.
 */
package com.peltafen.sdriver.support;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelUtil;
import unnamed.FieldIndex;

public class SupportDataModel implements Parcelable {
    @FieldIndex(index = 1)
    public int driverId;
    @FieldIndex(index = 2)
    public String driverCode;
    @FieldIndex(index = 3)
    public String driverName;
    @FieldIndex(index = 4)
    public boolean surveyEnabled;

    public static final Creator<SupportDataModel> CREATOR = new Creator<SupportDataModel>() {
        @Override
        public SupportDataModel createFromParcel(Parcel source) {
            return new SupportDataModel(source);
        }

        @Override
        public SupportDataModel[] newArray(int size) {
            return new SupportDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeFields(this, dest);
    }

    public SupportDataModel(Parcel source) {
        ParcelUtil.readFields(source, this);
    }

    /**
     * Empty instance whose fields are filled before it is written to a parcel.
     */
    public SupportDataModel() {

    }
}
