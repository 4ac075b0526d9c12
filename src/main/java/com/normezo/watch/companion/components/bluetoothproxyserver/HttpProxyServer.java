/*
 * Runs a Bluetooth RFCOMM listening socket for an HTTP proxy, with its accept loop on a shared
 * thread pool. init returns early unless Utils reports a phone connection; otherwise it takes the
 * default adapter, retries creating the server socket, then calls start, which submits an
 * AcceptLoopTask built from this instance. Static accessors expose the socket, context and close
 * method to other classes. When stopped is set, the retry loop ends and any socket just created is
 * closed. The constructor subscribes a BusEventConsumer to RxBus, and release disposes that
 * subscription.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.content.Context;
import android.os.ParcelUuid;

import com.normezo.watch.companion.components.bluetoothproxyserver.utils.ProxyLog;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.Utils;
import com.normezo.watch.util.RxBus;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.AcceptLoopTask;
import unnamed.BusEventConsumer;

public class HttpProxyServer {
    /**
     * Service UUID passed to listenUsingRfcommWithServiceRecord; a connecting device must use the
     * same UUID to reach this listener.
     */
    public static final ParcelUuid PROXY = ParcelUuid.fromString("00008888-0000-1000-8000-00805F9B34FB");
    /**
     * Created lazily by getThreadPool using double-checked locking; volatile ensures other threads
     * see the fully built pool. Its 30 fixed threads are shared by every instance.
     */
    public static volatile ExecutorService threadPool = null;
    /**
     * Volatile so a value set from another thread is seen by the retry loop in initServerSocket.
     */
    public volatile boolean stopped = false;
    public BluetoothAdapter adapter;
    public BluetoothServerSocket serverSocket = null;
    public Context context;
    public Disposable subscription;

    public HttpProxyServer(Context context) {
        this.context = context;

        // The bus holds this consumer until release disposes the subscription.
        subscription = RxBus.get().toObservable().subscribe(new BusEventConsumer(this));
    }

    public static BluetoothServerSocket getServerSocket(HttpProxyServer httpProxyServer) {
        return httpProxyServer.serverSocket;
    }

    public static Context getContext(HttpProxyServer httpProxyServer) {
        return httpProxyServer.context;
    }

    public static void closeSocketOf(HttpProxyServer httpProxyServer) {
        httpProxyServer.closeServerSocket();
    }

    public static ExecutorService getThreadPool() {
        if (threadPool == null) {
            synchronized (HttpProxyServer.class) {
                if (threadPool == null) {
                    threadPool = Executors.newFixedThreadPool(30);
                }
            }
        }
        return threadPool;
    }

    public void release() {
        subscription.dispose();
    }

    public static void main(String[] args) {
    }

    public void start() {
        synchronized (this) {
            getThreadPool().execute(new AcceptLoopTask(this));
        }
    }

    public final void closeServerSocket() {
        synchronized (this) {
            ProxyLog.D("HttpProxyServer", "Close Bluetooth Server Socket : ");
            // serverSocket is nulled only after a successful close; if close throws, the field
            // keeps the old socket.
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                    serverSocket = null;
                } catch (IOException e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Close listen Socket error: ");
                    sb.append(e);
                    ProxyLog.E("HttpProxyServer", sb.toString());
                }
            }
        }
    }

    /**
     * Tries up to 10 times and sleeps 300 ms after each failure while Bluetooth is on or turning
     * on, so ten failures wait about 3 seconds in all.
     */
    public final void initServerSocket() {
        ProxyLog.D("HttpProxyServer", "Server bluetooth Socket init start...");
        boolean rfcommSocketCreated = false;
        for (int i = 0; i < 10 && !stopped; i++) {
            try {
                ProxyLog.D("HttpProxyServer", "create bluetooth server socket.");
                // A null adapter throws a NullPointerException here; it is caught, and the adapter
                // check below then ends the loop.
                serverSocket = adapter.listenUsingRfcommWithServiceRecord("HTTP PROXY", PROXY.getUuid());
                rfcommSocketCreated = true;
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("Error create RfcommListenSocket ");
                sb.append(e.toString());
                ProxyLog.E("HttpProxyServer", sb.toString());
                rfcommSocketCreated = false;
            }
            if (rfcommSocketCreated) {
                break;
            } else if (adapter == null) {
                break;
            } else {
                int adapterState = adapter.getState();
                // Stops retrying once Bluetooth is neither on nor turning on, since waiting cannot
                // succeed.
                if (adapterState != BluetoothAdapter.STATE_TURNING_ON && adapterState != BluetoothAdapter.STATE_ON) {
                    ProxyLog.W("HttpProxyServer", "initRfcommSocket failed as BT is (being) turned off");
                    break;
                }
                try {
                    ProxyLog.V("HttpProxyServer", "wait 300 ms");
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    ProxyLog.E("HttpProxyServer", "socketAcceptThread thread was interrupted (3)");
                    break;
                }
            }
        }
        // stopped can change while the loop runs; a socket created just before that is closed, so
        // none stays listening after a stop.
        if (stopped) {
            closeServerSocket();
            rfcommSocketCreated = false;
        }
        if (rfcommSocketCreated) {
            ProxyLog.V("HttpProxyServer", "create bluetooth socket success");
        } else {
            ProxyLog.E("HttpProxyServer", "Error to create listening socket after 10 try");
        }
        ProxyLog.D("HttpProxyServer", "bluetooth ServerSocket init finish.");
    }

    public void init() {
        ProxyLog.D("HttpProxyServer", "start init bluetooth proxy server ...");
        // Without a phone connection, adapter is not set and start is never called.
        if (!Utils.isConnectWithPhone(context)) {
            ProxyLog.D("HttpProxyServer", "not connected with watch abort init.");
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Thread count in thread pool：");
            // Before the first getThreadPool call, threadPool is null, so the cast throws; the
            // exception is caught and only the count log is skipped.
            sb.append(((ThreadPoolExecutor)threadPool).getActiveCount());
            ProxyLog.I("HttpProxyServer", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = BluetoothAdapter.getDefaultAdapter();
        initServerSocket();
        ProxyLog.D("HttpProxyServer", "init finish.");
        start();
    }
}
