/*
 * Dispatches sync "kicks" that flush cached HTTP traffic between app, service, companion, cloud
 * and watch. kick(context, code) tests bit flags, and IS_WATCH decides which flags are honoured:
 * watch builds handle the service-to-assist path, and other builds handle the cloud and watch
 * paths. kick(context, jack, isImmediate) finds or registers a ProcessStateMonitor in
 * AnalysisStage under a package#action key, begins a new sync, then flushes both companion caches.
 * HealthSyncKickTask first asks the cloud for the last health sync time through
 * HttpHealthGetManager, then calls that kick. Both kick methods and both DataItem builders lock on
 * the singleton instance.
 */
package com.normezo.watch.transport.httpsupport.global;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.companion.cloud.HostManager;
import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.AnalysisStage;
import com.normezo.watch.transport.httpsupport.StageFright.ProcessStateMonitor;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.normezo.watch.transport.httpsupport.control.service.HttpTransportManager;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.transporter.server.DuplexDataExchangeService;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

import org.json.JSONObject;

public class GlobalDataSyncKicker{
	
	/**
	 * Fixed at class load; it picks the branch that kick(context, code) runs.
	 */
	private final static boolean IS_WATCH = GlobalDefine.IS_WATCH;
	/**
	 * Single-bit flags meant to be OR-ed together; 0x2 is not assigned, so KICK_CODE_OF_ALL is
	 * 1+4+8+16+32+64 = 125 (0x7D).
	 */
	public final static int KICK_CODE_APP_2_SRV = 0x1;
	public final static int KICK_CODE_SRV_2_ASSIST = 0x1 << 2;
	public final static int KICK_CODE_ASSIST_2_CLOUD = 0x1 << 3;
	public final static int KICK_CODE_ASSIST_2_WATCH = 0x1 << 4;
	public final static int KICK_CODE_SRV_2_APP = 0x1 << 5;
	public final static int KICK_CODE_ASSIST_SYNC_DATA = 0x1 << 6;
	public final static int KICK_CODE_OF_ALL = KICK_CODE_APP_2_SRV
            | KICK_CODE_SRV_2_ASSIST | KICK_CODE_ASSIST_2_CLOUD
            | KICK_CODE_ASSIST_2_WATCH | KICK_CODE_SRV_2_APP
            | KICK_CODE_ASSIST_SYNC_DATA;
	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static GlobalDataSyncKicker instance;
	private GlobalDataSyncKicker() {
	}
	private static WeakReference<TaskManager> sTaskOfKicker;
	/**
	 * One per kicker instance; HealthSyncKickTask reaches it through getHealthGetManager.
	 */
	private final HttpHealthGetManager healthGetManager = new HttpHealthGetManager();

	static HttpHealthGetManager getHealthGetManager(GlobalDataSyncKicker kicker) {
		return kicker.healthGetManager;
	}

	/** Starts the sync once the cloud's last health sync time ("-1": unknown) is known. */
	static void kickWithSyncTime(GlobalDataSyncKicker kicker, Context context, ProcessStateMonitor.Jack jack,
			boolean isImmediate, String lastSyncTime) {
		SolidLogger.getInstance().with("GET_HEALTH_SYNC", "last sync time: " + lastSyncTime);
		kicker.kick(context, jack, isImmediate);
	}
	public static GlobalDataSyncKicker getInstance() {
		// Locking on the class makes concurrent first calls share one instance.
		synchronized (GlobalDataSyncKicker.class) {
			if (instance == null) {
				instance = new GlobalDataSyncKicker();
			}
			return instance;
		}
	}
	
	/**
	 * Logs mobile, wifi and active network state, then asks the companion to flush cached
	 * requests, but only when an active network is connected.
	 */
	private void handleAssist2Cloud(Context context){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();
		if (GlobalDefine.DEBUG_COMPANION) {
			try{
				NetworkInfo mobileNetWork = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetWork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				String message = "**"+"**"+"handleAssist2Cloud 同步，当前: "+
				(("mobile:"+mobileNetWork.isConnected()+"\n")+("wifi:"+wifiNetWork.isConnected()+"\n"))
				+"active:"+netWorkInfo.getTypeName();
				Log.i("WH-ASSIST", message);
			}catch(Exception e){
			}
		}
		
		// A null NetworkInfo (no active network, or an unsupported type) throws inside the message
		// building; the catch keeps that logging failure from stopping the flush below.
		try{
			NetworkInfo mobileNetWork = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetWork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			String message = "**"+"**"+"handleAssist2Cloud 同步，当前: "+
			(("mobile:"+mobileNetWork.isConnected()+"\n")+("wifi:"+wifiNetWork.isConnected()+"\n"))
			+"active:"+netWorkInfo.getTypeName();
			SolidLogger.getInstance().with("WH-ASSIST",message);
		}catch(Exception e){
		}
		
		// getActiveNetworkInfo returns null when no network is active, hence the null test before
		// isConnected.
		if (netWorkInfo != null && netWorkInfo.isConnected()) {
			WearHttpCompanion companion = WearHttpCompanion.getInstance();
			if (companion != null) {
				companion.tryProcessCachedRequestWhileNetWorkAvalible();
			} else {
				if (GlobalDefine.DEBUG_SRV)
				Log.i("WH-SRV",
						"***同步 WearHttpCompanion(请求网络用的哟) 初始化失败 !*");
				SolidLogger.getInstance().with("WH-SRV", "***WearHttpCompanion(请求网络用的哟) 同步 初始化失败 !*");
			}
		}
		
	}
	
