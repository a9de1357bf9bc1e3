/*
 * Launches WebviewActivity under Robolectric once for each "value" extra from 1 to 3, and checks
 * that its WebView loaded the matching URL with JavaScript on.
 */
package com.dratara.sosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dratara.sostracemymoveapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

	@Test
	public void eachValueLoadsItsPageWithJavaScript() {
		// Entry i is the URL expected for extra value i + 1, so "2" expects the second URL.
		String[] urls = { "http://site-one.example/", "http://site-two.example/",
				"http://site-three.example/" };
		for (int i = 0; i < urls.length; i++) {
			// The extra is a String ("1", "2" or "3"), not an int.
			Intent intent = new Intent().putExtra("value", String.valueOf(i + 1));
			WebView web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get()
					.findViewById(R.id.webView1);
			assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
			assertTrue(web.getSettings().getJavaScriptEnabled());
		}
	}
}
