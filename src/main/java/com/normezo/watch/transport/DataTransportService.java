/*
 * Android service that carries TransportDataItem objects between client processes and a paired
 * device over one of two links, an IWDS DataTransactor or a BLE transfer object, chosen by a
 * bond-type value kept in Settings.System. Clients bind and call the AIDL binder, whose working
 * methods post to mHandler, so listener maps and the send-result list are read and changed on that
 * handler's thread. Link events (channel state, arrived data, send results) from either transport
 * are funnelled into the same handler-posted fan-out to module-keyed listeners. onCreate must run
 * first, since it creates the handler that the observer, binder and callbacks all post to.
 */
package com.normezo.watch.transport;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.normezo.watch.ble.listener.BLETransforListener;
import com.normezo.watch.ble.trasnfer.BLEDataTransfor;
import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.datatransactor.DataTransactor;
import com.ingenic.iwds.datatransactor.DataTransactor.DataTransactResult;
import com.ingenic.iwds.datatransactor.DataTransactor.DataTransactorCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataTransportService extends Service {
	private static final String TAG = "Trans-Service";

	/**
	 * Identifies this service's channel to the DataTransactor built in onCreate.
	 */
	private static final String TRANSACTOR_UUID = "5a177e43-82e6-d483-b7e3-d7072047e3cc";

	private DataTransactor mTransactor;
	/**
	 * Last channel state reported by either link; it is set on the reporting thread before the
	 * fan-out is posted, and read on the handler so a newly registered channel listener learns the
	 * current state at once.
	 */
	private boolean mChannelAvailable = false;
	/**
	 * Created in onCreate on the thread running it and set to null in onDestroy; the maps and
	 * lists below are changed from runnables posted to it, so binder threads never change the
	 * unsynchronized ArrayMap and ArrayList directly.
	 */
	private Handler mHandler;

	private IBinder mTransportBinder;
	private DataTransactorCallback mTransactorCallback;
	/**
	 * Module name to its data listeners; an arriving item goes only to the list under its own
	 * module.
	 */
	private final Map<String, List<ITransportDataListener>> mDataListeners;
	/**
	 * Module name to channel listeners; unlike data, a channel change goes to every module's list.
	 */
	private final Map<String, List<ITransportChannelListener>> mChannelListeners;
	/**
	 * Send-result callbacks are not keyed by module: every callback hears the result of every
	 * send.
	 */
	private final List<ITransportCallbackListener> mDataSendResultCallbacks;

	public DataTransportService() {
		mDataListeners = new ArrayMap<String, List<ITransportDataListener>>();
		mChannelListeners = new ArrayMap<String, List<ITransportChannelListener>>();
		mDataSendResultCallbacks = new ArrayList<ITransportCallbackListener>();

		mTransactorCallback = new DataTransactorCallback() {
			@Override
			public void onLinkConnected(DeviceDescriptor descriptor, boolean connected) {
				Log.i(TAG, "OnLinkConnected : " + connected);
			}

			@Override
			public void onChannelAvailable(boolean available) {
				onChannelAvailableInternal(available);
			}

			@Override
			public void onSendFileProgress(int progress) {
			}

			@Override
			public void onRecvFileProgress(int progress) {
			}

			@Override
			public void onSendResult(final DataTransactResult result) {
				// Posting moves the fan-out onto the handler thread, where the callback list is
				// also changed, so iteration never races a register or unregister.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						DataTransportResult transportResult = new DataTransportResult(
								(TransportDataItem) result
										.getTransferedObject(), result
										.getResultCode());
						Log.d(TAG, "OnSendResult : " + transportResult);
						Iterator<ITransportCallbackListener> it = mDataSendResultCallbacks
								.iterator();
						while (it.hasNext()) {
							ITransportCallbackListener sendResultCallback = it
									.next();
							try {
								sendResultCallback.onResultBack(transportResult);
							} catch (Exception e) {
								Log.e(TAG, "OnSendResultErr", e);
								// Only a dead binder is dropped; a callback that throws anything
								// else stays registered for later results.
								if (e instanceof DeadObjectException) {
									it.remove();
								}
							}
						}
					}
				});
			}

			@Override
			public void onDataArrived(Object object) {
				onDataArrivedInternal(object);
			}
		};

		// Returned from onBind. Each method posts to mHandler and returns at once, so a caller
		// gets no error from the work itself, and calls are applied in the order they were posted.
		mTransportBinder = new ITransportDataService.Stub() {
			@Override
			public void registersendCallbackListener(
					final ITransportCallbackListener listener) throws RemoteException {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "Register SendResultCallback : "+listener);
						mDataSendResultCallbacks.add(listener);
					}
				});
			}

			@Override
			public void sendData(final TransportDataItem item) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						sendDataInternal(item);
					}
				});
			}

			@Override
			public void unregistersendCallbackListener(
					final ITransportCallbackListener listener) throws RemoteException {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A remote client's listener arrives as a new proxy on each call, so it is
						// matched by its binder.
						Iterator<ITransportCallbackListener> it = mDataSendResultCallbacks.iterator();
						// A null listener skips the loop, and only the first registration with a
						// matching binder is removed.
						while (listener != null && it.hasNext()) {
							ITransportCallbackListener registered = it.next();
							if (registered != null && registered.asBinder() == listener.asBinder()) {
								Log.d(TAG, "Unregister SendResultCallback : "+listener);
								it.remove();
								break;
							}
						}
					}
				});
			}

			@Override
			public void registerDataListener(final String module, final ITransportDataListener listener)
					throws RemoteException {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "Register DataListener, Module : "+module+", "+listener);
						List<ITransportDataListener> listeners = mDataListeners
								.get(module);
						if (listeners == null) {
							listeners = new ArrayList<ITransportDataListener>();
							mDataListeners.put(module, listeners);
						}

						// No duplicate check here, so a listener registered twice under one module
						// receives each item twice.
						listeners.add(listener);
					}
				});
			}

			@Override
			public void unregisterDataListener(final String module) throws RemoteException {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mDataListeners.containsKey(module)) {
							Log.d(TAG, "Unregister DataListener, Module : "+module+" isn't exist");
							return;
						}

						List<ITransportDataListener> listeners = mDataListeners
								.get(module);
						// The module leaves with every listener registered under it.
						listeners.clear();
						mDataListeners.remove(module);
						Log.d(TAG, "Unregister DataListener, Module : "+module);
					}
				});
			}

			@Override
			public void registerChannelListener(final String module, final ITransportChannelListener listener)
					throws RemoteException {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "Register ChannelListener, Module : "+module+", "+listener);
						// report channelAvailable
						try {
							// The new listener hears the current state before it is added; any
							// exception, including a NullPointerException for a null listener, is
							// swallowed, and the null check below then keeps a null out of the
							// list.
							listener.onChannelChanged(mChannelAvailable);
						} catch (Exception e) {
						}

						if (listener != null) {
							List<ITransportChannelListener> listeners = mChannelListeners
									.get(module);
							if (listeners == null) {
								listeners = new ArrayList<ITransportChannelListener>();
								mChannelListeners.put(module, listeners);
							}

							listeners.add(listener);
						}
					}
				});
			}

			@Override
			public void unregisterChannelListener(final String module) throws RemoteException {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mChannelListeners.containsKey(module)) {
							Log.d(TAG, "Unregister ChannelListener, Module : "+module+" isn't "+"exist");
							return;
						}

						List<ITransportChannelListener> listeners = mChannelListeners
								.get(module);
						// As with data listeners, the module leaves with all its listeners.
						listeners.clear();
						mChannelListeners.remove(module);
						Log.d(TAG, "Unregister ChannelListener, Module : "+module);
					}
				});
			}

			// Accepts and ignores the name and key.
			@Override
			public void registerComponentName(ComponentName name, String key) {
			}
		};
	}

	/**
	 * Shared by the IWDS callback and the BLE listener. The field is written before posting, so a
	 * channel listener registered in between reads the new state on registration and then hears it
	 * again from this fan-out.
	 */
	private void onChannelAvailableInternal(final boolean isAvailable) {
		mChannelAvailable = isAvailable;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "OnChannelAvailable : " + isAvailable);
				Collection<List<ITransportChannelListener>> channels = mChannelListeners
						.values();
				Iterator<List<ITransportChannelListener>> it = channels
						.iterator();
				while (it.hasNext()) {
					try {
						List<ITransportChannelListener> listeners = it.next();
						Iterator<ITransportChannelListener> listenerIt = listeners
								.iterator();
						while (listenerIt.hasNext()) {
							ITransportChannelListener channelListener = listenerIt
									.next();
							try {
								channelListener.onChannelChanged(isAvailable);
							} catch (DeadObjectException e) {
								e.printStackTrace();
								listenerIt.remove();
							}
						}
					} catch (Exception e) {
						// A failure other than a dead binder abandons the rest of that module's
						// list but not the other modules.
						Log.e(TAG, "OnChannelChangedErr", e);
					}
				}
			}
		});
	}

	/**
	 * Shared by the IWDS callback and the BLE listener's recevierBLEData. A non-TransportDataItem
	 * object raises ClassCastException, which the catch below logs, so nothing is delivered.
	 */
	private void onDataArrivedInternal(final Object object) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					TransportDataItem item = (TransportDataItem) object;
					String moduleName = item.getModuleName();
					List<ITransportDataListener> listeners = mDataListeners
							.get(moduleName);
					// The guard keeps getData() from being turned into a string unless debug
					// logging is enabled for this tag.
					if (Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "OnDataArrived : " + item + ", Listeners : "
								+ listeners);
						Log.d(TAG, item.getData() + "");
					}
					if (listeners != null && listeners.size() > 0) {
						Iterator<ITransportDataListener> listenerIt = listeners
								.iterator();
						while (listenerIt.hasNext()) {
							ITransportDataListener listener = listenerIt.next();
							Log.d(TAG, "OnDataArrived Listener : "
									+ listener + "");
							try {
								// A non-dead failure here jumps to the outer catch and skips the
								// remaining listeners for this item.
								listener.onDataReceived(item);
							} catch (DeadObjectException e) {
								e.printStackTrace();
								listenerIt.remove();
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "OnDataArrivedErr", e);
				}
			}
		});
	}
	
	/**
	 * Mirror of the bond-type setting, 0 until read; sendDataInternal switches on it and
	 * initBleDataTransfor checks it.
	 */
	private int mDeviceBondType = 0;
    private static final String ACTION_SERVICE_START = "com.normezo.watch.transport.DataTransportService.Start";
    private BLEDataTransfor bleDataTransfor;

	private ContentObserver mDeviceBondTypeObserver;

	/**
	 * Falls back to 0 when the setting is absent, which makes sendDataInternal drop every item.
	 */
	private void updateBondType(){
        mDeviceBondType = Settings.System.getInt(getContentResolver(),"com.normezo.watch.key.DEVICE_BOND_TYPE", 0);
    }
	
	private void registerDeviceBondTypeObserver(){
		// Built on mHandler, so onChange runs on the handler thread; this is why onCreate creates
		// the handler before registering.
		mDeviceBondTypeObserver = new ContentObserver(mHandler) {
			@Override
			public void onChange(boolean selfChange) {
				updateBondType();
				Log.d(TAG, "KEY_DEVICE_BOND_TYPE changed to " + mDeviceBondType );
			}
		};
		// The second argument also reports changes to URIs beneath the setting's URI.
		getContentResolver().registerContentObserver(Settings.System.getUriFor("com.normezo.watch.key.DEVICE_BOND_TYPE"),true, mDeviceBondTypeObserver);
	}
	
	private void unregisterDeviceBondTypeObserver(){
		getContentResolver().unregisterContentObserver(mDeviceBondTypeObserver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mTransportBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "DataTransportService onCreate!!");

		// Must come first: the observer, the binder's runnables and every transport callback post
		// to this handler.
		mHandler = new Handler();

		// Read before initBleDataTransfor, which decides from this value whether to start BLE.
		updateBondType();
		
		registerDeviceBondTypeObserver();

		mTransactor = new DataTransactor(this, mTransactorCallback,
				TRANSACTOR_UUID);
		mTransactor.start();
		
		initBleDataTransfor(this);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "DataTransportService onDestroy");
		// Pending registrations, sends and dispatches are discarded; nulling the handler makes
		// TransportBinder ignore later calls.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		this.stopForeground(true);
		mTransactor.stop();
		
		destroyBleDataTransfor();
		
		unregisterDeviceBondTypeObserver();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "DataTransportService onStartCommand flags = "+flags+
				" startId = "+startId+ " intent: "+intent);
		// Runs on every start command, so each start re-posts the foreground notification and
		// repeats the broadcast.
		startForegroundWithNotification();
		sendBroadcast(new Intent(ACTION_SERVICE_START));
		onBleStartCommand(intent);
		// With START_STICKY the system may restart the service with a null intent, which
		// onBleStartCommand ignores.
		return START_STICKY;
	}

	private void startForegroundWithNotification() {
		Notification notification = new NotificationCompat.Builder(this)
				.setContentTitle("Normezo Transport Service")
				.setSmallIcon(android.R.drawable.ic_notification_clear_all)
				.setWhen(System.currentTimeMillis()).setOngoing(true).build();
		this.startForeground(8888, notification);
	}

	// Select a proper transactor for each different bond type
	// (0: not bonded, 1: IWDS, 2: BLE)
	public void sendDataInternal(final TransportDataItem item) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "SendData : " + item);
		}

		// Value 0 and any unknown value drop the item with at most a log line, and no send result
		// is dispatched for it; exceptions from either transport are logged, not rethrown.
		switch (mDeviceBondType) {
			case 0:{
				Log.d(TAG, "SendData : Fail! no device bond. " + item);
				break;
			}
			
			case 1: {
				try {
					mTransactor.send(item);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "SendDataException", e);
				}
				break;
			}
			
			case 2: {
				try {
					bleDataTransfor.sendData(item);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "SendDataException", e);
				}
				break;
			}
			
			default: {
				
			}
		}
	}

	private void onBleStartCommand(Intent intent){
		if(intent == null){
			return ;
		}
		String action = intent.getAction();
		if(!("action.normezo.ble.set_status".equals(action))){
			return;
		}
		
		// A missing extra reads as -1 and falls to the default case, so only 0 and 1 have an
		// effect.
		int status = intent.getIntExtra("key_ble_set_status",-1);
		switch(status){
			case 0:{
				Log.d(TAG,"onBleStartCommand stopBleDataTransfor.");
				stopBleDataTransfor();
				break;
			}
			case 1:{
				Log.d(TAG,"onBleStartCommand startBleDataTransfor.");
				startBleDataTransfor();
				break;
			}
			default:{
				
			}
		}
	}
	
	private void initBleDataTransfor(Context context){
		Log.d(TAG,"initBleDataTransfor.");
		bleDataTransfor = BLEDataTransfor.getInstance(context);
		
		// Start the BLE transfer unless bonded over IWDS, and only while Bluetooth is on.
		if (mDeviceBondType != 1 && BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON){
				startBleDataTransfor();
		}
	}
	
	private void startBleDataTransfor(){
		Log.d(TAG,"startBleDataTransfor.");
		bleDataTransfor.start();
		bleDataTransfor.setBLEListener(mBLETransforListener);
	}
	
	private void stopBleDataTransfor(){
		Log.d(TAG,"stopBleDataTransfor.");
		bleDataTransfor.stop();
		bleDataTransfor.setBLEListener(null);
	}
	
	private void destroyBleDataTransfor(){
		Log.d(TAG,"destroyDataTransfor.");
		stopBleDataTransfor();
		bleDataTransfor = null;
	}
	
	/**
	 * Routes BLE events into the same internal paths as the IWDS callback, so clients see channel,
	 * data and send-result events alike whichever link is bonded.
	 */
	private BLETransforListener mBLETransforListener = new BLETransforListener() {
		
		@Override
		public void onChannelAvailable(boolean available) {
			onChannelAvailableInternal(available);
		}
		
		@Override
		public void onSendResult(final DataTransportResult result) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG,"BLE Send Result : "+result.getDataItem()+","+result);
					Iterator<ITransportCallbackListener> it = mDataSendResultCallbacks
							.iterator();
					while (it.hasNext()) {
						ITransportCallbackListener sendResultCallback = it
								.next();
						try {
							sendResultCallback.onResultBack(result);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "OnSendResultException", e);
							if (e instanceof DeadObjectException) {
								it.remove();
							}
						}
					}
				}
			});
		}
		
		@Override
		public void recevierBLEData(TransportDataItem item) {
			Log.d(TAG,"mBLETransforListener recevierBLEData.");
			onDataArrivedInternal(item);
		}
	};
	
	/**
	 * The foreground notification, on the "ForegroundService" channel that AppInitService creates.
	 */
	public static Notification buildNotification(Context context, boolean ongoing, String contentText) {
		// Unlike startForegroundWithNotification, this names a notification channel and lets the
		// caller set the text and the ongoing flag.
		return new NotificationCompat.Builder(context)
				.setChannelId("ForegroundService")
				.setContentTitle("Normezo Transport Service")
				.setContentText(contentText)
				.setSmallIcon(android.R.drawable.ic_notification_clear_all)
				.setWhen(System.currentTimeMillis()).setOngoing(ongoing).build();
	}

	// Accessors and dispatch steps for TransportBinder, the *Task runnables and
	// DeviceTransactorCallback. With a single watch link the device id is only carried along.
	static Handler getHandler(DataTransportService service) {
		return service.mHandler;
	}

	/**
	 * Returns the live map, not a copy; its callers here read and change it from runnables on the
	 * service handler.
	 */
	static Map<String, List<ITransportChannelListener>> getChannelListeners(DataTransportService service) {
		return service.mChannelListeners;
	}

	static Map<String, List<ITransportDataListener>> getDataListeners(DataTransportService service) {
		return service.mDataListeners;
	}

	static List<ITransportCallbackListener> getDataSendResultCallbacks(DataTransportService service) {
		return service.mDataSendResultCallbacks;
	}

	static void sendData(DataTransportService service, TransportDataItem item) {
		service.sendDataInternal(item);
	}

	static void sendDataTo(DataTransportService service, String deviceId, TransportDataItem item) {
		// The device id is dropped here; routing follows mDeviceBondType alone.
		service.sendDataInternal(item);
	}

	static void dispatchSendResult(DataTransportService service, String deviceId, DataTransportResult result) {
		// Goes through the BLE listener's onSendResult, which posts once more, so callbacks run
		// one handler turn after SendResultTask.
		service.mBLETransforListener.onSendResult(result);
	}

	static void dispatchChannelAvailable(DataTransportService service, boolean available, String deviceId) {
		// As in onChannelAvailableInternal, the state is stored before the task is posted.
		service.mChannelAvailable = available;
		service.mHandler.post(new ChannelAvailableTask(service, available, deviceId));
	}

	static void dispatchDataArrived(DataTransportService service, Object object, String deviceId) {
		service.mHandler.post(new DataArrivedTask(service, object, deviceId));
	}

	static void postSendResult(DataTransportService service, DataTransactResult result, String deviceId) {
		service.mHandler.post(new SendResultTask(service, result, deviceId));
	}

	// Forwards transactor events together with the id of the device they belong to.
	private class DeviceTransactorCallback implements DataTransactorCallback {
		/**
		 * Attached to every forwarded event: channel changes go out through ChannelAvailableTask,
		 * data through DataArrivedTask and send results through SendResultTask, each posted to the
		 * handler.
		 */
		public String deviceId;

		public DeviceTransactorCallback(String devId) {
			deviceId = devId;
		}

		@Override
		public void onChannelAvailable(boolean available) {
			dispatchChannelAvailable(DataTransportService.this, available, deviceId);
		}

		@Override
		public void onDataArrived(Object object) {
			dispatchDataArrived(DataTransportService.this, object, deviceId);
		}

		@Override
		public void onLinkConnected(DeviceDescriptor descriptor, boolean connected) {
			com.normezo.watch.util.Log.i("Transporter-Service", "OnLinkConnected : " + connected + ", "
					+ descriptor);
		}

		@Override
		public void onRecvFileProgress(int progress) {
		}

		@Override
		public void onSendFileProgress(int progress) {
		}

		@Override
		public void onSendResult(DataTransactResult result) {
			postSendResult(DataTransportService.this, result, deviceId);
		}
	}
}
