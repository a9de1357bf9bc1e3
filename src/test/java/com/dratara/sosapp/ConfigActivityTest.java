/*
 * Checks the contact list screen with two seeded contacts, the first of them also the call number.
 * row renders one adapter item and joins its three text views; tap clicks an item and then one
 * button of the dialog it opens, idling the looper so that button's handler has run before the
 * asserts.
 */
package com.dratara.sosapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratara.sostracemymoveapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	ConfigActivity activity;
	ListView list;

	@Before
	public void open() {
		DbRows.start();
		// IDs 1 and 2 in this order; only 111 is the call number.
		DbRows.contacts("Christopher Lee", "111", "Bob", "222");
		DbRows.callNumber("111");
		activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		list = activity.findViewById(R.id.mylist1);
	}

	private String row(int position) {
		ListAdapter adapter = list.getAdapter();
		// A fresh view is made per call, so each position is read on its own.
		android.view.View view = adapter.getView(position, null, list);
		return ((TextView) view.findViewById(R.id.nametext)).getText() + "|"
				+ ((TextView) view.findViewById(R.id.mobtext)).getText() + "|"
				+ ((TextView) view.findViewById(R.id.calltext)).getText();
	}

	private void tap(int position, int button) {
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void rowsShowIdNameNumberAndCall() {
		assertEquals(2, list.getAdapter().getCount());
		// The row shows the database ID, the name cut to its first ten characters ("Christopher
		// Lee" gives "Christophe"), and CALL only for the call number, a single space otherwise.
		assertEquals("1. Christophe|111|CALL", row(0));
		assertEquals("2. Bob|222| ", row(1));
	}

	@Test
	public void updateOpensTheTappedContact() {
		tap(1, DialogInterface.BUTTON_POSITIVE);
		Intent update = shadowOf(activity).getNextStartedActivity();
		assertEquals(UpdateUserActivity.class.getName(), update.getComponent().getClassName());
		// The extra is the row's ID as a string: position 1 is contact 2.
		assertEquals("2", update.getStringExtra("id1"));
	}

	@Test
	public void deletingTheCallContactClearsTheCallNumber() {
		tap(1, DialogInterface.BUTTON_NEGATIVE);
		// Deleting Bob, who is not the call contact, keeps the call number.
		assertEquals("111", DbRows.keynumber());
		// After Bob is gone only Ann is left at position 0; deleting her also empties SOS2 and
		// keynumber, and the list reloads to zero rows.
		tap(0, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", DbRows.rows("SELECT * FROM SOS"));
		assertEquals("", DbRows.rows("SELECT * FROM SOS2"));
		assertEquals("", DbRows.keynumber());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void buttonsLeadToAddHomeAndBack() {
		int[] buttons = { R.id.addbutton, R.id.home, R.id.back };
		Class<?>[] screens = { AdduserActivity.class, MainActivity.class, ConfigMainActivity.class };
		// buttons and screens are matched by index; each started screen is taken off the queue
		// before the next click.
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
