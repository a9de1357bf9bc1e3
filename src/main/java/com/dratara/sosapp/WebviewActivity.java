/*
 * Shows one of three fixed web pages in a WebView with JavaScript enabled, chosen by the "value"
 * extra being "1", "2" or "3"; any other value loads nothing, leaving the view empty.
 */
package com.dratara.sosapp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dratara.sostracemymoveapp.R;

public class WebviewActivity extends Activity {
 WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		String value=this.getIntent().getExtras().getString("value");
		webview=(WebView)findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
		if(value.equalsIgnoreCase("1"))
		{
		webview.loadUrl("http://site-one.example/");
		}
		else if(value.equalsIgnoreCase("2"))
		{
		webview.loadUrl("http://site-two.example/");
		}
		else if(value.equalsIgnoreCase("3"))
		{
		webview.loadUrl("http://site-three.example/");
		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
