/*
 * Stand-in for the Ingenic IWDS SDK's remote device manager types (see Watch.java): a watch's
 * answer to a settings request, as it crosses the link.
 */
package com.ingenic.iwds.remotedevice;

import android.os.Parcel;

public class RemoteDeviceManagerInfo {
    public static class SettingResponse {
        public SettingResponse(Parcel source) {
        }
    }
}
