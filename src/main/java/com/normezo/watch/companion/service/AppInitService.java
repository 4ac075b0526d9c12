/*
 * Runs the companion app's global startup on the worker thread of an IntentService, once for each
 * start request. start() launches it as a foreground service on O and later, and onCreate then
 * posts notification 9999 to meet that requirement; onDestroy removes it. initApp sets up logging,
 * analytics, the sync helpers, broadcast receivers, the file downloader, the data exchange and its
 * syncs, and RxBus and update streams. It also schedules a 500 ms timer whose result is delivered
 * on the main thread. initBindingAndServices connects the current device and starts the background
 * services. The static helpers save Update records, push them to the exchange, mark them synced
 * and post UpdateRefreshEvent on RxBus.
 */
package com.normezo.watch.companion.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.normezo.assistant.dataexchange.ExchangeCenter;
import com.normezo.assistant.dataexchange.WatchExchange;
import com.normezo.assistant.dataexchange.sync.AlarmSync;
import com.normezo.assistant.dataexchange.sync.EventUpdatesSync;
import com.normezo.assistant.dataexchange.sync.PinSync;
import com.normezo.assistant.dataexchange.sync.UpdateSync;
import com.normezo.assistant.event.UpdateRefreshEvent;
import com.normezo.assistant.model.UpdatesManager;
import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;
import com.normezo.assistant.pin.PinNotificationReceiver;
import com.normezo.assistant.sms.SmsObserver;
import com.normezo.assistant.updates.UpdatesObservable;
import com.normezo.assistant.util.PinBuilder;
import com.normezo.midong.webview.JsBridgeDelegate;
import com.normezo.wallet.ui.utils.WalletUI;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.IME.IMEservice;
import com.normezo.watch.companion.agps.AGpsSyncHelper;
import com.normezo.watch.companion.agps.AGpsSyncService;
import com.normezo.watch.companion.agreement.util.AgreementUtil;
import com.normezo.watch.companion.bind.BindHelper;
import com.normezo.watch.companion.bind.BindUtil;
import com.normezo.watch.companion.ble.lostwarning.BleLostWarningManager;
import com.normezo.watch.companion.cloud.httpsupport.WearHttpSupportInterface;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.di.utils.UserInjection;
import com.normezo.watch.companion.jsbridge.JsBridgeCallback;
import com.normezo.watch.companion.mediac.CommandHandler;
import com.normezo.watch.companion.miot.SmartHomeServer;
import com.normezo.watch.companion.notification.NotificationManager;
import com.normezo.watch.companion.notification.NotificationUtil;
import com.normezo.watch.companion.otaphone.service.OtaService;
import com.normezo.watch.companion.sport.SportNotificationUtil;
import com.normezo.watch.companion.sync.SyncDeviceInfoHelper;
import com.normezo.watch.companion.sync.SyncWatchFaceBgHelper;
import com.normezo.watch.companion.sync.SyncWatchHealthHelper;
import com.normezo.watch.companion.sync.SyncWatchSportHelper;
import com.normezo.watch.companion.unlock.MiuiAPI;
import com.normezo.watch.companion.util.AppAnalyticsEvents;
import com.normezo.watch.companion.weather.WeatherService;
import com.normezo.watch.companion.wififtp.WatchWifiFtpUtil;
import com.normezo.watch.dataflow.event.SportHistoryUpdatedEvent;
import com.normezo.watch.dataflow.exchange.Action;
import com.normezo.watch.dataflow.exchange.ActionResult;
import com.normezo.watch.dataflow.sync.SyncWatchDataHelper;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.bt_connect.BGService_msg;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.httpsupport.global.ConnectionReceiver;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.DeviceCompatibility;
import com.normezo.watch.util.FilesUtil;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.NotificationBuilder;
import com.normezo.watch.util.Rx;
import com.normezo.watch.util.RxBus;
import com.normezo.watch.util.StorageUtil;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import unnamed.ExchangeConfig;
import unnamed.RxBusEventConsumer;
import unnamed.TimeChangeReceiver;
import unnamed.NetworkChangeReceiver;
import unnamed.UpdateSaveSubscribe;
import unnamed.UpdateSyncConsumer;
import unnamed.TimerConsumer;
import unnamed.UpdatesDoOnNextConsumer;
import unnamed.UpdatesConsumer;

public class AppInitService extends IntentService {

