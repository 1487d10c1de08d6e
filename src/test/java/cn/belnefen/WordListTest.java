/*
 * Runs DBManager's reads and its one write against the dictionary data that a launch unpacks.
 * Results are checked against known rows of the word list, including how id strings and search
 * text are parsed.
 */
package cn.belnefen;

import cn.belnefen.start.Device;
import cn.belnefen.utils.DBManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DBManager's word-list calls on dictionary.db's gd_dict_list. */
public class WordListTest extends AppTest {

	/**
	 * Each test goes through here, so the data exists and getDB has been called before any query.
	 */
	private static DBManager dictionary() {
		Device.launch(); // unpacks dictionary.db on the first start
		DBManager dm = new DBManager();
		dm.getDB();
		return dm;
	}

	@Test
	public void wordListCalls() {
		DBManager dm = dictionary();
		ArrayList<HashMap<String, Object>> b = dm.getDicList("B");
		assertEquals(3, b.size());
		assertEquals("bear market", b.get(0).get("vocabulary"));
		assertEquals("bull market", b.get(2).get("vocabulary"));

		HashMap<String, Object> bond = dm.getWordFromId("6257");
		assertEquals("bond", bond.get("english"));
		assertEquals("债券", bond.get("chinese"));
		assertEquals("发行人承诺按期付息并到期还本的债务凭证。", bond.get("explain"));

		ArrayList<HashMap<String, Object>> past = dm.getAll();
		assertEquals(11, past.size());
		for (HashMap<String, Object> row : past) {
			// getAll returns only the eleven rows after id 6264, with each id read back as a
			// string.
			assertTrue(Integer.parseInt((String) row.get("id")) > 6264);
		}

		ArrayList<HashMap<String, Object>> ids = dm.getIds();
		// getIds gives maps in both directions: the first maps an id to its position, the second a
		// position to its id.
		assertEquals(0, ids.get(0).get("6255")); // asset comes first
		assertEquals("6257", ids.get(1).get(2));

		HashMap<String, Object> update = new HashMap<String, Object>();
		update.put("id", "6257");
		update.put("explain", past.get(0).get("explain")); // stored as it is read back
		dm.setData(update);
		assertEquals(dm.getWordFromId((String) past.get(0).get("id")).get("explain"),
				dm.getWordFromId("6257").get("explain"));
	}

	@Test
	public void collectionTakesQuotedBlankAndSpacedIds() {
		DBManager dm = dictionary();
		// Quotes of either kind, spaces and empty entries are dropped, leaving 6255, 6257 and 6260
		// in that order.
		ArrayList<HashMap<String, Object>> rows = dm.getCollection(" '6255', \"6257\" ,, 6260 ,");
		assertEquals(3, rows.size());
		assertEquals("asset", rows.get(0).get("english"));
		assertEquals("coupon", rows.get(2).get("english"));
		assertTrue(dm.getCollection("'6255").isEmpty()); // a lone quote stays part of the id
	}

	@Test
	public void searchMatchesPrefixesWithQuotesAsText() {
		DBManager dm = dictionary();
		assertEquals(3, dm.getSearch("b").size());
		assertEquals("bond", dm.getSearch("债").get(0).get("english"));
		// A quote in search text is matched as a character, so it finds nothing instead of
		// breaking the query; the lookup by word ignores case.
		assertEquals(0, dm.getSearch("it's").size());
		assertEquals("bond", dm.getWordFromWord("BOND").get("english"));
		assertTrue(dm.getWordFromWord("o'clock").isEmpty());
	}
}
