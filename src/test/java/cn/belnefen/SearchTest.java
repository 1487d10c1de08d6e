/*
 * Drives the search screen, opened from the search button on the tabs. Typing lists prefix matches
 * in the xlistview, whose adapter adds a header and a footer row, so results start at position 1.
 * The search key looks up an exact word and records successful lookups in the "search_history"
 * shared preference as comma-separated "english|chinese" entries. history() reads that raw string.
 * A fresh search screen lists the history. Opening any result or history entry starts the word
 * screen, which can add the word to the vocabulary.
 */
package cn.belnefen;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.belnefen.activity.BottomTabActivity;
import cn.belnefen.activity.DictionarySearchInfo;
import cn.belnefen.application.BelnefenApplication;
import cn.belnefen.bean.SearchAutoData;
import cn.belnefen.dictionary.R;
import cn.belnefen.start.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, its history, the word screen. */
public class SearchTest extends AppTest {

	/**
	 * Each call starts a new search screen. Calling it again is how the tests make the history
	 * list reload.
	 */
	private static Activity search(BottomTabActivity tabs) {
		click(tabs, R.id.search_btn_user);
		return Device.next(tabs);
	}

	/**
	 * Fires IME_ACTION_SEARCH the way the keyboard's search key does. The idle then delivers the
	 * lookup's result.
	 */
	private static void searchKey(Activity search, String word) {
		EditText edit = (EditText) search.findViewById(R.id.seach_edit);
		edit.setText(word);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	private static ListView results(Activity search) {
		return (ListView) search.findViewById(R.id.xlistview);
	}

	/**
	 * Result rows are maps keyed by "english". Position 0 is the header, not a word.
	 */
	@SuppressWarnings("unchecked")
	private static String english(ListView list, int position) {
		return ((HashMap<String, Object>) list.getAdapter().getItem(position)).get("english").toString();
	}

	@Test
	public void typingListsPrefixMatchesHighlightedAndTapOpensWord() {
		Activity search = search(tabs());
		type(search, R.id.seach_edit, "b");
		ListView list = results(search);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Three words start with "b", plus the header and footer rows.
		assertEquals(3 + 2, list.getAdapter().getCount()); // header and footer rows
		assertEquals("bear market", english(list, 1));
		assertEquals("bull market", english(list, 3));
		TextView shown = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_english);
		Spanned text = (Spanned) shown.getText();
		// The first colour span marks the typed prefix. For "b" in "bond" it runs from index 0 to
		// 1, the length of the input.
		ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals(0, text.getSpanStart(span));
		assertEquals(1, text.getSpanEnd(span));

		// Chinese input matches the Chinese name, and here the only match is "bond".
		type(search, R.id.seach_edit, "债");
		assertEquals("bond", english(list, 1));
		list.performItemClick(null, 1, 1);
		Activity word = Device.next(search);
		assertEquals("search", word.getIntent().getExtras().getString("bunled_type"));
		assertEquals("bond|债券", word.getIntent().getExtras().getString("SearchInfo"));
	}

	@Test
	public void searchKeyFindsTheWordExactlyOrSaysNoneAndClearAndCancelWork() {
		Activity search = search(tabs());
		// "Swap" finds "swap", so the match ignores case. The history entry keeps the key as it
		// was typed.
		searchKey(search, "Swap");
		assertEquals(1 + 2, results(search).getAdapter().getCount());
		assertEquals("swap", english(results(search), 1));
		assertEquals("Swap|互换,,", history());

		// An unknown word shows the single-result panel with the typed word and the no-definition
		// text. The history string is unchanged, so a failed lookup is not recorded.
		searchKey(search, "pension");
		assertEquals(View.VISIBLE, search.findViewById(R.id.individual_linearLayout).getVisibility());
		assertEquals("pension", text(search, R.id.individual_englishname));
		assertEquals("暂无释义，请从新输入", text(search, R.id.individual_chinesename));
		assertEquals("Swap|互换,,", history());

		click(search, R.id.icon_clear_iv);
		assertEquals("", text(search, R.id.seach_edit));
		// The cancel text closes the search screen.
		click(search, R.id.search_btn_tv);
		assertTrue(search.isFinishing());
	}

