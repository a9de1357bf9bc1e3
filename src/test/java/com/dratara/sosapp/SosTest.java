/*
 * Checks the SOS path end to end: cached location fixes in the location manager, the messages sent
 * and the call that BootReceiver starts. Two shadows take over SmsManager's multipart send and
 * Geocoder's lookup, so every message and address is known in advance. fix sets a cached fix whose
 * longitude is its latitude plus one, and dialled idles the looper before reading the next started
 * activity.
 */
package com.dratara.sosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.dratara.sostracemymoveapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SosTest.AllSms.class, SosTest.Places.class })
public class SosTest {

	/** Keeps every multipart SMS, where Robolectric keeps only the last. */
	@Implements(SmsManager.class)
	public static class AllSms extends ShadowSmsManager {
		/**
		 * Static, so it outlives a test; phone clears it before each one.
		 */
		static List<String> sent = new ArrayList<String>();

		@Implementation
		@Override
		protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> parts,
				ArrayList<android.app.PendingIntent> sentIntents,
				ArrayList<android.app.PendingIntent> deliveryIntents) {
			// Parts are joined back, so each entry is the recipient, ">", then the whole message.
			sent.add(to + ">" + String.join("", parts));
		}
	}

	/** The geocoding service: names the place by its coordinates. */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address address = new Address(Locale.ENGLISH);
			// The address text follows the coordinates: 10.0 and 11.0 give "Near 10.0,11.0".
			address.setAddressLine(0, "Near " + lat + "," + lon);
			return Arrays.asList(address);
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void phone() {
		AllSms.sent.clear();
	}

	private void fix(String provider, double lat, long ageMillis) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lat + 1);
		// The fix is ageMillis old, so 60000 makes it one minute old.
		location.setTime(System.currentTimeMillis() - ageMillis);
		shadowOf(locations).setLastKnownLocation(provider, location);
	}

	private String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
	}

	private Intent dialled() {
		ShadowLooper.idleMainLooper();
		// null when nothing was started.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void sosTextsEveryContactWithTheAskedLocationThenCalls() {
		// Fixes are set before start so the tracker built in onCreate finds them; GPS 10 gives
		// 10.0,11.0 and network 20 gives 20.0,21.0.
		fix(LocationManager.GPS_PROVIDER, 10, 60000);
		fix(LocationManager.NETWORK_PROVIDER, 20, 60000);
		MainActivity activity = DbRows.start();
		DbRows.contacts("Ann", "111", "Bob", "222");
		DbRows.callNumber("111");
		DbRows.db().execSQL("UPDATE SOS3 SET GPSADDRESS=1, CELLADDRESS=1");

		activity.findViewById(R.id.sosbutton).performClick();
		// SOS1's default text, then the GPS line and its address, then the cell tower line and its
		// address; "Location:" and a line break are added around each geocoded line.
		String message = "I need help. Please contact me.\nGPS: 10.0,11.0\nLocation:Near 10.0,11.0\n"
				+ "\nCell tower: 20.0,21.0\nLocation:Near 20.0,21.0\n";
		// Contacts receive the same text in ID order.
		assertEquals(Arrays.asList("111>" + message, "222>" + message), AllSms.sent);
		Intent call = dialled();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the stored call number.
		assertEquals("tel:111", call.getDataString());
	}

	@Test
	public void sosReadsAFixThatCameAfterStartThenStopsGps() {
		MainActivity activity = DbRows.start();
		DbRows.contacts("Ann", "111");
		// The fix arrives after start, so only trackGps at the click can have read it.
		fix(LocationManager.GPS_PROVIDER, 10, 60000);

		activity.findViewById(R.id.sosbutton).performClick();
		// No network fix means no cell tower part, and the address choices are still the default
		// 0.
		assertEquals(Arrays.asList("111>I need help. Please contact me.\nGPS: 10.0,11.0"),
				AllSms.sent);
		ShadowLooper.idleMainLooper();
		// No location listener may remain registered after sending.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void toggleOffSendsNoSmsButStillCalls() {
		MainActivity activity = DbRows.start();
		DbRows.contacts("Ann", "111");
		DbRows.callNumber("111");
		// Only SOS1's TOGGLE is off; the call does not depend on it.
		DbRows.db().execSQL("UPDATE SOS1 SET TOGGLE='OFF'");

		activity.findViewById(R.id.sosbutton).performClick();
		assertTrue(AllSms.sent.isEmpty());
		assertEquals("tel:111", dialled().getDataString());
	}

	@Test
	public void broadcastDialsOnlyAStoredNumber() {
		app.sendBroadcast(new Intent(app, BootReceiver.class));
		// Nothing is dialled before the app has started and a call number is stored.
		assertNull(dialled());
		DbRows.start();
		DbRows.callNumber("999");
		app.sendBroadcast(new Intent(app, BootReceiver.class));
		assertEquals("tel:999", dialled().getDataString());
	}

	@Test
	public void freshFixIsStoredAndObserversToldStaleOneStoresZero() {
		final boolean[] told = { false };
		fix(LocationManager.GPS_PROVIDER, 10, 60000);
		GPSTracker tracker = new GPSTracker(app);
		tracker.addObserver((observable, arg) -> told[0] = true);
		tracker.trackGps();
		// A one-minute-old fix is stored as text and the observers are told.
		assertEquals("10.0|11.0", pref("lat") + "|" + pref("lon"));
		assertTrue(told[0]);

		// A four-minute-old fix stores "0.0" for both, so its coordinates are not used.
		fix(LocationManager.GPS_PROVIDER, 30, 240000);
		new GPSTracker(app).trackGps();
		assertEquals("0.0|0.0", pref("lat") + "|" + pref("lon"));
	}
}
