/*
 * Parcelable.Creator for Notify: createFromParcel delegates to the Notify(Parcel) constructor, and
 * newArray returns an array of nulls of the requested size.
 */
package com.pelvivel.tpms.bean;

import android.os.Parcel;
import android.os.Parcelable;

class NotifyCreator
  implements Parcelable.Creator<Notify>
{
  public Notify createFromParcel(Parcel parcel)
  {
    return createNotify(parcel);
  }

  public Notify createNotify(Parcel parcel)
  {
    return new Notify(parcel);
  }

  public Notify[] newArray(int size)
  {
    return newNotifyArray(size);
  }

  public Notify[] newNotifyArray(int size)
  {
    return new Notify[size];
  }
}
