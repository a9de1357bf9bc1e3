/*
 * Runs the start screen and the SOS action. onCreate opens SOS.db and makes its tables before
 * anything reads them, then builds one GPSTracker that the SOS button reuses on every press. A
 * press refreshes the GPS reading, composes the message from SOS1 and SOS3, texts every SOS
 * contact, then broadcasts to BootReceiver. The one database handle is shared by all methods and
 * closed in onDestroy.
 */
package com.dratara.sosapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.dratara.sostracemymoveapp.R;

/**
 * The start screen. Creates the tables of SOS.db that are absent and seeds row 1 of SOS1 and SOS3,
 * then leads to the settings, the three web pages and the SOS itself.
 */
public class MainActivity extends Activity {

	Button sosButton, settingsButton, page1Button, page2Button, page3Button;
	/**
	 * Built once in onCreate, so its constructor sees the providers' state only as it was at that
	 * moment.
	 */
	GPSTracker gpsTracker;

	/**
	 * The test helpers open this same file name.
	 */
	private static String DBNAME = "SOS.db";

	SQLiteDatabase db1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		sosButton = (Button) findViewById(R.id.sosbutton);
		settingsButton = (Button) findViewById(R.id.settingsbutton);
		page1Button = (Button) findViewById(R.id.page1button);
		page2Button = (Button) findViewById(R.id.page2button);
		page3Button = (Button) findViewById(R.id.page3button);
		// Mode 0 is a private file, and no cursor factory is given.
		db1 = openOrCreateDatabase(DBNAME, 0, null);
		// Must run before anything queries the tables; sendSms relies on the row 1 that it seeds.
		createTables();
		gpsTracker = new GPSTracker(this);

		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						ConfigMainActivity.class));
			}
		});
		page1Button.setOnClickListener(new PageListener("1"));
		page2Button.setOnClickListener(new PageListener("2"));
		page3Button.setOnClickListener(new PageListener("3"));

		sosButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// trackGps runs first because sendSms reads the lat and lon preferences that it
				// writes; with no fresh fix they hold 0.0.
				gpsTracker.trackGps();
				sendSms();
				// Toggle ON or OFF, the receiver stops GPS use and dials the call number.
				sendBroadcast(new Intent(MainActivity.this, BootReceiver.class));
			}
		});
	}

	/**
	 * Opens WebviewActivity with the given "value".
	 */
	class PageListener implements OnClickListener {
		/**
		 * Sent as the "value" extra; the three page buttons pass "1", "2" and "3".
		 */
		String value;

		PageListener(String value) {
			this.value = value;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getApplicationContext(), WebviewActivity.class);
			i.putExtra("value", value);
			startActivity(i);
		}
	}

	/**
	 * SOS: contacts. SOS1: the message and its toggle. SOS2: the call number, always row 1, so its
	 * ID takes no AUTOINCREMENT. SOS3: the location choices.
	 */
	private void createTables() {
		db1.execSQL("CREATE TABLE IF NOT EXISTS SOS (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, MOB TEXT, CALLOK TEXT);");
		db1.execSQL("CREATE TABLE IF NOT EXISTS SOS1 (ID INTEGER PRIMARY KEY, NAME TEXT, TOGGLE TEXT);");
		db1.execSQL("CREATE TABLE IF NOT EXISTS SOS2 (ID INTEGER PRIMARY KEY, CALLNUM TEXT);");
		db1.execSQL("CREATE TABLE IF NOT EXISTS SOS3 (ID INTEGER PRIMARY KEY, CELLTOWER INTEGER, GPS INTEGER, CELLGOOGLE INTEGER, CELLADDRESS INTEGER, GPSGOOGLE INTEGER, GPSADDRESS INTEGER);");
		// INSERT OR IGNORE leaves an existing row 1 alone, so settings changed later survive every
		// start; only a new database gets these defaults.
		db1.execSQL("INSERT OR IGNORE INTO SOS1 (ID, NAME, TOGGLE) VALUES (?,?,?);",
				new Object[] { 1, "I need help. Please contact me.", "ON" });
		// Defaults: cell tower and GPS coordinates on, the Google and address choices off.
		db1.execSQL("INSERT OR IGNORE INTO SOS3 (ID, CELLTOWER, GPS, CELLGOOGLE, CELLADDRESS, GPSGOOGLE, GPSADDRESS) VALUES (?,?,?,?,?,?,?);",
				new Object[] { 1, 1, 1, 0, 0, 0, 0 });
	}

	/**
	 * While SOS1's TOGGLE is "ON", sends SOS1's message with the location parts that SOS3 asks for
	 * to every number in SOS.
	 */
	private void sendSms() {
		Cursor c = db1.rawQuery("SELECT NAME,TOGGLE FROM SOS1 where id=?",
				new String[] { "1" });
		// With no row 1 the || stops before getString is called; "on" in any case counts as ON.
		if (!c.moveToFirst()
				|| !c.getString(c.getColumnIndex("TOGGLE")).equalsIgnoreCase("ON")) {
			c.close();
			return;
		}
		String message = c.getString(c.getColumnIndex("NAME"));
		c.close();

		// The result of moveToFirst is not checked; row 1 is the one createTables seeds.
		c = db1.rawQuery("SELECT * FROM SOS3 where id=?", new String[] { "1" });
		c.moveToFirst();
		if (c.getInt(c.getColumnIndex("GPS")) == 1) {
			// The strings are copied as stored, with "0.0" for a missing key; a stored fix of 10.0
			// and 11.0 adds "\nGPS: 10.0,11.0".
			message += "\nGPS: "
					+ PreferenceManager.getDefaultSharedPreferences(this).getString("lat", "0.0")
					+ ","
					+ PreferenceManager.getDefaultSharedPreferences(this).getString("lon", "0.0");
			// The address is nested under the GPS choice, so GPSADDRESS=1 adds nothing while GPS
			// is 0; CELLADDRESS works the same way under CELLTOWER.
			if (c.getInt(c.getColumnIndex("GPSADDRESS")) == 1) {
				message += addressPart(gpsTracker);
			}
		}
		if (c.getInt(c.getColumnIndex("CELLTOWER")) == 1) {
			// Read straight from the network provider at send time, apart from the location
			// gpsTracker holds.
			Location cell = gpsTracker.locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// With no cached network fix, the whole cell tower part is left out, address included.
			if (cell != null) {
				// A second tracker is made only so the cell fix goes through the same latitude,
				// longitude and address methods without replacing gpsTracker's location.
				GPSTracker cellTracker = new GPSTracker(this);
				cellTracker.location = cell;
				message += "\nCell tower: " + cellTracker.getLatitude() + ","
						+ cellTracker.getLongitude();
				if (c.getInt(c.getColumnIndex("CELLADDRESS")) == 1) {
					message += addressPart(cellTracker);
				}
			}
		}
		c.close();

		// Uses the manager of the default SMS subscription.
		SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(SmsManager
				.getDefaultSmsSubscriptionId());
		// Every contact row gets the message, a repeated number as often as it appears; an empty
		// table sends nothing.
		c = db1.rawQuery("SELECT MOB FROM SOS", null);
		while (c.moveToNext()) {
			// divideMessage splits text longer than one SMS into parts that go out as one
			// multipart message.
			sms.sendMultipartTextMessage(c.getString(0), null,
					sms.divideMessage(message), null, null);
		}
		c.close();
	}

	/**
	 * A null address adds nothing; otherwise the address is put on its own line.
	 */
	private String addressPart(ServiceClass tracker) {
		String address = tracker.getAddressLine(this);
		return address == null ? "" : "\n" + address;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db1.close();
	}
}
