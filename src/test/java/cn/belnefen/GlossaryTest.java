/*
 * Drives the glossary tab through its UI and checks the results in two places: what the list's
 * adapter shows, and what glossary.db holds, read through count. Each test starts from tabs(), so
 * the glossary is already installed. glossary() then opens the tab and blocks until all 21 entries
 * are loaded. The first test goes through sorting by the spinner, filtering and searching through
 * the edit field, jumping by the letter bar, and opening a word. The second changes one row's tag,
 * familiarity and new-word flag, then reloads the tab to show that the changes persist.
 */
package cn.belnefen;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.belnefen.activity.BottomTabActivity;
import cn.belnefen.atom.bean.Glossary;
import cn.belnefen.atom.view.SideBar;
import cn.belnefen.dictionary.R;
import cn.belnefen.start.Device;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The glossary list and its row actions. */
public class GlossaryTest extends AppTest {

	/**
	 * Clicks the glossary tab and waits until the adapter exists and holds 21 rows, the full
	 * glossary. Checking for null first keeps the wait from failing while the list is still
	 * loading.
	 */
	static ListView glossary(BottomTabActivity tabs) {
		click(tabs, R.id.glossary);
		ListView list = (ListView) tabs.findViewById(R.id.glossaryListView);
		Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
		return list;
	}

	/**
	 * Positions count from 0 over the list as it is currently sorted and filtered, so the same
	 * position names different words after a sort or filter.
	 */
	private static Glossary row(ListView list, int position) {
		return (Glossary) list.getAdapter().getItem(position);
	}

	private static void sort(Activity tabs, int position) {
		((Spinner) tabs.findViewById(R.id.sort_spinner)).setSelection(position);
		Device.waitFor(() -> true);
	}

	/** A touch on the letter bar at the given letter. */
	static void touchLetter(SideBar bar, String letter) {
		// Aims at the vertical middle of the letter's band: (index + 0.5) × height / number of
		// letters. For example, a bar 540 px tall with 27 letters puts index 3 at 3.5 × 540 / 27 =
		// 70. A letter missing from LETTERS gives index −1, which lands above the bar.
		float y = (Arrays.asList(SideBar.LETTERS).indexOf(letter) + 0.5f) * bar.getHeight()
				/ SideBar.LETTERS.length;
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN is sent, at x = 5 near the left edge, with no ACTION_UP. The overlay
		// letter is therefore still showing when the caller reads it.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		idle();
	}

	@Test
	public void listSortsFiltersSearchesJumpsAndOpensAWord() {
		BottomTabActivity tabs = tabs();
		click(tabs, R.id.glossary);
		// The touch arrives while the list is still unset, so the test only goes on if the bar
		// copes with having nothing to scroll.
		touchLetter((SideBar) tabs.findViewById(R.id.sideBar), "Y"); // before the list has loaded
		ListView list = glossary(tabs);
		assertEquals("asset", row(list, 0).getEnglishName());
		// Building row 0's view shows that the first row of a letter group carries a visible
		// catalog header with that letter.
		TextView letter = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.catalog);
		assertEquals(View.VISIBLE, letter.getVisibility());
		assertEquals("A", letter.getText().toString());

		// Spinner positions: 0 is A–Z, 1 is Z–A, 2 is familiarity ascending, 3 is descending. Row
		// 20 is the last of the 21 rows.
		sort(tabs, 1); // Z-A
		assertEquals("yield", row(list, 0).getEnglishName());
		sort(tabs, 2); // 1-3
		assertEquals(1, row(list, 0).getFamilarity());
		assertEquals(3, row(list, 20).getFamilarity());
		sort(tabs, 3); // 3-1
		assertEquals(3, row(list, 0).getFamilarity());

		// "b" narrows the list to 3 rows. Clearing the filter restores all 21 rows and keeps the
		// descending-familiarity order chosen last, which is why row 0 still has familiarity 3.
		type(tabs, R.id.filter_edit, "b");
		Device.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("bear market", row(list, 0).getEnglishName());
		type(tabs, R.id.filter_edit, "");
		Device.waitFor(() -> list.getAdapter().getCount() == 21);
		assertEquals(3, row(list, 0).getFamilarity());

