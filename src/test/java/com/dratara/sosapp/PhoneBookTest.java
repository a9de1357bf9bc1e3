/*
 * Checks the phonebook button on the add and update screens against a contacts provider registered
 * for these tests. Each pick expects an ACTION_PICK, feeds back a contact URI, and the screen then
 * queries that contact's phone numbers. One number fills both fields at once; two numbers open a
 * chooser whose item fills the number.
 */
package com.dratara.sosapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;

import com.dratara.sostracemymoveapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

	/** The phone's contacts: contact 7 has one number, contact 8 two. */
	public static class Contacts extends ContentProvider {
		/**
		 * Answers only the phone query for one contact ID; any other URI or selection gets an
		 * empty cursor with the same two columns.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			// The screens must query Phone.CONTENT_URI with exactly CONTACT_ID=? for rows to come
			// back.
			if (uri.equals(Phone.CONTENT_URI) && selection.equals(Phone.CONTACT_ID + "=?")) {
				if (args[0].equals("7")) {
					c.addRow(new Object[] { "Ann", "555-0100" });
				} else if (args[0].equals("8")) {
					c.addRow(new Object[] { "Bob", "555-0201" });
					c.addRow(new Object[] { "Bob", "555-0202" });
				}
			}
			return c;
		}

		/**
		 * The remaining members do nothing.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void start() {
		DbRows.start();
		DbRows.contacts("Ann", "111");
		// Registered under the contacts authority, so contact URIs resolve to this class.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
	}

	private String[] pick(Activity activity, String contactId) {
		// The click must start an activity for a result with ACTION_PICK; the result is then
		// delivered straight back as RESULT_OK with a contact URI ending in the given ID.
		activity.findViewById(R.id.phonebook).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + contactId)));
		return new String[] {
				((EditText) activity.findViewById(R.id.editTextname)).getText().toString(),
				((EditText) activity.findViewById(R.id.editTextphonenum)).getText().toString() };
	}

	private void assertChooserPicksSecond(Activity activity) {
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, chooser.getListView().getCount());
		shadowOf(chooser).clickOnItem(1);
		// The dash is dropped: "555-0202" is filled as "5550202".
		assertEquals("5550202",
				((EditText) activity.findViewById(R.id.editTextphonenum)).getText().toString());
	}

	@Test
	public void addScreenFillsNameAndNumber() {
		Activity activity = Robolectric.buildActivity(AdduserActivity.class).setup().get();
		assertEquals("Ann|5550100", String.join("|", pick(activity, "7")));
		// Contact 8 has two numbers, so the name is filled at once while the number waits for the
		// chooser.
		assertEquals("Bob", pick(activity, "8")[0]);
		assertChooserPicksSecond(activity);
	}

	@Test
	public void updateScreenFillsNameAndNumber() {
		// id1 "1" is Ann, seeded in start, so the screen opens on an existing row.
		Activity activity = Robolectric.buildActivity(UpdateUserActivity.class,
				new Intent().putExtra("id1", "1")).setup().get();
		assertEquals("Bob", pick(activity, "8")[0]);
		assertChooserPicksSecond(activity);
		// A single-number pick after the chooser replaces both fields again.
		assertEquals("Ann|5550100", String.join("|", pick(activity, "7")));
	}
}
