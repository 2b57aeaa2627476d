/*
 * Parcelable holder for a LoginFailureAction plus a title and message. Because it can go into a
 * Parcel, it can travel between components. The two dispatch methods call the action's primary or
 * secondary handler, passing this object.
 */
package com.peltafen.sdriver.login;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelUtil;
import unnamed.FieldIndex;

public class WorkedTranferData implements Parcelable {
    /**
     * writeToParcel and the Parcel constructor both delegate to ParcelUtil with these indexed
     * fields, so writing and reading must see the same annotations.
     */
    @FieldIndex(index = 0)
    public LoginFailureAction listener;
    @FieldIndex(index = 1)
    public String title;
    @FieldIndex(index = 2)
    public String message;

    /**
     * Does nothing when listener is null; dispatchSecond follows the same rule.
     */
    public void dispatchFirst(LoginActivity activity) {
        if (listener != null) {
            listener.execute(activity, this);
        }
    }

    public void dispatchSecond(LoginActivity activity){
        if (listener != null) {
            listener.executeSecondary(activity, this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeFields(this, dest);
    }

    public static final Parcelable.Creator<WorkedTranferData> CREATOR =
            new Parcelable.Creator<WorkedTranferData>() {

                @Override
                public WorkedTranferData createFromParcel(Parcel source) {
                    return new WorkedTranferData(source);
                }

                @Override
                public WorkedTranferData[] newArray(int size) {
                    return new WorkedTranferData[size];
                }
            };

    public WorkedTranferData() {
    }

    private WorkedTranferData(Parcel source) {
        ParcelUtil.readFields(source, this);
    }
}
