/*
 * Builds the Notification objects posted by StatusBarNotification, each opening MainActivity when
 * tapped. Both builders put the tag and a "Notification" marker into the launch intent, and copy
 * the same values into a Bundle stored in MainActivity._notifybundle. That static bundle is
 * overwritten on every build, so it holds the values of the most recently built notification.
 */
package com.renvovia.plugins.statusBarNotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drabevio.bpclcrm.R;
import com.drabevio.marshm.MainActivity;

public class StatusNotificationIntent {

	public static Notification buildNotification(Context appContext,CharSequence tag,
			CharSequence titletext,CharSequence description,String formid,String formname,String ficon){

		Intent notificationIntent = new Intent(appContext, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and delivers the
		// intent to it instead of stacking a new instance.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		notificationIntent.putExtra("notificationTag",tag);
		notificationIntent.putExtra("notification_id",formid);
		notificationIntent.putExtra("notification_formname",formname);
		notificationIntent.putExtra("Notification","Yes");

		Bundle b=new Bundle();
		b.putCharSequence("notificationTag", tag);
		b.putString("notification_id", formid);
		b.putString("notification_formname", formname);
		b.putString("Notification", "Yes");

		MainActivity._notifybundle=b;

		// Extras are not part of PendingIntent matching, so an existing PendingIntent with request
		// code 0 gets this notification's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
		Notification noti = new Notification.Builder(appContext)
		.setSmallIcon(R.drawable.noti)
		.setWhen(System.currentTimeMillis())
		.setContentTitle(titletext)
		.setContentText(description)
		.setStyle(inboxStyle)
		.setContentIntent(contentIntent)
		.getNotification();
		// AUTO_CANCEL removes the notification when it is tapped; INSISTENT repeats its sound
		// until the user responds to it.
		noti.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		return noti;

	}


	public static Notification buildNotificationforOffline(Context me,CharSequence tag,
			CharSequence titletext,CharSequence description){

		int icon = R.drawable.abc_btn_check_material;
		long when = System.currentTimeMillis();

		// Built with the legacy constructor, which sets icon, ticker text and time; title, text and
		// tap intent are added below.
		Notification noti = new Notification(icon, titletext, when);
		noti.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

		Intent notificationIntent = new Intent(me, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("notificationTag",tag);
		notificationIntent.putExtra("Notification","Yes");

		Bundle b=new Bundle();
		b.putCharSequence("notificationTag", tag);
		b.putString("Notification", "Yes");

		MainActivity._notifybundle=b;
		// With flags 0, an existing matching PendingIntent keeps its earlier extras, unlike the
		// FLAG_UPDATE_CURRENT call in buildNotification.
		PendingIntent contentIntent = PendingIntent.getActivity(me, 0, notificationIntent, 0);
		noti.contentIntent = contentIntent;
		// Title and text are written into extras directly because the legacy constructor does not
		// set them.
		noti.extras.putCharSequence(Notification.EXTRA_TITLE, titletext);
		noti.extras.putCharSequence(Notification.EXTRA_TEXT, description);
		return noti;

	}



}
