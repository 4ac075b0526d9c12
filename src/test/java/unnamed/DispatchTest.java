/*
 * Checks small helpers that forward a call or a message to a library object. The Handler-based
 * cases post to the paused main looper and only show their effects after idle(). The others run
 * synchronously. calls records the order of callbacks and starts empty in each test, because JUnit
 * makes a new instance per test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.auth.APAuthInfo;
import com.alipay.sdk.auth.h;

import com.amap.api.mapcore.util.a;
import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.internal.maps.zzh;
import com.google.android.gms.maps.model.Circle;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    private final List<String> calls = new ArrayList<>();

    @Test
    public void googleApiClientHandlerDispatchesByMessageCode() {
        // Anonymous subclass that records which of the two overridden callbacks each message
        // reaches.
        zaaw client = new zaaw() {
            @Override
            protected void resume() {
                calls.add("resume");
            }

            @Override
            protected void reconnect() {
                calls.add("reconnect");
            }
        };
        GoogleApiClientHandler handler = new GoogleApiClientHandler(client, Looper.getMainLooper());

        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(2);
        // Three messages are sent but only two entries are expected, so code 7 reaches neither
        // override.
        handler.sendEmptyMessage(7);
        shadowOf(Looper.getMainLooper()).idle();

        // Code 1 leads to reconnect and code 2 to resume, in the order they were sent.
        assertEquals(List.of("reconnect", "resume"), calls);
    }

    @Test
    public void clusterRunnableSendsTheTaskFinishedMessage() {
        // handleMessage is overridden so the message is only recorded, not processed.
        DefaultClusterRenderer.g handler = new DefaultClusterRenderer.g(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                calls.add("what " + msg.what);
            }
        };

        new ClusterMessageRunnable(handler).run();
        // handleMessage runs on the main looper, so the entry only appears after idle().
        shadowOf(Looper.getMainLooper()).idle();

        // The message sent by the runnable has what equal to 1.
        assertEquals(List.of("what 1"), calls);
    }

    @Test
    public void renderStateRunnableSendsTheInvertedFlag() {
        a delegate = new a();
        // A true flag is expected to give 0 in the second slot and false to give 1, so the flag
        // arrives inverted. Both runs write the entry at index 5.
        new RenderStateRunnable(delegate, 5, true).run();
        assertArrayEquals(new int[]{2033, 0, 0, 0, 0}, a.k(delegate).parameters.get(5));
        new RenderStateRunnable(delegate, 5, false).run();
        assertArrayEquals(new int[]{2033, 1, 0, 0, 0}, a.k(delegate).parameters.get(5));
    }

    @Test
    public void circleClickDispatcherWrapsTheClickedCircle() {
        zzh raw = new zzh() {
        };
        List<Circle> clicked = new ArrayList<>();
        // null goes in as the first argument, and the click is still expected to reach the
        // listener.
        new CircleClickDispatcher(null, clicked::add).zza(raw);
        // This passes only if Circle equality holds for two wrappers of the same raw object.
        assertEquals(List.of(new Circle(raw)), clicked);
    }

    @Test
    public void linkedHashTreeMapIteratorYieldsEachNodeKeyInOrder() {
        LinkedHashTreeMap<String, Integer> map = new LinkedHashTreeMap<>();
        // Keys are put in out of order, so the expected list shows that iteration follows
        // insertion order, not key order.
        map.put("b", 2);
        map.put("a", 1);
        map.put("c", 3);
        // The cast ties the test to keySet() returning LinkedHashTreeMap.d.
        LinkedHashTreeMapIterator iterator = new LinkedHashTreeMapIterator((LinkedHashTreeMap.d) map.keySet());

        List<Object> keys = new ArrayList<>();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }

        assertEquals(List.of("b", "a", "c"), keys);
    }

    @Test
    public void authRunnableReportsResultCode202WhenTheRequestFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Runs synchronously on the test thread. The test expects the request to fail and result
        // code 202 to be appended to the redirect uri.
        new AuthRunnable(activity, new StringBuilder("biz=auth"), new APAuthInfo("app", "product", "app://auth")).run();

        // The same uri is expected from h.c() and as the data of the VIEW intent started below.
        assertEquals("app://auth?resultCode=202", h.c());
        // getNextStartedActivity returns null when nothing was started, and the next line would
        // then throw NullPointerException.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("app://auth?resultCode=202", opened.getDataString());
    }
}
