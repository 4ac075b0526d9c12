/*
 * Carries one file-transfer record (file name, index, command string and MD5 text) across Android
 * Parcels.
 */
package com.normezo.watch.transport.httpsupport.transporter.file;

import android.os.Parcel;
import android.os.Parcelable;

public class LDInfo implements Parcelable {
    public String fileName;
    public int index;
    public String CMD;
    public String md5;

    public LDInfo() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them (string, int, string, string);
     * reordering either side breaks unparceling.
     */
    protected LDInfo(Parcel in) {
        fileName = in.readString();
        index = in.readInt();
        CMD = in.readString();
        md5 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeInt(index);
        dest.writeString(CMD);
        dest.writeString(md5);
    }

    public static final Creator<LDInfo> CREATOR = new Creator<LDInfo>() {
        @Override
        public LDInfo createFromParcel(Parcel in) {
            return new LDInfo(in);
        }

        @Override
        public LDInfo[] newArray(int size) {
            return new LDInfo[size];
        }
    };

}
