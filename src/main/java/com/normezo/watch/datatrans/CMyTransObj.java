/*
 * A Parcelable pair of a string and a Bundle. The Parcel constructor reads the two fields in the
 * same order that writeToParcel writes them, and CREATOR is the hook Android uses to rebuild
 * instances.
 */
package com.normezo.watch.datatrans;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message of the legacy watch channel: an action or url and its bundle.
 */
public class CMyTransObj implements Parcelable {
    public String mUrl;
    public Bundle mBundle;

    public CMyTransObj() {
    }

    protected CMyTransObj(Parcel in) {
        mUrl = in.readString();
        // Reading with this class's loader lets Parcelable values inside the bundle be resolved
        // when they are unparceled.
        mBundle = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeBundle(mBundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CMyTransObj> CREATOR = new Creator<CMyTransObj>() {
        @Override
        public CMyTransObj createFromParcel(Parcel in) {
            return new CMyTransObj(in);
        }

        @Override
        public CMyTransObj[] newArray(int size) {
            return new CMyTransObj[size];
        }
    };
}
