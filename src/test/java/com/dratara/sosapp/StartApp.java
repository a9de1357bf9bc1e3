/*
 * Builds the start screen through its full lifecycle and prints its title and then every visible
 * text, in layout order.
 */
package com.dratara.sosapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and prints what the start screen shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// setupActivity creates, starts and resumes the screen, so the layout is attached and
		// isShown gives real answers.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		System.out.println(activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private void print(View view) {
		// Buttons are TextViews, so their labels print too; isShown also checks the parents, so
		// text inside a hidden group is walked but not printed.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("[" + ((TextView) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