	@Test
	public void quotesInTheSearchAreTextNotSql() {
		Activity search = search(tabs());
		// Only the header and footer rows remain, so the quote is matched as a character and the
		// lookup does not fail.
		type(search, R.id.seach_edit, "it's");
		assertEquals(2, results(search).getAdapter().getCount());
		searchKey(search, "o'clock");
		assertEquals("暂无释义，请从新输入", text(search, R.id.individual_chinesename));
	}

	@Test
	public void historyIsNewestFirstWithoutRepeatsAtMostTenAndOpensTheWord() {
		BottomTabActivity tabs = tabs();
		Activity search = search(tabs);
		// Searching "bond" twice leaves 3 entries. The repeat moves it to the front, so the order
		// becomes bond, asset, swap.
		String[] words = { "bond", "swap", "asset", "bond" };
		for (String w : words) {
			searchKey(search, w);
		}
		ListView history = (ListView) search(tabs).findViewById(R.id.history_lv);
		assertEquals(3, history.getAdapter().getCount());
		assertEquals("bond|债券", ((SearchAutoData) history.getAdapter().getItem(0)).getEnglish());
		assertEquals("swap|互换", ((SearchAutoData) history.getAdapter().getItem(2)).getEnglish());
		View row = history.getAdapter().getView(1, null, history);
		assertEquals("资产", ((TextView) row.findViewById(R.id.auto_chinese)).getText().toString());

		history.performItemClick(null, 0, 0);
		// The history list belongs to the second search screen, so that screen is the one that
		// started the word screen.
		Activity word = Device.next((Activity) history.getContext());
		assertEquals("history", word.getIntent().getExtras().getString("bunled_type"));
		assertEquals("bond", text(word, R.id.content));
		assertEquals("债券", text(word, R.id.count_sy));

		// Ten more words make 13 distinct searches. The list keeps only the 10 newest, with
		// "option" first.
		String[] more = { "capital", "coupon", "derivative", "dividend", "equity", "futures",
				"hedge", "inflation", "liability", "option" };
		for (String w : more) {
			searchKey(search, w);
		}
		history = (ListView) search(tabs).findViewById(R.id.history_lv);
		assertEquals(10, history.getAdapter().getCount());
		assertEquals("option|期权", ((SearchAutoData) history.getAdapter().getItem(0)).getEnglish());
	}

	@Test
	public void historyEntryWithoutChineseShowsAndOpensTheWord() {
		BottomTabActivity tabs = tabs();
		// An entry written with nothing after the bar checks that an empty Chinese name neither
		// breaks the row nor the word screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE)
				.edit().putString("search_history", "hedge|,").commit();
		ListView history = (ListView) search(tabs).findViewById(R.id.history_lv);
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("hedge", ((TextView) row.findViewById(R.id.auto_engilsh)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.auto_chinese)).getText().toString());

		history.performItemClick(null, 0, 0);
		Activity word = Device.next((Activity) history.getContext());
		assertEquals("hedge", text(word, R.id.content));
		assertEquals("", text(word, R.id.count_sy));
	}

	@Test
	public void wordScreenAddsANewWordOnFirstAndLaterStarts() {
		Activity search = search(tabs());
		type(search, R.id.seach_edit, "bond");
		results(search).performItemClick(null, 1, 1);
		Activity word = Device.next(search);
		assertEquals("bond", text(word, R.id.content));
		assertEquals("债券", text(word, R.id.count_sy));
		click(word, R.id.add_vocabulary);
		assertEquals("生词加入成功", toast());
		assertEquals(1, count("select * from glossary where englishName = 'bond' and newWord = 1"));

		// Clearing dbSource and rerunning onCreate stands for a process restart. Idling 1500 ms
		// lets the launcher screen forward to the tabs, which shows that adding a word still works
		// once the database has been opened again.
		BelnefenApplication.dbSource = null; // a new process
		RuntimeEnvironment.getApplication().onCreate();
		Activity guide = Device.launch();
		shadowOf(guide.getMainLooper()).idleFor(Duration.ofMillis(1500));
		search = search((BottomTabActivity) Device.next(guide));
		type(search, R.id.seach_edit, "hedge");
		results(search).performItemClick(null, 1, 1);
		word = Device.next(search);
		click(word, R.id.add_vocabulary);
		assertEquals(1, count("select * from glossary where englishName = 'hedge' and newWord = 1"));
		assertTrue(word instanceof DictionarySearchInfo);
	}

	private static String history() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences("search_history", Context.MODE_PRIVATE)
				.getString("search_history", "");
	}
}
