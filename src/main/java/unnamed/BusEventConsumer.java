/*
 * Reacts to bus events by setting the server's stopped flag and starting or closing its Bluetooth
 * server socket. Any other event type is ignored.
 */
package unnamed;

import com.normezo.watch.companion.components.bluetoothproxyserver.HttpProxyServer;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DeviceUnboundEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;

import io.reactivex.functions.Consumer;

/** Starts the Bluetooth HTTP proxy when the watch connects and stops it when the watch goes away. */
public class BusEventConsumer implements Consumer<Object> {
    public final HttpProxyServer server;

    public BusEventConsumer(HttpProxyServer server) {
        this.server = server;
    }

    @Override
    public void accept(Object event) {
        if (event instanceof ConnectedEvent) {
            server.stopped = false;
            // init runs on the pool only when there is no server socket yet, so a repeated
            // ConnectedEvent does not start a second one.
            if (HttpProxyServer.getServerSocket(server) == null) HttpProxyServer.getThreadPool().execute(server::init);
        } else if (event instanceof DisconnectedEvent || event instanceof DeviceUnboundEvent) {
            // The flag is set first, so the accept loop exits within its one-second timeout even
            // before the socket is closed.
            server.stopped = true;
            HttpProxyServer.closeSocketOf(server);
        }
    }
}
