/*
 * Tests HmApiClient and the shared Wearable DataApi and ChannelApi on top of the transport
 * service. Several modules listening at once each get only their own items, in delivery order. A
 * module that removed its listeners and added them again hears each event once. A client whose
 * bind failed disconnects without further events. Send results arriving on another thread while
 * callbacks are still being registered each reach their callback.
 */
package com.normezo.watch.transport;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.ingenic.iwds.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WearableApiTest {

    /**
     * The one-element array lets the connection callback use the client while it is still being
     * built; on connection it adds a DataApi listener logging "module action", and a failed
     * connection logs "module failed".
     */
    private static HmApiClient connect(Application app, String module, List<String> events) {
        HmApiClient[] client = new HmApiClient[1];
        client[0] = new HmApiClient(app, module, new HmApiClient.ConnectionCallbacks() {
            @Override
            public void onServicesConnected(Bundle bundle) {
                Wearable.DataApi.addListener(client[0], item -> events.add(module + " " + item.getAction()));
            }

            @Override
            public void onServicesDisConnected(ConnectionResult result) {
            }
        }, result -> events.add(module + " failed"));
        client[0].getManager().connect();
        return client[0];
    }

    @Test
    public void everyModuleOnTheSharedDataApiHearsItsItems() {
        Watch.reset();
        Application app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:01", "{\"v\":1}");
        Watch.setChannel(true);
        List<String> events = new ArrayList<>();
        HmApiClient smartHome = connect(app, "com.normezo.smarthome", events);
        connect(app, "com.normezo.watch.wearubc", events);
        idle();
        assertTrue(smartHome.getManager().isConnected());

        TransportDataItem ubc = new TransportDataItem("com.normezo.watch.wearubc");
        ubc.addAction("com.normezo.watch.action.ubcdata");
        ubc.setData(new DataBundle());
        // Items are delivered wearubc first, so the events keep delivery order, not the order the
        // clients connected.
        Watch.deliver(ubc);
        TransportDataItem home = new TransportDataItem("com.normezo.smarthome");
        home.addAction("query");
        home.setData(new DataBundle());
        Watch.deliver(home);
        idle();

        assertEquals(List.of("com.normezo.watch.wearubc com.normezo.watch.action.ubcdata", "com.normezo.smarthome query"), events);
    }

    @Test
    public void aModuleThatLeftTheSharedApisAndCameBackHearsEachEventOnce() {
        Watch.reset();
        Application app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:01", "{\"v\":1}");
        List<String> events = new ArrayList<>();
        HmApiClient first = connect(app, "com.example.first", events);
        HmApiClient second = connect(app, "com.example.second", events);
        idle();
        ChannelApi.ChannelListener firstListener = connected -> { }, secondListener = connected -> { };
        Wearable.ChannelApi.addListener(first, firstListener);
        Wearable.ChannelApi.addListener(second, secondListener);
        Wearable.ChannelApi.removeListener(first, firstListener);
        Wearable.ChannelApi.removeListener(second, secondListener);
        // A null listener is passed when the DataApi listener is removed; after this neither
        // module has a listener left.
        Wearable.DataApi.removeListener(first, null);
        Wearable.DataApi.removeListener(second, null);
        idle();

        Wearable.ChannelApi.addListener(first, connected -> events.add("channel " + connected));
        Wearable.DataApi.addListener(first, item -> events.add(item.getAction()));
        idle();
        events.clear();
        Watch.setChannel(true);
        Watch.deliver(new TransportDataItem(Uri.parse("Transport://com.example.first/query"), 1));
        idle();
        // Each event must be heard exactly once after the listeners were added back.
        assertEquals(List.of("channel true", "query"), events);
    }

    @Test
    public void disconnectingAClientWhoseBindFailedIsQuiet() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.normezo.watch.transport.DataTransportService");
        List<String> events = new ArrayList<>();
        HmApiClient client = connect(app, "com.example.unbound", events);
        idle();
        client.getManager().disconnect();
        idle();
        // The only event is the failed connection; disconnecting afterwards adds nothing.
        assertEquals(List.of("com.example.unbound failed"), events);
    }

    @Test
    public void sendResultsArrivingWhileCallbacksAreRegisteredReachEachCallback() throws Exception {
        Watch.reset();
        Application app = RuntimeEnvironment.getApplication();
        DataTransportService service = TransportTestSupport.startService(app).get();
        DataTransportManager manager = connect(app, "com.example.results", new ArrayList<>()).getManager();
        idle();
        // The client's connection registered this send-result callback with the service; results
        // are pushed through it as if from the service.
        ITransportCallbackListener results = DataTransportService.getDataSendResultCallbacks(service).get(0);
        AtomicInteger answered = new AtomicInteger();
        // 20000 callbacks are registered first, and 20000 more are registered while their results
        // arrive on another thread.
        int n = 20000;
        for (int i = 0; i < n; i++) manager.registerDataCallback(i, result -> answered.incrementAndGet());
        // their results come back on a binder thread while more callbacks are registered
        Thread binder = new Thread(() -> answer(results, 0, n));
        binder.start();
        for (int i = n; i < 2 * n; i++) manager.registerDataCallback(i, result -> answered.incrementAndGet());
        binder.join();
        // The second half is answered only after the thread ends, so all 40000 callbacks must
        // fire, each once.
        answer(results, n, 2 * n);
        assertEquals(2 * n, answered.get());
    }

    private static void answer(ITransportCallbackListener results, int from, int to) {
        for (int i = from; i < to; i++) {
            try {
                // The item's create time is i, the same number its callback was registered under.
                results.onResultBack(new DataTransportResult(new TransportDataItem(Uri.parse("Transport://m/a"), i), 0));
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        }
    }
}
