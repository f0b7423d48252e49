package com.pelvivel.tpms.bean;

import android.os.Parcel;
import android.os.Parcelable;

class NotifyCreator
  implements Parcelable.Creator<Notify>
{
  public Notify createFromParcel(Parcel paramParcel)
  {
    return createNotify(paramParcel);
  }

  public Notify createNotify(Parcel paramParcel)
  {
    return new Notify(paramParcel);
  }

  public Notify[] newArray(int paramInt)
  {
    return newNotifyArray(paramInt);
  }

  public Notify[] newNotifyArray(int paramInt)
  {
    return new Notify[paramInt];
  }
}
