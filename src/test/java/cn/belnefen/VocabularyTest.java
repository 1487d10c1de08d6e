/*
 * Checks the vocabulary book tab. Words tagged from the glossary list appear there, the known and
 * unknown filters narrow the list, and the mastery buttons rewrite the skill column. The side bar
 * jumps to a letter, and a row opens the word page. A second case removes the device database and
 * expects a toast instead.
 */
package cn.belnefen;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.belnefen.activity.BottomTabActivity;
import cn.belnefen.atom.view.SideBar;
import cn.belnefen.dictionary.R;
import cn.belnefen.start.Device;

import org.junit.Test;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The vocabulary book. */
public class VocabularyTest extends AppTest {

	/**
	 * Builds a fresh row for the position, so it shows the adapter's current data rather than a
	 * row already on screen.
	 */
	private static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.vocTitle_txt)).getText().toString();
	}

	@Test
	public void bookShowsNewWordsFiltersMarksJumpsAndOpensWithoutAdd() {
		BottomTabActivity tabs = tabs();
		ListView glossary = GlossaryTest.glossary(tabs);
		// Clicking the tag area of the first glossary row marks asset; waiting on its database row
		// confirms the write before the book tab opens.
		glossary.getAdapter().getView(0, null, glossary).findViewById(R.id.tag_layout).performClick();
		Device.waitFor(() -> count("select * from glossary where englishName = 'asset' and tag = 1") == 1);
		click(tabs, R.id.vocabulary);
		ListView list = (ListView) tabs.findViewById(R.id.vocabularyListView);
		Device.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("asset", title(list, 0));
		View asset = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, asset.findViewById(R.id.char_txt).getVisibility());
		assertEquals("A", ((TextView) asset.findViewById(R.id.char_txt)).getText().toString());
		assertEquals(View.VISIBLE, asset.findViewById(R.id.flag_Img).getVisibility()); // tagged

		click(tabs, R.id.allknowBtn);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("swap", title(list, 0));
		click(tabs, R.id.allunknowBtn);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("asset", title(list, 0));

		list.getAdapter().getView(0, null, list).findViewById(R.id.master_Btn).performClick();
		assertEquals(1, count("select * from glossary where englishName = 'asset' and skill = 1"));
		View rebound = list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.master_flag, shadowOf(rebound.findViewById(R.id.knowLevel_Img)
				.getBackground()).getCreatedFromResId());
		idle(); // the adapter's message reloads every new word
		assertEquals(2, list.getAdapter().getCount());
		// With asset now at skill 1, the known filter holds both words. The familiarity button on
		// the second row then sets swap's skill back to 0.
		click(tabs, R.id.allknowBtn);
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.familirity_Btn).performClick();
		assertEquals(1, count("select * from glossary where englishName = 'swap' and skill = 0"));

		GlossaryTest.touchLetter((SideBar) tabs.findViewById(R.id.sideBar_voc), "S");
		assertEquals("S", text(tabs, R.id.dialog_voc));
		// Touching S shows the letter in the overlay and moves the selection to swap at position
		// 1.
		Device.waitFor(() -> list.getSelectedItemPosition() == 1);

		list.performItemClick(null, 1, 1);
		Activity word = Device.next(tabs);
		assertEquals("swap", text(word, R.id.content));
		// Opened from the book, the word page hides its add-to-book control.
		assertEquals(View.GONE, word.findViewById(R.id.add_vocabulary).getVisibility());

		ListAdapter shown = list.getAdapter();
		click(tabs, R.id.allWordBtn);
		// The all-words button installs a new adapter, so the wait compares identity, not the
		// count.
		Device.waitFor(() -> list.getAdapter() != shown);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void withoutTheDatabaseTheBookSaysSo() throws Exception {
		BottomTabActivity tabs = tabs();
		// The data file is removed only after the tab activity has started, so the missing
		// database is met by the vocabulary tab's own load.
		Files.delete(Device.DEVICE_DATA);
		click(tabs, R.id.vocabulary);
		assertEquals("暂无添加生词", toast());
		GlossaryTest.touchLetter((SideBar) tabs.findViewById(R.id.sideBar_voc), "A"); // no list to move
	}
}