	/**
	 * Pushes cached responses toward the watch channel; does nothing if the companion is not
	 * available.
	 */
	private void handleAssist2Srv(){
		WearHttpCompanion companion = WearHttpCompanion.getInstance();
		if (companion==null) {
			return;
		}
		companion.tryProcessCachedResponseWhileChannelAvalible();
	}
	
	/**
	 * Starts DuplexDataExchangeService, then reads two Settings.System integers (default 0); if
	 * either is positive the link counts as up. Example: blt=0, cpo=2 gives bltStatus=1.
	 */
	private void handleSrv2Assist(Context context){
		{
			// The blank intent gives a service start with no action and no extras.
			Intent keepAliveIntent = new Intent();
			startService(context, keepAliveIntent);
		}
		int blt = Settings.System.getInt(context.getContentResolver(),
				"com.normezo.watch.extra.DEVICE_CONNECTION_STATUS", 0);
		int cpo = Settings.System.getInt(context.getContentResolver(),
				"com.normezo.watch.extra.conn.ctrl", 0);
		int bltStatus = (blt > 0 || cpo > 0) ? 1 : 0;
		if (GlobalDefine.DEBUG_BLT) {
			Log.i("WH-BLT", "****"
					+ "handleSrv2Assist 同步，当前: "
					+ (bltStatus > 0 ? "已连接" : "断开了"));
		}
		SolidLogger.getInstance().with("WH-BLT",
				("****" + "handleSrv2Assist 同步，当前: " + (bltStatus > 0 ? "已连接" : "断开了")));
		// When disconnected nothing is flushed, and cached requests wait for a later kick.
		if (bltStatus > 0) {// connected
			HttpTransportManager transport = HttpTransportManager
					.getInstance(context);
			if (transport != null) {
				if (GlobalDefine.DEBUG_SRV)
				Log.i("WH-SRV",
						"handleSrv2Assist===> 即将出发缓存任务");
				SolidLogger.getInstance().with("WH-SRV", "handleSrv2Assist===> 即将出发缓存任务");
				transport.tryProcessCachedRequestWhilePhoneAvalible(context);
			} else {
				if (GlobalDefine.DEBUG_SRV)
				Log.i("WH-SRV", "***"
						+ "Http Transport Manager 初始化失败 !*");
				SolidLogger.getInstance().with("WH-SRV", ("***" + "Http Transport Manager 初始化失败 !*"));
			}
		}
	
	}
	
	/**
	 * Starts DuplexDataExchangeService with the action and extras of the given intent.
	 */
	private void startService(Context context,Intent intent){
		// Explicit intent aimed at the service class, carrying over the caller's action and
		// extras.
		Intent serverIntent = new Intent(context,
				DuplexDataExchangeService.class);
		serverIntent.setAction(intent.getAction());
		serverIntent.putExtras(intent);
		context.startService(serverIntent);
	}
	
