/*
 * Runs the phone side of a watch link as the app's Dagger application. In the main process,
 * onCreate sets up cloud flags, logging, a crash logger and account hosts, then opens four
 * Transporter channels whose listeners route incoming items by action string to the handle and
 * sync methods below. PhoneConnection reports connect and disconnect through the Connectable
 * callbacks, which update the DeviceManager record and restart DataTransportService with the right
 * foreground and connection flags. System-time sync retries through syncHandler and the shared
 * syncRetryCount. sContext is set before the process check, so get() returns this instance in
 * every process once onCreate has begun.
 */
package com.normezo.watch.companion;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.normezo.passport.AccountManager;
import com.normezo.passport.Configs;
import com.normezo.watch.companion.agps.AGpsSyncService;
import com.normezo.watch.companion.bind.BindUtil;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.cloud.HostManager;
import com.normezo.watch.companion.components.bluetoothproxyserver.HttpProxyServer;
import com.normezo.watch.companion.config.CloudConfigCallback;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.datacollection.DataCollection;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.device.config.FeatureConfigManager;
import com.normezo.watch.companion.di.builders.HasUserComponentBuilder;
import com.normezo.watch.companion.di.component.DaggerAppComponent;
import com.normezo.watch.companion.di.component.UserComponent;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DeviceResetEvent;
import com.normezo.watch.companion.event.DeviceUnboundEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.event.NotificationBlacklistChangedEvent;
import com.normezo.watch.companion.findphone.AskAndAnswer;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.miot.SmartHomeServer;
import com.normezo.watch.companion.notification.NotificationApp;
import com.normezo.watch.companion.notification.NotificationManager;
import com.normezo.watch.companion.otaphone.InputPasswordActivity;
import com.normezo.watch.companion.service.AppInitService;
import com.normezo.watch.companion.sync.SyncCenter;
import com.normezo.watch.companion.sync.SyncTokenHelper;
import com.normezo.watch.companion.sync.SyncUserSettingsHelper;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.sync.throttle.SyncThrottler;
import com.normezo.watch.companion.sync.throttle.bean.SyncTag;
import com.normezo.watch.companion.util.AppEnterForegroundCallBack;
import com.normezo.watch.companion.util.BitmapUtil;
import com.normezo.watch.companion.util.MiFitHelper;
import com.normezo.watch.companion.wearcalling.CallingWearHelper;
import com.normezo.watch.companion.weather.WeatherService;
import com.normezo.watch.companion.wifi.AddWifiActivity;
import com.normezo.watch.companion.wififtp.WatchWifiFtpUtil;
import com.normezo.watch.componentlinker.service.impl.ComponentLinkerCmdServer;
import com.normezo.watch.connect.Connectable;
import com.normezo.watch.connect.ConnectionUtil;
import com.normezo.watch.connect.PhoneConnection;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.bt_connect.ArrivedDataUnpackingManager;
import com.normezo.watch.notification.data.NotificationKeyData;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.AppUtil;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.DeviceCompatibility;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.Rx;
import com.normezo.watch.util.RxBus;
import com.normezo.watch.util.StorageUtil;
import com.ingenic.iwds.DeviceDescriptor;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Dagger application, as the Connectable passed to PhoneConnection, and as the source
 * of the per-user component builder.
 */
public class CompanionApplication extends DaggerApplication implements Connectable, HasUserComponentBuilder {

    private static final String TAG = "CompanionApp";

    /**
     * Built during field initialisation with this application as its Connectable, before onCreate
     * has run.
     */
    public PhoneConnection mConnection = new PhoneConnection(this);

    /**
     * These two Activity references are set and read only through the setters and getters at the
     * end of the class; nothing here clears them.
     */
    public AddWifiActivity wifiActivity;
    public InputPasswordActivity passwordActivity;
    public HttpProxyServer httpProxyServer;
    public CallingWearHelper callingWearHelper;
    public AskAndAnswer askAndAnswer;
    public DataCollection dataCollection;

