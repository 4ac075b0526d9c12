/*
 * Binds to the transport service and forwards data items to it, then routes each send result back
 * to the caller that registered for it. The constructor turns the service action into an explicit
 * intent, using the first resolved service whose package is in sWhiteList. Connect and disconnect
 * requests and the binder callbacks all become messages on BindServiceHandler, which runs them one
 * at a time on the Looper of the thread that built the manager. Once connected, it registers one
 * TransportCallbackListener with the service. That listener looks up each result in mDataCallbacks
 * by the data item's creation time as a string, calls the match once and removes it.
 */
package com.normezo.watch.transport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;

import com.normezo.watch.companion.config.Config;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class is to do data transportation management: it binds to the transport service,
 * sends data items and dispatches their send results to registered callbacks.
 *
 * @see com.normezo.watch.transport.Transporter
 */
public class DataTransportManager {
	private final String TAG = "Trans-Manager";

	/**
	 * Controls whether sendData logs each item's uri and payload.
	 */
	public static final boolean DEBUG = Config.isDebug();

	private static final String ACTION_TRANSPORT_SERVICE = "com.normezo.watch.transport.DataTransportService";
	private Context mContext;
	/**
	 * Explicit intent built once in the constructor; it is null when no listed package provides
	 * the action, and bindService then gets null inside the try block of MSG_SERVICE_CONNECT.
	 */
	private Intent mBindIntent;

	private String mModuleName;

	// Filled on the app thread and emptied on binder threads.
	private Map<String, DataApi.CallbackListener> mDataCallbacks = Collections.synchronizedMap(new ArrayMap<String, DataApi.CallbackListener>());
	/**
	 * These two come from the four-argument factory or constructor; getInstance(Context) passes
	 * null for both.
	 */
	private HmApiClient.ConnectionCallbacks mConnectionCallback;
	private HmApiClient.OnConnectionFailedListener mConnectionFailedListener;
	/**
	 * The same instance is registered on every connect and unregistered on disconnect.
	 */
	private TransportCallbackListener mTransportCallback;

	/**
	 * Set in onServiceConnected before the connected message is posted, so handlers of that
	 * message see it non-null; nothing here sets it back to null.
	 */
	private ITransportDataService mTransportService;

	private BindServiceHandler mHandler;

	// Only services from these packages may be bound
	private static final ArrayList<String> sWhiteList;

	static{
		// createIntentFromAction tests membership with ArrayList.contains, an exact string
		// comparison.
		sWhiteList = new ArrayList<String>();
		sWhiteList.add("com.ingenic.iwds.device");
		sWhiteList.add("com.normezo.watch.launcher");
		sWhiteList.add("com.ingenic.watchmanager");
		sWhiteList.add("com.normezo.watch.hmwatchmanager");
		sWhiteList.add("com.normezo.watch.wearservices");
	}

	/**
	 * Message-driven connection state with the same codes and transitions as BindServiceHandler;
	 * its disconnect path unregisters and unbinds without any checks.
	 */
	private class TransportServiceHandler extends Handler {
		/**
		 * Only S_DISCONNECTED and S_CONNECTED are ever assigned.
		 */
		private int state = S_DISCONNECTED;
		private static final int S_DISCONNECTED = 0;
		private static final int S_CONNECTED = 3;

		private static final int MSG_SERVICE_CONNECT = 19;
		private static final int MSG_SERVICE_CONNECTED = 20;
		private static final int MSG_SERVICE_DISCONNECT = 87;
		private static final int MSG_SERVICE_DISCONNECTED = 14;
		private static final int MSG_SERVICE_CONNECT_FAILED = 9;

		private ServiceConnection serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mTransportService = ITransportDataService.Stub.asInterface(service);
				notifyServiceConnected2(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				notifyServiceDisconnected2();
			}
		};

		public void connect2() {
			Message.obtain(this, MSG_SERVICE_CONNECT).sendToTarget();
		}

		public void disconnect2() {
			Message.obtain(this, MSG_SERVICE_DISCONNECT).sendToTarget();
		}

		public int getState2() {
			// Locks on the handler because it may be read from any thread while handleMessage
			// writes the state.
			synchronized (this) {
				return state;
			}
		}

		public void notifyConnectFailed2(int errorCode) {
			Message.obtain(this, MSG_SERVICE_CONNECT_FAILED, errorCode).sendToTarget();
		}

		public void notifyServiceConnected2(IBinder ibinder) {
			Message.obtain(this, MSG_SERVICE_CONNECTED, ibinder).sendToTarget();
		}

