/*
 * Full-screen in-app browser that loads the URL from the launching intent's "webViewUrl" extra
 * into a ProgressBarWebView; both back controls close the activity.
 */
package cn.belnefen.activity.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebViewClient;

import cn.belnefen.dictionary.R;

/**
 * 应用内网页: 打开传入的 "webViewUrl", 页内链接留在本页
 */
public class AppWebView extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.study_tool);
		findViewById(R.id.backbtn).setOnClickListener(this);
		findViewById(R.id.backtv).setOnClickListener(this);

		ProgressBarWebView webView = (ProgressBarWebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps clicked links loading inside this view instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getExtras().getString("webViewUrl"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
