/*
 * Gives tests direct access to SOS.db and the keynumber preference. start must run first, since
 * the tables exist only after MainActivity's onCreate; the other helpers then read or seed rows by
 * SQL.
 */
package com.dratara.sosapp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the app, which makes SOS.db, and reads or seeds its rows.
 */
final class DbRows {

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static SQLiteDatabase db() {
		// Opens the same file name MainActivity uses, in mode 0, so both see one database.
		return RuntimeEnvironment.getApplication().openOrCreateDatabase("SOS.db", 0, null);
	}

	/** Rows as "a|b;c|d". */
	static String rows(String sql) {
		// An empty result gives ""; a SQL NULL cell is appended as the text "null".
		Cursor c = db().rawQuery(sql, null);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			// Rows are joined by ";" and columns by "|", so two contacts read as
			// "Ann|111;Bob|222".
			b.append(b.length() > 0 ? ";" : "");
			for (int i = 0; i < c.getColumnCount(); i++) {
				b.append(i > 0 ? "|" : "").append(c.getString(i));
			}
		}
		c.close();
		return b.toString();
	}

	static void contacts(String... namesAndNumbers) {
		// Arguments come in name and number pairs, and an odd count throws on the last name; in an
		// empty table the rows get IDs 1, 2 and so on in argument order.
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			db().execSQL("INSERT INTO SOS (NAME,MOB,CALLOK) VALUES (?,?,'0')",
					new Object[] { namesAndNumbers[i], namesAndNumbers[i + 1] });
		}
	}

	static void callNumber(String number) {
		// Writes both places that carry the call number; the insert fails if SOS2 already has row
		// 1.
		db().execSQL("INSERT INTO SOS2 (ID,CALLNUM) VALUES (1,?)", new Object[] { number });
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("keynumber", number).commit();
	}

	static String keynumber() {
		// Empty when no call number is set.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("keynumber", "");
	}
}
