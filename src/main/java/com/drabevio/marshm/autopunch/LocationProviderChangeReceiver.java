/*
 * On each broadcast it receives, tells the web view whether a location provider is on. "true" is
 * followed by a location refresh call, and nothing is sent when no web view exists.
 */
package com.drabevio.marshm.autopunch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabevio.marshm.Util;

public class LocationProviderChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, final Intent intent) {
		if (context != null && Util.getWebView() != null) {
			if (Util.isLocationProviderEnabled(context)) {
				Util.getWebView().sendJavascript("locationProviderStatusUpdate('true')");
				Util.getWebView().sendJavascript("updateLocationfromReceiver()");
			} else {
				Util.getWebView().sendJavascript("locationProviderStatusUpdate('false')");
			}
		}
	}
}
