/*
 * Checks that starting the app makes the tables, seeds SOS1 and SOS3 only on the first start, and
 * that the buttons open the settings and the three web pages.
 */
package com.dratara.sosapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dratara.sostracemymoveapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startMakesTablesSeedsSettingsOnceAndLeadsToScreens() {
		DbRows.start();
		// Changing the toggle between two starts shows that the second start's INSERT OR IGNORE
		// keeps the stored row.
		DbRows.db().execSQL("UPDATE SOS1 SET TOGGLE='OFF'");
		MainActivity activity = DbRows.start();

		assertEquals("1|OFF", DbRows.rows("SELECT ID,TOGGLE FROM SOS1"));
		// Seeded defaults: ID 1, cell tower and GPS on, the other four choices 0.
		assertEquals("1|1|1|0|0|0|0", DbRows.rows("SELECT * FROM SOS3"));
		assertEquals("", DbRows.rows("SELECT * FROM SOS"));

		activity.findViewById(R.id.settingsbutton).performClick();
		assertEquals(ConfigMainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		int[] pages = { R.id.page1button, R.id.page2button, R.id.page3button };
		for (int i = 0; i < pages.length; i++) {
			activity.findViewById(pages[i]).performClick();
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
			// Page button i+1 sends value "1", "2" or "3".
			assertEquals(String.valueOf(i + 1), page.getStringExtra("value"));
		}
	}
}
