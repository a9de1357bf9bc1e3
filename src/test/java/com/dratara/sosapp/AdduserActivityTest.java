/*
 * Checks the add-contact screen against the rows it writes to SOS.db and the keynumber preference.
 * Each test makes the tables through DbRows.start, opens the screen with a typed name and number,
 * and drives it by clicks. The call checkbox tests hold to the rule that SOS2 row 1 and keynumber
 * always carry the same call number.
 */
package com.dratara.sosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dratara.sostracemymoveapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdduserActivityTest {

	@Before
	public void start() {
		// Opens the start screen so the tables exist before the screen under test reads them.
		DbRows.start();
	}

	/**
	 * Text is set after setup, so the screen has run its whole start before the fields are filled.
	 */
	private AdduserActivity open(String name, String number) {
		AdduserActivity activity = Robolectric.buildActivity(AdduserActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editTextname)).setText(name);
		((EditText) activity.findViewById(R.id.editTextphonenum)).setText(number);
		return activity;
	}

	/**
	 * Idles the main looper for a second so a delayed return has run; the screen must then have
	 * started the contact list and be finishing.
	 */
	private void assertReturnedToList(AdduserActivity activity) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(ConfigActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contactIsStoredAndTheListReturns() {
		AdduserActivity activity = open("Ann", "111");
		activity.findViewById(R.id.button1).performClick();
		// An untouched call box stores CALLOK as "0".
		assertEquals("Ann|111|0", DbRows.rows("SELECT NAME,MOB,CALLOK FROM SOS"));
		assertReturnedToList(activity);
	}

	@Test
	public void emptyFieldsAreRefused() {
		AdduserActivity activity = open("Ann", "");
		activity.findViewById(R.id.button1).performClick();
		assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
		CheckBox call = activity.findViewById(R.id.checkBox1);
		// The call box also refuses to tick while a field is empty, so neither SOS nor SOS2 gets a
		// row.
		call.performClick();
		assertFalse(call.isChecked());
		assertEquals("", DbRows.rows("SELECT * FROM SOS"));
		assertEquals("", DbRows.rows("SELECT * FROM SOS2"));
	}

	@Test
	public void sixthContactIsRefused() {
		// With five contacts stored, opening the screen is refused at once with a toast and a
		// return to the list, without any click.
		DbRows.contacts("A", "1", "B", "2", "C", "3", "D", "4", "E", "5");
		AdduserActivity activity = open("", "");
		assertEquals("Maximum Number of users Exceeded", ShadowToast.getTextOfLatestToast());
		assertReturnedToList(activity);
	}

	@Test
	public void firstCallNumberIsSetAtOnceSecondAsksToReplace() {
		CheckBox call = open("Ann", "111").findViewById(R.id.checkBox1);
		// With no call number stored, a tick sets it at once and an untick clears it, so after two
		// clicks keynumber is empty.
		call.performClick();
		call.performClick();
		assertEquals("", DbRows.keynumber());
		call.performClick();
		// No dialog has appeared in this test, so the replace prompt shows only when a number is
		// already stored.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1|111", DbRows.rows("SELECT * FROM SOS2"));
		assertEquals("111", DbRows.keynumber());

		call = open("Bob", "222").findViewById(R.id.checkBox1);
		call.performClick();
		// 111 is stored, so Bob's tick asks first; the negative button keeps 111 and unticks the
		// box.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(call.isChecked());
		assertEquals("1|111", DbRows.rows("SELECT * FROM SOS2"));
		call.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1|222", DbRows.rows("SELECT * FROM SOS2"));
		assertEquals("222", DbRows.keynumber());
		// Unticking the current call contact empties SOS2 and keynumber together.
		call.performClick();
		assertEquals("", DbRows.rows("SELECT * FROM SOS2"));
		assertEquals("", DbRows.keynumber());
	}

	@Test
	public void cancelReturnsToTheList() {
		AdduserActivity activity = open("", "");
		activity.findViewById(R.id.cancelButton).performClick();
		assertReturnedToList(activity);
	}
}
