/*
 * Drives the phone's Wi-Fi setup screens from the watch side. The fake watch delivers items built
 * with WifiTransportHandler, the app starts InputPasswordActivity or AddWifiActivity, and the test
 * fills in and submits those screens. It then decodes what went back to the watch with the same
 * handler's parsing methods. setUp connects a watch with its channel open and creates OtaService
 * before any delivery, and tearDown clears the account singletons that the update-check test
 * fills. The App subclass leaves onCreate empty, so each test starts from a bare application and
 * sets up only the links it needs.
 */
package com.normezo.watch.companion.wifi;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ingenic.iwds.Watch;
import com.normezo.cloud.CloudServer;
import com.normezo.passport.AccountManager;
import com.normezo.passport.IAccount;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.user.AccountService;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.ota.cloud.RomInfo;
import com.normezo.watch.util.Box;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.otaphone.InputPasswordActivity;
import com.normezo.watch.companion.otaphone.service.OtaService;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.wifi.WifiInfo;
import com.normezo.watch.wifi.WifiTransportHandler;
import com.normezo.watch.wifi.WifiTypeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = WifiSetupTest.App.class)
public class WifiSetupTest {
    /**
     * Every item the watch delivers in these tests is built for this module, so it reaches the
     * handlers that open the Wi-Fi screens.
     */
    private static final String MODULE = "com.normezo.watch.otaphone";
    private Application app;

    /** The app as the Wi-Fi screens see it, without its start-up (watch link, cloud, services). */
    public static class App extends CompanionApplication {
        @Override
        public void onCreate() {
        }
    }

    @Before
    public void setUp() {
        // The fake watch is reset before the transport service starts, and the channel is opened
        // before OtaService is created, so every delivery in a test finds a live link.
        Watch.reset();
        app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:14", "{\"v\":1}");
        Watch.setChannel(true);
        // OtaService is created here so its handlers are in place before any test delivers an
        // item; the tests rely on them to start the screens.
        Robolectric.buildService(OtaService.class).create();
        idle();
    }

    /**
     * These statics outlive a single test, so they are cleared to keep the update-check test's
     * registration from leaking into later tests.
     */
    @After
    public void tearDown() {
        AccountManager.mDefaultInstance = null;
        AccountService.sAccounts.clear();
    }

    /**
     * Assumes at least one item was sent; it throws NullPointerException if the watch has received
     * nothing yet.
     */
    private static TransportDataItem lastSent() {
        return (TransportDataItem) Watch.lastSent().object;
    }

