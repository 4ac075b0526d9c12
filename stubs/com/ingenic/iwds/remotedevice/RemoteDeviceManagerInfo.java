/*
 * Stand-in for the Ingenic IWDS SDK's RemoteDeviceManagerInfo (not served): a setting request's
 * response from the watch, carried in a Parcel.
 */
package com.ingenic.iwds.remotedevice;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteDeviceManagerInfo {
    public static class SettingResponse implements Parcelable {
        public int type;
        public int returnCode;

        public SettingResponse(Parcel in) {
            type = in.readInt();
            returnCode = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeInt(returnCode);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