	/**
	 * 
	 * @param pkg 目标包名 若为空则为*
	 * @param action 目标Action 若为空则为*
	 * @param dataType 数据种类
	 */
	public DataItem genInternalEnumCollectAction(String pkg,String action, String dataType){
		// Empty pkg or action becomes "*" before the item is built, so both the item's package and
		// the "target" extra see the wildcard. Example: pkg null, action "sync" gives target
		// "*#sync". It shares flag 8192 and state 0 with genInternalSyncAction and also sets a
		// fixed marker payload.
		DataItem item = null;
		synchronized(this){
			if(TextUtils.isEmpty(pkg))
				pkg = "*";
			if(TextUtils.isEmpty(action))
				action = "*";
			item = new DataItem(null, dataType, pkg, null);
			item.setData ("<!@@%C%&&!>");
			item.addFlags (8192);
			item.setState (0 );
			item.addExtraPair ("target", pkg+"#"+action);
		}
		return item;
	}
	/**
	 * Unlike the collect builder, pkg is passed as given with no wildcard substitution; the item
	 * is marked by the extra "new-sync"="1".
	 */
	public DataItem genInternalSyncAction(String pkg, String dataType){
		DataItem item = null;
		synchronized(this){
			item = new DataItem(null, dataType, pkg, null);
			item.addFlags (8192);
			item.setState (0 );
			item.addExtraPair ("new-sync", "1");
		}
		return item;
	}
	/**
	 * Each flag is tested on its own, so one call can run several handlers in fixed order while
	 * holding the instance lock. Example on a non-watch build: code 24
	 * (ASSIST_2_CLOUD|ASSIST_2_WATCH) runs handleAssist2Cloud, then handleAssist2Srv. On a watch
	 * build the same code matches neither tested bit and nothing runs.
	 */
	public void kick(final Context context,int code){
		synchronized(this){
			if(IS_WATCH){
				// On watch builds this flag only produces log output.
				if((code&KICK_CODE_APP_2_SRV)!=0){
					if (GlobalDefine.DEBUG_BLT) {
	        			Log.i("WH-BLT", "[KICK]----> CODE_APP_2_SRV not implement ====> ");
	        		}
					SolidLogger.getInstance().with("WH-BLT", "[KICK]----> CODE_APP_2_SRV not implement ====> ");
				}
				if((code&KICK_CODE_SRV_2_ASSIST)!=0){
					if (GlobalDefine.DEBUG_BLT) {
	        			Log.i("WH-BLT", "[KICK]----> KICK_CODE_SRV_2_ASSIST "+" ====> ");
	        		}
					SolidLogger.getInstance().with("WH-BLT", "[KICK]----> KICK_CODE_SRV_2_ASSIST ====> ");
					handleSrv2Assist(context);
				}
			}else{
				
				if((code&KICK_CODE_ASSIST_2_CLOUD)!=0){
					if (GlobalDefine.DEBUG_BLT) {
	        			Log.i("WH-BLT", "[KICK]----> KICK_CODE_ASSIST_2_CLOUD "+" ====> ");
	        		}
					SolidLogger.getInstance().with("WH-BLT", "[KICK]----> KICK_CODE_ASSIST_2_CLOUD ====> ");
					handleAssist2Cloud(context);
				}
				if((code&KICK_CODE_ASSIST_2_WATCH)!=0){
					if (GlobalDefine.DEBUG_BLT) {
	        			Log.i("WH-BLT", "[KICK]----> KICK_CODE_ASSIST_2_WATCH "+" ====> ");
	        		}
					SolidLogger.getInstance().with("WH-BLT", "[KICK]----> KICK_CODE_ASSIST_2_WATCH ====> ");
					handleAssist2Srv();
				}
				if ((code & KICK_CODE_ASSIST_SYNC_DATA) != 0) {
					if (GlobalDefine.DEBUG_BLT) {
						String log = "[KICK]----> KICK_CODE_ASSIST_SYNC_DATA "
								+ " ====> ";
						Log.i("WH-BLT", log);
					}
					SolidLogger.getInstance().with(
							"WH-BLT",
							"[KICK]----> KICK_CODE_ASSIST_SYNC_DATA ===="
									+ "> ");
				}
			
			}
		}
	}
	
	/**
	 * The monitor key uses the same package#action form as the "target" extra. An existing monitor
	 * takes the new jack, while a new one gets the jack before it is registered as a
	 * report-arrival listener. beginNewSync runs only after the monitor is set up, and both caches
	 * are flushed after it.
	 */
	public void kick(final Context context, final ProcessStateMonitor.Jack jack, final boolean isImmediate){
		synchronized(this){
			String key = jack.targetAtPackage()+"#"+jack.targetAtAction();
			ProcessStateMonitor monitor = AnalysisStage.getInstance().findProcessStateMonitor(key);
			if (monitor==null) {
				monitor = new ProcessStateMonitor();
				monitor.inJack(jack);
				AnalysisStage.getInstance().addReportArrivalListener(monitor);
			}else{
				monitor.inJack(jack);
			}
			AnalysisStage.getInstance().beginNewSync(context, monitor);
			
			WearHttpCompanion.getInstance().tryProcessCachedRequestWhileNetWorkAvalible();
			WearHttpCompanion.getInstance().tryProcessCachedResponseWhileChannelAvalible();
		}
	}
	
/**
 * Asks the cloud for the user's latest effective update time, which is used as the last health
 * sync time.
 */
public static class HttpHealthGetManager {
public final static String TAG = "GET_HEALTH_SYNC";
		
