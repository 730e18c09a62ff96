package com.drabevio.marshm.autopunch;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.drabevio.marshm.Util;

/**
 * Follows the GPS and network providers through Android's LocationManager and keeps the newest
 * location they report.
 */
public class LocationTracker implements LocationListener {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private Context _context = null;
	private Location _location = null;
	/**
	 * Null until triggerLocationProvider has started the providers.
	 */
	public LocationManager locationManager = null;

	public LocationTracker(Context context, boolean istriggerprovider) {
		_context = context;
		if (istriggerprovider) {
			triggerLocationProvider();
		}
	}

	public void triggerLocationProvider() {
		locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			}
		}
	}

	/**
	 * The newest location received, else the newest last known location of the enabled
	 * providers; null when there is none.
	 */
	public Location getLocation() {
		if (_location != null) {
			return _location;
		}
		LocationManager manager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : PROVIDERS) {
			if (manager.isProviderEnabled(provider)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
			}
		}
		return newest;
	}

	public void stopUsingGPS() {
		stopLocationProviderUpdate();
	}

	public void stopLocationProviderUpdate() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * A form waiting for a location gets it once, as updatejslocation('lat,lng',0).
	 */
	@Override
	public void onLocationChanged(Location location) {
		_location = location;
		DacamUtil.updateLocationEntry(_context, location);
		if (DacamUtil.isPlayServiceLocationNeedforForm() && Util.getWebView() != null) {
			Util.getWebView().sendJavascript("updatejslocation('" + location.getLatitude() + ","
					+ location.getLongitude() + "',0)");
			DacamUtil.setPlayServiceLocationNeedforForm(false);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
