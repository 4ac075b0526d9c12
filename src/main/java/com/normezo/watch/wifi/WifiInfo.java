/*
 * Carries a Wi-Fi network name and password between devices as a Parcelable: writeToParcel writes
 * ssid then password, and the Parcel constructor, reached through CREATOR, must read them back in
 * that same order.
 */
package com.normezo.watch.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.normezo.watch.transport.SafeParcelable;

public class WifiInfo implements SafeParcelable{

    public String ssid;

    public String password;

    public WifiInfo(Parcel in) {
        this.ssid = in.readString();
        this.password = in.readString();
    }

    public WifiInfo(String ssid, String password){
        this.ssid = ssid;
        // A null password is stored as an empty string, while ssid is kept as given and may be
        // null.
        this.password = (password == null) ? "": password;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(password);
    }

    public static final Parcelable.Creator<WifiInfo> CREATOR = new Parcelable.Creator<WifiInfo>() {
        @Override
        public WifiInfo createFromParcel(Parcel source) {
            return new WifiInfo(source);
        }

        @Override
        public WifiInfo[] newArray(int size) {
            return new WifiInfo[size];
        }
    };
}
