/*
 * Checks the companion's card-image round trip. A request from the simulated watch carries an
 * image URL and an aid, and the app downloads the image from a local CloudServer. The reply sent
 * back to the watch must echo both values and carry the picture Base64-encoded at half size. The
 * watch side is driven through the Watch test double. The app's transporter and data listener are
 * wired by hand because App skips its normal start-up.
 */
package com.normezo.watch.companion;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ingenic.iwds.Watch;
import com.normezo.cloud.CloudServer;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.transport.Transporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = UnionPayImageTest.App.class)
public class UnionPayImageTest {
    /**
     * A fresh local server for each test: setUp starts it and tearDown stops it, so files put into
     * it never carry over to another test.
     */
    private CloudServer cloud;

    /** The app without its start-up; the test joins its watch listener as onCreate does. */
    public static class App extends CompanionApplication {
        @Override
        public void onCreate() {
        }
    }

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void cardImageIsScaledEncodedAndSentBackWithAidAndUrl() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 456x284 image. The expected 228x142 reply below is exactly half of each side, so
        // the test pins a halving of the source size.
        ImageIO.write(new BufferedImage(456, 284, BufferedImage.TYPE_INT_RGB), "png", png);
        cloud.files.put("card.png", png.toByteArray());
        String url = cloud.url() + "/files/card.png";

        // reset clears watch state left by an earlier test. The watch is connected with its
        // channel open before the transporter connects, and idle() lets that connection settle
        // before the request is delivered.
        Watch.reset();
        App app = (App) RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:05", "{\"v\":1}");
        Watch.setChannel(true);
        app.transporter = Transporter.get(app, "com.normezo.watch.companion");
        app.transporter.addDataListener(app.dataListener);
        app.transporter.connectTransportService();
        idle();

        TransportDataItem request = new TransportDataItem("com.normezo.watch.companion");
        request.addAction("com.normezo.watch.wallet.request_union_pay_image");
        DataBundle data = new DataBundle();
        data.putString("url", url);
        data.putString("aid", "A000000333010101");
        request.setData(data);
        Watch.deliver(request);

        TransportDataItem response = null;
        // Polls up to 500 times, idling and then sleeping 20 ms on each pass, which gives the
        // download and encoding at least about ten seconds. Only the most recent sent item is
        // inspected, and anything without the response action is skipped until the reply shows up.
        for (int i = 0; i < 500 && response == null; i++) {
            idle();
            Watch.Sent sent = Watch.lastSent();
            if (sent != null && "com.normezo.watch.wallet.response_union_pay_image".equals(((TransportDataItem) sent.object).getAction())) {
                response = (TransportDataItem) sent.object;
            }
            Thread.sleep(20);
        }
        assertNotNull(response);
        assertEquals("A000000333010101", response.getData().getString("aid"));
        assertEquals(url, response.getData().getString("url"));
        // The image field holds Base64 text as bytes with no line breaks. Decoding it and then the
        // bitmap checks the actual scaled size, not just that some data was sent.
        byte[] jpeg = Base64.decode(response.getData().getByteArray("union_image"), Base64.NO_WRAP);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(228, image.getWidth());
        assertEquals(142, image.getHeight());
    }
}
