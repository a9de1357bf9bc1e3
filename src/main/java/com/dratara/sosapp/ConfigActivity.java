/*
 * Shows every saved SOS contact in a list and marks with "CALL" the one whose number equals the
 * "keynumber" preference. Tapping a row offers Update, which opens UpdateUserActivity with the
 * row's database ID, or Delete, which removes the SOS row. Delete also clears SOS2 and the
 * preference when the removed number was the call number. The contacts vector links the database
 * and the screen: loadContacts fills it, updateListview turns it into listItems for the adapter,
 * and row positions index back into it.
 */
package com.dratara.sosapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dratara.sostracemymoveapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ConfigActivity extends Activity {

	ListView list;
	SimpleAdapter adapter;
	Button addButton, homeButton, backButton;

	public static final int PICK_CONTACT = 1;

	/**
	 * num holds the SOS2 call number read by readCallNumber; mob holds a MOB value, last written
	 * by loadContacts or by the delete handler's lookup.
	 */
	String name, num, mob;
	String idnum;
	String toggle;
	String customtext;

	/**
	 * 1 when SOS2 has exactly one row, otherwise 0.
	 */
	int callcount;

	int rowCount;

	/**
	 * Each entry is {ID, NAME, MOB, CALLOK} from one SOS row, filled by loadContacts.
	 */
	Vector<String[]> contacts = new Vector<String[]>();
	int donebuttonid = 0;

	/**
	 * One map per contact with the keys id, name, mob and call, rebuilt by updateListview.
	 */
	final ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_xml);
		list = (ListView) findViewById(R.id.mylist1);
		addButton = (Button) findViewById(R.id.addbutton);
		homeButton = (Button) findViewById(R.id.home);
		backButton = (Button) findViewById(R.id.back);

		// Both handles point at the same SOS.db; loadContacts and readCallNumber reopen them and
		// replace these references.
		db1 = openOrCreateDatabase(DBNAME, 0, null);
		db2 = openOrCreateDatabase(DBNAME, 0, null);
		// loadContacts must fill contacts before updateListview reads it. readCallNumber sets num
		// and callcount, which the delete handler uses.
		loadContacts();
		readCallNumber();
		updateListview();

		homeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(i);
				finish();
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(getApplicationContext(),
						ConfigMainActivity.class);
				startActivity(i);
				finish();

			}
		});

		// Each tap opens a dialog that cannot be cancelled, so the user must choose Update or
		// Delete.
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						ConfigActivity.this);

				// set title
				alertDialogBuilder.setTitle("Alert");

				// set dialog message
				alertDialogBuilder
						.setMessage("Are you sure you want to Update?")
						.setCancelable(false)
						.setPositiveButton("UPDATE",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// SimpleAdapter item ids equal positions, so the matching
										// index in contacts gives the database ID of the tapped row.
										for (int i = 0; i < contacts.size(); i++) {

											if (i == parent
													.getItemIdAtPosition(position)) {
												String[] arr = contacts
														.elementAt((i));
												idnum = arr[0];

											}
										}
										Intent i = new Intent(
												ConfigActivity.this,
												UpdateUserActivity.class);

										i.putExtra("id1", idnum);
										startActivity(i);
									}

								})
						.setNegativeButton("DELETE",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// The handles are reopened here because an earlier delete
										// closes db1.
										db1 = openOrCreateDatabase(DBNAME, 0,
												null);
										db2 = openOrCreateDatabase(DBNAME, 0,
												null);

										for (int i = 0; i < contacts.size(); i++) {

											if (i == parent
													.getItemIdAtPosition(position)) {
												String[] arr = contacts
														.elementAt((i));
												idnum = arr[0];

											}
										}

										// The tapped row's MOB is fetched so that it can be
										// compared with the call number below.
										Cursor c = db1
												.rawQuery(
														"SELECT MOB FROM SOS where id="
																+ idnum, null);

										if (c != null) {
											if (c.moveToFirst()) {

												do {

													mob = c.getString(c
															.getColumnIndex("MOB"));
												} while (c.moveToNext());

											}
											Integer count = c.getCount();
											Toast.makeText(
													getApplicationContext(),
													"Count Scheduler" + count,
													Toast.LENGTH_LONG).show();
											c.close();

										} else {
											Toast.makeText(
													getApplicationContext(),
													"Count Scheduler Not Found",
													Toast.LENGTH_LONG).show();
										}

										// num and callcount are refreshed just before the check,
										// so they match SOS2 as it is now.
										readCallNumber();

										// The call number is cleared only when the deleted
										// contact's number equals it, ignoring case; deleting any
										// other contact leaves SOS2 and keynumber unchanged.
										if (callcount == 1
												&& num.equalsIgnoreCase(mob)) {

											
											SharedPreferences pref = PreferenceManager
													.getDefaultSharedPreferences(getApplicationContext());
											SharedPreferences.Editor e = pref
													.edit();
											e.putString("keynumber", "");
											e.commit();

											// callcount is 1 here, so the filter is "ID=1".
											db1.delete("SOS2", "ID" + "="
													+ callcount, null);

										}
										// After the delete, contacts is reloaded from SOS and the
										// list is rebuilt.
										db1.delete("SOS", "ID" + "=" + idnum,
												null);
										// loadContacts reopens db1, so the reload below still has
										// a handle after this close.
										db1.close();
										loadContacts();
										updateListview();
										adapter.notifyDataSetChanged();

									}

								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();

			}
		});

		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						AdduserActivity.class);
				startActivity(i);

			}
		});

	}

	/**
	 * Reopens db2 on each call, sets num to the last CALLNUM row, and sets callcount to 1 only for
	 * exactly one SOS2 row; if an exception is thrown, both keep their old values.
	 */
	private void readCallNumber() {

		try {
			db2 = openOrCreateDatabase(DBNAME, 0, null);
			Cursor c = db2.rawQuery("SELECT * FROM SOS2", null);

			if (c != null) {

				if (c.moveToFirst()) {
					do {
						num = c.getString(c.getColumnIndex("CALLNUM"));

					} while (c.moveToNext());

				}
				int count = c.getCount();
				c.close();
				if (count == 1) {
					callcount = 1;
				} else {
					callcount = 0;
				}

			}

		} catch (Exception e) {
			System.out.println(e);

		}
		
	}

	private void updateListview() {

		listItems.clear();
		// contacts and listItems stay in the same order, so list position i maps to contacts
		// element i.
		for (int i = 0; i < contacts.size(); i++) {

			String keyNumber = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext())
					.getString("keynumber", "");

			String[] arr = contacts.elementAt((i));

			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", arr[0]);

			// Names longer than 10 characters are cut in contacts itself, so "Christopher Lee"
			// becomes "Christophe".
			if ((arr[1]).length() > 10) {
				arr[1] = arr[1].substring(0, 10);

			}

			// A contact with ID 3 and the name "Alice" is shown as "3. Alice".
			item.put("name", arr[0] + "." + " " + arr[1]);
			String call;
			// Only rows whose number equals keynumber, ignoring case, get the CALL label; when
			// keynumber is "", no non-empty number matches.
			if (keyNumber.equalsIgnoreCase(arr[2])) {
				call = "CALL";
			} else {
				call = " ";
			}
			item.put("mob", arr[2]);
			item.put("call", call);

			listItems.add(item);

		}

		// The adapter is rebuilt on each call and binds the name, mob and call keys to the
		// nametext, mobtext and calltext views of customlist.
		adapter = new SimpleAdapter(
				ConfigActivity.this.getApplicationContext(), listItems,
				R.layout.customlist, new String[] { "name", "mob",
						"call" }, new int[] { R.id.nametext, R.id.mobtext,
						R.id.calltext }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				return super.getView(position, convertView, parent);

			}
		};

		list.setAdapter(adapter);

	}

	@Override
	public void onBackPressed() {
		// super finishes this activity, and MainActivity is then started, so Back leads there.
		super.onBackPressed();

		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);

	}

	private static String DBNAME = "SOS.db";

	SQLiteDatabase db1 = null;
	SQLiteDatabase db2 = null;

	/**
	 * Rebuilds contacts from every SOS row. mob is left holding the last row's number.
	 */
	private void loadContacts() {
		contacts.clear();
		try {
			db1 = openOrCreateDatabase(DBNAME, 0, null);
			Cursor c = db1.rawQuery("SELECT * FROM SOS", null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						int id = c.getInt(c.getColumnIndex("ID"));

						String name = c.getString(c.getColumnIndex("NAME"));

						mob = c.getString(c.getColumnIndex("MOB"));

						String callOk = c.getString(c.getColumnIndex("CALLOK"));

						contacts.add(new String[] { String.valueOf(id), name, mob,
								callOk });
					} while (c.moveToNext());
				}

				rowCount = c.getCount();
				c.close();

			} else {
				Toast.makeText(getApplicationContext(),
						"Count Scheduler Not Found", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These are the references most recently assigned, which loadContacts and readCallNumber
		// may have replaced since onCreate.
		db1.close();
		db2.close();
	}
}
