/*
 * Turns user actions on mirrored notifications into effects, either on this device or across a
 * transport link. Static factories pick a Handler: local handlers fire the original Android
 * Notification or Action PendingIntents directly, remote handlers send a NotificationKeyData in a
 * DataBundle through a Transporter under "open", "del", "block" or "act", and the iOS handler
 * broadcasts an intent. The nested Phone class is the receiving side: it finds the matching active
 * notification and opens it, cancels it or fires one of its actions, with reply text when asked.
 * Failed block sends are kept as a comma-separated list in system settings.
 */
package com.normezo.watch.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Notification.Action;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.app.RemoteInput;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings.System;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.normezo.watch.notification.data.NotificationData;
import com.normezo.watch.notification.data.NotificationKeyData;
import com.normezo.watch.notification.data.RemoteInputData;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.transport.Transporter.DataSendResultCallback;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.util.Log;

import java.util.List;

public final class NotificationHandler {
	/**
	 * Integer values passed as the param of handle and handleLocal to choose what happens to a
	 * notification: 0 targets the content intent or "open", 1 the delete intent or "del", and 2 a
	 * block request. Local notification handlers have no case for 2, so they do nothing for it.
	 */
	public static final int PENDING_INTENT_CONTENT = 0;
	public static final int PENDING_INTENT_DELETE = 1;
	public static final int BLOCK_APP = 2;

	public static final String TAG = "Noti-Handler";
	/**
	 * Read once when the class loads. It guards the handlers' debug logs, while the Phone methods
	 * log without it.
	 */
	public static final boolean DEBUG = Config.isDebug();

	/**
	 * Common interface for all handlers. The transporter overloads are the entry point, and local
	 * handlers route them to handleLocal, ignoring the transporter. The param overloads take an
	 * Integer constant from above for notification handlers, or the reply text as a String for
	 * action handlers. The no-param overloads mean open for a notification and a plain tap for an
	 * action.
	 */
	public interface Handler {
		public void handle(Context context, Transporter transporter);

		public void handle(Context context, Transporter transporter, Object param);

		public void handleLocal(Context context);

		public void handleLocal(Context context, Object param);
	}

	/**
	 * Appends pkg to a comma-terminated package list stored under a fixed name in System settings,
	 * skipping duplicates. A comma is put in front before the search so the first entry matches
	 * too. For example, stored "a.b,c.d," is searched as ",a.b,c.d,", which contains ",c.d,", so
	 * c.d is not added again, while adding e.f stores "a.b,c.d,e.f,". A missing value counts as
	 * empty.
	 */
	private static void addToPendingBlockList(Context context, String pkg) {
		String pendingPkgs = System.getString(context.getContentResolver(), "com.normezo.watch.notification.PendingBlockList");
		if (pendingPkgs == null) {
			pendingPkgs = "";
		}

		if (("," + pendingPkgs).contains("," + pkg + ",")) {
			if (DEBUG) {
				Log.w(TAG, "PendingBlockList Already Contains : " + pkg);
			}

			return;
		}

		pendingPkgs += (pkg + ",");
		if (DEBUG) {
			Log.d(TAG, "Save PendingBlockList : " + pkg);
		}

		System.putString(context.getContentResolver(), "com.normezo.watch.notification.PendingBlockList", pendingPkgs);
	}

	private static Handler newActionHandler(NotificationKeyData key, int actionIndex, String remoteInputResultKey, boolean isWearable) {
		return new DefaultActionHandler(key, actionIndex, remoteInputResultKey, isWearable);
	}

	private static Handler newLocalActionHandler(Action action, String remoteInputResultKey) {
		return new DefaultLocalActionHandler(action, remoteInputResultKey);
	}

	private static Handler newLocalNotificationHandler(Notification notification) {
		return new DefaultLocalNotificationHandler(notification);
	}

	private static Handler newNotificationHandler(NotificationKeyData key) {
		return new DefaultNotificationHandler(key);
	}

