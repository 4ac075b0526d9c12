package com.normezo.watch.transport.httpsupport.transporter.file;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A standalone Creator that builds LDInfo from a Parcel, the same way LDInfo.CREATOR does.
 */
public final class LDInfo$2 implements Parcelable.Creator<LDInfo> {
    @Override
    public LDInfo createFromParcel(Parcel in) {
        return new LDInfo(in);
    }

    @Override
    public LDInfo[] newArray(int size) {
        return new LDInfo[size];
    }
}
