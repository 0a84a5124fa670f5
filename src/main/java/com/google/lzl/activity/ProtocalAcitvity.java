/*
 * Shows the user agreement as a web page inside this screen, under a titled header whose back
 * control closes the activity.
 */
package com.google.lzl.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.lzl.R;

/**
 * 用户协议
 */
@Deprecated
public class ProtocalAcitvity extends BaseActivity implements View.OnClickListener {
	
	private WebView protocalContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		View mBack = findViewById(R.id.backbefore_tv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.tyt_protocol);
		
		protocalContent = (WebView) findViewById(R.id.webView);
		
		protocalContent.setLongClickable(false);
		// Returning true consumes every long press, so, with long-clicking also disabled, the page
		// offers no text selection or context menu.
		protocalContent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
			
		});
		
		
		isShowSetBtn(false);
		
		ininDate();
	}
	
		private void ininDate() {
			// Settings are applied before loadUrl so the first load already runs with JavaScript,
			// DOM and database storage, zoom controls and a wide, fit-to-screen viewport.
			WebSettings settings = protocalContent.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setBuiltInZoomControls(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);
			settings.setDatabaseEnabled(true);
				
			protocalContent.loadUrl("http://www.freight-portal.example/phone/agreement.html");
		}

	@Override
	public void onClick(View v) {
		finish();
	}
}
