/*
 * Holds one transport message: a Uri whose authority is the module name and whose last path
 * segment is the action, a creation time, and a DataBundle payload. writeToParcel and the Parcel
 * constructor use one fixed field order (uri string, time, bundle), so both must change together.
 */
package com.normezo.watch.transport;

import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

public class TransportDataItem
  implements Parcelable
{
  /**
   * Used by the binder service's onTransact to rebuild items sent by sendData. It delegates to the
   * Parcel constructor.
   */
  public static final Parcelable.Creator<TransportDataItem> CREATOR = new Parcelable.Creator<TransportDataItem>()
  {
    public TransportDataItem createFromParcel(Parcel parcel)
    {
      return new TransportDataItem(parcel);
    }
    
    public TransportDataItem[] newArray(int size)
    {
      return new TransportDataItem[size];
    }
  };
  private static final String scheme = "Transport";
  private DataBundle data;
  private long time;
  private Uri uri;
  
  public TransportDataItem() {}
  
  public TransportDataItem(Uri uri, long time)
  {
    this.uri = uri;
    this.time = time;
    this.data = new DataBundle();
  }
  
  /**
   * Reads fields in writeToParcel's order. It then reads an int that it passes with the parcel to
   * DataBundle, and sets this class's loader on the bundle for reading its values.
   */
  public TransportDataItem(Parcel parcel)
  {
    this.uri = Uri.parse(parcel.readString());
    this.time = parcel.readLong();
    this.data = new DataBundle(parcel, parcel.readInt());
    this.data.setClassLoader(getClass().getClassLoader());
  }
  
  public TransportDataItem(String moduleName)
  {
    Uri.Builder builder = new Uri.Builder();
    builder.scheme("Transport");
    builder.authority(moduleName.trim());
    this.uri = builder.build();
    this.time = System.currentTimeMillis();
  }
  
  public void addAction(String action)
  {
    Uri.Builder builder = this.uri.buildUpon();
    builder.appendEncodedPath(action);
    this.uri = builder.build();
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public String getAction()
  {
    return this.uri.getLastPathSegment();
  }
  
  public long getCreateTime()
  {
    return this.time;
  }
  
  public DataBundle getData()
  {
    return this.data;
  }
  
  public String getModuleName()
  {
    return this.uri.getAuthority();
  }
  
  public Uri getUri()
  {
    return this.uri;
  }
  
  public void setData(DataBundle data)
  {
    this.data = data;
  }
  
  public String toString()
  {
    StringBuilder builder = new StringBuilder().append("[").append(this.uri).append(", Time=").append(this.time).append(", Data=");
    Object size;
    if (this.data != null) {
      size = Integer.valueOf(this.data.size());
    } else {
      size = "null";
    }
    return builder.append(size).append("]").toString();
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.uri.toString());
    parcel.writeLong(this.time);
    this.data.writeToParcel(parcel, 0);
  }
}
