/*
 * Looks up dictionary words while the user types and shows the matches with the typed keyword
 * highlighted. Every text change asks DBManager for matching rows and redraws a list. The
 * keyboard's search action instead does an exact lookup. A hit replaces the list with that one
 * entry and records it in a history kept in SharedPreferences; a miss shows a "no definition"
 * panel. Tapping a result or a history row opens DictionarySearchInfo with a bundle naming the
 * source. The list_search, keyword and map fields are shared by the listeners, the adapter and
 * saveSearchHistory.
 */
package cn.belnefen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.belnefen.adapter.SearchAutoAdapter;
import cn.belnefen.bean.SearchAutoData;
import cn.belnefen.dictionary.R;
import cn.belnefen.utils.DBManager;
import cn.belnefen.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 搜索页面
 * 
 */
public class DictionarySearchActivity extends Activity
implements View.OnClickListener {

	/**
	 * Used both as the SharedPreferences file name and as the key of the stored history string.
	 */
	public static final String SEARCH_HISTORY = "search_history";

	public static final String SEARCH_HISTORY_SQL = "search_history_sql";

	/** 取消事件 */
	private Button search_btn_tv;

	/** 搜索输入编辑框 */
	private AutoCompleteTextView seach_edit;

	/** 清除全部图片 */
	private ImageView icon_clear_iv;

	private XListView lv;

	private SearchAdapter adapter;

	private DBManager dm;

	/**
	 * Last non-empty text typed; addForeColorSpan needs it set before any row is drawn.
	 */
	private String keyword;

	// 搜索找到后，显示布局文件可见性
	private LinearLayout individual_linearLayout;
	private LinearLayout xlistviewlayout;

	private TextView individual_englishname;
	private TextView individual_chinesename;

	/**
	 * Rows shown by SearchAdapter, each a map with "english" and "chinese" keys. Listeners
	 * reassign this field, and the adapter always reads the current reference.
	 */
	private ArrayList<HashMap<String, Object>> list_search = new ArrayList<HashMap<String, Object>>();

	/**
	 * Result of the last exact lookup; saveSearchHistory reads its "chinese" value.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();

	// 历史记录,自动查找补充数据
	private ListView history_lv;
	private SearchAutoAdapter mSearchAutoAdapter;

	// 搜索历史记录保存
	private SharedPreferences local_Search_Sp;

	// 历史记录保存依据
	private ArrayList<SearchAutoData> mOriginalValues;

	// 用于搜索框内软件键盘的操作
	private InputMethodManager imm;

	/**
	 * 设置搜索的关键字高亮显示
	 */
	@SuppressLint("DefaultLocale")
	private SpannableString addForeColorSpan(String text) {
		SpannableString spannable = new SpannableString(text);
		// 设置前景色为蓝色
		CharacterStyle colorSpan = new ForegroundColorSpan(Color.BLUE); 

		// Matching ignores case and marks only the first occurrence. For example, text "Apple"
		// with keyword "PP" gives i = 1, so characters 1 to 3 turn blue.
		int i = text.toLowerCase().indexOf(keyword.toLowerCase());
		if (i != -1){
			spannable.setSpan(colorSpan, i, keyword.length() + i,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannable;
	}

	/**
	 * 程序初始化部分方法:初始化仅运行一次,再次进入时是onRestart方法；
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//去掉activity的title,写在setContentView前面
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置搜索页面的布局
		setContentView(R.layout.search);

		// 获取输入法管理器，后续用于隐藏软键盘
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// 初始化,各种控件功能布局部分的设置
		initView();

		// The database manager is created after initView. The listeners that use it run only on
		// later user events.
		dm=new DBManager();
		dm.getDB();
	}


	// 初始化,各种控件功能布局部分的设置
	@SuppressLint("InlinedApi")
	private void initView() {

		icon_clear_iv = (ImageView) findViewById(R.id.icon_clear_iv);
		icon_clear_iv.setOnClickListener(this);

		// 取消搜索
		search_btn_tv = (Button) findViewById(R.id.search_btn_tv);
		search_btn_tv.setOnClickListener(this);

		seach_edit = (AutoCompleteTextView) findViewById(R.id.seach_edit);
		seach_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
		       					
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text clears and hides the result list and brings back the history layout.
				if (TextUtils.isEmpty(s)) {
					icon_clear_iv.setVisibility(View.GONE);
					search_btn_tv.setText("取消");
					list_search.clear();
					lv.setVisibility(View.GONE);
					xlistviewlayout.setVisibility(View.VISIBLE);
					individual_linearLayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					icon_clear_iv.setVisibility(View.VISIBLE);
					search_btn_tv.setText("取消");
					lv.setVisibility(View.VISIBLE);
					xlistviewlayout.setVisibility(View.GONE);
					keyword=s.toString();
					// Replaces the list with the database matches for the current text on every
					// keystroke.
					list_search=dm.getSearch(keyword);
					adapter.notifyDataSetChanged();
				}
			}
		});

		seach_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					icon_clear_iv.setVisibility(View.GONE);
				}
				// After the focus check, the clear icon is shown whenever the box holds text,
				// whether or not it has focus.
				if (((EditText) v).getText().length() > 0) {
					icon_clear_iv.setVisibility(View.VISIBLE);
				}
			}
		});

		//搜索单词时点击软键盘里框内的搜索按钮的响应方法,并显示适合的单词内容
		seach_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					//单击后收起键盘
					imm.hideSoftInputFromWindow(seach_edit.getWindowToken(), 0);

					//获取输入框内的内容
					String str = seach_edit.getText().toString();

					//判断空,忽略空;不为空,则:保存搜索记录,并显示所有匹配数据
					if (str.trim().length() != 0) {
						//根据当前搜索关键词,查找数据库,获取对应的英汉数据
						map=dm.getWordFromWord(str);

						//不为空,则显示词库中内容
						if (map.size()>0) {
							// 记录查询信息，设置保存回车记录进历史
							saveSearchHistory();
							mSearchAutoAdapter.initSearchHistory();	

							// A new one-item list replaces the typed-ahead matches, so the list
							// shows only the exact hit.
							list_search = new ArrayList<HashMap<String, Object>>();
							list_search.add(map);																		
							adapter.notifyDataSetChanged();

							// 切换显示上面修改后的搜索到的单词信息
							lv.setVisibility(View.VISIBLE);
							xlistviewlayout.setVisibility(View.VISIBLE);
						} else {
							individual_linearLayout.setVisibility(View.VISIBLE);				
							lv.setVisibility(View.GONE);
							xlistviewlayout.setVisibility(View.GONE);

							individual_englishname.setText(str);
							individual_chinesename.setText("暂无释义，请从新输入");

							// 没找到的单词不放入历史记录
						}// 不显示词库中内容
					}
				}

				// Returning false lets the default editor action handling still run after this
				// one.
				return false;
			}

		});

		lv = (XListView) findViewById(R.id.xlistview);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		adapter = new SearchAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Clicked positions are one ahead of list_search indexes, so position 1 reads
				// entry 0. Both values are read before setText below, because setText fires the
				// text watcher, which replaces list_search.
				String tv_eng = list_search.get(position - 1).get("english").toString();
				String tv_ch = list_search.get(position - 1).get("chinese").toString();

				// 常对搜索的搜索框进行操作，不同单词的查询释义
				seach_edit.setText(list_search.get(position - 1).get("english").toString());

				String temp = list_search.get(position - 1).get("english").toString();
				//获取光标所在位置
				int tempsetSelection = temp.length();
				//设置光标定位在文本框内容的末尾
				seach_edit.setSelection(tempsetSelection);

				Intent intent = new Intent(DictionarySearchActivity.this,
						DictionarySearchInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("bunled_type", "search");
				// The detail screen gets "english|chinese" with source type "search".
				bundle.putString("SearchInfo", tv_eng+"|"+tv_ch);

				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

		individual_linearLayout = (LinearLayout) findViewById(R.id.individual_linearLayout);
		individual_englishname = (TextView) findViewById(R.id.individual_englishname);
		individual_chinesename = (TextView) findViewById(R.id.individual_chinesename);

		xlistviewlayout = (LinearLayout) findViewById(R.id.xlistviewlayout);

		//历史纪录和自动提示功能部分部分
		mSearchAutoAdapter = new SearchAutoAdapter(this, 10, this);
		history_lv = (ListView) findViewById(R.id.history_lv);
		history_lv.setAdapter(mSearchAutoAdapter);
		history_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reloads history from SharedPreferences before the clicked row is read.
				initSearchHistory();

				SearchAutoData data = (SearchAutoData) mSearchAutoAdapter.getItem(position);

				Intent intent = new Intent(DictionarySearchActivity.this,DictionarySearchInfo.class);

				Bundle bundle = new Bundle();
				bundle.putString("bunled_type", "history");
				// History rows pass only their stored text, with source type "history".
				bundle.putString("SearchInfo", data.getEnglish());

				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

		//控制前面两个部件的隐藏和显现问题
		xlistviewlayout.setVisibility(View.VISIBLE);
		// Initial state: history visible, result list hidden until the user types.
		lv.setVisibility(View.GONE);
	}

	// 点击软键盘,保存方式方案的确定
	private void saveSearchHistory() {
		//获得单词内容匹配的英汉数据
		String text = seach_edit.getText().toString().trim();
		String text_sql=map.get("chinese").toString();
		// Each history entry is "english|chinese", and entries are joined by commas in one stored
		// string.
		String textAll=text+"|"+text_sql;

		if (textAll.length() >= 1) {
			SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Activity.MODE_PRIVATE);
			// Splitting the stored string drops trailing empty parts. For example, "b|B,a|A,"
			// gives [b|B, a|A].
			String[] tmpHistory_english = sp.getString(SEARCH_HISTORY, "").split(",");

			ArrayList<String> history_english = new ArrayList<String>(Arrays.asList(tmpHistory_english));

			if (history_english.size() > 0) {
				//Remove the element at the specified location from this list.
				for (int i = 0; i < history_english.size(); i++) {
					// Only the first equal entry is removed, then the new one goes to the front.
					// Saving "a|A" into [b|B, a|A] gives [a|A, b|B], stored as "a|A,b|B,".
					if (textAll.equals(history_english.get(i))) {
						history_english.remove(i);
						break;
					}
				}

				//Insert the specified element at the specified location 
				//of this list. The element previously at this location and 
				//any subsequent elements are shifted toward the end of the 
				//list.
				//add(int index, E object)
				history_english.add(0, textAll);
			}

			if (history_english.size() > 0) {
				StringBuilder sb = new StringBuilder();

				for (int i = 0; i < history_english.size(); i++) {
					// Every entry, the last included, is followed by a comma.
					sb.append(history_english.get(i) + ",");
				}
				//写入SharedPreferences并提交
				sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
			} else {
				sp.edit().putString(SEARCH_HISTORY, textAll + ",").commit();
			}

		}
	}

	// 点击搜索、清楚按钮；查询回车
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The button always reads "取消" and just closes the search screen.
		case R.id.search_btn_tv:
			finish();
			break;
		case R.id.icon_clear_iv:

			lv.setVisibility(View.VISIBLE);
			individual_linearLayout.setVisibility(View.GONE);

			// Clearing the text fires the watcher's empty branch as well as the explicit list
			// reset below.
			seach_edit.setText("");
			list_search.clear();
			adapter.notifyDataSetChanged();

			break;
		}
	}

	/**
	 * 获取搜索记录的内容文本
	 */
	@SuppressWarnings("unused")
	public void initSearchHistory() {
		SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Activity.MODE_PRIVATE);
		String hisArrays = sp.getString(SEARCH_HISTORY, "");
		String[] hisArrays_english = hisArrays.split(",");

		mOriginalValues = new ArrayList<SearchAutoData>();
		String[] newArrays;
		// Keeps at most the first, newest 10 entries. For example, 12 stored entries give 10 items
		// and 3 give 3.
		if (hisArrays_english.length > 10) {
			newArrays = new String[10];
			System.arraycopy(hisArrays_english, 0, newArrays, 0, 10);

			for (int i = 0; i < newArrays.length; i++) {
				mOriginalValues.add(new SearchAutoData().setEnglish(newArrays[i]));
			}
			return;
		}

		for (int i = 0; i < hisArrays_english.length; i++) {
			mOriginalValues.add(new SearchAutoData().setEnglish(hisArrays_english
					[i]));
		}

	}

	// 继承BaseAdapter
	@SuppressLint("InflateParams") 
	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows whichever list list_search currently refers to, so reassigning it
			// and calling notifyDataSetChanged shows the new rows.
			return list_search.size();
		}

		@Override
		public Object getItem(int position) {
			return list_search.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Row views are reused: a new view is inflated and its TextViews cached in a
			// ViewHolder tag only when none is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						DictionarySearchActivity.this).inflate(
								R.layout.item_search, null);
				holder.tv_english = (TextView) convertView.findViewById(R.id.tv_english);
				holder.tv_chinese = (TextView) convertView.findViewById(R.id.tv_chinese);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// 颜色设置放在适配器调用了，防止每次重复进入都生效,此句必须在if之后调用;解析汉字
			holder.tv_chinese.setText(addForeColorSpan(list_search.get(position).get("chinese").toString()));
			holder.tv_english.setText(addForeColorSpan(list_search.get(position).get("english").toString()));

			holder = (ViewHolder) convertView.getTag();

			return convertView;
		}
	}

	// 列表项控件缓存
	private class ViewHolder {

		@SuppressWarnings("unused")
		public TextView tv_chinese;

		@SuppressWarnings("unused")
		public TextView tv_english;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 进入到不同页面,再次进来的回调方法
	 */
	@Override
	protected void onRestart() {
		// Clearing the box on return runs the watcher's empty branch, which resets the result list
		// before initView rebuilds the views.
		seach_edit.setText("");

		// initView runs again on each return, rebinding the views and creating new adapters and
		// listeners in place of the old ones.
		initView();

		super.onRestart();
	}
}
