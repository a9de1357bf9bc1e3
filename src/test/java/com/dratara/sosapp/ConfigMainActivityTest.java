/*
 * Checks the settings screen: its controls write straight into row 1 of SOS1 and SOS3, a reopened
 * screen shows the stored values, and the location checkboxes keep their rules. The rules shown
 * here are that one of cell tower and GPS always stays on, and that an address box cannot be
 * ticked while its source is off.
 */
package com.dratara.sosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dratara.sostracemymoveapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConfigMainActivityTest {

	ConfigMainActivity activity;

	@Before
	public void open() {
		DbRows.start();
		// Two contacts, so the count text starts with "Currently 2 contacts".
		DbRows.contacts("Ann", "111", "Bob", "222");
		activity = Robolectric.buildActivity(ConfigMainActivity.class).setup().get();
	}

	private CheckBox box(int id) {
		return activity.findViewById(id);
	}

	@Test
	public void settingsAreStoredAndShownOnReopening() {
		assertTrue(((TextView) activity.findViewById(R.id.contactnum)).getText().toString()
				.startsWith("Currently 2 contacts"));
		ToggleButton toggle = activity.findViewById(R.id.toggleButton1);
		// Checked because the seeded TOGGLE is "ON"; the click stores "OFF".
		assertTrue(toggle.isChecked());
		toggle.performClick();

		// Clicking the text field opens a prompt; its positive button saves the entered text as
		// SOS1's NAME.
		activity.findViewById(R.id.editcustomtext).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText("Help at home");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// From the seeded defaults, ticking the GPS address and unticking the cell tower gives
		// CELLTOWER 0, GPS 1, CELLADDRESS 0, GPSADDRESS 1.
		box(R.id.gpscheck2).performClick();
		box(R.id.celltowercheck).performClick();
		assertEquals("Help at home|OFF", DbRows.rows("SELECT NAME,TOGGLE FROM SOS1 WHERE ID=1"));
		assertEquals("0|1|0|1", DbRows.rows(
				"SELECT CELLTOWER,GPS,CELLADDRESS,GPSADDRESS FROM SOS3 WHERE ID=1"));

		// A new screen must read every value back from the database.
		activity = Robolectric.buildActivity(ConfigMainActivity.class).setup().get();
		assertFalse(((ToggleButton) activity.findViewById(R.id.toggleButton1)).isChecked());
		assertEquals("Help at home",
				((EditText) activity.findViewById(R.id.editcustomtext)).getText().toString());
		assertFalse(box(R.id.celltowercheck).isChecked());
		assertTrue(box(R.id.gpscheck).isChecked());
		assertTrue(box(R.id.gpscheck2).isChecked());

		activity.findViewById(R.id.donebutton).performClick();
		assertEquals(ConfigActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oneOfCellTowerAndGpsStaysChecked() {
		box(R.id.celltowercheck).performClick();
		// Cell tower is already off, so unticking GPS is undone and SOS3 keeps GPS at 1.
		box(R.id.gpscheck).performClick();
		assertTrue(box(R.id.gpscheck).isChecked());
		assertEquals("0|1", DbRows.rows("SELECT CELLTOWER,GPS FROM SOS3 WHERE ID=1"));
	}

	@Test
	public void addressLinkForcedOffWithoutItsSourceStoresZero() {
		box(R.id.celltowercheck).performClick();
		// Cell tower is off, so its address box springs back and stays unticked.
		box(R.id.celltowercheck2).performClick();
		assertFalse(box(R.id.celltowercheck2).isChecked());

		box(R.id.celltowercheck).performClick();
		// With cell tower on again GPS may go off; the GPS address box then springs back the same
		// way, and both address columns keep 0.
		box(R.id.gpscheck).performClick();
		box(R.id.gpscheck2).performClick();
		assertFalse(box(R.id.gpscheck2).isChecked());
		assertEquals("0|0", DbRows.rows("SELECT CELLADDRESS,GPSADDRESS FROM SOS3 WHERE ID=1"));
	}
}
