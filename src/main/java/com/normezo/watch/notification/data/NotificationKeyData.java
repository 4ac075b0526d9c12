/*
 * A Parcelable value object with five public fields. The Parcel constructor reads key, pkg, tag,
 * id and targetPkg in exactly the order writeToParcel writes them, so adding a field means
 * changing both methods together. CREATOR rebuilds instances from a Parcel, and toString prints
 * all five fields for logging.
 */
package com.normezo.watch.notification.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifies one notification on the phone: its key, or package, tag and id; targetPkg names the
 * app to block when it differs from the posting package.
 */
public class NotificationKeyData implements Parcelable {
    public String key;
    public String pkg;
    public String tag;
    public int id;
    public String targetPkg;

    public NotificationKeyData() {
    }

    protected NotificationKeyData(Parcel in) {
        key = in.readString();
        pkg = in.readString();
        tag = in.readString();
        id = in.readInt();
        targetPkg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written one after another with no count or header, so the reader must
        // follow this order exactly. A null string comes back as null.
        dest.writeString(key);
        dest.writeString(pkg);
        dest.writeString(tag);
        dest.writeInt(id);
        dest.writeString(targetPkg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // A null field prints as the word null, for example NotificationKeyData[null, pkg, null,
        // 3, null].
        return "NotificationKeyData[" + key + ", " + pkg + ", " + tag + ", " + id + ", " + targetPkg + "]";
    }

    public static final Creator<NotificationKeyData> CREATOR = new Creator<NotificationKeyData>() {
        @Override
        public NotificationKeyData createFromParcel(Parcel in) {
            return new NotificationKeyData(in);
        }

        @Override
        public NotificationKeyData[] newArray(int size) {
            return new NotificationKeyData[size];
        }
    };
}