		public void notifyServiceDisconnected2() {
			Message.obtain(this, MSG_SERVICE_DISCONNECTED).sendToTarget();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SERVICE_CONNECTED: {
					synchronized (this) {
						state = S_CONNECTED;
					}
					mConnectionCallback.onServicesConnected(new Bundle());
					try {
						mTransportService.registersendCallbackListener(mTransportCallback);
					}catch(RemoteException e) {
						e.printStackTrace();
						Log.e("Trans-Manager", "register callback list error!");
					}
					break;
				}

				case MSG_SERVICE_DISCONNECTED: {
					synchronized(this) {
						if (state == S_CONNECTED) {
							state = S_DISCONNECTED;
						}
					}
					mConnectionCallback.onServicesDisConnected(new ConnectionResult(3));
					break;
				}

				case MSG_SERVICE_CONNECT_FAILED:{
					synchronized (this) {
						state = S_DISCONNECTED;
					}
					mConnectionFailedListener.onServicesConnectionFailed(
							new ConnectionResult((Integer) msg.obj)
					);
					break;
				}

				case MSG_SERVICE_CONNECT:{
					boolean connectFailed = true;
					try {
						Log.d("Trans-Manager", "HmApiClient [" + serviceConnection + "] " +
								"connect to Transport service");
						connectFailed = !mContext.bindService(mBindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
					} catch (Exception ex) {
						Log.e("Trans-Manager", "Failed binding to DataTransportService.", ex, new Object[0]);
					}
					// Error code 1 is reported both when bindService returns false and when it
					// throws.
					if (connectFailed)
						notifyConnectFailed2(1);
					return;
				}

				case MSG_SERVICE_DISCONNECT: {
					try {
						mTransportService.unregistersendCallbackListener(mTransportCallback);
						Log.d("Trans-Manager", "HmApiClient [" + serviceConnection + "] " +
								"disconnect to Transport service");
					}catch(RemoteException e){
						Log.e("Trans-Manager", "register callback listener error : ", e, new Object[0]);
					}
					mContext.unbindService(serviceConnection);
					notifyServiceDisconnected2();
					break;
				}
			}
		}
	};

	/**
	 * Turns each connect, disconnect and binder event into a Message, so state changes and
	 * listener calls run in posting order on this handler's Looper thread. Connect binds the
	 * service. The binder's onServiceConnected posts CONNECTED, which sets state 3, notifies the
	 * listener and registers the result stub. Disconnect unregisters the stub, unbinds and posts
	 * DISCONNECTED, which sets state 0 and notifies the listener. A failed bind posts
	 * CONNECT_FAILED with its code.
	 */
	private class BindServiceHandler extends Handler {

		public static final int S_DISCONNECTED = 0;
		public static final int S_CONNECTED = 3;

		/**
		 * The codes only need to differ from each other, because the handler switches on msg.what.
		 */
		public static final int MSG_SERVICE_CONNECT = 19;
		public static final int MSG_SERVICE_CONNECTED = 20;
		public static final int MSG_SERVICE_DISCONNECT = 87;
		public static final int MSG_SERVICE_DISCONNECTED = 14;
		public static final int MSG_SERVICE_CONNECT_FAILED = 9;

		/**
		 * Written only in handleMessage and read through getState; both hold the handler's
		 * monitor.
		 */
		private int mState = S_DISCONNECTED;
		// Whether bindService was given the connection; only then is it unbound.
		private boolean mBound;

		private ServiceConnection mTransportServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mTransportService = ITransportDataService.Stub.asInterface(service);
				notifyServiceConnected(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Called when the bound service's process goes away, not after unbindService; with
				// BIND_AUTO_CREATE the system may later call onServiceConnected again, which
				// reposts CONNECTED and registers the stub again.
				notifyServiceDisconnected();
			}
		};

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SERVICE_CONNECTED: {
					synchronized (this) {
						mState = S_CONNECTED;
					}
					// Code running inside onServicesConnected runs before the result stub below is
					// registered.
					mConnectionCallback.onServicesConnected(new Bundle());
					try {
						mTransportService.registersendCallbackListener(mTransportCallback);
					}catch(RemoteException e){
						e.printStackTrace();
						Log.e(TAG, "register callback list error!");
					}
					break;
				}

				case MSG_SERVICE_CONNECT_FAILED: {
					synchronized (this) {
						mState = S_DISCONNECTED;
					}
					// notifyConnectFailed's int is boxed into msg.obj by Message.obtain, so the
					// cast reads back the same code.
					mConnectionFailedListener.onServicesConnectionFailed(
							new ConnectionResult((Integer) msg.obj)
					);
					break;
				}

				case MSG_SERVICE_CONNECT: {
					boolean connectFailed = true;
					try {
						Log.d(TAG, "HmApiClient [" + mTransportServiceConnection + "]" + " connect" +
								" to Transport service");
						// True only means binding has started; the connection itself arrives later
						// through mTransportServiceConnection.
						connectFailed = !mContext.bindService(
								mBindIntent,
								mTransportServiceConnection,
								Context.BIND_AUTO_CREATE
						);
						// Set whenever bindService returns, whether it returned true or false, so
						// a later disconnect unbinds in both cases; it stays false only when
						// bindService throws.
						mBound = true;
					} catch (Exception e) {
						Log.e(TAG, "Failed binding to DataTransportService.", e, new Object[0]);
					}
					if (connectFailed) {
						notifyConnectFailed(1);
					}
					break;
				}

				case MSG_SERVICE_DISCONNECTED: {
					synchronized (this) {
						// The state ends at S_DISCONNECTED either way, and the listener below is
						// notified even if no connection ever happened.
						if (mState == S_CONNECTED) {
							mState = S_DISCONNECTED;
						}
					}
					mConnectionCallback.onServicesDisConnected(
							new ConnectionResult(3)
					);
					break;
				}

				// Unregister while the binder is still bound, then unbind; before the service ever
				// connected there is nothing to unregister. unbindService does not trigger
				// onServiceDisconnected, so the disconnected message is posted here to update state
				// and notify the listener.
				case MSG_SERVICE_DISCONNECT: {
					try {
						if (mTransportService != null) mTransportService.unregistersendCallbackListener(mTransportCallback);
						Log.d(TAG, "HmApiClient [" + mTransportServiceConnection + "] " +
								"disconnect to Transport service");
					} catch (RemoteException e) {
						Log.e(TAG, "register callback listener error : ", e, new Object[0]);
					}
					if (mBound) {
						mContext.unbindService(mTransportServiceConnection);
						mBound = false;
					}
					notifyServiceDisconnected();
					break;
				}

				default: {
					break;
				}
			}
		}

		/**
		 * Returns at once; the outcome reaches mConnectionCallback or mConnectionFailedListener
		 * later on the handler thread.
		 */
		public void connect() {
			Message.obtain(this, MSG_SERVICE_CONNECT).sendToTarget();
		}

		public void disconnect() {
			Message.obtain(this, MSG_SERVICE_DISCONNECT).sendToTarget();
		}

		public void notifyConnectFailed(int errorCode) {
			Message.obtain(this, MSG_SERVICE_CONNECT_FAILED, errorCode).sendToTarget();
		}

		public void notifyServiceConnected(IBinder ibinder) {
			Message.obtain(this, MSG_SERVICE_CONNECTED, ibinder).sendToTarget();
		}

		public void notifyServiceDisconnected() {
			Message.obtain(this, MSG_SERVICE_DISCONNECTED).sendToTarget();
		}

		public int getState() {
			synchronized (this) {
				return mState;
			}
		}
	}

	/**
	 * Runs on a binder thread. For an item whose getCreateTime() is 12345 it looks up key "12345",
	 * which is the key registerDataCallback builds from a timeStamp of 12345. Each listener is
	 * called at most once and then removed, and a result with no registered listener is dropped.
	 */
	private class TransportCallbackListener extends ITransportCallbackListener.Stub {

		@Override
		public void onResultBack(DataTransportResult result) throws RemoteException {
			String key = String.valueOf(result.getDataItem().getCreateTime());
			DataApi.CallbackListener listener = mDataCallbacks.get(key);
			if (listener != null) {
				listener.onResultBack(result);
				mDataCallbacks.remove(key);
			}
		}
	}

	/**
	 * Same lookup, one-shot call and removal as TransportCallbackListener, declared without the
	 * throws clause.
	 */
	private class ResultCallbackListener extends ITransportCallbackListener.Stub {

		@Override
		public void onResultBack(DataTransportResult result) {
			String key = String.valueOf(result.getDataItem().getCreateTime());
			DataApi.CallbackListener listener = mDataCallbacks.get(key);
			if (listener != null) {
				listener.onResultBack(result);
				mDataCallbacks.remove(key);
			}
		}
	}

	/**
	 * Each call builds a new manager with its own handler and binding; nothing is cached.
	 */
	public static DataTransportManager getInstance(Context context) {
		return new DataTransportManager(context, null, null, null);
	}

	public static DataTransportManager getInstance(Context context, String moduleName, HmApiClient.ConnectionCallbacks connectCallback, HmApiClient.OnConnectionFailedListener connectFailedCallback) {
		return new DataTransportManager(context, moduleName, connectCallback, connectFailedCallback);
	}

	/**
	 * For example, if queryIntentServices returns services from two packages and only the second
	 * is in sWhiteList, the intent names the second package and its service class.
	 */
	private Intent createIntentFromAction(Context context, String strServiceName) {
		Intent intent = new Intent(strServiceName);

		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent,
				0);

		String strPackage = null;
		String strCls = null;

		// When nothing resolves, or no resolved package is listed, the method returns null rather
		// than an implicit intent.
		if (services == null || services.size() == 0) {
			return null;
		}
		for (ResolveInfo info : services) {
			if(sWhiteList.contains(info.serviceInfo.packageName)){
				strPackage = info.serviceInfo.packageName;
				strCls = info.serviceInfo.name;
				break;
			}

		}

		if (strPackage == null || strCls == null) {
			return null;
		}
		ComponentName cn = new ComponentName(strPackage, strCls);
		// The copy keeps the action and adds the component, because bindService needs an explicit
		// intent on Android 5.0 and later.
		Intent explicitIntent = new Intent(intent);
		explicitIntent.setComponent(cn);
		return explicitIntent;
	}

	/**
	 * new BindServiceHandler() uses the calling thread's Looper, so this constructor must run on a
	 * thread that has one, or Handler throws. The bind intent is resolved only once, here.
	 */
	public DataTransportManager(Context context, String moduleName, HmApiClient.ConnectionCallbacks connectCallback, HmApiClient.OnConnectionFailedListener connectFailedCallback) {
		mContext = context;
		mHandler = new BindServiceHandler();
		mConnectionCallback = connectCallback;
		mConnectionFailedListener = connectFailedCallback;
		mBindIntent = createIntentFromAction(context, ACTION_TRANSPORT_SERVICE);
		mModuleName = moduleName;
		mTransportCallback = new TransportCallbackListener();
	}

	public void connect() {
		mHandler.connect();
	}

	public void disconnect() {
		mHandler.disconnect();
	}

	/**
	 * Reflects the state only after the handler has processed the queued messages, so it reads
	 * false right after connect() returns.
	 */
	public boolean isConnected(){
		return mHandler.getState() == BindServiceHandler.S_CONNECTED;
	}

	/**
	 * Calls the binder directly, so it needs a completed connection; mTransportService is null
	 * until the first onServiceConnected.
	 */
	public void registerChannelListener(String listener, ITransportChannelListener iTransportChannelListener) throws RemoteException {
		mTransportService.registerChannelListener(listener, iTransportChannelListener);
	}

	/**
	 * timeStamp must equal the item's getCreateTime() for the result to be found. Registering
	 * before sendData lets a quick result find the listener; a second registration with the same
	 * time replaces the first.
	 */
	public void registerDataCallback(long timeStamp, DataApi.CallbackListener callback) {
		mDataCallbacks.put(String.valueOf(timeStamp), callback);
	}

	public void registerDataListener(String listener, ITransportDataListener iTransportDataListener) throws RemoteException {
		mTransportService.registerDataListener(listener, iTransportDataListener);
	}

	/**
	 * Does nothing while no service is bound, and only logs a RemoteException. In both cases no
	 * result arrives, and any callback registered for the item stays in mDataCallbacks.
	 */
	public void sendData(TransportDataItem putDataItem) {
		if(DEBUG)
			Log.d(TAG, "sendData uri : " + putDataItem.getUri() + ", data : " + putDataItem.getData());
		try{
			if (mTransportService != null) {
				mTransportService.sendData(putDataItem);
			}
		}catch(RemoteException e){
			e.printStackTrace();
			Log.d(TAG, "Send Data Exception : " + e);
		}
	}

	/**
	 * Like the register methods, this needs mTransportService to be set.
	 */
	public void unregisterChannelListener(String uri) throws RemoteException {
		mTransportService.unregisterChannelListener(uri);
	}

	public void unregisterDataListener(String uri) throws RemoteException {
		mTransportService.unregisterDataListener(uri);
	}
}
