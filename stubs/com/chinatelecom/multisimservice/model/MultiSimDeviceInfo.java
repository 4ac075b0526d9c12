/*
 * Stand-in for China Telecom's multi-SIM service MultiSimDeviceInfo (not served): a device's
 * identity, carried in a Parcel.
 */
package com.chinatelecom.multisimservice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiSimDeviceInfo implements Parcelable {
    public String deviceId;
    public String deviceName;

    public MultiSimDeviceInfo(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
