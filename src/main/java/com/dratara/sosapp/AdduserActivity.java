/*
 * Collects a name and mobile number, typed in or picked from the phone's contacts, and saves them
 * as a row of the SOS table in SOS.db, then returns to ConfigActivity a second later. A checkbox
 * marks the number as the single call number, which is kept both in the "keynumber" preference and
 * in the SOS2 table. readCallNumber refreshes callcount and number before each checkbox decision.
 * checkContactLimit runs at creation and sends the user back when SOS already holds five rows.
 */
package com.dratara.sosapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import com.dratara.sostracemymoveapp.R;

import java.util.ArrayList;
import java.util.List;

public class AdduserActivity extends Activity {

	EditText nameedit, mobedit;
	Button addButton, cancelButton, phonebook;

	/**
	 * Written by both checkContactLimit (SOS row count) and readCallNumber (SOS2 row count), so it
	 * holds the count from whichever ran last.
	 */
	int rowCount = 5;

	/**
	 * Last CALLNUM read from SOS2 by readCallNumber; it is shown in the replace prompt.
	 */
	String number = null;
	/**
	 * 1 when SOS2 has exactly one row, otherwise 0; readCallNumber sets it and leaves it unchanged
	 * if its query throws.
	 */
	int callcount;
	CheckBox callCheck;
	
	Boolean cancelcheck=false;

