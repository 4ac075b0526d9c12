/*
 * Parcelable creator for RemoteDeviceManagerInfo.SettingResponse: createFromParcel passes the
 * parcel to the type's Parcel constructor, and newArray allocates a typed array of the requested
 * size for unparcelling arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ingenic.iwds.remotedevice.RemoteDeviceManagerInfo;

public final class SettingResponseCreator implements Parcelable.Creator<RemoteDeviceManagerInfo.SettingResponse> {
    @Override
    public RemoteDeviceManagerInfo.SettingResponse createFromParcel(Parcel source) {
        return new RemoteDeviceManagerInfo.SettingResponse(source);
    }

    @Override
    public RemoteDeviceManagerInfo.SettingResponse[] newArray(int size) {
        return new RemoteDeviceManagerInfo.SettingResponse[size];
    }
}