    /**
     * Takes the next activity start the app queued and fails unless it targets the expected class.
     * It then builds that activity with the same intent through the full setup lifecycle, so the
     * screen sees the extras the handler put there.
     */
    private <T extends Activity> T openStarted(Class<T> type) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return activity;
    }

    /**
     * Sends only the key-down event; the screens are expected to react to it without a key-up.
     */
    private static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void watchAsksPasswordAndGetsTheTypedOneButNeverAnEmptyOne() {
        // The watch names the network and expects a password back. The screen title is the
        // localized link string followed by the SSID.
        Watch.deliver(WifiTransportHandler.BuildSendSsidHandler(MODULE, "HomeNet"));
        idle();
        InputPasswordActivity screen = openStarted(InputPasswordActivity.class);
        assertEquals(app.getString(R.string.link) + " HomeNet", ((TextView) screen.findViewById(R.id.textview_ssid)).getText().toString());

        // An empty password must send nothing: the count of sent items stays the same and the
        // submit button ends up disabled.
        int sentBefore = Watch.sent().size();
        screen.findViewById(R.id.button_submit).performClick();
        idle();
        assertFalse(screen.findViewById(R.id.button_submit).isEnabled());
        assertEquals(sentBefore, Watch.sent().size());

        ((EditText) screen.findViewById(R.id.edit_text_password)).setText("secret123");
        screen.findViewById(R.id.button_submit).performClick();
        idle();
        assertEquals(WifiTransportHandler.ACTION_SEND_PASSWORD, lastSent().getAction());
        WifiInfo sent = WifiTransportHandler.OnSendPasswordHandler(lastSent());
        assertEquals("HomeNet", sent.ssid);
        assertEquals("secret123", sent.password);

        // A password-error result keeps the screen open and clears the field for another try; only
        // the connect-success result finishes it.
        Watch.deliver(WifiTransportHandler.BuildSendResultItem(MODULE, WifiTransportHandler.RESULT_PASSWORD_ERROR));
        idle();
        assertFalse(screen.isFinishing());
        assertEquals("", ((EditText) screen.findViewById(R.id.edit_text_password)).getText().toString());
        Watch.deliver(WifiTransportHandler.BuildSendResultItem(MODULE, WifiTransportHandler.RESULT_CONNECT_SUCCESS));
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void passwordScreenTakesBroadcastsFromThisAppOnly() {
        Watch.deliver(WifiTransportHandler.BuildSendSsidHandler(MODULE, "HomeNet"));
        idle();
        InputPasswordActivity screen = openStarted(InputPasswordActivity.class);
        // Passes only if the screen's own receiver was registered with the RECEIVER_NOT_EXPORTED
        // flag, so broadcasts from other apps cannot reach it.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == screen.wifiReceiver
                && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
    }

    @Test
    public void watchAsksToAddEapNetworkAndGetsTheUsersSettings() {
        Watch.deliver(WifiTransportHandler.BuildAddEapWifi(MODULE, "CorpNet"));
        idle();
        AddWifiActivity screen = openStarted(AddWifiActivity.class);
        assertEquals("CorpNet", screen.ssidEditText.getText().toString());
        // The SSID comes from the watch, so the field is filled in and locked, and the encoding
        // type shows EAP.
        assertFalse(screen.ssidEditText.isEnabled());
        assertEquals(app.getString(R.string.encode_type_eap), ((TextView) screen.findViewById(R.id.encode_type_result)).getText().toString());

        // The EAP and phase-2 choices go through the activity's setters and the credentials
        // straight into the fragment's inputs, standing in for the user's picks.
        EAPWifiFragment eap = (EAPWifiFragment) screen.encodeFragment;
        screen.setEAPType(AddWifiActivity.EAP_TYPE_TTLS);
        screen.setVerifyType(AddWifiActivity.VERIFY_TYPE_MSCHAPV2);
        eap.identityInput.setText("alice");
        eap.passwordInput.setText("pa55");
        screen.findViewById(R.id.image_commit).performClick();
        idle();

        // One commit sends a single wifi-info item, which decodes into the SSID, EAP type, TTLS,
        // MSCHAPV2 and the typed credentials, and it closes the screen.
        assertEquals(WifiTransportHandler.ACTION_SEND_WIFI_INFO, lastSent().getAction());
        WifiTypeInfo info = WifiTransportHandler.OnSendWifiTypeInfo(lastSent());
        assertEquals("CorpNet", info.ssid);
        assertEquals(WifiTypeInfo.Type.EAP, info.ssidType);
        assertEquals(WifiTypeInfo.Eap.TTLS, info.eapType);
        assertEquals(WifiTypeInfo.Phase2.MSCHAPV2, info.phase2Type);
        assertEquals("alice", info.id);
        assertEquals("pa55", info.password);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backPressesCancelOnWatchAndWatchCancelsCloseTheScreens() {
        // Four rounds: a back press on each screen sends that screen's cancel action to the watch,
        // and a cancel from the watch closes each screen.
        Watch.deliver(WifiTransportHandler.BuildAddWifi(MODULE));
        idle();
        AddWifiActivity add = openStarted(AddWifiActivity.class);
        back(add);
        assertEquals(WifiTransportHandler.ACTION_CANCEL_WIFI_ADD, lastSent().getAction());
        assertTrue(add.isFinishing());

        Watch.deliver(WifiTransportHandler.BuildSendSsidHandler(MODULE, "HomeNet"));
        idle();
        InputPasswordActivity password = openStarted(InputPasswordActivity.class);
        back(password);
        assertEquals(WifiTransportHandler.ACTION_CANCEL_WIFI_PASSWORD, lastSent().getAction());
        assertTrue(password.isFinishing());

        Watch.deliver(WifiTransportHandler.BuildAddWifi(MODULE));
        idle();
        AddWifiActivity again = openStarted(AddWifiActivity.class);
        Watch.deliver(WifiTransportHandler.BuildCancelWifiItemAdd(MODULE));
        idle();
        assertTrue(again.isFinishing());

        Watch.deliver(WifiTransportHandler.BuildSendSsidHandler(MODULE, "Cafe"));
        idle();
        InputPasswordActivity cafe = openStarted(InputPasswordActivity.class);
        Watch.deliver(WifiTransportHandler.BuildCancelWifiPassword(MODULE));
        idle();
        assertTrue(cafe.isFinishing());
    }

    @Test
    public void watchUpdateCheckGetsTheNewerRomFromTheCloud() throws Exception {
        // The cloud runs only for this test. It holds build 2.1.0 for the model, while the saved
        // watch reports 2.0.4, so the reply must carry 2.1.0 and the URL that addRom returned.
        CloudServer cloud = CloudServer.start();
        try {
            String url = cloud.addRom("everest", "2.1.0", new byte[]{1, 2, 3}, 1, "fixes");
            // The account singletons are cleared before registering so this registration is the
            // only account. Both callbacks ignore the outcome.
            AccountManager.mDefaultInstance = null;
            AccountService.sAccounts.clear();
            AccountManager.getDefault(app).registrations("13800000014", "pw", "Name", null, "CN",
                    new IAccount.Callback<LoginInfo, ErrorCode>() {
                        public void onSuccess(LoginInfo result) {
                        }

                        public void onError(ErrorCode e) {
                        }
                    });
            // Box and DeviceManager are reset so that the saved, active device is the one whose
            // model and build number the update check reads.
            Box.initDefault(app);
            DeviceManager.instance = null;
            Device watch = new Device("C0:FF:EE:00:00:14", 100);
            watch.info().setNormezoModel("everest");
            watch.info().setBuildNumber("2.0.4");
            DeviceManager.getManager(app).save(watch, true);
            DeviceManager.getManager(app).active(watch);

            Watch.deliver(WifiTransportHandler.BuildCheckUpdate(MODULE));
            TransportDataItem answer = null;
            // Polls up to 250 rounds of 20 ms for a rom-info reply, looking only at the last sent
            // item each time.
            for (int i = 0; i < 250 && answer == null; i++) {
                idle();
                if (Watch.lastSent() != null && WifiTransportHandler.ACTION_SEND_ROM_INFO.equals(lastSent().getAction())) {
                    answer = lastSent();
                }
                Thread.sleep(20);
            }
            RomInfo rom = WifiTransportHandler.onSendRomInfoHandler(answer);
            assertEquals("2.1.0", rom.getFirmwareVersion());
            assertEquals(url, rom.getFileUrl());
        } finally {
            cloud.stop();
        }
    }
}
