/*
 * Manages a prebuilt SQLite glossary database: it installs the database once from a zipped raw
 * resource, then reads and updates its glossary table. On a fresh install InstallDatabase must run
 * first. It checks for the glossary table and, when the table is absent, an AsyncTask unzips the
 * resource over the database file and then notifies the listener on the main thread. The query
 * methods create the helper on demand, fetch a database from it and map every cursor row through
 * buildInfo into a new list. The update methods set one column on all rows with a given
 * englishName and rely on the helper already existing. All methods share mDbHelper and mDb and
 * reassign them as they run.
 */
package cn.belnefen.atom.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import cn.belnefen.atom.bean.Glossary;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DBSource {

	/**
	 * 数据库安装监听
	 */
	public interface OnDBInstalledListener {
		/**
		 * 当数据库已安装并准备好
		 */
		void onDBInstalled();
	}

	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "glossary.db";
	private OnDBInstalledListener onDBInstalledListener;
	/**
	 * Raw resource id of the zipped database, which DbTask opens; it stays 0 unless the
	 * two-argument constructor sets it.
	 */
	private int mDBRawResource = 0;

	private static final int DATABASE_VERSION = 1;

	/**
	 * 构造方法
	 * 
	 */
	public DBSource(Context ctx) {
		mCtx = ctx;
		if (this.mDBRawResource == 0) {
			new Exception("必须指定Zip压缩的数据库Raw文件");
		}
	}

	/**
	 * 构造方法，并保存Zip压缩的数据库Raw资源id
	 * 
	 * @param {Context} ctx 上下文
	 */
	public DBSource(Context ctx, int DBRawResource) {
		mCtx = ctx;
		this.mDBRawResource = DBRawResource;
	}

	/**
	 * 设置数据库安装监听
	 * 
	 * @param {OnDBInstalledListener}
	 *            onDBInstalledListener 监听器
	 */
	public void setOnDBInstalledListener(
			OnDBInstalledListener onDBInstalledListener) {
		this.onDBInstalledListener = onDBInstalledListener;
	}

	/**
	 * 安装数据库
	 */
	public void InstallDatabase() {
		// Opening through the helper creates the file if it is absent, so its path and tables can
		// be read.
		this.mDbHelper = new DatabaseHelper(mCtx);
		SQLiteDatabase sdbreader = this.mDbHelper.getReadableDatabase();
		// The copy runs only while the file holds no glossary table, as the helper has just created
		// it empty. Otherwise the listener is called at once on the caller's thread.
		Cursor table = sdbreader.rawQuery(
				"select name from sqlite_master where type = 'table' and name = ?",
				new String[] { "glossary" });
		boolean installed = table.getCount() > 0;
		table.close();
		if (!installed) {
			// Closed before the copy, so that the next query opens the copied file.
			this.mDbHelper.close();
			DbTask task = new DbTask();
			task.execute(sdbreader.getPath());
		} else if (this.onDBInstalledListener != null) {
			this.onDBInstalledListener.onDBInstalled(); // 通知数据库已就绪
		}
	}

	/**
	 * 打开数据库
	 * 
	 * @return {DBSource} 对像本身
	 * @throws SQLException
	 *             操作失败
	 */
	public DBSource open() throws SQLException {
		// The helper is created lazily, so open works whether or not InstallDatabase or a query
		// ran first.
		if (this.mDbHelper == null) {
			this.mDbHelper = new DatabaseHelper(mCtx);
		}
		if (this.mDb == null) {
			this.mDb = this.mDbHelper.getWritableDatabase();
		}
		// close() shuts the helper's connection but leaves mDb set, so a closed handle is replaced
		// here. The method returns this so calls can be chained.
		if (!this.mDb.isOpen()) {
			this.mDb = this.mDbHelper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * 获取所有数据
	 */
	public ArrayList<Glossary> getAllData(Context context) {
		ArrayList<Glossary> list = new ArrayList<Glossary>();
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(context);
		}
		// Each query fetches the database again, which reopens it if close was called in between.
		mDb = mDbHelper.getReadableDatabase();
		if (mDb != null) {
			String sql = "select * from glossary";
			Cursor cursor = mDb.rawQuery(sql, null);
			if (cursor != null) {
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// adds nothing and an empty list is returned.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Glossary glossary = buildInfo(cursor);
					list.add(glossary);
					cursor.moveToNext();
				}
				cursor.close();
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * Reads each column by name, so the table's column order does not matter, but all eight names
	 * must exist in the result.
	 */
	private Glossary buildInfo(Cursor cursor) {
		Glossary glossary = new Glossary(cursor.getInt(cursor
				.getColumnIndex("id")), cursor.getString(cursor
				.getColumnIndex("englishName")),
				cursor.getString(cursor.getColumnIndex("chineseName")),
				cursor.getString(cursor.getColumnIndex("fristChar")),
				cursor.getInt(cursor.getColumnIndex("newWord")),
				cursor.getInt(cursor.getColumnIndex("familarity")),
				cursor.getInt(cursor.getColumnIndex("tag")),
				cursor.getInt(cursor.getColumnIndex("skill")));
		return glossary;
	}

	/**
	 * 
	 * 更改数据库tag字段
	 */
	public void updataTagDb(Glossary glossary) {
		// Requires mDbHelper to exist from InstallDatabase, open or a query, because it is not
		// created here. The WHERE clause matches englishName exactly, so every row with that
		// spelling gets the new tag; if no row matches, nothing changes.
		mDb = mDbHelper.getReadableDatabase();
		ContentValues content = new ContentValues();
		content.put("tag", glossary.getTag());
		mDb.update("glossary", content, "englishName = ?",
				new String[] { String.valueOf(glossary.getEnglishName()) });
	}

	/**
	 * 更改数据库familiarity字段
	 */
	public void updataFamilarDb(Glossary glossary) {
		// Like updataTagDb, this needs an existing helper and writes familarity to every row with
		// the same englishName.
		mDb = mDbHelper.getReadableDatabase();
		ContentValues content = new ContentValues();
		content.put("familarity", glossary.getFamilarity());
		mDb.update("glossary", content, "englishName = ?",
				new String[] { String.valueOf(glossary.getEnglishName()) });
	}

	/**
	 * 更改数据库skill字段
	 */
	public void updataSkillDb(Glossary glossary) {
		// The adapter's skill buttons call this with skill 0 or 1; like the other updates, it
		// needs an existing helper.
		mDb = mDbHelper.getReadableDatabase();
		ContentValues content = new ContentValues();
		content.put("skill", glossary.getSkill());
		mDb.update("glossary", content, "englishName = ?",
				new String[] { String.valueOf(glossary.getEnglishName()) });
	}

	/**
	 * 更改数据库newWord字段
	 */
	public void updataNewWordDb(Glossary glossary) {
		// newWord 1 is the value that getallNewWordDb, getKnowWordDb and getunKnowWordDb select
		// on.
		mDb = mDbHelper.getReadableDatabase();
		ContentValues content = new ContentValues();
		content.put("newWord", glossary.getNewWord());
		mDb.update("glossary", content, "englishName = ?",
				new String[] { String.valueOf(glossary.getEnglishName()) });
	}

	/**
	 * 
	 * 获取所有newWord = 1的数据
	 */
	public ArrayList<Glossary> getallNewWordDb(Context ctx) {
		ArrayList<Glossary> list = new ArrayList<Glossary>();
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(ctx);
		}
		mDb = mDbHelper.getReadableDatabase();
		if (mDb != null) {
			String sql = "select * from glossary where newWord = '1'";
			Cursor cursor = mDb.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Glossary glossary = buildInfo(cursor);
					list.add(glossary);
					cursor.moveToNext();
				}
				cursor.close();
			}
			return list;
		} else {
			return null;
		}
	}

	/*
	 * 模糊搜索
	 */
	public ArrayList<Glossary> getSortData(Context ctx, String tt) {
		ArrayList<Glossary> list = new ArrayList<Glossary>();
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(ctx);
		}
		mDb = mDbHelper.getReadableDatabase();
		if (mDb != null) {
			// The pattern is a prefix match on either name. tt "ap" gives "ap%", which matches
			// apple and, because SQLite's LIKE ignores ASCII case by default, Apple too. A % or _
			// inside tt acts as a wildcard. Results are sorted by lowercased englishName.
			String sql = "select * from glossary where englishName like ? or chineseName like ? order by lower(englishName) ";
			String pattern = tt + "%";
			Cursor cursor = mDb.rawQuery(sql, new String[] { pattern, pattern });
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Glossary glossary = buildInfo(cursor);
					list.add(glossary);
					cursor.moveToNext();
				}
				cursor.close();
			}
			return list;
		} else {
			return null;
		}

	}

	/*
	 * 获得所有熟知的单词
	 */

	public ArrayList<Glossary> getKnowWordDb(Context ctx) {
		ArrayList<Glossary> list = new ArrayList<Glossary>();
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(ctx);
		}
		mDb = mDbHelper.getReadableDatabase();
		if (mDb != null) {
			// Selects words in the new-word list that are marked mastered; getunKnowWordDb runs
			// the same query with skill 0.
			String sql = "select * from glossary where skill = '1' and newWord = '1'";
			Cursor cursor = mDb.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Glossary glossary = buildInfo(cursor);
					list.add(glossary);
					cursor.moveToNext();
				}
				cursor.close();
			}
			return list;
		} else {
			return null;
		}

	}

	/*
	 * 精确搜索
	 */

	public ArrayList<Glossary> getexactData(Context ctx, String tt) {
		ArrayList<Glossary> list = new ArrayList<Glossary>();
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(ctx);
		}
		mDb = mDbHelper.getReadableDatabase();
		if (mDb != null) {
			// Each name is compared twice, once ignoring ASCII case and once exactly, so "Apple"
			// finds apple. String.valueOf turns a null tt into the text "null".
			String sql = "select * from glossary where englishName = ? COLLATE NOCASE or chineseName = ? COLLATE NOCASE or englishName = ? or chineseName = ? ";
			String word = String.valueOf(tt);

			Cursor cursor = mDb.rawQuery(sql, new String[] { word, word, word, word });
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Glossary glossary = buildInfo(cursor);
					list.add(glossary);
					cursor.moveToNext();
				}
				cursor.close();
			}
			return list;
		} else {
			return null;
		}

	}

	/*
	 * 获得所有未知的单词
	 */

	public ArrayList<Glossary> getunKnowWordDb(Context ctx) {
		ArrayList<Glossary> list = new ArrayList<Glossary>();
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(ctx);
		}
		mDb = mDbHelper.getReadableDatabase();
		if (mDb != null) {
			String sql = "select * from glossary where skill = '0' and newWord = '1'";
			Cursor cursor = mDb.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Glossary glossary = buildInfo(cursor);
					list.add(glossary);
					cursor.moveToNext();
				}
				cursor.close();
			}
			return list;
		} else {
			return null;
		}

	}

	/**
	 * 
	 * 升序降序
	 * 
	 * @param ctx
	 *            上下文
	 * 
	 * @param keyword
	 *            排序字段
	 * @param way
	 *            升降
	 */
	public ArrayList<Glossary> getSortDb(Context ctx, String keyword, String way) {
		ArrayList<Glossary> list = new ArrayList<Glossary>();
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(ctx);
		}
		mDb = mDbHelper.getReadableDatabase();
		if (mDb != null) {
			// keyword and way are joined with no separator, so way must bring its own leading
			// space. For example, "englishName" and " desc" give "order by englishName desc",
			// while an empty way keeps SQLite's default ascending order.
			String sql = "select * from glossary order by " + keyword + way;
			Cursor cursor = mDb.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Glossary glossary = buildInfo(cursor);
					list.add(glossary);
					cursor.moveToNext();
				}
				cursor.close();
			}
			return list;
		} else {
			return null;
		}

	}

	/**
	 * Needs mDbHelper to exist. Afterwards, open and the query methods reopen the database through
	 * the same helper.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * 拷贝数据库文件
	 */
	public class DbTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * Uncompressed size from the zip entry header. ZipEntry.getSize gives -1 when the size is
		 * unknown, and the field stays 0 when no entry is read.
		 */
		int streamLen;

		protected Integer doInBackground(String... param) {
			String dbPathString = param[0];
			InputStream input;
			OutputStream out;
			int len = 1024, readSum = 0, n;
			byte[] buffer = new byte[len];
			// Only the first zip entry is copied. The output file is opened before the entry is
			// read, so a resource with no entries leaves the database file empty.
			try {
				input = mCtx.getResources().openRawResource(mDBRawResource);
				out = new FileOutputStream(dbPathString);
				ZipInputStream zipInputStream = new ZipInputStream(
						new BufferedInputStream(input));
				ZipEntry zipEntry = zipInputStream.getNextEntry();
				if (zipEntry != null) {
					BufferedInputStream bs = new BufferedInputStream(
							zipInputStream);
					this.streamLen = (int) zipEntry.getSize();
					// Reads up to 1024 bytes at a time. readSum is the running total, so each
					// progress report gives the bytes written so far.
					while ((n = bs.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						readSum += n;
						publishProgress(readSum);
					}
				}
				out.flush();
				out.close();
				zipInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return this.streamLen;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (DBSource.this.onDBInstalledListener != null) {
				DBSource.this.onDBInstalledListener.onDBInstalled();
			}
		}

	}

	/**
	 * 数据库帮助类
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Creates no tables, so on a fresh install the file is empty until DbTask overwrites it;
		 * InstallDatabase's table check relies on this.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		/**
		 * The version stays 1 and nothing is migrated.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

		}

	}
}