		// Searching with an empty field only shows a toast. The upper-case "BOND" still finds one
		// row, so the search ignores case.
		click(tabs, R.id.seach_Btn);
		assertEquals("请输入搜索内容", toast());
		type(tabs, R.id.filter_edit, "BOND");
		click(tabs, R.id.seach_Btn);
		Device.waitFor(() -> list.getAdapter().getCount() == 1);

		type(tabs, R.id.filter_edit, "");
		// The wait checks both the count and the first word, so the jump below starts from the
		// full A–Z list.
		sort(tabs, 0);
		Device.waitFor(() -> list.getAdapter().getCount() == 21 && "asset".equals(row(list, 0).getEnglishName()));
		touchLetter((SideBar) tabs.findViewById(R.id.sideBar), "D");
		assertEquals("D", text(tabs, R.id.dialog));
		// The touch on D shows the letter in the overlay and scrolls until "derivative", at index
		// 6, is the first visible row.
		Device.waitFor(() -> list.getFirstVisiblePosition() == 6);
		assertEquals("derivative", row(list, 6).getEnglishName());

		// Position 2 is "bond" in the A–Z list. The word screen receives "english|chinese" in its
		// extras and shows the add-to-vocabulary button.
		list.performItemClick(null, 2, 2);
		Activity word = Device.next(tabs);
		assertEquals("bond|债券", word.getIntent().getExtras().getString("SearchInfo"));
		assertEquals(View.VISIBLE, word.findViewById(R.id.add_vocabulary).getVisibility());
	}

	@Test
	public void rowActionsAreSavedAndReloaded() {
		BottomTabActivity tabs = tabs();
		ListView list = glossary(tabs);
		// A fresh view is built for row 2 ("bond"). Every later click goes to this one view, so
		// its own children show the visual changes.
		View bond = list.getAdapter().getView(2, null, list);
		View explain = bond.findViewById(R.id.explain_Layout);
		bond.findViewById(R.id.expand_Img).performClick();
		assertEquals(View.VISIBLE, explain.getVisibility());
		bond.findViewById(R.id.expand_Img).performClick();
		assertEquals(View.GONE, explain.getVisibility());

		// Toggling the tag is saved asynchronously, so the database is polled instead of asserted
		// at once. The tag icon turns INVISIBLE, not GONE, when the tag is cleared.
		bond.findViewById(R.id.tag_layout).performClick();
		assertEquals(View.VISIBLE, bond.findViewById(R.id.tag_Img).getVisibility());
		Device.waitFor(() -> count("select * from glossary where englishName = 'bond' and tag = 1") == 1);
		bond.findViewById(R.id.tag_layout).performClick();
		assertEquals(View.INVISIBLE, bond.findViewById(R.id.tag_Img).getVisibility());
		Device.waitFor(() -> count("select * from glossary where englishName = 'bond' and tag = 0") == 1);

		int[] buttons = { R.id.strange_Btn, R.id.normal_Btn, R.id.familar_Btn };
		int[] marks = { R.drawable.mark_1, R.drawable.mark_2, R.drawable.mark_3 };
		// Button i sets familiarity i + 1 and the matching mark drawable. Both are checked
		// straight after the click, so this write is complete by the time performClick returns.
		for (int i = 0; i < 3; i++) {
			bond.findViewById(buttons[i]).performClick();
			assertEquals(1, count("select * from glossary where englishName = 'bond' and familarity = ?", "" + (i + 1)));
			assertEquals(marks[i], shadowOf(bond.findViewById(R.id.flag_Img).getBackground()).getCreatedFromResId());
		}

		bond.findViewById(R.id.joinIN_Btn).performClick();
		assertEquals("生词加入成功", toast());
		assertEquals(1, count("select * from glossary where englishName = 'bond' and newWord = 1"));
		// Row 0, "asset", is already a new word, so pressing the button again gives a different
		// toast and adds no second entry.
		list.getAdapter().getView(0, null, list).findViewById(R.id.joinIN_Btn).performClick();
		assertEquals("已加入生词", toast()); // asset is a new word already

		// Leaving for the dictionary tab and coming back rebuilds the list from the database.
		// Familiarity 3 is from the last loop step.
		click(tabs, R.id.dictionary);
		ListView reloaded = glossary(tabs);
		Glossary saved = row(reloaded, 2);
		assertEquals("bond", saved.getEnglishName());
		assertEquals(3, saved.getFamilarity());
		assertEquals(1, saved.getNewWord());
	}
}
