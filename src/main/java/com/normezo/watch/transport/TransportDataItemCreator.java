/*
 * Stand-alone Parcelable.Creator that rebuilds a TransportDataItem through its Parcel constructor,
 * exactly as TransportDataItem.CREATOR does.
 */
package com.normezo.watch.transport;

import android.os.Parcel;
import android.os.Parcelable;

public final class TransportDataItemCreator
  implements Parcelable.Creator<TransportDataItem>
{
  public TransportDataItem createFromParcel(Parcel parcel)
  {
    return new TransportDataItem(parcel);
  }
  
  public TransportDataItem[] newArray(int size)
  {
    return new TransportDataItem[size];
  }
}
