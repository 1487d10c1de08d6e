/*
 * Reads and updates a dictionary SQLite database kept on external storage, turning result rows
 * into HashMaps keyed by short names. getDB opens the file and stores the handle in db, and every
 * query method and closeDB use that field directly, so getDB must be called first. Most lookups
 * read gd_dict_list, while getSearch and getWordFromWord read glossary; only getWordFromId passes
 * explanation text through decode.
 */
package cn.belnefen.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager {
	/**
	 * Null until getDB runs; closeDB closes it but leaves the reference set, so a later getDB
	 * returns the closed handle.
	 */
	private SQLiteDatabase db;

	public void closeDB() {
		db.close();
	}

	/**
	 * Swaps characters back and then Base64-decodes. L becomes = before a becomes L, so the new L
	 * characters are not turned into =. For example, "a,L" becomes "a,=", then "L,=", then "La=".
	 * The bytes become text in the platform default charset, and a null input throws.
	 */
	public String decode(String s) {
		s = s.replace("L", "=");
		s = s.replace("a", "L");
		s = s.replace(",", "a");
		return new String(Base64.decode(s, Base64.DEFAULT));
	}

	/**
	 * Returns id and explain for rows whose id compares above '6264', ordered by vocabulary, with
	 * explain left undecoded.
	 */
	public ArrayList<HashMap<String, Object>> getAll() {
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = db.rawQuery(
				"select * from gd_dict_list where id > '6264' order by vocabulary ",
				null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String explain = cursor.getString(cursor.getColumnIndex("explain"));
			hashMap.put("id", id);
			hashMap.put("explain", explain);
			arrayList.add(hashMap);
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Binds each id in a comma-separated list as its own ? parameter. For "'3', 7,,\"9\"" the
	 * empty part is skipped, which gives in(?,?,?) with the arguments 3, 7 and 9.
	 */
	public ArrayList<HashMap<String, Object>> getCollection(String ids) {
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		ArrayList<String> args = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		for (String part : ids.split(",")) {
			String value = unquote(part.trim());
			if (value.length() == 0) {
				continue;
			}
			if (placeholders.length() > 0) {
				placeholders.append(',');
			}
			placeholders.append('?');
			args.add(value);
		}
		Cursor cursor = db.rawQuery(
				"select * from gd_dict_list where id in(" + placeholders + ")",
				args.toArray(new String[args.size()]));
		while (cursor.moveToNext()) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String english = cursor.getString(cursor
					.getColumnIndex("vocabulary"));
			String chinese = cursor.getString(cursor
					.getColumnIndex("paraphrase"));
			hashMap.put("id", id);
			hashMap.put("english", english);
			hashMap.put("chinese", chinese);
			arrayList.add(hashMap);
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Strips one matching pair of single or double quotes: 'ab' gives ab, while a lone ' or a
	 * mixed 'ab" comes back unchanged.
	 */
	private static String unquote(String value) {
		if (value.length() >= 2
				&& ((value.startsWith("'") && value.endsWith("'")) || (value
						.startsWith("\"") && value.endsWith("\"")))) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	/**
	 * Opens the database read-write on the first call only and reuses that handle afterwards;
	 * openDatabase throws if the file cannot be opened.
	 */
	public SQLiteDatabase getDB() {
		if (db == null) {
			db = SQLiteDatabase.openDatabase(Environment
					.getExternalStorageDirectory()
					+ "/Android/data/cn.belnefen.dictionary/dictionary/dictionary.db",
					null, SQLiteDatabase.OPEN_READWRITE);
		}
		return db;
	}

	/**
	 * Lists rows whose alphabet equals alp lower-cased in the default locale, ordered by
	 * vocabulary.
	 */
	@SuppressLint("DefaultLocale")
	public ArrayList<HashMap<String, Object>> getDicList(String alp) {
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = db.rawQuery(
				"select * from gd_dict_list  where alphabet = ? order by vocabulary",
				new String[] { alp.toLowerCase() });
		while (cursor.moveToNext()) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String vocabulary = cursor.getString(cursor
					.getColumnIndex("vocabulary"));
			String paraphrase = cursor.getString(cursor
					.getColumnIndex("paraphrase"));
			hashMap.put("id", id);
			hashMap.put("vocabulary", vocabulary);
			hashMap.put("paraphrase", paraphrase);
			arrayList.add(hashMap);
		}
		cursor.close();
		return arrayList;
	}

	// 获取数据库id列表
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList<HashMap<String, Object>> getIds() {
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = db.rawQuery(
				"select id from gd_dict_list order by vocabulary", null);
		// i counts rows in vocabulary order from 0. The first map sends each id to its position
		// and the second sends each Integer position back to its id, so ids 12 then 5 give {12=0,
		// 5=1} and {0=12, 1=5}.
		int i = 0;
		HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
		HashMap hashMap2 = new HashMap();
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("id"));
			hashMap1.put(id, i);
			hashMap2.put(i, id);
			i++;
		}
		arrayList.add(hashMap1);
		arrayList.add(hashMap2);
		cursor.close();
		return arrayList;
	}

	// 搜索词汇
	public ArrayList<HashMap<String, Object>> getSearch(String text) {
		// Doubling single quotes keeps the text inside the SQL literal it is pasted into, so
		// O'Neil becomes O''Neil. The query prefix-matches either name column and sorts by
		// lower-cased English.
		text = text.replace("'", "''");
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = db.rawQuery(
				"select * from glossary where englishName like '" + text
						+ "%' or chineseName like '" + text
						+ "%' order by lower(englishName) ", null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String english = cursor.getString(cursor
					.getColumnIndex("englishName"));
			String chinese = cursor.getString(cursor
					.getColumnIndex("chineseName"));
			hashMap.put("id", id);
			hashMap.put("english", english);
			hashMap.put("chinese", chinese);
			arrayList.add(hashMap);
		}
		cursor.close();
		return arrayList;
	}

	// id查询词汇
	public HashMap<String, Object> getWordFromId(String id) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		Cursor cursor = db.rawQuery(
				"select * from gd_dict_list where id = ?", new String[] { id });
		// If several rows match, the last one fills the map, and no match leaves the map empty. A
		// null explain column makes decode throw.
		while (cursor.moveToNext()) {
			String wordId = cursor.getString(cursor.getColumnIndex("id"));
			String english = cursor
					.getString(cursor.getColumnIndex("vocabulary"));
			String chinese = cursor
					.getString(cursor.getColumnIndex("paraphrase"));
			String explain = cursor.getString(cursor.getColumnIndex("explain"));
			String pic = cursor.getString(cursor.getColumnIndex("formula_pic"));
			hashMap.put("id", wordId);
			hashMap.put("english", english);
			hashMap.put("chinese", chinese);
			hashMap.put("explain", decode(explain));
			hashMap.put("pic", pic);
		}
		cursor.close();
		return hashMap;
	}

	// word查询词汇
	public HashMap<String, Object> getWordFromWord(String word) {
		// Uses the same quote doubling as getSearch. The English name matches without regard to
		// case through COLLATE NOCASE, the Chinese name must match exactly, and the last matching
		// row fills the map.
		word = word.replace("'", "''");
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		Cursor cursor = db.rawQuery(
				"select * from glossary where englishName ='" + word
						+ "' COLLATE NOCASE or chineseName = '" + word + "'",
				null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String english = cursor.getString(cursor
					.getColumnIndex("englishName"));
			String chinese = cursor.getString(cursor
					.getColumnIndex("chineseName"));
			hashMap.put("id", id);
			hashMap.put("english", english);
			hashMap.put("chinese", chinese);
		}
		cursor.close();
		return hashMap;
	}

	// 更新词汇解释
	public void setData(HashMap<String, Object> object) {
		// Both "explain" and "id" must be present and non-null, since toString is called on each;
		// explain is written exactly as given.
		ContentValues values = new ContentValues();
		values.put("explain", object.get("explain").toString());

		db
				.update("gd_dict_list", values, "id = ?",
						new String[] { object.get("id").toString() });
	}

}
