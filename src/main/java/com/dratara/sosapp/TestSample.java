package com.dratara.sosapp;

import android.test.ActivityInstrumentationTestCase2;

/**
 * Instrumentation test case that launches MainActivity in package com.dratara.sosapp.
 */
public class TestSample extends
		ActivityInstrumentationTestCase2<MainActivity> {

	public TestSample() {
		super("com.dratara.sosapp", MainActivity.class);
	}

}