	public static final int PICK_CONTACT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeruser_xml);
		callCheck = (CheckBox) findViewById(R.id.checkBox1);
		phonebook = (Button) findViewById(R.id.phonebook);
		nameedit = (EditText) findViewById(R.id.editTextname);
		mobedit = (EditText) findViewById(R.id.editTextphonenum);
		addButton = (Button) findViewById(R.id.button1);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Both handles open the same SOS.db file: db1 serves SOS and the replace update, and db2
		// serves SOS2 reads, inserts and deletes.
		db1 = openOrCreateDatabase(DBNAME, 0, null);
		db2 = openOrCreateDatabase(DBNAME, 0, null);
		// Must run after db1 is opened, since it queries SOS through that handle.
		checkContactLimit();
		callCheck.setChecked(false);
		callCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					
					if ((mobedit.getText()).toString()
							.equalsIgnoreCase("")) {
						callCheck.setChecked(false);
						Toast.makeText(getApplicationContext(),
								"Please fill number field", Toast.LENGTH_SHORT)
								.show();

					} else {
						
						readCallNumber();
						// With a single call row already stored, this number would replace it, so
						// the user is asked first instead of a second SOS2 row being added.
						if (callcount == 1) {
							

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									AdduserActivity.this);

							
							alertDialog.setTitle("Alert");

							
							alertDialog
									.setMessage("Call option is allowed for one number only. Already set for "
											+ number+". Do you want to update the option to this number?");

							
							alertDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// OK points both stores at the typed number: the
											// preference that is read as the number to dial, and
											// the SOS2 row with id 1.
											SharedPreferences.Editor e = pref
													.edit();
											e.putString(
													"keynumber",
													(mobedit.getText())
															.toString());
											e.commit();
											

											ContentValues values = new ContentValues();
											values
													.put("CALLNUM", (mobedit
															.getText())
															.toString());
											db1.update("SOS2", values,
													"id=?",
													new String[] { "1" });
											
										}
									});
							alertDialog.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int id) {
											// The flag must be set before setChecked(false),
											// because unchecking fires this listener again. With
											// the flag set, the unchecked branch skips the delete,
											// so cancelling keeps the existing call number, and
											// then clears the flag.
											cancelcheck=true;
											callCheck.setChecked(false);
											dialog.cancel();

										}

									});

							
							alertDialog.show();

						} else {

							// When there is no call row, or more than one, the number becomes the
							// call number directly and a new SOS2 row is inserted.
							SharedPreferences.Editor e = pref.edit();
							e.putString("keynumber",
									(mobedit.getText()).toString()); 
							e.commit();
							db2.execSQL("INSERT INTO SOS2 (CALLNUM)  VALUES (?);",
									new Object[] { (mobedit.getText()).toString() });

						}

					}
				} else {
					
					readCallNumber();
					if(!cancelcheck){
					// With callcount 1 the filter is "ID=1", so unticking removes that SOS2 row
					// and blanks keynumber, which leaves no call number.
					if (callcount == 1) {

						
						SharedPreferences.Editor e = pref.edit();
						e.putString("keynumber", ""); 
						e.commit();
						db2.delete("SOS2", "ID" + "=" + callcount, null);
					}
					}
					// A Cancel skips only its own unticking.
					cancelcheck=false;

				}

			}

		});

		phonebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				startActivityForResult(intent, PICK_CONTACT);

			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent mainIntent = new Intent(getApplicationContext(),
						ConfigActivity.class);
				startActivity(mainIntent);
				finish();

			}
		});

		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are required; a blank name or number only shows a toast, and nothing
				// is saved.
				if (((nameedit.getText()).toString()).equalsIgnoreCase("")
						|| ((mobedit.getText()).toString())
								.equalsIgnoreCase("")) {

					Toast.makeText(getApplicationContext(),
							"Please fill all the fields", Toast.LENGTH_LONG)
							.show();

				} else {

					
					readCallNumber();

					// New contacts start with CALLOK "0"; the call choice itself is stored in SOS2
					// and the preference, not in this column.
					String callok = "0";
					db1.execSQL("INSERT INTO SOS (NAME,MOB,CALLOK)  VALUES (?,?,?);",
							new Object[] { (nameedit.getText()).toString(),
									(mobedit.getText()).toString(), callok });
					Toast.makeText(getApplicationContext(),
							"Saved Successfully", Toast.LENGTH_LONG).show();

					
					// The one-second delay lets the toast show before the activity finishes;
					// ConfigActivity is started with the extra "status" set to true.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							Intent mainIntent = new Intent(
									getApplicationContext(),
									ConfigActivity.class);
							mainIntent.putExtra("status", true);
							startActivity(mainIntent);
							finish();

						}
					}, 1000);

				}
			}
		});

	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		

		// A cancelled pick returns without touching the fields.
		if (resultCode == RESULT_OK) {
			
			switch (reqCode) {
			case (PICK_CONTACT):
				Cursor c = null;
				String phoneNumber = "";

				String[] strFields = {
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER };
				List<String> allNumbers = new ArrayList<String>();
				List<String> allNames = new ArrayList<String>();

				// If anything throws here, for example when data is null, the lists keep what was
				// gathered so far, and finally still closes the cursor.
				try {
				

					Uri result = data.getData();

					

					// The picked contact URI ends in the contact's ID, which selects all of that
					// contact's rows from the Phone table.
					String id = result.getLastPathSegment();

					

					c = getContentResolver().query(Phone.CONTENT_URI,
							strFields, Phone.CONTACT_ID + "=?",
							new String[] { id }, null);

					int phoneIdx = c.getColumnIndex(Phone.NUMBER);

					int nameIDx = c.getColumnIndex(Phone.DISPLAY_NAME);

					// Each phone row adds its number and name together, so allNumbers and allNames
					// share indices; phoneNumber ends as the last row's number, or "" when there
					// are no rows.
					if (c.moveToFirst()) {
						while (c.isAfterLast() == false) {
							phoneNumber = c.getString(phoneIdx);

							String name = c.getString(nameIDx);
							allNumbers.add(phoneNumber);
							allNames.add(name);
							c.moveToNext();

						}

					}

				} catch (Exception e) {
				} finally {
					if (c != null) {
						c.close();

					}

				}

				final CharSequence[] items = allNumbers
						.toArray(new String[allNumbers.size()]);

				// display a list of no:s
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Choose a number");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						String selectedNumber = items[item].toString();
						// Dashes are stripped, so "555-123-4567" becomes "5551234567".
						selectedNumber = selectedNumber.replace("-", "");

						mobedit.setText(selectedNumber);
					}
				});
				AlertDialog alert = builder.create();
				// Only a contact with several numbers gets the chooser; with one number or none,
				// phoneNumber is used directly, which puts "" in the field when nothing was read.
				if (allNumbers.size() > 1) {
					alert.show();

				} else {
					String selectedNumber = phoneNumber;
					selectedNumber = selectedNumber.replace("-", "");
					mobedit.setText(selectedNumber);
				}
				// A non-empty phoneNumber means at least one row was read, so names[0] exists.
				// The name comes from the first row.
				if (phoneNumber.length() != 0) {

					final CharSequence[] names = allNames
							.toArray(new String[allNames.size()]);
					String selectedName = names[0].toString();
					nameedit.setText(selectedName);
				}

				break;
			}

		}

	}

	private void checkContactLimit() {

		try {

			// The loop only steps through the rows; the limit check uses getCount, which is the
			// full number of rows.
			Cursor c = db1.rawQuery("SELECT * FROM SOS", null);

			if (c != null) {

				if (c.moveToFirst()) {
					do {

						if (c.moveToNext()) {

							continue;

						}
					} while (c.moveToNext());

				}
				rowCount = c.getCount();
				c.close();
				// At exactly five rows a toast is shown, and one second later ConfigActivity opens
				// and this activity finishes.
				if (rowCount == 5) {

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							Intent mainIntent = new Intent(
									getApplicationContext(),
									ConfigActivity.class);
							mainIntent.putExtra("status", true);
							startActivity(mainIntent);
							finish();

						}
					}, 1000);

					Toast.makeText(getApplicationContext(),
							"Maximum Number of users Exceeded",
							Toast.LENGTH_LONG).show();

				}

			}

		} catch (Exception e) {
			System.out.println(e);

		}
		
	}

	private void readCallNumber() {

		try {

			

			Cursor c = db2.rawQuery("SELECT * FROM SOS2", null);

			if (c != null) {

				if (c.moveToFirst()) {
					do {
						// Each row overwrites number, so with several rows it keeps the last one.
						String num = c.getString(c.getColumnIndex("CALLNUM"));
						number = num;
					} while (c.moveToNext());

				}
				rowCount = c.getCount();
				c.close();
				// Zero rows and several rows both give 0, which the checkbox handler treats as no
				// call number set.
				if (rowCount == 1) {
					callcount = 1;
				} else {
					callcount = 0;
				}

			}

		} catch (Exception e) {
			System.out.println(e);

		}
		
	}

	private static String DBNAME = "SOS.db";

	SQLiteDatabase db1 = null;
	SQLiteDatabase db2 = null;

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each handle is closed separately, even though both refer to the same file.
		db1.close();
		db2.close();
	}

}
