/*
 * The constructor builds one punch entry and saves it through DacamUtil.setpreviousvalues after
 * the pending ones, raises the punch count and logs to AUTOPUNCH.txt. When a connection is
 * available it sends all pending punches through AsyncT.
 */
package com.drabevio.marshm.autopunch;

import android.content.Context;
import android.location.Location;

import com.drabevio.marshm.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Records one attendance punch, "latitude,longitude,date-time,exception#", after the pending ones
 * and sends them all when a connection is available.
 */
public class AutoPunch {
	/**
	 * Set just before a send, so a sendRequest made before any online punch passes null to AsyncT.
	 */
	static Context synccontext = null;

	public AutoPunch(Context context, LocationTracker tracker, boolean isexception, String exception) {
		Location location = null;
		// An exception punch never reads the tracker, so its coordinates are empty.
		if (!isexception && tracker != null) {
			location = tracker.getLocation();
		}
		String[] previous = DacamUtil.getpreviousvalues(context);
		String lat = location == null ? "" : location.getLatitude() + "";
		String lon = location == null ? "" : location.getLongitude() + "";

		Calendar cal = Calendar.getInstance();
		// The offset is in minutes: 330 gives 19,800,000 ms, subtracted from the device time
		// before formatting.
		int differentialOfTimeZones = DacamUtil.getServerOffsetValue(context) * 60 * 1000;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String datatime = df.format(cal.getTimeInMillis() - differentialOfTimeZones);

		String punch = lat + "," + lon + "," + datatime + "," + exception + "#";
		// Slots 4 and 5 together hold every earlier pending punch; they are saved joined into slot
		// 4, and this punch goes into slot 5.
		String punches = previous[4] + previous[5];
		// an exception punch keeps the last known latitude and longitude
		DacamUtil.setpreviousvalues(context, location == null ? previous[0] : lat,
				location == null ? previous[1] : lon, previous[2], exception, punches, punch);
		DacamUtil.setPunchCount(context, DacamUtil.getPunchCount(context) + 1);
		DacamUtil.logFileOperation(context, "AUTOPUNCH.txt", datatime + " : Punch Recorded " + punch,
				Util.getPackageNameString(context) + "/" + DacamUtil.getAppid(context) + "/");

		if (DacamUtil.isConnectionAvailable(context)) {
			synccontext = context;
			sendRequest(punches + punch);
		}
	}

	public static void sendRequest(String punches) {
		new AsyncT(punches, synccontext).execute();
	}
}