	/**
	 * Picks the handler for a notification action button. When local, it keeps the original
	 * Android Action so its PendingIntent can fire here; otherwise it keeps the key and
	 * actionIndex to send. No remote-input key is passed, so local reply calls on the result
	 * return without sending.
	 */
	public static Handler prepareActionHandler(NotificationKeyData key, NotificationData.ActionData action, int actionIndex, boolean isWearable, boolean local) {
		if (local) {
			return newLocalActionHandler(action == null ? null : action.originalAction, null);
		}
		else {
			return newActionHandler(key, actionIndex, null, isWearable);
		}
	}

	/**
	 * Picks the handler for tapping or dismissing a whole notification. Local handlers keep
	 * data.originalNotification, remote ones keep only the key. A null data gives a local handler
	 * whose calls all return early.
	 */
	public static Handler prepareHandler(NotificationKeyData key, NotificationData data, boolean local) {
		if (local) {
			return newLocalNotificationHandler(data == null ? null : data.originalNotification);
		}
		else {
			return newNotificationHandler(key);
		}
	}

	/**
	 * Handler for notifications that came from an iOS device. It needs no key data, only the
	 * package name and uid bytes put into the broadcast.
	 */
	public static Handler prepareIOSHandler(String pkg, byte[] uid) {
		return new DefaultIOSNotificationHandler(pkg, uid);
	}

	/**
	 * Like prepareActionHandler, but it keeps remoteInput.resultKey, so handle and handleLocal
	 * with a String param deliver reply text under that key.
	 */
	public static Handler prepareRemoteInputHandler(NotificationKeyData key, NotificationData.ActionData action, int actionIndex, RemoteInputData remoteInput, boolean isWearable,
			boolean local) {
		if (local) {
			return newLocalActionHandler(action == null ? null : action.originalAction, remoteInput == null ? null : remoteInput.resultKey);
		}
		else {
			return newActionHandler(key, actionIndex, remoteInput == null ? null : remoteInput.resultKey, isWearable);
		}
	}

	private NotificationHandler() {
	}

	/**
	 * Remote action handler. It sends "act" with the key, action index and wearable flag, and
	 * Phone.onNotificationActionReceived reads the same bundle keys.
	 */
	private static class ActionHandler extends BaseHandler {
		public NotificationKeyData key;
		public int actionIndex;
		public String remoteInputKey;
		public boolean isWearable;

		public ActionHandler(NotificationKeyData key, int actionIndex, String remoteInputKey, boolean isWearable) {
			this.key = key;
			this.actionIndex = actionIndex;
			this.remoteInputKey = remoteInputKey;
			this.isWearable = isWearable;
		}

		@Override
		public void handle(Context context, Transporter transporter) {
			super.handle(context, transporter);

			if (this.key == null) {
				return;
			}

			DataBundle bundle = new DataBundle();
			bundle.putParcelable("notiKey", this.key);
			bundle.putInt("notiActionIndex", this.actionIndex);
			bundle.putBoolean("notiActionWearable", this.isWearable);
			// False tells the receiver to fire the action's PendingIntent without reply data.
			bundle.putBoolean("notiActionReply", false);
			transporter.send("act", bundle, new DataSendResultCallback() {

				@Override
				public void onResultBack(DataTransportResult result) {
					if (DEBUG) {
					}
				}
			});
		}

		@Override
		public void handle(Context context, Transporter transporter, Object param) {
			super.handle(context, transporter, param);

			if (this.key == null) {
				return;
			}

			// Reply variant: param must be the reply text as a String, sent with the result key so
			// the receiver can build RemoteInput results. A non-String param throws
			// ClassCastException at the cast below.
			DataBundle bundle = new DataBundle();
			bundle.putParcelable("notiKey", this.key);
			bundle.putInt("notiActionIndex", this.actionIndex);
			bundle.putBoolean("notiActionReply", true);
			bundle.putString("notiActionRemoteInputKey", this.remoteInputKey);
			bundle.putBoolean("notiActionWearable", this.isWearable);
			bundle.putString("notiActionRemoteInputResult", (String) param);
			transporter.send("act", bundle, new DataSendResultCallback() {

				@Override
				public void onResultBack(DataTransportResult result) {
					if (DEBUG) {
					}
				}
			});
		}
	}

