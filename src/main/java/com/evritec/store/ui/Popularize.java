/*
 * Opens the page given by the href extra in a WebView, with a back button that closes the
 * activity.
 */
package com.evritec.store.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evritec.store.R;
import com.evritec.store.base.BaseActivity;

/**
 * 首页广告的推广页面
 */
public class Popularize extends BaseActivity {
	private Button backButton;
	private WebView webView;
	private String href;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popularize);
		// The caller must supply the extras; getExtras() returns null when none were put, and this
		// line then throws.
		href = getIntent().getExtras().getString("href");
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.popularize_back);
		webView = (WebView) findViewById(R.id.popularize_webview);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Popularize.this.finish();
			}
		});
		//在本页面中打开链接
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(href);
	}
}
