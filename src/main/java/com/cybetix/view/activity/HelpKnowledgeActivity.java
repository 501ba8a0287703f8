/*
 * Loads the knowledge help page into a WebView with JavaScript on, showing a loading dialog until
 * the first page finishes. Tapped links open in the same view. The Back key walks the page history
 * before falling through to close the activity. Unlike the explain screen, the key listener is
 * installed in init together with the web client, before the page load starts.
 */
package com.cybetix.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetix.electronicthermometer.R;

public class HelpKnowledgeActivity extends BaseActivity {

	private Context context;

	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView textTitle;
	private WebView webView;
	private ProgressDialog progressBar;

	/**
	 * Start page for the WebView. Inside shouldOverrideUrlLoading, this field is shadowed by the
	 * parameter holding the tapped link.
	 */
	private String url = "http://helpserver.example/Wap/Help/index.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = HelpKnowledgeActivity.this;
		setContentView(R.layout.activity_help_knowledge);
		findViewById();
		setListener();
		init();
	}

	private void init() {
		textTitle.setText(R.string.knowledge);
		imgRight.setVisibility(View.GONE);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		//加载进度条
		progressBar = new ProgressDialog(this);
        progressBar.setMessage(getString(R.string.dialog_loading));
		// Shown before loadUrl, so the dialog covers the first load until onPageFinished dismisses
		// it.
		progressBar.show();
		webView.setWebViewClient(new WebViewClient() {
			// 在当前WebView中打开链接
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loading the link here keeps every navigation inside this
				// WebView.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Later page loads also reach this method, so the dialog is dismissed only while
				// it is still showing.
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back on key-down goes to the previous page when history exists. Otherwise false
				// is returned, so the activity handles Back and closes.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if (webView.canGoBack()) {
						webView.goBack();// 返回上一页面
						return true;
					}
				}
				return false;
			}
		});
		// Called last, after the client and key listener are installed, so the first load already
		// uses the custom client.
		webView.loadUrl(url);
	}

	private void setListener() {
		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpKnowledgeActivity.this.finish();
			}
		});
	}

	private void findViewById() {
		webView = findViewById(R.id.webView);
		textTitle = findViewById(R.id.textTitle);
		imgLeft = findViewById(R.id.imgLeft);
		imgRight = findViewById(R.id.imgRight);

	}
}
