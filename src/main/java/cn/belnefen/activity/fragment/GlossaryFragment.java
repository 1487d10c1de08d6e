/*
 * Lists glossary entries read from a SQLite file through DBSource, and lets the user filter, sort
 * and open them. Creating the view first tries to open the database read-only. If that works, the
 * rows are loaded on a worker thread; otherwise DBSource installs the bundled raw database and
 * loads the rows from its install callback. Worker threads never touch views: they post to
 * mHandler, whose messages 0 and 1 build the adapter and wire the listeners. After that, typing,
 * the sort spinner and the search button all refill glList in place with clear and addAll, then
 * notify the adapter.
 */
package cn.belnefen.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnefen.activity.DictionarySearchInfo;
import cn.belnefen.atom.adapter.GlossaryAdapter;
import cn.belnefen.atom.bean.Glossary;
import cn.belnefen.atom.db.DBSource;
import cn.belnefen.atom.view.CharacterParser;
import cn.belnefen.atom.view.PinyinComparator;
import cn.belnefen.atom.view.SearchEditText;
import cn.belnefen.atom.view.SideBar;
import cn.belnefen.dictionary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GlossaryFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set from getActivity() in init before anything else runs, then used for queries, dialogs and
	 * toasts, including the lazily inflated spinner rows.
	 */
	private Context ctx;
	
	private Spinner sortCheck;// 排序规则
	private TextView title_txt,dialog;
	private Button seach_Btn;
	private SearchEditText filter_edit;// 搜索框
	private ListView glossaryListView;// 列表

	private SideBar sideBar;// 右边字母导航栏
	
	private GlossaryAdapter adapter;// 适配器
	private CharacterParser characterParser;// 汉字转化为拼音类
	private PinyinComparator pinyinComparator;// 对拼音排序

	/**
	 * Stays null until init creates it on one of its two paths; the spinner, search, text watcher
	 * and handler code all skip their work while it is null.
	 */
	private DBSource dbSource;
	/**
	 * Only initData shows this dialog, so on the install path it stays null, which is why
	 * settingAdapter checks it before dismissing.
	 */
	private AlertDialog mDialog;
	/**
	 * The list the adapter is built on. Messages 0 and 1 replace the reference, and every later
	 * change mutates it in place, so the item-click listener, which holds this same object, always
	 * reads the current rows.
	 */
	protected ArrayList<Glossary> glList;
	/**
	 * Filled by a worker thread just before it is posted as the message object.
	 */
	private ArrayList<Glossary> mList;
	private ArrayList<String> sortList;
	private ArrayAdapter<String> sortAdapter;
	
	/**
	 * DB_PATH + DB_NAME gives the full file path; the leading slash of DB_NAME is what separates
	 * the directory from the file name.
	 */
	private static final String DB_PATH = "/data/data/cn.belnefen.dictionary/databases";
	private static final String DB_NAME = "/glossary.db";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = init(inflater, container);
		return view;
		
	}
	private View init(final LayoutInflater inflater, final ViewGroup container) {
		
		View view = inflater.inflate(R.layout.glossary_fragment, container,
				false);
		
		ctx = getActivity();
		
		initSetting(view);
		// 检测数据库文件是否存在
		boolean dbExist = checkDataBase();
		if (dbExist) {
			initData();
		} else {
			// The raw resource passed here is the database to install. The listener is set before
			// InstallDatabase is called, so the callback is in place however soon installation
			// finishes.
			dbSource = new DBSource(getActivity(), R.raw.glossary);

			dbSource.setOnDBInstalledListener(new DBSource.OnDBInstalledListener() {

				@Override
				public void onDBInstalled() {
					// The callback starts its own thread for the query and posts message 0; no
					// loading dialog is shown on this path.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {

								Thread.sleep(200);

								mList = dbSource.getAllData(ctx);
								Message msg = new Message();
								msg.what = 0;
								msg.obj = mList;
								mHandler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();

				}
			});
			dbSource.InstallDatabase();
		}
	
		return view;
	}
	
	/**
	 * The dialog is shown before its content view is set, and kept in mDialog so settingAdapter
	 * can dismiss it when the rows arrive.
	 */
	private void showProcessDialog(Context ctx, int layout) {
		
		mDialog = new AlertDialog.Builder(ctx).create();
		mDialog.show();
		mDialog.setContentView(layout);
	}

	/**
	 * Returns true only when the file exists, is not a directory and SQLite opens it read-only.
	 * Any SQLiteException leaves checkDB null, so an unreadable file counts as absent and leads to
	 * a fresh install. The handle is closed at once; only its non-null reference is tested.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		String myPath = DB_PATH + DB_NAME;
		File file = new File(myPath);

		if (file.exists()) {
			if (!file.isDirectory()) {
				try {
					checkDB = SQLiteDatabase.openDatabase(myPath, null,
							SQLiteDatabase.OPEN_READONLY);
					checkDB.close();
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
			}
		}
		return checkDB != null;
	}

	/**
	 * Runs once per load message with the loaded list; null means the load gave nothing, so a
	 * toast replaces the wiring. The parameter shadows the field, and the click listener below
	 * captures this object, so it sees later in-place refills.
	 */
	private void settingAdapter(final ArrayList<Glossary> glList) {

		if (glList != null) {
			adapter = new GlossaryAdapter(getActivity(), glList,
					glossaryListView, dbSource, mHandler);
			glossaryListView.setAdapter(adapter);
			if(mDialog!=null){
				mDialog.dismiss();
			}
			// Puts the spinner back on A-Z, position 0 of sortList, whenever a fresh load arrives.
			sortCheck.setSelection(0, true);
			filter_edit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(final CharSequence s, int start,
						int before, int count) {
					// Each text change starts its own query thread. Non-empty text posts the
					// matching rows as message 7, with the text they match. Empty text posts the
					// spinner position as message 8, so the chosen ordering comes back.
					new Thread(new Runnable() {

						@Override
						public void run() {

							if (dbSource != null) {
								if (s.length() > 0) {
									ArrayList<Glossary> sortData = new ArrayList<Glossary>();
									String filter = s.toString();
									sortData.addAll(dbSource.getSortData(ctx,
											filter));
									Message msg = new Message();
									msg.what = 7;
									msg.obj = sortData;
									msg.getData().putString("filter", filter);
									mHandler.sendMessage(msg);
								} else {
									int i = sortCheck.getSelectedItemPosition();
									Message msg = new Message();
									msg.what = 8;
									msg.obj = i;
									mHandler.sendMessage(msg);

								}

							}

						}
					}).start();

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {

				}
			});
			glossaryListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// Positions index glList as it is now, since every refill mutates this
							// same object. For example, English "cell" with Chinese "细胞" is sent
							// as "cell|细胞", with type "search".
							String englishName = glList.get(position)
									.getEnglishName();
							String chineseName = glList.get(position)
									.getChineseName();
							
							System.out.println("englishName - " + englishName);
							System.out.println("chineseName - " + chineseName);
							
							Intent it = new Intent(getActivity(),
									DictionarySearchInfo.class);
							Bundle bundle = new Bundle();
							bundle.putString("bunled_type", "search");
							bundle.putString("SearchInfo", englishName + "|"
									+ chineseName);
							it.putExtras(bundle);
							startActivity(it);

						}
					});

		} else {
			Toast.makeText(ctx, "请检查网络连接", Toast.LENGTH_SHORT).show();
			mDialog.dismiss();
		}

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Message 0 comes from the install path and 1 from the existing-database path;
				// both are handled alike. The list is sorted with pinyinComparator after the
				// adapter has been created.
				glList = (ArrayList<Glossary>) msg.obj;
				settingAdapter(glList);
				Collections.sort(glList, pinyinComparator);
				break;
			case 1:
				glList = (ArrayList<Glossary>) msg.obj;
				settingAdapter(glList);
				Collections.sort(glList, pinyinComparator);
				break;
			case 7:
				// Threads finish in any order: only the rows for the text now in the box are shown.
				if (glList != null && filter_edit.getText().toString()
						.equals(msg.getData().getString("filter"))) {
					glList.clear();
					glList.addAll((ArrayList<Glossary>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				break;
			case 8:
				// The position is an index into sortList: 0 is A-Z, 1 is Z-A, 2 is 1-3, 3 is 3-1.
				// SpinnerSelectedListener matches on the label instead, so reordering sortList
				// would make the two disagree. Text typed since then has its own message 7.
				if (filter_edit.getText().length() > 0) {
					break;
				}
				int i = (Integer) msg.obj;
				// Each branch swaps the whole list for a fresh ordered query, the same query
				// SpinnerSelectedListener runs for that label.
				if (i == 2) {
					if (glList != null) {
						if (dbSource != null) {
							glList.clear();
							glList.addAll(dbSource.getSortDb(ctx,
									"familarity ","asc" ));
							adapter.notifyDataSetChanged();
						}
					}

				} else if (i == 3) {
					if (glList != null) {
						if (dbSource != null) {
							glList.clear();
							glList.addAll(dbSource.getSortDb(ctx,
									"familarity ","desc" ));
							adapter.notifyDataSetChanged();
						}
					}
				} else if (i == 0) {
					if (glList != null) {
						if (dbSource != null) {
							glList.clear();
							glList.addAll(dbSource.getSortDb(ctx,
									"fristChar  ","asc"));
							adapter.notifyDataSetChanged();
						}
					}
				} else if (i == 1) {
					if (glList != null) {
						if (dbSource != null) {
							glList.clear();
							glList.addAll(dbSource.getSortDb(ctx,
									"fristChar  ","desc"));
							adapter.notifyDataSetChanged();
						}
					}
				}
			default:
				break;
			}
		}
	};

	private void initData() {

		showProcessDialog(ctx, R.layout.loading_process_dialog_color);

		// The file is known to exist here, so no raw resource is passed, unlike the install path.
		dbSource = new DBSource(ctx);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(200);

					mList = dbSource.getAllData(ctx);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = mList;
					mHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	private void initSetting(View view) {
		// 设置排序规则
		sortCheck = (Spinner) view.findViewById(R.id.sort_spinner);
		title_txt = (TextView) view.findViewById(R.id.title_txt);
		seach_Btn = (Button) view.findViewById(R.id.seach_Btn);

		filter_edit = (SearchEditText) view.findViewById(R.id.filter_edit);
		glossaryListView = (ListView) view
				.findViewById(R.id.glossaryListView);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar = (SideBar) view.findViewById(R.id.sideBar);
		
		title_txt.setText(R.string.glossary);
		
		sideBar.setTextView(dialog);

		pinyinComparator = new PinyinComparator();
		// The order of these four labels fixes the spinner positions that message 8 decodes by
		// index.
		sortList = new ArrayList<String>();
		sortList.add("A-Z");
		sortList.add("Z-A");
		sortList.add("1-3");
		sortList.add("3-1");
		sortAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_checked_text, sortList) {

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				// Each drop-down row is inflated fresh from spinner_item, ignoring convertView,
				// and labelled from sortList by position.
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.spinner_item, null);
				TextView spinner_item_text = (TextView) convertView
						.findViewById(R.id.spinner_item_text);
				spinner_item_text.setText(sortList.get(position));
				return convertView;
			}
		};
		seach_Btn.setOnClickListener(this);
		sortAdapter.setDropDownViewResource(R.layout.spinner_item);
		sortCheck.setAdapter(sortAdapter);
		sortCheck.setVisibility(View.VISIBLE);
		sortCheck.setOnItemSelectedListener(new SpinnerSelectedListener());
		sideBar.setOnTouchingListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void OnTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used. A result of -1 means no
				// entry starts with it, or the list is not loaded yet, so the list stays where it is.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					glossaryListView.setSelection(position);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.seach_Btn:
			// 精确查找
			String str = filter_edit.getText().toString().trim();
			// Blank or whitespace-only input only gets a toast, since the text is trimmed first.
			if (str != null && str.length() > 0) {
				if (glList != null) {
					if (dbSource != null) {
						ArrayList<Glossary> secList = dbSource.getexactData(
								ctx, str);
						// A null or empty result leaves the current rows untouched rather than
						// showing an empty list.
						if (secList != null)
							if (secList.size() > 0) {
								glList.clear();
								glList.addAll(secList);
								adapter.notifyDataSetChanged();
							}

					}
				}
			} else {
				Toast.makeText(ctx, "请输入搜索内容",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	
	
	}
	
	
	
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * These queries run on the main thread, unlike the text filter's. Before any load, glList
		 * is null, so an early selection does nothing.
		 */
		@Override
		public void onItemSelected(AdapterView<?> arg0, View v, int position,
				long arg3) {

			// Clearing the box first drops any filter, so the new ordering covers the whole table.
			// When this changes the text, the watcher also posts message 8, which reapplies the
			// same ordering.
			filter_edit.setText("");
			String s = sortList.get(position).toString();
			if ("1-3".equals(s)) {

				// 对查询结果按照熟悉程度正序排序
				if (glList != null) {
					if (dbSource != null) {
						glList.clear();
						glList.addAll(dbSource.getSortDb(ctx, "familarity ","asc" ));
						adapter.notifyDataSetChanged();
					}
				}

			} else if ("3-1".equals(s)) {

				// 对查询结果按照熟悉程度倒序排序
				if (glList != null) {
					if (dbSource != null) {
						glList.clear();
						glList.addAll(dbSource.getSortDb(ctx, "familarity ","desc" ));
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("A-Z".equals(s)) {
				// 按单词首字母表排正序序对查询结果排序
				if (glList != null) {
					if (dbSource != null) {
						glList.clear();
						glList.addAll(dbSource.getSortDb(ctx, "fristChar  ","asc"));
						adapter.notifyDataSetChanged();
					}
				}

			} else if ("Z-A".equals(s)) {
				// 按单词首字母表排倒序对查询结果排序
				if (glList != null) {
					if (dbSource != null) {
						glList.clear();
						glList.addAll(dbSource.getSortDb(ctx, "fristChar  ","desc"));
						adapter.notifyDataSetChanged();
					}
				}

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

}
