/*
 * A WebView that lays a horizontal ProgressBar over its top edge and drives it from the load
 * progress its own WebChromeClient receives.
 */
package cn.belnefen.activity.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView: 进度条随页面加载前进, 加载完成后隐藏
 */
@SuppressWarnings("deprecation")
public class ProgressBarWebView extends WebView {
	private ProgressBar progressbar;

	public ProgressBarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView is an AbsoluteLayout, so these params place the bar at x 0, y 0, full width and
		// 8 px tall.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 8, 0, 0));
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any value below 100 shows the bar, so each new page load brings it back after
				// the last one hid it.
				progressbar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				progressbar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
