/*
 * Fetches the location manager first, since every later step reads it, then records whether GPS
 * and network are enabled and takes a starting location, all into inherited fields.
 */
package com.dratara.sosapp;

import android.content.Context;
import android.location.LocationManager;

/**
 * ServiceClass bound to a Context: takes the location manager and its providers' state from that
 * Context, and the last known fix, GPS or else network, as location.
 */
public class GPSTracker extends ServiceClass {

	public GPSTracker(Context context) {
		mContext = context;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True when at least one provider is on, even if neither has a cached fix yet.
		canGetLocation = isGPSEnabled || isNetworkEnabled;
		location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// GPS is tried first; with no cached fix from either provider, location stays null.
		if (location == null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}
}