    /**
     * Starts true; nothing in this class changes it.
     */
    public static boolean sIsNeedShowSplash = true;

    /**
     * Holds the application itself; it is assigned at the top of onCreate, so it is null only
     * before that point.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context sContext;

    public Transporter transporter;
    public Transporter healthTransporter;

    /**
     * Shared by syncSystemTime and its result callback. syncSystemTimeWithRetry resets it to 0 and
     * each attempt adds one, so a run that keeps failing makes six sends: attempts numbered 1 to 5
     * each schedule another, and the sixth, at count 6, does not.
     */
    public int syncRetryCount;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the application.
     * Message what 1 carries a SyncTag in obj and triggers another system-time attempt.
     */
    public Handler syncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is handled; any other message is ignored.
            switch (msg.what) {
                case 1:
                    SyncTag tag = (SyncTag) msg.obj;
                    syncSystemTime(tag);
                    break;
            }
        }
    };

    /**
     * Filled by Dagger field injection, which DaggerApplication performs during super.onCreate(),
     * so it is null before then.
     */
    @Inject
    public UserComponent.Builder componentBuilder;

    @Override
    public UserComponent.Builder userComponentBuilder() {
        return componentBuilder;
    }

    /**
     * Casts sContext, so it returns null if it is called before onCreate.
     */
    public static CompanionApplication get() {
        return (CompanionApplication) sContext;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Runs on every channel change of the main transporter. DeviceManager is told about both
     * states, but the watch syncs below run only when the channel becomes available, and all of
     * them use the main transporter field.
     */
    public Transporter.ChannelListener channelListener = new Transporter.ChannelListener() {
        @Override
        public void onChannelChanged(boolean isAvailable) {
            Log.d(TAG, "OnChannelChanged : " + "UnknownDID" + ", Available : " + isAvailable);
            DeviceManager manager = DeviceManager.getManager(CompanionApplication.this);
            // This class always reports the device id as "UnknownDID" rather than a real one.
            manager.channelChanged("UnknownDID", isAvailable);
            if (isAvailable) {
                // Sync systemTime to watch
                SyncTag tag = new SyncTag("SyncSystemTime",
                        System.currentTimeMillis(), "TransChannelAvailable");
                // The throttler can drop this sync. On success syncSystemTime records the tag
                // through updateSyncTag, which is what later isThrough checks rely on.
                if (SyncThrottler.isThrough(tag)) {
                    syncSystemTimeWithRetry(tag);
                }

                // Widget order and the saved watch face are pushed only when no binding is in
                // progress; the syncs after this block run in both cases.
                if (!InitialState.BindingState.isBinding()) {

                    SyncUtil.syncWidgetSortToWatch(CompanionApplication.this, transporter);
                    SyncUtil.syncUserSavedSelectedWatchFace(CompanionApplication.this);
                }

                // Request notification block list
                requestNotificationBlockList(transporter);

                // Request user settings
                requestUserSettings(transporter);

                SyncUtil.syncUserInfoToWatch(CompanionApplication.this, transporter);

                SyncUtil.syncUnitToWatch(CompanionApplication.this, transporter);

                SyncUtil.syncUnlockStatusToWatch(CompanionApplication.this, transporter);

                // Passing false gives the reason "ChannelAvailable" in onNetworkOrChannelChanged.
                onNetworkOrChannelChanged(false);

                // This token sync runs on every channel-available event, while
                // onNetworkOrChannelChanged above only syncs its token when the bound device is
                // connected.
                SyncUtil.syncXiaoMiTokenToWatch(CompanionApplication.this);

            }
        }
    };

    /**
     * Dispatches items from the main channel by action; an unmatched action is ignored.
     * RequestSyncData is also handled by syncDataListener on the syncdata channel, so either
     * channel can start a sync.
     */
    public Transporter.DataListener dataListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            final Context context = CompanionApplication.this;
            final String action = item.getAction();
            final DataBundle data = item.getData();
            if ("com.normezo.watch.companion.transport.SyncUserSettings".equals(action)) {
                handleUserSettings(context, data);
            } else if ("com.normezo.watch.companion.token".equals(action)) {
                Log.d(TAG, "receive token query request!");
                SyncTokenHelper.syncTokenToWatch(context, transporter, true);
            } else if ("com.normezo.watch.companion.transport.SyncNotificationPendingBlockList".equals(action)) {
                handleNotificationBlockList(context, data);
            } else if ("watch.companion.action.DeviceReset".equals(action)) {
                // The did argument is not used inside unbindCurrentDevice; it always resets
                // whichever device is current.
                unbindCurrentDevice(context, "UnknownDID");

            } else if ("com.normezo.watch.companion.transport.SyncWatchFace".equals(action)) { // Sync arrived data
                handleArrivedData(context, data);
            } else if ("com.normezo.watch.companion.RequestSyncData".equals(action)) { // Request syncData
                handleRequestSyncData(context, data);
            } else if ("com.normezo.watch.wallet.request_union_pay_image".equals(action)) {
                // Moved to the main thread because Glide's into(Target) asserts that it is called
                // on the main thread.
                Rx.mainThread(() -> syncUnionPayCardImage(context, data));
            }
        }
    };

    /**
     * Only the syncdata channel is routed here, and only RequestSyncData is acted on.
     */
    public Transporter.DataListener syncDataListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            final Context context = CompanionApplication.this;
            final String action = item.getAction();
            final DataBundle data = item.getData();
            if ("com.normezo.watch.companion.RequestSyncData".equals(action)) { // Request sync data
                handleRequestSyncData(context, data);
            }
        }
    };

    /**
     * On the notification channel, only the "block" action is handled; it adds one app to the
     * block list.
     */
    public Transporter.DataListener notificationListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            final String action = item.getAction();
            final DataBundle data = item.getData();
            if ("block".equals(action)) {
                handleNotificationBlockApp(CompanionApplication.this, data);
            }
        }
    };

    /**
     * Items on the health channel go here; only the OfficeSkretch action is handled, and it uses
     * the health transporter for the reply.
     */
    public Transporter.DataListener officeListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            String action = item.getAction();
            if ("com.normezo.watch.companion.transport.OfficeSkretch".equals(action)) {
                MiFitHelper.skipToOfficeSkretch(CompanionApplication.this, healthTransporter);
            }
        }
    };


    /**
     * MultiDex.install must follow super.attachBaseContext and come before onCreate, so that
     * classes in secondary dex files can be loaded.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return DaggerAppComponent.builder()
                .create(this)
                .application(this)
                .build();
    }

    /**
     * Every step after the process check runs only once, in the main process.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the process check, so secondary processes still get a working get() and
        // getContext().
        sContext = this;

        // If the running-process list is unavailable, isMainProcess returns false and all of the
        // setup below is skipped.
        if (!isMainProcess()) {
            return;
        }

        Box.initDefault(this);

        // Assigns the static Config flags before any of the Config reads that follow.
        configureCloud();

        boolean isDebug = Config.isDebug();

        // A debug build logs fully; otherwise logs go only to the file returned by StorageUtil.
        Log.settings().setLogLevel(isDebug ? Log.LogLevel.FULL : Log.LogLevel.FILE_ONLY)
                .setLogFile(StorageUtil.getLogFile(this, isDebug));

        Log.d(TAG, "OnAppCreate : " + AppUtil.getVersionNameAndCode(this));

        // Log the crash, then pass it on to the previous handler
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is captured first and then called after logging, so the
        // platform's normal crash handling still runs.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e(TAG, "Crash(" + thread + ")", e);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, e);
            }
        });

        // The account server hosts are set from HostManager before AccountManager is first
        // configured on the next lines.
        Configs.ID_SERVER_INDEX_PRODUCT = HostManager.getAccountIdServer();
        Configs.USER_SERVER_PRODUCT = HostManager.getAccountUserServer();
        AccountManager.getDefault(this).setTestMode(Config.isTestHosts());
        AccountManager.getDefault(this).setLogFileEnable((isDebug || InitialState.isNeedLogin()));

        //initialize ActiveAndroid
        ActiveAndroid.initialize(this, isDebug);

        SyncThrottler.init(this);

        // Each Transporter is obtained by channel name, and its listeners are attached before
        // connectTransportService is called. Only the main and health transporters are kept in
        // fields; the syncdata and notification ones stay local.
        transporter = Transporter.get(this, "com.normezo.watch.companion");
        transporter.addChannelListener(channelListener);
        transporter.addDataListener(dataListener);
        transporter.connectTransportService();

        Transporter sdTransporter = Transporter.get(this, "com.normezo.watch.companion.syncdata");
        sdTransporter.addDataListener(syncDataListener);
        sdTransporter.connectTransportService();

        Transporter notificationTransporter = Transporter.get(this, "com.normezo.action.notification");
        notificationTransporter.addDataListener(notificationListener);
        notificationTransporter.connectTransportService();

        // init health transport
        healthTransporter = Transporter.get(this, "com.normezo.watch.health");
        healthTransporter.addDataListener(officeListener);
        healthTransporter.connectTransportService();


        // On a normal start these fields are still null here, so each helper is built once per
        // main process.
        if (askAndAnswer == null) {
            askAndAnswer = new AskAndAnswer(this);
        }

        if (callingWearHelper == null) {
            callingWearHelper = new CallingWearHelper(this);
        }

        if (dataCollection == null) {
            dataCollection = new DataCollection(this);
        }

        // The subscription is never disposed, so it lasts for the life of the process. Every event
        // on the bus passes through it, but only DeviceUnboundEvent is acted on.
        RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object event) {
                if (event instanceof DeviceUnboundEvent) {
                    DeviceUnboundEvent e = (DeviceUnboundEvent) event;
                    handleDeviceUnbound(CompanionApplication.this, e.did, e.address, e.isActive);
                }
            }
        });

        PlayFlavor.initApp(this);

        // The proxy server gets the application context, not the Activity or service context.
        httpProxyServer = new HttpProxyServer(getApplicationContext());

        //初始化http代理
        httpProxyServer.init();

        registerActivityLifecycleCallbacks(new AppEnterForegroundCallBack());

        // Loads the feature config for the current device at startup; the config is saved again
        // when a device connects, in applyFeatureConfig.
        FeatureConfigManager.getManager().load(DeviceManager.getManager(this).getCurrentDevice());

        //同步信息
        AppInitService.start(this);

    }

    /**
     * The work is posted to the main thread. If there is no current device, nothing happens.
     * Otherwise DeviceResetEvent is posted before the cloud unbind, which uses the device's
     * address.
     */
    public final void unbindCurrentDevice(final Context context, final String did) {
        Log.d(TAG, "On receive WatchReset, to unbind current device!!");
        Rx.mainThread(new Runnable() {
            @Override
            public void run() {
                DeviceManager manager = DeviceManager.getManager(context);
                Device curDevice = manager.getCurrentDevice();
                if (curDevice != null) {
                    RxBus.get().post(new DeviceResetEvent(curDevice));
                    BindUtil.unbindDeviceWithCloud(context, curDevice.address());
                }
            }
        });
    }

    /**
     * Only an unbound active device changes the transport service; unbinding any other device is
     * only logged.
     */
    public final void handleDeviceUnbound(final Context context, String did, String address, boolean isActiveDevice) {
        Log.i(TAG, "OnDeviceUnbound : " + did + ", " + address + ", IsActiveDevice : " + isActiveDevice);
        if (isActiveDevice) {
            stopTransportService(context, did);
        }
    }

    /**
     * Puts the phone's supported-feature list, taken from the support_features resource array,
     * into the descriptor's extraInfo.
     */
    @Override
    public void onCreateDeviceDescription(DeviceDescriptor descriptor) {
        descriptor.extraInfo = ConnectionUtil.getPhoneExtraInfo(getResources().getStringArray(R.array.support_features));
    }

    /**
     * Accepts a connection only from an already known device or from the device that is being
     * bound. It creates the record if needed, applies the descriptor, saves the device as
     * connected, posts ConnectedEvent and restarts the transport service as connected.
     */
    @Override
    public void onConnectedDevice(DeviceDescriptor descriptor) {
        if (descriptor == null) {
            Log.w(TAG, "DeviceDescriptor is Null, Abort!!");
            return;
        }

        String address = descriptor.devAddress;
        if (TextUtils.isEmpty(address)) {
            Log.w(TAG, "OnConnectedDevice : Address is Empty, Abort!!");
            return;
        }

        DeviceManager manager = DeviceManager.getManager(this);
        Device device = manager.find(address);
        // For example, an unknown address that does not match the binding address is dropped. A
        // new address that matches InitialState.BindingState.sDevice goes on to get a new Device
        // record.
        if (!address.equals(InitialState.BindingState.sDevice) && device == null) {
            Log.d(TAG, "OnConnectedDevice, BindingDevice : " + InitialState.BindingState.sDevice);
            Log.w(TAG, "OnConnectedDevice : None BindingDevice nor ExistDevice, Abort!!");
            return;
        }

        if(device == null){
            // A new record is stamped with the current time as its second constructor argument.
            device = new Device(address, System.currentTimeMillis());
        }
        applyDeviceDescriptor(device, descriptor);
        device.setConnected(true);
        manager.save(device, true);

        RxBus.get().post(new ConnectedEvent(address));

        updateTransportService(this, true, "UnknownDID");
    }

    /**
     * Marks the device as disconnected, posts DisconnectedEvent and restarts the transport service
     * with the connected flag false. The service may still run in the foreground if a bound device
     * exists.
     */
    @Override
    public void onDisconnectedDevice(DeviceDescriptor descriptor) {
        String address = descriptor.devAddress;
        if (TextUtils.isEmpty(address)) {
            Log.w(TAG, "OnConnectedDevice : Address is Empty, Abort!!");
            return;
        }

        DeviceManager.getManager(this).disconnected(address);
        RxBus.get().post(new DisconnectedEvent(address));

        updateTransportService(this, false, "UnknownDID");
    }

    public void onNetworkOrChannelChanged(boolean isNetwork) {
        // Runs only when no binding is in progress and the bound device is connected. Otherwise
        // network or channel changes trigger no AGPS, weather or token work.
        if (!InitialState.BindingState.isBinding() && DeviceManager.getManager(this).isBoundDeviceConnected()) {

            String reason = isNetwork ? "NetworkChanged" : "ChannelAvailable";
            AGpsSyncService.scheduleSync(this, reason);
            WeatherService.start(this);
            SyncTokenHelper.syncTokenToWatch(this, transporter, false);
        }
    }

    /**
     * Adds one app to the block list. targetPkg wins when it is set; for example, pkg "a" with
     * targetPkg "b" blocks "b". The event still carries key.pkg, and a key with an empty pkg is
     * ignored.
     */
    public final void handleNotificationBlockApp(final Context context, final DataBundle data) {
        NotificationKeyData key = data.getParcelable("notiKey");
        Log.d(TAG, "OnSyncNotificationBlockApp, Key : " + key);
        if (key != null && !TextUtils.isEmpty(key.pkg)) {
            NotificationApp app = new NotificationApp();
            if (!TextUtils.isEmpty(key.targetPkg)) {
                app.packageName = key.targetPkg;
            } else {
                app.packageName = key.pkg;
            }

            NotificationManager.getManager(context).addApp(app);
            RxBus.get().post(new NotificationBlacklistChangedEvent(key.pkg));
        }
    }

    public final void updateTransportService(Context context, boolean isDeviceConnected, String did) {
        // The service runs in the foreground while a device is connected or any bound device
        // exists. For example, a disconnect with a device still bound gives isForeground true.
        boolean isForeground = isDeviceConnected || (DeviceManager.getManager(context).hasBoundDevice());
        startTransportService(context, isForeground, isDeviceConnected, false, did);
    }

    /**
     * The status text and the service extras are built from the arguments. The UUID comes from the
     * did, except for "UnknownDID", which uses a fixed UUID.
     */
    public final void startTransportService(Context context, boolean isForeground, boolean isDeviceConnected,
                                       boolean isDeviceUnbound, String did) {
        String notiText = isDeviceConnected ? context.getString(R.string.connect_status_connect) :
                context.getString(R.string.connect_status_disconnect);

        String uuid;
        if ("UnknownDID".equals(did)) { // Device is with unknown did
            Log.i(TAG, "Device with UnknownDID!!");
            uuid = "5a177e43-82e6-d483-b7e3-d7072047e3cc";
        } else {
            uuid = DeviceUtil.generateUUIDFromCpuId(did);
        }

        Intent intent = new Intent(context, DataTransportService.class);
        intent.putExtra("IsForeground", isForeground);
        intent.putExtra("IsDeviceConnected", isDeviceConnected);
        intent.putExtra("IsDeviceUnbound", isDeviceUnbound);
        intent.putExtra("ContentText", notiText);
        intent.putExtra("DeviceId", did);

        intent.putExtra("UUID", uuid);

        // From Android O, starting a service from the background needs startForegroundService, so
        // that path is used whenever the service should be foreground.
        if (DeviceCompatibility.isO() && isForeground) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

    }

    /**
     * Does not stop the service. It restarts it with IsDeviceUnbound true and the connected flag
     * false, and keeps it foreground if another bound device remains.
     */
    public final void stopTransportService(Context context, String did) {
        boolean isForeground = DeviceManager.getManager(context).hasBoundDevice();
        startTransportService(context, isForeground, false, true, did);
    }

    /**
     * Parses extraInfo as JSON. If it is empty or not valid JSON, extra stays null and the steps
     * below still run: model and build number are still set, and the feature config ends up saved
     * as null.
     */
    public final void applyDeviceDescriptor(Device device, DeviceDescriptor descriptor) {
        JSONObject extra = null;
        if (!TextUtils.isEmpty(descriptor.extraInfo)) {
            try {
                extra = new JSONObject(descriptor.extraInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        applyCpuId(device, extra);
        applyDeviceInfo(device, descriptor, extra);
        applyFeatureConfig(device, extra);
    }

    public final void applyDeviceInfo(Device device, DeviceDescriptor descriptor, JSONObject extra) {
        if (extra != null) {
            // A missing "v" gives version 0. optString with a null fallback returns null for a
            // missing "hmModel", and the model is then left unchanged.
            int version = extra.optInt("v", 0);
            String hmModel = extra.optString("hmModel", null);
            device.info().setVersion(version);
            if (!TextUtils.isEmpty(hmModel)) {
                device.info().setNormezoModel(hmModel);
            }
        }

        device.info().setModelNumber(descriptor.model);
        device.info().setBuildNumber(descriptor.displayID);

        Log.d(TAG, "Retrieve DeviceInfo : " + device.info());
    }

    /**
     * The stored CPU id is replaced only when the extras carry a non-empty one; otherwise the
     * previous value stays.
     */
    public final void applyCpuId(Device device, JSONObject extra) {
        if (extra != null) {
            String cpuId = extra.optString("cpuId", null);
            if (!TextUtils.isEmpty(cpuId)) {
                device.setCpuId(cpuId);
            }

            Log.d(TAG, "Retrieve CpuId : " + cpuId);
        }
    }

    public final void applyFeatureConfig(Device device, JSONObject extra) {
        FeatureConfigManager manager = FeatureConfigManager.getManager();
        // Saves null first, so a device whose extras have no "config" object ends with a null
        // config rather than a stale one. optJSONObject returns null in that case too. load then
        // reads back whatever was saved.
        manager.save(device, null);

        if (extra != null) {
            manager.save(device, extra.optJSONObject("config"));
        }

        manager.load(device);
    }

    /**
     * Each call counts as one attempt. On failure it schedules the next attempt through
     * syncHandler instead of retrying inline, and the callback reads the current count, not the
     * count at send time.
     */
    public final void syncSystemTime(final SyncTag tag) {
        syncRetryCount++;

        SyncUtil.syncSystemTimeToWatch(transporter, new Transporter.DataSendResultCallback() {
            @Override
            public void onResultBack(DataTransportResult dataTransportResult) {
                if (dataTransportResult.getResultCode() == DataTransportResult.RESULT_OK) {
                    Log.d(TAG, "On SyncSystemTime Success!!");
                    SyncThrottler.updateSyncTag(tag);
                } else if (syncRetryCount <= 5) {
                    Log.d(TAG, "On SyncSystemTime Fail, Retry : " + syncRetryCount);
                    // Clearing pending what-1 messages first keeps at most one retry queued.
                    syncHandler.removeMessages(1);
                    Message msg = syncHandler.obtainMessage(1, tag);
                    // The retry delay is 30 * 1000 ms, that is 30 seconds.
                    syncHandler.sendMessageDelayed(msg, 30 * 1000);
                }
            }
        });
    }

    /**
     * The entry point for a fresh run: it resets the counter and drops any queued retry from an
     * earlier run before the first attempt.
     */
    public void syncSystemTimeWithRetry(SyncTag tag) {
        syncRetryCount = 0;
        syncHandler.removeMessages(1);
        syncSystemTime(tag);
    }

    public final void requestNotificationBlockList(Transporter transporter) {
        // Sends only the action, with no payload. dataListener handles the
        // SyncNotificationPendingBlockList action that carries the list.
        transporter.send("com.normezo.watch.companion.transport.RequestNotificationPendingBlockList");
    }

    public final void requestUserSettings(Transporter transporter) {
        transporter.send("com.normezo.watch.companion.transport.RequestUserSettings");
    }

    public final void configureCloud() {
        // These flags are fixed values assigned on every start, whatever the build. The one
        // callback instance is shared by Cloud and CloudClient.
        Config.sIsDebug = false;
        Config.sIsTestMode = false;
        Config.sIsTestModeBackDoorEnabled = true;
        Config.sIsOversea = false;
        Config.sIsTestHosts = false;
        Config.sFlavor = "mi";
        Config.sBuildTime = "20190607-10:01:32";

        CloudConfigCallback callback = new CloudConfigCallback();
        Cloud.config(callback);
        CloudClient.config(callback);
    }

    /**
     * Null data is ignored. The settings string is passed unparsed to SyncUserSettingsHelper,
     * which uploads it asynchronously with the main transporter.
     */
    public final void handleUserSettings(final Context context, final DataBundle data) {
        if (data == null) {
            return;
        }

        String content = data.getString("UserSettings");
        Log.d(TAG, "OnSync Receive UserSettings : " + content);
        SyncUserSettingsHelper.getHelper(context).syncToCloudAsync(content, transporter);
    }

    /**
     * The "url" entry holds the package name passed to the unpacker; without it nothing happens. A
     * parcelable "bd" bundle is preferred, and otherwise every entry is copied through toBundle.
     * Unpacking exceptions are printed and swallowed.
     */
    public final void handleArrivedData(final Context context, final DataBundle data) {
        Bundle bundle = data.getParcelable("bd");
        String pkg = data.getString("url");
        if (pkg != null) {
            if (bundle == null) {
                bundle = toBundle(data);
            }

            try {
                ArrivedDataUnpackingManager.unpacking(context, pkg, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void handleRequestSyncData(final Context context, final DataBundle data) {
        String[] packages = data.getStringArray("TargetPackages");
        Log.d(TAG, "OnRequestSyncData : " + Arrays.toString(packages));
        if (packages != null && packages.length > 0) {
            // The result is a bitmask: sport sets bit 1 and health sets bit 2. For example,
            // ["com.normezo.watch.health", "com.normezo.watch.sport"] gives 3. Unknown packages add
            // nothing, so types can be 0.
            int types = 0;
            for (String pkg : packages) {
                if ("com.normezo.watch.health".equals(pkg)) {
                    // health data
                    types |= 2;
                } else if ("com.normezo.watch.newsport".equals(pkg) || "com.normezo.watch.sport".equals(pkg)) {
                    // sport data
                    types |= 1;
                }
            }

            // A request that arrives while a sync is running is dropped, not queued. A request
            // made only of unknown packages still starts a sync with types 0.
            SyncCenter center = SyncCenter.getCenter(context);
            if (center.isSyncing()) {
                Log.w(TAG, "SyncData : Already Syncing...Abort!!");
                return;
            }

            // Runs silently over the main transporter, even when the request came in on the
            // syncdata channel.
            center.types(types)
                    .silent(true)
                    .transporter(transporter)
                    .startAsync();
        }
    }

    public final void handleNotificationBlockList(final Context context, final DataBundle data) {
        String packages = data.getString("NotificationBlockList");
        Log.d(TAG, "OnSyncNotificationBlockList : " + packages);
        if (!TextUtils.isEmpty(packages)) {
            // split drops trailing empty strings, so ",,," gives an empty array and is skipped.
            // "a,,b" keeps an empty middle entry, and entries are not trimmed.
            String[] packageArr = packages.split(",");
            if (packageArr.length > 0) {
                for (String p : packageArr) {
                    NotificationApp app = new NotificationApp();
                    app.packageName = p;
                    NotificationManager.getManager(context).addApp(app);
                }
                // A single event with an empty package follows a batch, whatever the number of
                // apps added.
                RxBus.get().post(new NotificationBlacklistChangedEvent(""));
            }
        }
    }

    /**
     * Copies every entry through getSerializable/putSerializable, so each value crosses over as a
     * Serializable.
     */
    public final Bundle toBundle(DataBundle data) {
        Bundle bundle = new Bundle();
        for (String key : data.keySet()) {
            bundle.putSerializable(key, data.getSerializable(key));
        }
        return bundle;
    }

    /**
     * The main process is the one whose name equals the package name. The check matches this
     * process by pid in the running-process list.
     */
    public final boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return false;
        }
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Android calls onTerminate only in emulated process environments, so these releases do not
     * run on a normal device shutdown.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        ActiveAndroid.dispose();
        ComponentLinkerCmdServer.release();
        SmartHomeServer.release();
        WatchWifiFtpUtil.release();
    }

    public void setWifiActivity(AddWifiActivity wifiActivity) {
        this.wifiActivity = wifiActivity;
    }

    public AddWifiActivity getWifiActivity() {
        return wifiActivity;
    }

    public void setPasswordActivity(InputPasswordActivity passwordActivity) {
        this.passwordActivity = passwordActivity;
    }

    public InputPasswordActivity getPasswordActivity() {
        return passwordActivity;
    }

    public CallingWearHelper getCallingWearHelper() {
        return callingWearHelper;
    }

    /**
     * Missing url or aid default to "". An empty url sends nothing. The image is loaded at 228 x
     * 142 and compressed to JPEG at quality 60, then the bytes are sent back with the same aid and
     * url. Only onResourceReady is overridden, so a failed load sends no reply, and neither does a
     * null result from BitmapUtil.
     */
    public final void syncUnionPayCardImage(Context context, final DataBundle data) {
        final String url = data.getString("url", "");
        final String aid = data.getString("aid", "");
        Log.d(TAG, "onRequestSyncCardImage  url=" + url + ",aid=" + aid);
        if (!TextUtils.isEmpty(url)) {

            RequestOptions options = new RequestOptions();
            options.override(228, 142);
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super
                                Bitmap> transition) {
                            byte[] arr = BitmapUtil.bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG,
                                    60);
                            if (null != arr) {
                                DataBundle bundle = new DataBundle();
                                bundle.putString("aid", aid);
                                bundle.putString("url", url);
                                bundle.putByteArray("union_image", arr);
                                transporter.send("com.normezo.watch.wallet.response_union_pay_image", bundle);
                                Log.d(TAG, "onRequestSyncCardImage Success and send to watch");
                            }
                        }
                    });
        }
    }
}