	public static String fetchLastSyncTime(
			 HttpHealthGetManager healthSyncTimeGet,Context context) {
		return healthSyncTimeGet.queryLastSyncTime(context);
	}

	/**
	 * Created on the first query if still null, then reused.
	 */
	public OkHttpClient httpClient;
	/**
	 * Sends a request with the shared public headers to the user's endpoint and parses the JSON
	 * body. A non-empty "lastSyncTime" other than "0" is returned as is. Otherwise "effectiveTime"
	 * seconds become milliseconds minus the default zone offset. Example: 1,700,000,000 s at UTC+8
	 * gives 1,700,000,000,000 − 28,800,000 = 1,699,971,200,000. Any exception yields "-1".
	 */
	public final String queryLastSyncTime(Context context) {
		String lastSyncTime = "-1";
		try {
			Request.Builder builder = new Request.Builder();
			PublicParamsBuilder parambuilder = WearHttpCompanion
					.getInstance().getHttpTransporter()
					.getPublicParamsBuilder();
			parambuilder.fillPublicHeader(context, null, builder);
			String url = getCurrentEffectiveMinutesUrl(parambuilder
					.getUserId());
			builder.url(url);
			Request request = builder.build();
			
			if (null == httpClient) {
				httpClient = new OkHttpClient();
			}
			Log.i (TAG, "request:"+request.toString());
			SolidLogger.getInstance().with(TAG, "request:"+request.toString());
			// execute() blocks until the response arrives, so this must not run on Android's main
			// thread.
			com.squareup.okhttp.Response response = httpClient
					.newCall(request).execute();
			String json = response.body().string();
			Log.i (TAG, "response:"+response.toString()+"--body--"+json);
			SolidLogger.getInstance().with(TAG, "response:"+response.toString()+"--body--"+json);
			JSONObject jsonObject = new JSONObject(json);
			// optString gives "" for a missing key, so a missing key falls through to
			// effectiveTime.
			lastSyncTime = jsonObject.optString("lastSyncTime");
			if (!TextUtils.isEmpty(lastSyncTime)&&!TextUtils.equals(lastSyncTime, "0")) {
				return lastSyncTime;
			}
			// optLong gives 0 when the key is missing, so the result becomes 0 minus the zone
			// offset at the epoch.
			long effectiveTime = jsonObject.optLong("effectiveTime");
			effectiveTime=effectiveTime*1000;
			effectiveTime = effectiveTime - TimeZone.getDefault().getOffset(effectiveTime);
			Log.i(TAG, "effectiveTime UTC:"+effectiveTime);
			lastSyncTime = String.valueOf(effectiveTime);
		} catch (Exception e) {
			e.printStackTrace();
			SolidLogger.getInstance().with(TAG, "Exception:"+e.toString());
			return "-1";
		}
		return lastSyncTime;

	}
	
	/**
	 * Builds the per-user endpoint from the resolved host and the user id taken from the public
	 * params.
	 */
	public String getCurrentEffectiveMinutesUrl(final String uid) {
		return getHost() + "/users/" + uid + "/latestEffectiveUpdateTime";
	}
	
	public String getHost() {
		// The base host goes through HostManager.resolve rather than being used directly.
		return HostManager.resolve("https://api-watch.vendor.example");
	}
	
	
}

	/**
	 * Task that fetches the last sync time, then kicks through the given kicker, and returns a
	 * null operation.
	 */
	public static class HealthSyncKickTask extends Task
	{
		public final Context context;
		public final ProcessStateMonitor.Jack jack;
		public final boolean isImmediate;
		public final GlobalDataSyncKicker kicker;

		public HealthSyncKickTask(GlobalDataSyncKicker kicker, Task.RunningStatus status, Context context, ProcessStateMonitor.Jack jack, boolean isImmediate)
		{
			super(status);
			this.kicker = kicker;
			this.context = context;
			this.jack = jack;
			this.isImmediate = isImmediate;
		}

		public TaskOperation onExecute(TaskOperation operation)
		{
			// The fetch runs first and the kick follows in every case, even when the fetch fails
			// and returns "-1".
			String lastSyncTime = GlobalDataSyncKicker.HttpHealthGetManager.fetchLastSyncTime(GlobalDataSyncKicker.getHealthGetManager(this.kicker), this.context);
			GlobalDataSyncKicker.kickWithSyncTime(this.kicker, this.context, this.jack, this.isImmediate, lastSyncTime);
			Log.i("GET_HEALTH_SYNC", "kicked for health");
			SolidLogger.getInstance().with("GET_HEALTH_SYNC", "kicked for health");
			return null;
		}
	}
}
