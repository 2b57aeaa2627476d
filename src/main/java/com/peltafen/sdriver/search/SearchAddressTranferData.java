/*
 * Parcelable carrier for an address search: the address, direction, app type and a distance that
 * defaults to 5000. The parcel constructor must read fields in the same order writeToParcel writes
 * them: distance, app type, direction ordinal, then address.
 */
package com.peltafen.sdriver.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.peltafen.model.parcelable.Address;

import unnamed.AppFlavor;

public class SearchAddressTranferData implements Parcelable {
  public static final Parcelable.Creator<SearchAddressTranferData> CREATOR = new Parcelable.Creator<SearchAddressTranferData>() {
    @Override
    public SearchAddressTranferData createFromParcel(Parcel source) {
      return new SearchAddressTranferData(source);
    }

    @Override
    public SearchAddressTranferData[] newArray(int size) {
      return new SearchAddressTranferData[size];
    }
  };
  public static final String EXTRA_DATA_KEY = "EXTRA_DATA";
  public Address address;
  public SearchDirection source = SearchDirection.FROM;
  public int appType = AppFlavor.TAXI.getId();
  public int distance = 5000;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(distance);
    dest.writeInt(appType);
    // Sent as the enum ordinal and rebuilt with values()[...], so TO travels as 1, and reordering
    // SearchDirection constants changes what a parcel means.
    dest.writeInt(source.ordinal());
    dest.writeParcelable(address, flags);
  }

  public SearchAddressTranferData() {
  }

  public SearchAddressTranferData(Parcel source) {
    this.distance = source.readInt();
    this.appType = source.readInt();
    this.source = SearchDirection.values()[source.readInt()];
    this.address = source.readParcelable(Address.class.getClassLoader());
  }
}
