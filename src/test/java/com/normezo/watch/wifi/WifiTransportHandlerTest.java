/*
 * Checks that every message built by WifiTransportHandler survives a Parcel round trip and is
 * decoded by its matching handler. overTheLink writes each item to a Parcel and reads it back
 * through CREATOR. Any mismatch between writeToParcel and createFromParcel, or between a Build
 * method and its reader, therefore fails an assertion. The second test covers messages that carry
 * only an action.
 */
package com.normezo.watch.wifi;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.normezo.watch.ota.cloud.RomInfo;
import com.normezo.watch.transport.TransportDataItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiTransportHandlerTest {
    /**
     * Module name put on every built item. The action-only test expects it back unchanged after
     * the round trip.
     */
    private static final String MODULE = "com.normezo.watch.ota";

    /** As the item crosses the link: written to a Parcel and read back on the other side. */
    private static TransportDataItem overTheLink(TransportDataItem item) {
        Parcel parcel = Parcel.obtain();
        try {
            item.writeToParcel(parcel, 0);
            // Rewinds to the start. Without this, createFromParcel would read from the end of the
            // written data.
            parcel.setDataPosition(0);
            return TransportDataItem.CREATOR.createFromParcel(parcel);
        } finally {
            // Returns the Parcel to the pool even when reading throws.
            parcel.recycle();
        }
    }

    @Test
    public void everyBuiltMessageIsReadBackByItsHandler() {
        TransportDataItem ssid = overTheLink(WifiTransportHandler.BuildSendSsidHandler(MODULE, "home"));
        assertEquals(WifiTransportHandler.ACTION_SEND_SSID, ssid.getAction());
        // The ssid-only message leaves the password empty rather than null.
        assertEquals("home", WifiTransportHandler.OnSendSsidHandler(ssid).ssid);
        assertEquals("", WifiTransportHandler.OnSendSsidHandler(ssid).password);

        // The password message carries both the ssid and the password.
        WifiInfo password = WifiTransportHandler.OnSendPasswordHandler(
                overTheLink(WifiTransportHandler.BuildSendPasswordHandler(MODULE, "home", "secret")));
        assertEquals("home", password.ssid);
        assertEquals("secret", password.password);

        // The EAP add message carries only the ssid, which comes back as a plain string.
        assertEquals("corp", WifiTransportHandler.onAddEapWifi(
                overTheLink(WifiTransportHandler.BuildAddEapWifi(MODULE, "corp"))));

        WifiTypeInfo type = new WifiTypeInfo();
        type.ssid = "corp";
        type.ssidType = WifiTypeInfo.Type.EAP;
        type.eapType = WifiTypeInfo.Eap.TTLS;
        type.phase2Type = WifiTypeInfo.Phase2.MSCHAPV2;
        type.id = "me";
        WifiTypeInfo typeBack = WifiTransportHandler.OnSendWifiTypeInfo(
                overTheLink(WifiTransportHandler.BuildSendWifiTypeInfo(MODULE, type)));
        // The two objects are compared through toString, so the check covers only the fields
        // toString prints.
        assertEquals(type.toString(), typeBack.toString());

        // The result code comes back as the same int constant.
        assertEquals(WifiTransportHandler.RESULT_PASSWORD_ERROR, WifiTransportHandler.OnSendResultHandler(
                overTheLink(WifiTransportHandler.BuildSendResultItem(MODULE, WifiTransportHandler.RESULT_PASSWORD_ERROR))));

        // Only the firmware version and the file URL are set and checked here.
        RomInfo rom = new RomInfo();
        rom.setFirmwareVersion("1.2.3");
        rom.setFileUrl("http://127.0.0.1/rom.zip");
        RomInfo romBack = WifiTransportHandler.onSendRomInfoHandler(
                overTheLink(WifiTransportHandler.BuildSendRomInfo(MODULE, rom)));
        assertEquals("1.2.3", romBack.getFirmwareVersion());
        assertEquals("http://127.0.0.1/rom.zip", romBack.getFileUrl());

        assertEquals("weak signal", WifiTransportHandler.onUpdateWifiInfoHandler(
                overTheLink(WifiTransportHandler.BuildUpdateWifiInfo(MODULE, "weak signal"))));
    }

    @Test
    public void actionOnlyMessagesCarryTheirActionAndAnEmptyBundle() {
        // items and actions are parallel arrays, so a new builder needs its action string at the
        // same index.
        TransportDataItem[] items = {
                WifiTransportHandler.BuildCheckUpdate(MODULE),
                WifiTransportHandler.BuildWatchStartRecovery(MODULE),
                WifiTransportHandler.BuildAddWifi(MODULE),
                WifiTransportHandler.BuildPhoneWifiDisconnect(MODULE),
                WifiTransportHandler.BuildCancelWifiPassword(MODULE),
                WifiTransportHandler.BuildCancelSlientUpdate(MODULE),
                WifiTransportHandler.BuildCancelWifiItemAdd(MODULE)};
        // The actions are literal strings, so changing the value behind any action constant breaks
        // this test.
        String[] actions = {"check_update", "watch_start_recovery", "add_wifi_ssid", "phone_wifi_disconnect",
                "cancel_wifi_password", "cancel_slient_update", "cancel_wifi_add"};
        for (int i = 0; i < items.length; i++) {
            TransportDataItem back = overTheLink(items[i]);
            assertEquals(MODULE, back.getModuleName());
            assertEquals(actions[i], back.getAction());
            // getData() must return an empty bundle, not null, because size() is called on it.
            assertEquals(0, back.getData().size());
        }
    }
}
