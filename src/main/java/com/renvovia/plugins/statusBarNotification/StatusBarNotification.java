/*
 * Posts and removes status bar notifications built by StatusNotificationIntent, using
 * tag.hashCode() as the id. Posting the same tag again replaces the earlier notification, and
 * clearing with that tag removes it. mNotificationManager is set only by the show methods, so a
 * clear before any show on this instance does nothing.
 */
package com.renvovia.plugins.statusBarNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.drabevio.marshm.autopunch.DBOperation;

public class StatusBarNotification{
	/*
	 * Actions
	 * 
	 * NOTIFY adds or updates a status bar notification
	 * CLEAR removes the status bar notification
	 */
	public static final String NOTIFY	= "notify";
	public static final String CLEAR	= "clear";

	// Instance variables
	@SuppressWarnings("unused")
	private Context context;
	private NotificationManager mNotificationManager;

	public void showNotificationNativeCall(Context appContext, CharSequence tag, CharSequence titletext,
			CharSequence description,String formid,String formname,String ficon){
	
		DBOperation dboperation=new DBOperation(appContext);
		Log.i("service", "showNotification called");
		
		mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti = StatusNotificationIntent.buildNotification(appContext,tag,titletext,description,formid,formname,ficon);
		Log.i("service","noti processed");
	
		// The id comes from the tag's hash, so different tags with equal hashes replace each
		// other, and a null tag throws NullPointerException.
		mNotificationManager.notify(tag.hashCode(),noti);
		Log.i("service","notif called");
		
	}

	public void showNotificationNativeCallforOffline(Context appContext, CharSequence tag, CharSequence titletext,
			CharSequence description){
	
		DBOperation dboperation=new DBOperation(appContext);
		// The offline notification is posted only when DBOperation.showNotification returns true;
		// otherwise the call has no effect.
		if(dboperation.showNotification()){
		Log.i("service", "showNotification called");
		mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti = StatusNotificationIntent.buildNotificationforOffline(appContext,tag,titletext,description);
		Log.i("service","noti processed");
		mNotificationManager.notify(tag.hashCode(),noti);
		Log.i("service","notif called");
		}
	}

		/**
		 * Removes the notification that matches the tag.
		 * 
		 * @param tag
		 *            the notification tag
		 */
		public void clearNotification(String tag) {
			// Must receive the same tag string that was used to post, because only its hash
			// identifies the notification.
			if (mNotificationManager != null)
				mNotificationManager.cancel(tag.hashCode());
		}

		/**
		 * Removes all notifications posted by this application.
		 */
		public void clearAllNotifications() {
			if (mNotificationManager != null)
				mNotificationManager.cancelAll();
		}
	}
