/*
 * Covers the phone side of a watch firmware update against a local CloudServer that is started and
 * stopped around each test. It checks the version check that fills RomInfo, the download thread
 * that verifies the file's md5, the product list parser, the UpdateUtils settings helpers, and
 * sending RomInfo to the watch over the transport. The api helper builds a RomInfoApi with a fixed
 * user, model and locale, so only the current firmware varies. DownloadThread reports through a
 * main-looper Handler, so the test joins the thread and then idles the looper before checking the
 * collected messages.
 */
package com.normezo.watch.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.ingenic.iwds.Watch;
import com.normezo.cloud.CloudServer;
import com.normezo.watch.ota.cloud.RomInfo;
import com.normezo.watch.ota.cloud.RomInfoApi;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.wifi.WifiTransportHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtaTest {
    private CloudServer server;
    private Context context;
    /**
     * Payload for both server roms and local zip files; its CloudServer.md5 value is the checksum
     * the tests expect.
     */
    private final byte[] rom = "rom image bytes".getBytes();

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only the firmware argument changes between calls; the model everest matches the model the
     * roms are registered under.
     */
    private RomInfoApi api(String firmware) {
        RomInfoApi api = new RomInfoApi(context);
        api.setCurrentUid("1000000");
        api.setCurrentSysInfo(firmware, "everest", "1");
        api.setCountryInfo("en_US", "US");
        api.setAppTokens("app-token");
        return api;
    }

    @Test
    public void romCheckFillsRomInfoFromTheCloud() throws Exception {
        // Two roms exist for the same model, and the check from 2.0.4 must pick the newer 2.1.0,
        // returning 0 with its URL, md5, size and upgrade type 1.
        String url = server.addRom("everest", "2.1.0", rom, 1, "fixes");
        server.addRom("everest", "2.0.5", rom, 0, "older");
        RomInfo info = new RomInfo();
        assertEquals(0, api("2.0.4").getRomInfo(info));
        assertEquals("2.1.0", info.getFirmwareVersion());
        assertEquals(url, info.getFileUrl());
        assertEquals(CloudServer.md5(rom), info.getMd5Content());
        assertEquals(String.valueOf(rom.length), info.getFileSize());
        assertEquals("1", info.getUpgradeType());

        // The check returns 1 when the watch already runs the newest version, and the overload
        // given null as its second argument also returns 1.
        assertEquals(1, api("2.1.0").getRomInfo(new RomInfo()));
        assertEquals(1, api("2.0.4").getRomInfo(new RomInfo(), null));

        // Replacing the handler with a malformed JSON body makes the reply unreadable, which
        // getRomInfo reports as -1.
        server.handlers.put("/devices/WATCH/hasNewVersion",
                exchange -> CloudServer.reply(exchange, 200, "application/json", "{deviceVersion".getBytes()));
        assertEquals(-1, api("2.0.4").getRomInfo(new RomInfo()));
    }

    private List<Message> download(String md5, String url) throws Exception {
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message because the looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        BeanDownload bean = new BeanDownload();
        // Target path in the cache dir; after success the same name is checked with
        // updatezipIsExist.
        bean.name = new File(context.getCacheDir(), "update.zip").getPath();
        bean.url = url;
        bean.md5 = md5;
        DownloadThread thread = new DownloadThread(context, bean, handler);
        thread.start();
        thread.join();
        // join only waits for the thread; the messages it posted are delivered when the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return messages;
    }

    @Test
    public void romDownloadChecksItsMd5() throws Exception {
        String url = server.addRom("everest", "2.1.0", rom, 0, "");
        List<Message> ok = download(CloudServer.md5(rom), url);
        // Success shows as what 200 with arg1 0, the shared bean marked completed, and a file on
        // disk that matches the md5.
        assertEquals(200, ok.get(0).what);
        assertEquals(0, ok.get(0).arg1);
        assertEquals(BeanDownload.STATE_COMPLETED, DownloadThread.download.state);
        assertTrue(UpdateUtils.updatezipIsExist(CloudServer.md5(rom), DownloadThread.download.name));

        // An md5 that does not match the downloaded bytes gives what 300, and the file is removed.
        List<Message> bad = download("0123456789abcdef0123456789abcdef", url);
        assertEquals(300, bad.get(0).what);
        assertFalse(new File(DownloadThread.download.name).exists());

        // Clearing the stored last download first lets the test check that a failed download
        // records its URL as the last URL.
        BeanDownload.clearLastDownload(context);
        List<Message> failed = download("x", server.url() + "/files/missing.zip");
        assertEquals(400, failed.get(0).what);
        // On failure the second message carries arg1 1.
        assertEquals(1, failed.get(1).arg1);
        assertEquals(DownloadThread.download.url, BeanDownload.getLastUrl(context));
    }

    @Test
    public void productListParses() {
        // Products come back in document order, with model and url taken from the child elements.
        List<ProductInfo> products = ProductInfoHelper.getInstance().getProductList(
                "<?xml version=\"1.0\"?><products><product><model>everest</model><url>http://127.0.0.1/e.xml</url></product>"
                        + "<product><model>huanghe</model><url>http://127.0.0.1/h.xml</url></product></products>");
        assertEquals(2, products.size());
        assertEquals("huanghe", products.get(1).model);
        assertEquals("http://127.0.0.1/e.xml", products.get(0).url);
    }

    @Test
    public void productUrlKeepsEveryPieceOfItsText() {
        // XML parsers may deliver text around an entity in several pieces; the url must join them
        // all, with the escaped ampersand decoded.
        List<ProductInfo> products = ProductInfoHelper.getInstance().getProductList(
                "<products><product><model>everest</model><url>http://127.0.0.1/e.xml?a=1&amp;b=2</url></product></products>");
        assertEquals("http://127.0.0.1/e.xml?a=1&b=2", products.get(0).url);
    }

    @Test
    public void updateStateAndChecks() throws Exception {
        assertEquals(UpdateUtils.STATE_DEFAULT, UpdateUtils.getUpdateState(context));
        UpdateUtils.setUpdatezipMD5(context, "abc");
        UpdateUtils.setForceUpdate(context, "true");
        UpdateUtils.setUpdateState(context, UpdateUtils.STATE_DOWNLOADING);
        assertEquals(UpdateUtils.STATE_DOWNLOADING, UpdateUtils.getUpdateState(context));
        assertTrue(UpdateUtils.getForceUpdate(context, false));
        // Setting the state back to default also resets the stored md5 to
        // CONFIG_WATCH_DEFAULT_ZIP_MD5 and the force flag to false, which the call with true as
        // fallback confirms.
        UpdateUtils.setUpdateState(context, UpdateUtils.STATE_DEFAULT);
        assertEquals(UpdateUtils.CONFIG_WATCH_DEFAULT_ZIP_MD5, UpdateUtils.getUpdatezipMD5(context));
        assertFalse(UpdateUtils.getForceUpdate(context, true));
        // The call returns 3600 here although 0 is passed as its second argument.
        assertEquals(3600, UpdateUtils.getAlertInterval(context, 0));

        File zip = new File(context.getCacheDir(), "local.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(rom);
        }
        // updatezipIsExist needs both an existing file and a matching md5; a wrong md5 or a
        // missing path gives false.
        assertTrue(UpdateUtils.updatezipIsExist(CloudServer.md5(rom), zip.getPath()));
        assertFalse(UpdateUtils.updatezipIsExist("0", zip.getPath()));
        assertFalse(UpdateUtils.updatezipIsExist(CloudServer.md5(rom), zip.getPath() + ".missing"));

        // The phone counts as connected only once the CONN_BLE_CTRL system setting is 1; with the
        // setting unset the check is false.
        assertFalse(UpdateUtils.isPhoneConnected(context));
        Settings.System.putInt(context.getContentResolver(), UpdateUtils.CONN_BLE_CTRL, 1);
        assertTrue(UpdateUtils.isPhoneConnected(context));
    }

    @Test
    public void romInfoReachesTheWatch() throws Exception {
        server.addRom("everest", "2.1.0", rom, 1, "fixes");
        RomInfo info = new RomInfo();
        assertEquals(0, api("2.0.4").getRomInfo(info));

        Watch.reset();
        TransportTestSupport.startService(RuntimeEnvironment.getApplication());
        Watch.connect(context, "C0:FF:EE:00:00:01", "{}");
        Watch.setChannel(true);
        Transporter transporter = Transporter.get(context, "com.normezo.watch.companion");
        transporter.connectTransportService();
        // BuildSendRomInfo packs RomInfo into a transport item; after idling, onSendRomInfoHandler
        // decodes the last sent item, and every field, including the change log, must come through
        // unchanged.
        TransportDataItem item = WifiTransportHandler.BuildSendRomInfo("com.normezo.watch.companion", info);
        transporter.send(item.getAction(), item.getData());
        TransportTestSupport.idle();

        TransportDataItem received = (TransportDataItem) Watch.lastSent().object;
        assertEquals(WifiTransportHandler.ACTION_SEND_ROM_INFO, received.getAction());
        RomInfo onWatch = WifiTransportHandler.onSendRomInfoHandler(received);
        assertEquals(info.toArrayList(), onWatch.toArrayList());
        assertEquals("fixes", onWatch.getChangeLog());
    }
}
