/*
 * Covers the tools reached from the settings tab. The feedback screen counts down the characters
 * left and trims long input. The hotline action sheet dials or cancels. The share dialog reports
 * its outcome. The four study buttons each open a page in a web screen with a progress bar. Each
 * test starts from settings(), which lands on the settings tab with the glossary installed.
 */
package cn.belnefen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.belnefen.activity.BottomTabActivity;
import cn.belnefen.dictionary.R;
import cn.belnefen.start.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, hotline, share and study tools from the settings tab. */
public class SettingsToolsTest extends AppTest {

	private BottomTabActivity settings() {
		BottomTabActivity tabs = tabs();
		click(tabs, R.id.setting);
		return tabs;
	}

	/** Types at the cursor, as the keyboard does. */
	private static void typeAtCursor(Activity activity, int id, String text) {
		EditText edit = (EditText) activity.findViewById(id);
		Editable editable = edit.getText();
		editable.insert(edit.getSelectionEnd(), text);
		idle();
	}

	@Test
	public void feedbackCountsWhatIsLeftCutsLongInputAndSubmits() {
		BottomTabActivity tabs = settings();
		click(tabs, R.id.list1);
		Activity feedback = Device.next(tabs);
		// Half a point is counted per ASCII character and one per Chinese character, then rounded.
		// Ten letters use 5, so 95 are left. "你好a" raises the total to 7.5, and 92.5 shows as 92.
		assertEquals("100", text(feedback, R.id.count));
		typeAtCursor(feedback, R.id.content, "abcdefghij");
		assertEquals("95", text(feedback, R.id.count));
		typeAtCursor(feedback, R.id.content, "你好a"); // 5 + 2 + 0.5, rounded
		assertEquals("92", text(feedback, R.id.count));
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			longText.append('字');
		}
		// Only 92 of the 100 characters are kept. That gives 13 + 92 characters in the field, and
		// the count reaches 0.
		typeAtCursor(feedback, R.id.content, longText.toString());
		assertEquals("0", text(feedback, R.id.count));
		assertEquals(13 + 92, text(feedback, R.id.content).length()); // 7.5 + 92 rounds to 100

		type(feedback, R.id.content, "");
		// An empty submit only shows a toast. A real submit opens a confirm dialog, and its
		// positive button closes the screen.
		click(feedback, R.id.submit);
		assertEquals("请输入反馈内容", toast());
		typeAtCursor(feedback, R.id.content, "很好用");
		click(feedback, R.id.submit);
		assertEquals("您反馈的问题已经提交!", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(feedback.isFinishing());

		// The label next to the list item opens the same screen, and its channl control finishes
		// it.
		click(tabs, R.id.list1_tv);
		Activity again = Device.next(tabs);
		click(again, R.id.channl);
		assertTrue(again.isFinishing());
	}

	@Test
	public void hotlineSheetDialsTheNumberOrCancels() {
		BottomTabActivity tabs = settings();
		click(tabs, R.id.list2);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertEquals("确认拨出电话", ((TextView) sheet.findViewById(R.id.txt_title)).getText().toString());
		// The sheet's first item is the hotline, in the sheet's red colour. Tapping it dismisses
		// the sheet and starts an ACTION_CALL intent for a tel: URI.
		TextView item = (TextView) ((ViewGroup) sheet.findViewById(R.id.lLayout_content)).getChildAt(0);
		assertEquals("客服热线:400-555-0199", item.getText().toString());
		assertEquals(tabs.getResources().getColor(R.color.actionsheet_red), item.getCurrentTextColor());
		item.performClick();
		idle();
		assertFalse(sheet.isShowing());
		Intent call = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-555-0199", call.getDataString());

		click(tabs, R.id.list2_tv);
		Dialog second = ShadowDialog.getLatestDialog();
		second.findViewById(R.id.txt_cancel).performClick();
		idle();
		assertFalse(second.isShowing());
	}

	@Test
	public void shareSheetReportsSharedOrCancelled() {
		BottomTabActivity tabs = settings();
		click(tabs, R.id.list3);
		// The share dialog has two items. Picking item 0 shows a success message, and the negative
		// button shows a cancel message instead.
		assertEquals(2, shadowOf(dialog()).getItems().length);
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals("分享成功!", dialogMessage());

		click(tabs, R.id.list3_tv);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("取消分享!", dialogMessage());
	}

	@Test
	public void studyToolsOpenTheirPagesInTheProgressWebView() {
		BottomTabActivity tabs = settings();
		// The arrays are parallel: button i opens a web screen titled titles[i] that loads
		// pages[i] under the site's base address.
		int[] buttons = { R.id.shangke, R.id.zhibo, R.id.tiku, R.id.shuji };
		String[] titles = { "课程", "直播", "题库", "书籍" };
		String[] pages = { "class/", "Live/", "intro.shtml", "store/" };
		for (int i = 0; i < buttons.length; i++) {
			click(tabs, buttons[i]);
			Activity tool = Device.next(tabs);
			assertEquals(titles[i], text(tool, R.id.title));
			assertEquals("http://www.school.example/" + pages[i],
					shadowOf((WebView) tool.findViewById(R.id.webView)).getLastLoadedUrl());
		}

		click(tabs, R.id.shangke);
		Activity tool = Device.next(tabs);
		WebView web = (WebView) tool.findViewById(R.id.webView);
		// The progress bar is the web view's first child. It shows progress below 100 and is
		// hidden at 100.
		View bar = web.getChildAt(0);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, ((android.widget.ProgressBar) bar).getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());

		// Returning true while the URL loads in this same web view keeps navigation inside the
		// screen. A download start hands the URL to an ACTION_VIEW intent.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.school.example/Live/"));
		assertEquals("http://www.school.example/Live/", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getDownloadListener().onDownloadStart("http://www.school.example/book.pdf",
				"", "", "application/pdf", 10);
		Intent browser = shadowOf(tool).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.school.example/book.pdf", browser.getDataString());
		click(tool, R.id.backbtn);
		assertTrue(tool.isFinishing());
	}
}