	/**
	 * Base for the first family of handlers. Each method only logs when DEBUG is set, so
	 * subclasses call super first for the trace and override what they act on.
	 */
	private static class BaseHandler implements Handler {
		@Override
		public void handle(Context context, Transporter transporter) {
			if (DEBUG) {
				Log.d(TAG, "Handle!!");
			}
		}

		@Override
		public void handle(Context context, Transporter transporter, Object param) {
			if (DEBUG) {
				Log.d(TAG, "Handle : " + param);
			}
		}

		@Override
		public void handleLocal(Context context) {
			if (DEBUG) {
				Log.d(TAG, "Handle Local!!");
			}
		}

		@Override
		public void handleLocal(Context context, Object param) {
			if (DEBUG) {
				Log.d(TAG, "Handle Local : " + param);
			}
		}
	}

	/**
	 * Broadcasts an intent carrying the package name and uid to report a delete or block of an iOS
	 * notification.
	 */
	private static class IosBroadcastHandler extends BaseHandler {
		public String pkg;
		public byte[] uid;

		public IosBroadcastHandler(String pkg, byte[] uid) {
			this.pkg = pkg;
			this.uid = uid;
		}

		@Override
		public void handle(Context context, Transporter transporter) {
			super.handle(context, transporter);
		}

		@Override
		public void handle(Context context, Transporter transporter, Object param) {
			super.handle(context, transporter, param);

			// param must be a non-null Integer, since unboxing null throws NullPointerException. 1
			// maps to the delete action and 2 to block.
			int what = (Integer)param;
			String action = null;
			switch (what) {
			case NotificationHandler.PENDING_INTENT_DELETE:
				action = "action_normezo_ios_ancs_del";
				break;
			case NotificationHandler.BLOCK_APP:
				action = "action_normezo_ios_ancs_block";
				break;
			}

			Intent intent = new Intent(action);
			intent.putExtra("pkgname", this.pkg);
			intent.putExtra("uid", this.uid);
			context.sendBroadcast(intent);

			if (DEBUG) {
			}
		}
	}

	/**
	 * Local action handler: it fires the Action's own PendingIntent on this device, and both
	 * transporter overloads delegate to handleLocal.
	 */
	private static class LocalActionHandler extends BaseHandler {
		public Action action;
		public String remoteInputKey;

		public LocalActionHandler(Action action, String remoteInputKey) {
			this.action = action;
			this.remoteInputKey = remoteInputKey;
		}

		@Override
		public void handle(Context context, Transporter transporter) {
			this.handleLocal(context);
		}

