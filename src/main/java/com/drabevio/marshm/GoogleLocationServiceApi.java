/*
 * Sends a held device location to the web view when a form has asked for one, and logs connection
 * events through OwnLog.filewrite. Every instance shares the static context set by onStartCommand,
 * and each log call passes it on, so onStartCommand should run before the other methods.
 */
package com.drabevio.marshm;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.drabevio.marshm.autopunch.DacamUtil;
import com.google.android.gms.common.ConnectionResult;

public class GoogleLocationServiceApi {
	private static final String TAG = "PlayServicesActivity";
	protected static final int REQUEST_CODE_RESOLUTION = 1;
	static Context context = null;
	private Location _location = null;

	public void onStartCommand(Context tcontext) {
		context = tcontext;
		OwnLog.filewrite(context, 0, "BackgroundService", "oncreate",
				"onStartCommand");
	}

	protected void onStop() {
	}

	public void retryConnecting() {
	}

	public void updatedLocation() {

		if (_location != null) {
			// The form flag is cleared after one send, so each form request gets a single update;
			// when there is no web view the flag stays set.
			if (DacamUtil.isPlayServiceLocationNeedforForm()
					&& Util.getWebView() != null) {
				// For latitude 12.5 and longitude 77.6 the call becomes
				// updatejslocation('12.5,77.6',0).
				String locval = "'" + _location.getLatitude() + "," + 
						_location.getLongitude() + "',0";
				Util.getWebView()
						.sendJavascript("updatejslocation(" + locval + ")");

				OwnLog.filewrite(context, 0, "BackgroundService",
						"sendUpdatesToUI", "getting location for form: "
								+ locval);
				DacamUtil.setPlayServiceLocationNeedforForm(false);
			} else {
				OwnLog.filewrite(context, 0, "BackgroundService",
						"updatedLocation", "_location: "
								+ _location.getLatitude());
			}
		} else {
			OwnLog.filewrite(context, 0, "BackgroundService", "updatedLocation",
					"_location is null");
		}
	}

	public Location getCurrentUpdatedLocation() {
		return null;
	}

	public void clearUpdatedLocation() {
		_location = null;
	}

	/**
	 * A new connection at once tries to deliver any held location.
	 */
	public void onConnected(Bundle connectionHint) {
		OwnLog.filewrite(context, 0, "BackgroundService", "onConnected",
				"GoogleApiClient connected");
		updatedLocation();
	}

	public void onConnectionSuspended(int cause) {
		OwnLog.filewrite(context, 0, "BackgroundService",
				"onConnectionSuspended", "GoogleApiClient connection suspended");
		Log.i(TAG, "GoogleApiClient connection suspended");
		retryConnecting();
	}

	public void onConnectionFailed(ConnectionResult result) {
		OwnLog.filewrite(context, 0, "BackgroundService", "onConnectionFailed",
				"GoogleApiClient connection failed");
	}

	private static String getstacktrace(Exception e) {
		return Log.getStackTraceString(e);
	}
}