    public AppInitService() {
        // IntentService uses this name for its worker thread.
        super("AppInit");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // start() uses startForegroundService under the same check, so startForeground has to be
        // called here. The notification's channel is created first, and any older notification
        // with id 9999 is cancelled before it is posted.
        if (DeviceCompatibility.isO()) {
            NotificationBuilder.createChannel(this, "ForegroundService", "ForegroundService", false, false);
            NotificationManagerCompat.from(this).cancel(9999);
            startForeground(9999, DataTransportService.buildNotification(this, true, ""));
            createNotificationDefaultChannel(this);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("AppInitService","Destroy!!");
        if (DeviceCompatibility.isO()) {
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }
        super.onDestroy();
    }

    @WorkerThread
    public void onHandleIntent(@Nullable Intent intent) {
        initApp();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationDefaultChannel(Context context) {
        NotificationBuilder.createChannel(context, "AmazfitWatch", context.getString(R.string.app_name));
    }

    public static void saveUpdate(Context context, Update update) {
        // The record is saved before the analytics event, which is looked up from the update's
        // type id.
        UpdatesManager.getManager().save(update);
        Analytics.event(context, AppAnalyticsEvents.getEventIdByTypeId(update.type));
    }

    public static void emitAddUpdate(Context context, Update update, ObservableEmitter<Boolean> e) {
        // Sends the exchange call's success flag to the emitter, with the update's dynamic message
        // serialised to JSON with Gson.
        e.onNext(ExchangeCenter.addUpdate(update,new Gson().toJson(PinBuilder.buildDynamicMsg(context,update))).isSuccess());
    }

    public static void handleSportEvent(Context context, Object event) {
        // Only sport-history events that come from the watch raise the sport notification; every
        // other event is ignored.
        if (event instanceof SportHistoryUpdatedEvent) {
            if (((SportHistoryUpdatedEvent) event).isFromWatch())
                SportNotificationUtil.onSportSyncSuccess(context);
        }
    }

    public static void markSynced(Update update, Boolean isSuccess) {
        // After a success syncState becomes 2 and is saved; after a failure the record is left as
        // it was.
        if (isSuccess) {
            update.syncState = 2;
            UpdatesManager.getManager().save(update);
        }
    }

    public static void refreshOnActionSuccess(Action action, ActionResult result) {
        // The action is not used; only a successful result posts a refresh event with type 0.
        if (result.isSuccess())
            RxBus.get().post(new UpdateRefreshEvent(0));
    }

    public static void postUpdateRefresh(Context context, Update update) {
        // The refresh event always carries the update's type, for example type 3 gives
        // UpdateRefreshEvent(3).
        RxBus.get().post(new UpdateRefreshEvent(update.type));

        // The IO save-and-sync chain runs only when syncState is 1 and the current device supports
        // the update's type.
        if (update.syncState == 1 && UpdateType.valueOf(update.type).isDeviceSupport(context))
            Rx.io(new UpdateSaveSubscribe(context, update)).safeSubscribe(new UpdateSyncConsumer(update));
    }

    /**
     * Created with this service but registered on the application context in initApp.
     */
    public BroadcastReceiver timeChangeReceiver = new TimeChangeReceiver(this);

    public BroadcastReceiver networkChangeReceiver = new NetworkChangeReceiver(this);

    @SuppressLint("CheckResult")
    public final void initApp() {
        Log.d("AppInitService","Do Init...");
        final Context ctx = getApplicationContext();
        boolean isDebug = Config.isDebug();
        // In non-debug builds the SD-card log file is deleted on each start; the deprecated
        // sport/health log is deleted in every build.
        if(!isDebug){
            FilesUtil.delete(StorageUtil.getSDCardLogFile(ctx));
        }
        FilesUtil.delete(StorageUtil.getDeprecatedSportHealthLogFile());
        NotificationManager.init(ctx);
        if (DeviceCompatibility.MIUI.isMIUI(ctx)) {
            MiuiAPI.getInstance(ctx).init();
        }
        // Whether the user agreed to the experience program is passed into the analytics setup.
        Config.configAnalytics(ctx, AgreementUtil.isExperienceAgree(ctx), isDebug);

        SyncWatchHealthHelper.getHelper().init(ctx);
        SyncWatchSportHelper.getHelper().init(ctx);
        SyncWatchDataHelper.getHelper().init(ctx);

        WearHttpSupportInterface.doInit(ctx);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.normezo.watch.WATCH_CONNED_4_COMPANION");
        intentFilter.addAction("com.normezo.watch.companion.action.UnbindDeviceStart");
        intentFilter.addAction("com.normezo.watch.httpsupport.COLLECT_DATA");
        intentFilter.addAction("com.normezo.watch.companion.action.HOST_START_SYNC_DATA");
        // Registered on the application context for the four actions above, so it stays registered
        // after this service stops.
        ConnectionReceiver receiver = new ConnectionReceiver();
        ctx.registerReceiver(receiver, intentFilter);
        // The music command handler is created only when the resource flag is true.
        if (getResources().getBoolean(R.bool.remote_music_controller_service_enabled))
            CommandHandler.getInstance(ctx);
        SmartHomeServer.init(getApplicationContext());
        WatchWifiFtpUtil.init(getApplicationContext());

        BleLostWarningManager.init(getApplicationContext());

        initUserInjection();

        // Downloads use 15000 ms (15 s) connect and read timeouts, and Proxy.NO_PROXY sends them
        // past any system proxy.
        FileDownloader.init(getApplicationContext(), new DownloadMgrInitialParams.InitCustomMaker()
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000) // set connection timeout.
                        .readTimeout(15000) // set read timeout.
                        .proxy(Proxy.NO_PROXY) // set proxy
                )));
        WatchExchange exchange = WatchExchange.get();
        // The exchange is initialised before syncs are added; each sync is registered under its
        // own string key.
        exchange.init(ctx, ExchangeConfig.config);
        exchange.addSync("com.normezo.assistant.Event", new EventUpdatesSync());
        exchange.addSync("com.normezo.assistant.Alarm", new AlarmSync());
        exchange.addSync("com.normezo.assistant.Update", new UpdateSync());
        exchange.addSync("com.normezo.assistant.Pin", new PinSync());
        JsBridgeDelegate.init(new JsBridgeCallback(ctx));

