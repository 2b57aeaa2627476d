/*
 * Parcelable holder for one int of bit flags, which are set, tested and cleared through BitOps.
 */
package com.peltafen.sdriver.main.wait;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BitOps;

public class TripWaitInput implements Parcelable {

    public int flags;

    public void addFlag(int flag) {
        flags = BitOps.setFlag(flags, flag);
    }

    public boolean hasFlag(int flag) {
        return BitOps.hasFlag(flags, flag);
    }

    public void removeFlag(int flag) {
        flags = BitOps.clearFlag(flags, flag);
    }

    //region Parcelable
    public static final Parcelable.Creator<TripWaitInput> CREATOR = new Parcelable.Creator<TripWaitInput>() {
        @Override
        public TripWaitInput createFromParcel(Parcel source) {
            return new TripWaitInput(source);
        }

        @Override
        public TripWaitInput[] newArray(int size) {
            return new TripWaitInput[size];
        }
    };

    public TripWaitInput() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the flags int is written, and the Parcel constructor reads it back in the same
        // order; the parameter named flags hides the field, hence this.flags.
        dest.writeInt(this.flags);
    }

    protected TripWaitInput(Parcel in) {
        flags = in.readInt();
    }
    //endregion
}
