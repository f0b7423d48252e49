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

  public Notify(Parcel paramParcel)
  {
    this.state = ConnectState.values()[paramParcel.readInt()];
    this.extras = paramParcel.readBundle();
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.state.ordinal());
    paramParcel.writeBundle(this.extras);
  }
}
