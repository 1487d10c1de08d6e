/*
 * Drives the app's update prompts and home-page banners through the tab activity. Each case first
 * changes the version fields on the inherited server, then calls tabs(). It uses Device.waitFor
 * for results that arrive later, then checks dialogs, toasts, started intents or views.
 */
package cn.belnefen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.belnefen.activity.BottomTabActivity;
import cn.belnefen.activity.webview.AppWebView;
import cn.belnefen.dictionary.R;
import cn.belnefen.start.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update checks and the banners. */
public class UpdateTest extends AppTest {
	/**
	 * The link that both update paths must open; it has to equal the download link the server
	 * sends back with its version answer.
	 */
	private static final String DOWNLOAD = "http://m.dictapp.example/download/dictionary.apk";

	@Test
	public void newerVersionOffersAnOptionalUpdate() {
		// A newer offered version, while the version the test app reports is still in the served
		// set, gives a prompt the user may decline; the negative button only closes it.
		server.currentVersion = "V1.0.2";
		tabs();
		Device.waitFor(() -> dialog() != null);
		assertEquals("发现新版本，需要下载最新版吗？", dialogMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void unservedVersionForcesTheUpdate() {
		server.currentVersion = "V1.0.2";
		// With V1.0.1 no longer served, the prompt becomes mandatory. Its positive button opens
		// the download, and Back finishes the whole activity instead of just closing the dialog.
		server.servedVersions.remove("V1.0.1");
		BottomTabActivity tabs = tabs();
		Device.waitFor(() -> dialog() != null);
		assertEquals("请更新到最新版使用！", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		Intent download = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(DOWNLOAD, download.getDataString());

		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void withoutNetworkTheCheckToasts() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the version check is reported by a toast.
		shadowOf(network).setActiveNetworkInfo(null);
		tabs();
		assertEquals("网络连接不通畅,无法自动检测版本更新!", toast());
	}

	@Test
	public void bannersFillThePagerTurnWithTheDotsAndOpenTheirLinks() {
		BottomTabActivity tabs = tabs();
		ImageView first = (ImageView) tabs.findViewById(R.id.viewpager_image1);
		// The first banner counts as loaded only once a decoded bitmap is set, not just any
		// drawable.
		Device.waitFor(() -> first.getDrawable() != null
				&& ((BitmapDrawable) first.getDrawable()).getBitmap() != null);

		ViewPager pager = (ViewPager) tabs.findViewById(R.id.vp);
		// Waiting for page 1 without touching the pager checks that it turns by itself. The dot at
		// the same index then carries the focus drawable and dot 0 the blur one.
		Device.waitFor(() -> pager.getCurrentItem() == 1);
		ViewGroup dots = (ViewGroup) tabs.findViewById(R.id.viewGroup);
		assertEquals(R.drawable.banner_dian_focus,
				shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.banner_dian_blur,
				shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		ImageView second = (ImageView) tabs.findViewById(R.id.viewpager_image2);
		assertNotNull(((BitmapDrawable) second.getDrawable()).getBitmap());
		((View) second.getParent()).performClick();
		AppWebView web = (AppWebView) Device.next(tabs);
		assertEquals("http://www.school.example/Live/",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void settingsVersionCheckSaysCurrentOrOpensTheNewDownload() {
		BottomTabActivity tabs = tabs();
		click(tabs, R.id.setting);
		click(tabs, R.id.list4);
		Device.waitFor(() -> "已经是最新版本".equals(text(tabs, R.id.check_tv)));

		server.currentVersion = "V1.0.2";
		click(tabs, R.id.list4_tv);
		Device.waitFor(() -> "已有最新版本请更新".equals(text(tabs, R.id.check_tv)));
		assertEquals(DOWNLOAD, shadowOf(tabs).getNextStartedActivity().getDataString());
	}
}
