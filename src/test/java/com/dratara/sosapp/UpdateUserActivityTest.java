/*
 * Checks the edit screen for an existing contact, chosen by the "id1" extra: fields load from SOS,
 * Update writes them back, and the call box keeps SOS2 row 1 and keynumber in step. start seeds
 * Ann with ID 1 and call number 111, and Bob with ID 2.
 */
package com.dratara.sosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class UpdateUserActivityTest {

	@Before
	public void start() {
		DbRows.start();
		DbRows.contacts("Ann", "111", "Bob", "222");
		DbRows.callNumber("111");
	}

	private UpdateUserActivity open(String id) {
		return Robolectric.buildActivity(UpdateUserActivity.class,
				new Intent().putExtra("id1", id)).setup().get();
	}

	private EditText field(UpdateUserActivity activity, int id) {
		return activity.findViewById(id);
	}

	@Test
	public void opensTheContactAndSavesEdits() {
		UpdateUserActivity activity = open("1");
		assertEquals("Ann", field(activity, R.id.editTextname).getText().toString());
		assertEquals("111", field(activity, R.id.editTextphonenum).getText().toString());
		// Ann is the call contact, so the box opens ticked without the replace prompt.
		assertTrue(((CheckBox) activity.findViewById(R.id.checkBox1)).isChecked());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		field(activity, R.id.editTextname).setText("Anna");
		field(activity, R.id.editTextphonenum).setText("333");
		activity.findViewById(R.id.Updatebutton1).performClick();
		// Only row 1 changes.
		assertEquals("1|Anna|333;2|Bob|222", DbRows.rows("SELECT ID,NAME,MOB FROM SOS"));
		// The call contact's new number follows into SOS2 and keynumber.
		assertEquals("1|333", DbRows.rows("SELECT * FROM SOS2"));
		assertEquals("333", DbRows.keynumber());
		assertEquals(ConfigActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldsAreRefused() {
		UpdateUserActivity activity = open("2");
		field(activity, R.id.editTextname).setText("");
		activity.findViewById(R.id.Updatebutton1).performClick();
		assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
		// An empty name leaves both rows unchanged.
		assertEquals("Ann;Bob", DbRows.rows("SELECT NAME FROM SOS"));
	}

	@Test
	public void callBoxOpensTickedOnlyForTheCallContact() {
		UpdateUserActivity activity = open("2");
		CheckBox call = activity.findViewById(R.id.checkBox1);
		assertFalse(call.isChecked());
		field(activity, R.id.editTextname).setText("Bobby");
		// Saving a contact whose box stays unticked leaves the call number with Ann.
		activity.findViewById(R.id.Updatebutton1).performClick();
		assertEquals("1|111", DbRows.rows("SELECT * FROM SOS2"));
		assertEquals("111", DbRows.keynumber());

		call = open("2").findViewById(R.id.checkBox1);
		call.performClick();
		// A tick while 111 is stored asks first; the negative button unticks the box.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(call.isChecked());
		call.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		ShadowLooper.idleMainLooper();
		// The positive button moves the call number to Bob.
		assertEquals("1|222", DbRows.rows("SELECT * FROM SOS2"));
		assertEquals("222", DbRows.keynumber());
		// Unticking the current call contact clears SOS2 and keynumber.
		call.performClick();
		assertFalse(call.isChecked());
		assertEquals("", DbRows.rows("SELECT * FROM SOS2"));
		assertEquals("", DbRows.keynumber());
	}
}
