/*
 * Standalone Parcelable.Creator that builds DataTransportResult through its Parcel constructor,
 * just as DataTransportResult.CREATOR does.
 */
package com.normezo.watch.transport;

import android.os.Parcel;
import android.os.Parcelable;

public final class DataTransportResultCreator implements Parcelable.Creator<DataTransportResult>{
    @Override
    public DataTransportResult createFromParcel(Parcel parcel) {
        return new DataTransportResult(parcel);
    }

    @Override
    public DataTransportResult[] newArray(int size) {
        return new DataTransportResult[size];
    }
}
