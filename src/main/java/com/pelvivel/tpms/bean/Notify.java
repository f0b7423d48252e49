/*
 * Parcelable carrier for a ConnectState plus an extras Bundle, written and read in one fixed
 * order: state ordinal first, then the bundle, with CREATOR rebuilding it through NotifyCreator.
 */
package com.pelvivel.tpms.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvivel.tpms.state.ConnectState;

public class Notify
implements Parcelable
{
  public static final Parcelable.Creator<Notify> CREATOR = new NotifyCreator();
  public Bundle extras;
  public ConnectState state;

  public Notify(Parcel parcel)
  {
    // Reading by ordinal ties the parcel to ConnectState's declaration order; a value out of range
    // throws ArrayIndexOutOfBoundsException.
    this.state = ConnectState.values()[parcel.readInt()];
    this.extras = parcel.readBundle();
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    // state must be non-null here, since its ordinal is written.
    parcel.writeInt(this.state.ordinal());
    parcel.writeBundle(this.extras);
  }
}