        IntentFilter timeChangeFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        timeChangeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Time and time-zone changes both go to timeChangeReceiver.
        ctx.registerReceiver(timeChangeReceiver, timeChangeFilter);
        IntentFilter networkChangeFilter = new IntentFilter();
        networkChangeFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        networkChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Wi-Fi network-state and connectivity changes both go to networkChangeReceiver.
        ctx.registerReceiver(networkChangeReceiver, networkChangeFilter);
        DummyService.startSchedule(ctx);
        NotificationUtil.NLS.delayRefreshNLS(ctx);

        // Subscribes to every RxBus event with no filter and keeps no handle to stop it.
        RxBus.get().toObservable().subscribe(new RxBusEventConsumer(ctx));

        // On the trampoline scheduler the 500 ms wait blocks the worker thread, and the tick is
        // then delivered on the main thread.
        Observable.timer(500, TimeUnit.MILLISECONDS, Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TimerConsumer(this, ctx));
        SmsObserver.registerObserver(ctx);
        PinNotificationReceiver.register(ctx);

        // Because of subscribeOn, the subscription to the updates stream is made on the main
        // thread.
        UpdatesObservable.observable()
                .doOnNext(new UpdatesDoOnNextConsumer(ctx))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new UpdatesConsumer(ctx));
    }

    /**
     * The order matters: the connection is set up first, leftover bind state is released, the
     * current device is connected, and only then are its info synced and the services started.
     */
    public void initBindingAndServices(Context ctx, Long tick) {

        CompanionApplication.get().mConnection.init(ctx);

        BindHelper.getHelper().releaseUnfinished(ctx);

        BindUtil.connectCurrentDevice(ctx);

        Device device = DeviceManager.getManager(ctx).getCurrentDevice();
        // Device info is synced only when a current device exists and some of its info is empty.
        if (device != null && DeviceUtil.hasEmptyInfo(device)) {
            SyncDeviceInfoHelper.getHelper(ctx).startAsync();
        }

        // On O and later, startService can throw IllegalStateException while the app is in the
        // background. It is caught so the rest still runs, but the services after the one that
        // threw are not started.
        try {
            startService(new Intent(ctx, BGService_msg.class));
            startService(new Intent(ctx, OtaService.class));
            startService(new Intent(ctx, IMEservice.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        SyncWatchFaceBgHelper.getHelper().startFileTransporter(ctx);
        AGpsSyncHelper.getHelper().startFileTransporter(ctx);
        // AGPS sync and weather start only when a device is bound.
        if (DeviceManager.getManager(ctx).hasBoundDevice()) {
            AGpsSyncService.scheduleSync(ctx, "AppOnCreate");
            WeatherService.start(ctx);
        }
    }

    public final void initUserInjection() {
        // Wallet card deletion is allowed only with test hosts, and user injection runs only when
        // user info is present.
        if (Config.isTestHosts()) {
            WalletUI.getInstance().setCanDeleteCard(true);
        }
        if (Box.getUserInfo() != null) {
            UserInjection.inject(CompanionApplication.get());
        }
    }

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, AppInitService.class);
        // On O and later a background start must use startForegroundService, which onCreate meets
        // by calling startForeground.
        if (DeviceCompatibility.isO()) {
            ctx.startForegroundService(intent);
        } else {
            ctx.startService(intent);
        }
    }
}