		@Override
		public void handle(Context context, Transporter transporter, Object param) {
			this.handleLocal(context, param);
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		public void handleLocal(Context context) {
			super.handleLocal(context);

			if (this.action == null) {
				return;
			}

			try {
				// A null fill-in intent sends the PendingIntent exactly as the posting app built
				// it.
				this.action.actionIntent.send(context, 0, null);
			}
			catch (CanceledException e) {
				e.printStackTrace();
			}
		}

		@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
		@Override
		public void handleLocal(Context context, Object param) {
			super.handleLocal(context, param);

			if (this.action == null || this.remoteInputKey == null) {
				return;
			}

			// Without remote inputs on the action there is nothing to attach the reply to, so
			// nothing is sent at all.
			RemoteInput[] remoteInputs = this.action.getRemoteInputs();
			if (remoteInputs == null) {
				return;
			}

			String result = (String) param;
			Bundle extras = new Bundle();
			extras.putString(this.remoteInputKey, result);
			Intent intent = new Intent();
			// addResultsToIntent stores the extras under each RemoteInput's result key in the
			// intent's ClipData, where the receiving app reads them with
			// RemoteInput.getResultsFromIntent. Only the input whose key equals remoteInputKey
			// gets the text.
			RemoteInput.addResultsToIntent(remoteInputs, intent, extras);
			try {
				this.action.actionIntent.send(context, 0, intent);
			}
			catch (CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Local notification handler: it fires the original notification's content or delete
	 * PendingIntent.
	 */
	private static class LocalNotificationHandler extends BaseHandler {
		public Notification notification;

		public LocalNotificationHandler(Notification notification) {
			this.notification = notification;
		}

		@Override
		public void handle(Context context, Transporter transporter) {
			this.handleLocal(context);
		}

		@Override
		public void handle(Context context, Transporter transporter, Object param) {
			this.handleLocal(context, param);
		}

		@Override
		public void handleLocal(Context context) {
			super.handleLocal(context);
			// A plain tap means open, so it reuses the param path with PENDING_INTENT_CONTENT.
			this.handleLocal(context, PENDING_INTENT_CONTENT);
		}

		@Override
		public void handleLocal(Context context, Object param) {
			super.handleLocal(context, param);

			if (this.notification == null) {
				return;
			}

			int what = (Integer) param;
			PendingIntent intent = null;
			// BLOCK_APP and any other value leave intent null, so the method returns below.
			switch (what) {
			case PENDING_INTENT_CONTENT:
				intent = this.notification.contentIntent;
				break;
			case PENDING_INTENT_DELETE:
				intent = this.notification.deleteIntent;
				break;
			}

			if (intent == null) {
				return;
			}

			try {
				intent.send(context, 0, null);
			}
			catch (CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Remote notification handler that sends "open", "del" or "block" with only the key. A block
	 * send that fails adds key.pkg to the pending block list.
	 */
	private static class NotificationActionHandler extends BaseHandler {
		public NotificationKeyData key;

		public NotificationActionHandler(NotificationKeyData key) {
			this.key = key;
		}

		@Override
		public void handle(Context context, Transporter transporter) {
			super.handle(context, transporter);
			this.handle(context, transporter, PENDING_INTENT_CONTENT);
		}

		@Override
		public void handle(final Context context, Transporter transporter, Object param) {
			super.handle(context, transporter, param);

			if (this.key == null) {
				return;
			}

			int what = (Integer) param;
			String action = null;
			// Values outside 0 to 2 leave action null, and nothing is sent.
			switch (what) {
			case NotificationHandler.PENDING_INTENT_CONTENT:
				action = "open";
				break;
			case NotificationHandler.PENDING_INTENT_DELETE:
				action = "del";
				break;
			case NotificationHandler.BLOCK_APP:
				action = "block";
				break;
			}

			if (action == null) {
				return;
			}

			DataBundle bundle = new DataBundle();
			bundle.putParcelable("notiKey", this.key);

			// Copied into a final local so the anonymous callback can read it. context is declared
			// final for the same reason.
			final String finalAction = action;
			transporter.send(action, bundle, new DataSendResultCallback() {

				@Override
				public void onResultBack(DataTransportResult result) {
					// A block request that did not go through is remembered for later
					if (result.getResultCode() != DataTransportResult.RESULT_OK && "block".equals(finalAction)) {
						addToPendingBlockList(context, key.pkg);
					}
				}
			});
		}
	}

	/**
	 * The same payload as ActionHandler, built on DefaultHandler. prepareActionHandler and
	 * prepareRemoteInputHandler return this when not local.
	 */
	private static class DefaultActionHandler extends DefaultHandler {

		NotificationKeyData key;
		int actionIndex;
		String remoteInputKey;
		boolean isWearable;

		public DefaultActionHandler(NotificationKeyData key, int actionIndex, String remoteInputKey, boolean isWearable) {
			this.key = key;
			this.actionIndex = actionIndex;
			this.remoteInputKey = remoteInputKey;
			this.isWearable = isWearable;
		}

		@Override
		public void handle(Context context, Transporter transporter) {
			super.handle(context, transporter);

			if (key == null) {
				return;
			}

			DataBundle bundle = new DataBundle();
			bundle.putParcelable("notiKey", key);
			bundle.putInt("notiActionIndex", actionIndex);
			bundle.putBoolean("notiActionWearable", isWearable);
			bundle.putBoolean("notiActionReply", false);
			transporter.send("act", bundle, new DataSendResultCallback() {

				@Override
				public void onResultBack(DataTransportResult result) {
					if (DEBUG) {
					}
				}
			});
		}

		@Override
		public void handle(Context context, Transporter transporter, Object param) {
			super.handle(context, transporter, param);

			if (key == null) {
				return;
			}

			DataBundle bundle = new DataBundle();
			bundle.putParcelable("notiKey", key);
			bundle.putInt("notiActionIndex", actionIndex);
			bundle.putBoolean("notiActionReply", true);
			bundle.putString("notiActionRemoteInputKey", remoteInputKey);
			bundle.putBoolean("notiActionWearable", isWearable);
			bundle.putString("notiActionRemoteInputResult", (String) param);
			transporter.send("act", bundle, new DataSendResultCallback() {

				@Override
				public void onResultBack(DataTransportResult result) {
					if (DEBUG) {
					}
				}
			});
		}
	}

	/**
	 * Second logging base, with the same behaviour as BaseHandler. Every handler the factory
	 * methods build is one of its subclasses.
	 */
	private static class DefaultHandler implements Handler {

		@Override
		public void handle(Context context, Transporter transporter) {
			if (DEBUG) {
				Log.d(TAG, "Handle!!");
			}
		}

		@Override
		public void handle(Context context, Transporter transporter, Object param) {
			if (DEBUG) {
				Log.d(TAG, "Handle : " + param);
			}
		}

		@Override
		public void handleLocal(Context context) {
			if (DEBUG) {
				Log.d(TAG, "Handle Local!!");
			}
		}

		@Override
		public void handleLocal(Context context, Object param) {
			if (DEBUG) {
				Log.d(TAG, "Handle Local : " + param);
			}
		}
	}

	/**
	 * Returned by prepareIOSHandler. param 1 broadcasts the delete action and 2 the block action,
	 * each with pkgname and uid extras.
	 */
	private static class DefaultIOSNotificationHandler extends DefaultHandler {
		private String pkg;
		private byte[] uid;

		public DefaultIOSNotificationHandler(String pkg, byte[] uid) {
			this.pkg = pkg;
			this.uid = uid;
		}

		@Override
		public void handle(Context context, Transporter transporter) {
			super.handle(context, transporter);
		}

		@Override
		public void handle(Context context, Transporter transporter, Object param) {
			super.handle(context, transporter, param);

			String action = null;
			// param must be a non-null Integer, because unboxing null throws NullPointerException.
			switch ((Integer) param) {
			case NotificationHandler.PENDING_INTENT_DELETE:
				action = "action_normezo_ios_ancs_del";
				break;
			case NotificationHandler.BLOCK_APP:
				action = "action_normezo_ios_ancs_block";
				break;
			}

			Intent intent = new Intent(action);
			intent.putExtra("pkgname", pkg);
			intent.putExtra("uid", uid);
			context.sendBroadcast(intent);

			if (DEBUG) {
			}
		}
	}

	/**
	 * Returned by prepareActionHandler and prepareRemoteInputHandler when local. A tap fires
	 * action.actionIntent as is. A reply needs both the action and remoteInputKey; otherwise it
	 * returns without sending.
	 */
	private static class DefaultLocalActionHandler extends DefaultHandler {

		Action action;
		String remoteInputKey;

		public DefaultLocalActionHandler(Action action, String remoteInputKey) {
			this.action = action;
			this.remoteInputKey = remoteInputKey;
		}

		@Override
		public void handle(Context context, Transporter transporter) {
			handleLocal(context);
		}

		@Override
		public void handle(Context context, Transporter transporter, Object param) {
			handleLocal(context, param);
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		public void handleLocal(Context context) {
			super.handleLocal(context);

			if (action == null) {
				return;
			}

			try {
				action.actionIntent.send(context, 0, null);
			}
			catch (CanceledException e) {
				e.printStackTrace();
			}
		}

		@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
		@Override
		public void handleLocal(Context context, Object param) {
			super.handleLocal(context, param);

			if (action == null || remoteInputKey == null) {
				return;
			}

			// The reply is attached through the action's own RemoteInput list, so an action posted
			// without inputs gets nothing sent.
			RemoteInput[] remoteInputs = action.getRemoteInputs();
			if (remoteInputs == null) {
				return;
			}

			String result = (String) param;
			Bundle extras = new Bundle();
			extras.putString(remoteInputKey, result);
			Intent intent = new Intent();
			RemoteInput.addResultsToIntent(remoteInputs, intent, extras);
			try {
				action.actionIntent.send(context, 0, intent);
			}
			catch (CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returned by prepareHandler when local. A null notification, which comes from a null data,
	 * makes every call return early.
	 */
	private static class DefaultLocalNotificationHandler extends DefaultHandler {

		Notification notification;

		public DefaultLocalNotificationHandler(Notification notification) {
			this.notification = notification;
		}

		@Override
		public void handle(Context context, Transporter transporter) {
			handleLocal(context);
		}

		@Override
		public void handle(Context context, Transporter transporter, Object param) {
			handleLocal(context, param);
		}

		@Override
		public void handleLocal(Context context) {
			super.handleLocal(context);
			handleLocal(context, PENDING_INTENT_CONTENT);
		}

		@Override
		public void handleLocal(Context context, Object param) {
			super.handleLocal(context, param);

			if (notification == null) {
				return;
			}

			PendingIntent pendingIntent = null;
			// param must be a non-null Integer. For example, 1 picks deleteIntent, while 2 matches
			// no case and nothing is sent.
			switch ((Integer) param) {
			case NotificationHandler.PENDING_INTENT_CONTENT:
				pendingIntent = notification.contentIntent;
				break;
			case NotificationHandler.PENDING_INTENT_DELETE:
				pendingIntent = notification.deleteIntent;
				break;
			}

			if (pendingIntent == null) {
				return;
			}

			try {
				pendingIntent.send(context, 0, null);
			}
			catch (CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returned by prepareHandler when not local, and handle without a param sends "open". Only a
	 * send whose result code differs from RESULT_OK and whose action is "block" stores key.pkg
	 * through addToPendingBlockList. Failed "open" and "del" sends are dropped.
	 */
	private static class DefaultNotificationHandler extends DefaultHandler {

		NotificationKeyData key;

		public DefaultNotificationHandler(NotificationKeyData key) {
			this.key = key;
		}

		@Override
		public void handle(Context context, Transporter transporter) {
			super.handle(context, transporter);
			handle(context, transporter, PENDING_INTENT_CONTENT);
		}

		@Override
		public void handle(final Context context, Transporter transporter, Object param) {
			super.handle(context, transporter, param);

			if (key == null) {
				return;
			}

			String action = null;
			switch ((Integer) param) {
			case NotificationHandler.PENDING_INTENT_CONTENT:
				action = "open";
				break;
			case NotificationHandler.PENDING_INTENT_DELETE:
				action = "del";
				break;
			case NotificationHandler.BLOCK_APP:
				action = "block";
				break;
			}

			if (action == null) {
				return;
			}

			DataBundle bundle = new DataBundle();
			bundle.putParcelable("notiKey", key);

			final String finalAction = action;
			// The chosen action name is the first argument to send, and the bundle holds only the
			// key.
			transporter.send(action, bundle, new DataSendResultCallback() {

				@Override
				public void onResultBack(DataTransportResult result) {
					// A block request that did not go through is remembered for later
					if (result.getResultCode() != DataTransportResult.RESULT_OK && "block".equals(finalAction)) {
						addToPendingBlockList(context, key.pkg);
					}
				}
			});
		}
	}

	/**
	 * Receiving side on the phone. Static methods take a NotificationListenerService and a
	 * DataBundle carrying "notiKey" and, for actions, the fields written by the remote action
	 * handlers. Each looks up the live notification and acts on it with the listener as Context.
	 */
	public static final class Phone {
		public static final String TAG = "Noti-Handler-Phone";

		/**
		 * Finds the active StatusBarNotification for key. From Lollipop on, with a non-empty
		 * key.key, it asks the listener for that key and takes the first result. Otherwise, from
		 * KitKat on, including Lollipop with an empty key.key, it scans for the first notification
		 * with the same package and id, ignoring tag. Below KitKat it returns null.
		 */
		private static StatusBarNotification find(NotificationListenerService manager, NotificationKeyData key) {
			StatusBarNotification target = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(key.key)) {
				StatusBarNotification[] statusNotis = manager.getActiveNotifications(new String[] { key.key });
				if (statusNotis != null && statusNotis.length > 0) {
					target = statusNotis[0];
				}
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				StatusBarNotification[] statusNotis = manager.getActiveNotifications();
				if (statusNotis != null && statusNotis.length > 0) {
					for (int i = 0, length = statusNotis.length; i < length; ++i) {
						StatusBarNotification statusNoti = statusNotis[i];
						if (statusNoti.getPackageName().equals(key.pkg) && statusNoti.getId() == key.id) {
							target = statusNoti;
							break;
						}
					}
				}
			}

			Log.d(TAG, "Find StatusNoti : " + target);
			return target;
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		public static void onNotificationActionReceived(NotificationListenerService manager, DataBundle bundle) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				return;
			}

			NotificationKeyData key = bundle.getParcelable("notiKey");
			Log.d(TAG, "Receive Key : " + key);

			if (key == null) {
				return;
			}

			// These key names must match the ones the remote action handlers write. A missing
			// boolean reads as false and a missing index as 0.
			boolean hasRemoteInput = bundle.getBoolean("notiActionReply");
			boolean isWearable = bundle.getBoolean("notiActionWearable");
			int actionIndex = bundle.getInt("notiActionIndex");
			String remoteInputKey = bundle.getString("notiActionRemoteInputKey");
			String remoteInputResult = bundle.getString("notiActionRemoteInputResult");

			Log.d(TAG, "Receive Action Has Reply : " + hasRemoteInput);
			Log.d(TAG, "Receive Wearable : " + isWearable);
			Log.d(TAG, "Receive Action Index : " + actionIndex);
			Log.d(TAG, "Receive Action RemoteInput ResultKey : " + remoteInputKey);
			Log.d(TAG, "Receive Action RemoteInput Result : " + remoteInputResult);

			StatusBarNotification statusNoti = find(manager, key);
			if (statusNoti == null) {
				return;
			}

			PendingIntent pendingIntent = null;
			if (!isWearable) {
				Notification noti = statusNoti.getNotification();
				Action[] actions = noti.actions;
				if (actions != null && actions.length > 0 && actionIndex < actions.length) {
					Action action = actions[actionIndex];
					pendingIntent = action.actionIntent;
					// If a reply was asked for but the action has no remote inputs, pendingIntent
					// is set but never sent, because the final send runs only when no reply is
					// asked for.
					if (hasRemoteInput && action.getRemoteInputs() != null) {
						onNotificationActionReplyReceived(manager, pendingIntent, action.getRemoteInputs(), remoteInputKey, remoteInputResult);
					}
				}
			}
			else {
				Bundle extras = statusNoti.getNotification().extras;
				// A missing extension bundle or actions list leaves pendingIntent null, so nothing
				// is sent.
				Bundle wearable = extras.getParcelable("android.wearable.EXTENSIONS");
				List actions = wearable != null ? wearable.getParcelableArrayList("actions") : null;

				if (actions != null && actions.size() > 0 && actionIndex < actions.size()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
						// From KitKat Watch on, the list holds Notification.Action objects
						// directly.
						Action action = (Action) actions.get(actionIndex);
						pendingIntent = action.actionIntent;
						if (hasRemoteInput) {
							onNotificationActionReplyReceived(manager, pendingIntent, action.getRemoteInputs(), remoteInputKey, remoteInputResult);
						}
					}
					else {
						// On 4.4 the wearable actions are stored as plain bundles
						Log.d(TAG, "Wearable extras for 4.4!!");

						Bundle action = (Bundle) actions.get(actionIndex);
						pendingIntent = action.getParcelable("actionIntent");
						if (hasRemoteInput) {
							// The hand-built reply needs only the result keys, so each
							// remote-input bundle is reduced to its "resultKey" string.
							Parcelable[] bundleRemoteInputs = action.getParcelableArray("remoteInputs");
							if (bundleRemoteInputs != null && bundleRemoteInputs.length > 0) {
								int length = bundleRemoteInputs.length;
								String[] resultKeys = new String[length];
								for (int i = 0; i < length; ++i) {
									resultKeys[i] = ((Bundle) bundleRemoteInputs[i]).getString("resultKey");
								}

								if (hasRemoteInput) {
									onNotificationActionReplyReceived(manager, pendingIntent, resultKeys, remoteInputKey, remoteInputResult);
								}
							}
						}
					}
				}
			}

			// The reply paths already sent the intent with results, so the plain send is skipped
			// whenever hasRemoteInput is true.
			if (pendingIntent != null && !hasRemoteInput) {
				try {
					pendingIntent.send(manager, 0, null);
				}
				catch (CanceledException e) {
					e.printStackTrace();
				}
			}
		}

		@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
		private static void onNotificationActionReplyReceived(Context context, PendingIntent pendingIntent, RemoteInput[] remoteInputs, String key,
				String value) {
			Bundle extras = new Bundle();
			extras.putString(key, value);
			Intent intent = new Intent();
			RemoteInput.addResultsToIntent(remoteInputs, intent, extras);
			try {
				pendingIntent.send(context, 0, intent);
			}
			catch (CanceledException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds by hand the ClipData layout that RemoteInput.addResultsToIntent produces, for 4.4
		 * where only the result key strings are available. A results Bundle goes into an intent
		 * extra named android.remoteinput.resultsData, wrapped in ClipData labelled
		 * android.remoteinput.results. For example, keys ["reply","voice"], key "reply" and value
		 * "ok" give {reply: "ok"}. A null value is not a CharSequence, so the results stay empty.
		 */
		private static void onNotificationActionReplyReceived(Context context, PendingIntent pendingIntent, String[] remoteInputs, String key, String value) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(key, value);
			Bundle resultsData = new Bundle();
			for (String resultKey : remoteInputs) {
				Object result = bundle.get(resultKey);
				if (result instanceof CharSequence) {
					resultsData.putCharSequence(resultKey, (CharSequence) result);
				}
			}
			Intent intentResponse = new Intent();
			intentResponse.putExtra("android.remoteinput.resultsData", resultsData);
			ClipData clipData = ClipData.newIntent("android.remoteinput.results", intentResponse);
			intent.setClipData(clipData);
			try {
				pendingIntent.send(context, 0, intent);
			}
			catch (CanceledException e) {
				e.printStackTrace();
			}
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public static void onNotificationDeleteReceived(NotificationListenerService manager, DataBundle bundle) {
			NotificationKeyData key = bundle.getParcelable("notiKey");
			Log.d(TAG, "Receive Key : " + key);

			if (key == null) {
				return;
			}

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(key.key)) {
					manager.cancelNotification(key.key);
				}
				else {
					manager.cancelNotification(key.pkg, key.tag, key.id);
				}
			}
			catch (SecurityException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Opens the notification as a tap would: it sends the content intent, or, if there is
		 * none, starts the package's launch activity. If no active notification matches, nothing
		 * happens.
		 */
		public static void onNotificationOpenReceived(NotificationListenerService manager, DataBundle bundle) {
			NotificationKeyData key = bundle.getParcelable("notiKey");
			Log.d(TAG, "Receive Key : " + key);

			if (key == null) {
				return;
			}

			StatusBarNotification statusNoti = find(manager, key);
			if (statusNoti != null) {
				Notification noti = statusNoti.getNotification();
				if (noti.contentIntent != null) {
					try {
						noti.contentIntent.send(manager, 0, null);
					}
					catch (CanceledException e) {
						e.printStackTrace();
					}
				}
				else {
					try {
						// Any exception from looking up or starting the launch activity is caught
						// and printed.
						manager.startActivity(manager.getPackageManager().getLaunchIntentForPackage(key.pkg));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
