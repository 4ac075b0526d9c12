/*
 * Parcelable creator for MultiSimDeviceInfo: createFromParcel hands the parcel to the type's
 * Parcel constructor, and newArray allocates a typed array of the given size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.chinatelecom.multisimservice.model.MultiSimDeviceInfo;

public final class MultiSimDeviceInfoCreator implements Parcelable.Creator<MultiSimDeviceInfo> {
    @Override
    public MultiSimDeviceInfo createFromParcel(Parcel source) {
        return new MultiSimDeviceInfo(source);
    }

    @Override
    public MultiSimDeviceInfo[] newArray(int size) {
        return new MultiSimDeviceInfo[size];
    }
}
