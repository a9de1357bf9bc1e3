/*
 * On each broadcast it receives, it stops GPS updates through a fresh GPSTracker. If the
 * "keynumber" preference holds a number, it then starts a phone call to that number.
 */
package com.dratara.sosapp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

@SuppressLint("NewApi")
public class BootReceiver extends BroadcastReceiver {
	public static Context mContext;
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		GPSTracker gpsTracker = new GPSTracker(context);
		gpsTracker.stopUsingGPS();

		String phoneNumber = PreferenceManager.getDefaultSharedPreferences(
				context).getString("keynumber", "");

		if (!phoneNumber.equalsIgnoreCase("")) {
			Intent intentcall = new Intent();
			intentcall.setAction(Intent.ACTION_CALL);
			intentcall.setData(Uri.parse("tel:" + phoneNumber));
			// A receiver's context is not an activity, so the call activity needs a new task.
			intentcall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentcall);
		}
	}
}
