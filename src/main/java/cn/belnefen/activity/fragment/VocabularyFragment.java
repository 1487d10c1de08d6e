/*
 * Shows the user's new-word list from the same glossary.db and lets them switch between all, known
 * and unknown words. Building the view, and pressing the all-words button, highlight that button.
 * When the database opens, VocTask then creates DBSource and queries all new words off the main
 * thread. onPostExecute attaches a VocAdapter only if words came back, and hands it handler, whose
 * messages 0 and 1 reload the full list. The known and unknown buttons refill newDataList in place
 * on the main thread and move the highlight.
 */
package cn.belnefen.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnefen.activity.DictionarySearchInfo;
import cn.belnefen.atom.adapter.VocAdapter;
import cn.belnefen.atom.bean.Glossary;
import cn.belnefen.atom.db.DBSource;
import cn.belnefen.atom.view.SideBar;
import cn.belnefen.dictionary.R;

import java.io.File;
import java.util.ArrayList;

public class VocabularyFragment extends Fragment implements View.OnClickListener {

	private Button allknowBtn,allunknowBtn,allWordBtn;

	private VocAdapter adapter;

	private ListView vocabularyListView;

	private DBSource dbSource;

	/**
	 * Starts as an empty list. VocTask replaces the reference with its query result, and the
	 * adapter and item clicks then work on that object, which the buttons and handler refill with
	 * clear and addAll.
	 */
	private ArrayList<Glossary> newDataList = new ArrayList<Glossary>();
	
	private SideBar sideBar_voc;
	private TextView dialog_voc,dicTitle_Txt;
	private Context ctx;
	
	private static final String DB_PATH = "/data/data/cn.belnefen.dictionary/databases";
	private static final String DB_NAME = "/glossary.db";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = init(inflater, container);
		return view;
	
	}
	
	private View init(final LayoutInflater inflater, final ViewGroup container) {
		
		View view = inflater.inflate(R.layout.vocabulary_fragment, container,
				false);
		
		ctx = getActivity();
		initSetting(view);
		getIintData();
	
		return view;
	}

	/**
	 * The highlight is set before the check, so it moves to the all-words button even when the
	 * database is absent and only a toast appears. Each call runs a new VocTask, which replaces
	 * dbSource and newDataList.
	 */
	private void getIintData(){

		// 加载所有生词
		allWordBtn.setTextColor(Color.parseColor("#ffffff"));
		allWordBtn.setBackgroundResource(R.drawable.bg_allworld);

		allknowBtn.setTextColor(Color.parseColor("#000000"));
		allknowBtn.setBackgroundColor(Color.parseColor("#ffffff"));

		allunknowBtn.setTextColor(Color.parseColor("#000000"));
		allunknowBtn.setBackgroundColor(Color.parseColor("#ffffff"));
		
		boolean dbExist = checkDataBase();
		if (dbExist) {
			
			VocTask vtask = new VocTask();
			vtask.execute();
		}else {
			Toast.makeText(ctx, "暂无添加生词", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	private void initSetting(View v) {
		
		dialog_voc = (TextView) v.findViewById(R.id.dialog_voc);
		dicTitle_Txt = (TextView) v.findViewById(R.id.title_txt);
		
		allWordBtn = (Button) v.findViewById(R.id.allWordBtn);
		allknowBtn = (Button) v.findViewById(R.id.allknowBtn);
		allunknowBtn = (Button) v.findViewById(R.id.allunknowBtn);
		vocabularyListView = (ListView) v.findViewById(R.id.vocabularyListView);
		sideBar_voc = (SideBar) v.findViewById(R.id.sideBar_voc);

		sideBar_voc.setTextView(dialog_voc);
		
		dicTitle_Txt.setText(R.string.newWord);

		allWordBtn.setOnClickListener(this);
		allknowBtn.setOnClickListener(this);
		allunknowBtn.setOnClickListener(this);
		
		sideBar_voc.setOnTouchingListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void OnTouchingLetterChanged(String s) {
				
				// As in the glossary list, only the first character of the touched letter is
				// looked up; -1, or no adapter yet, leaves the scroll position unchanged.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					vocabularyListView.setSelection(position);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){

		case R.id.allWordBtn:
			getIintData();
			break;
		case R.id.allknowBtn: // 已掌握的词
			// With no adapter, because no words were loaded, only a toast appears, yet the button
			// below still takes the highlight.
			if (newDataList != null && dbSource != null && adapter != null) {
				newDataList.clear();
				newDataList.addAll(dbSource.getKnowWordDb(ctx));
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(ctx, "暂无已掌握生词",
						Toast.LENGTH_SHORT).show();
			}

			allknowBtn.setTextColor(Color.parseColor("#ffffff"));
			allknowBtn.setBackgroundResource(R.drawable.bg_allworld);

			allWordBtn.setTextColor(Color.parseColor("#000000"));
			allWordBtn.setBackgroundColor(Color.parseColor("#ffffff"));
			
			allunknowBtn.setTextColor(Color.parseColor("#000000"));
			allunknowBtn.setBackgroundColor(Color.parseColor("#ffffff"));

			break;
		case R.id.allunknowBtn: // 未掌握的词
			if (newDataList != null && dbSource != null && adapter != null) {
				newDataList.clear();
				newDataList.addAll(dbSource.getunKnowWordDb(ctx));
				adapter.notifyDataSetChanged();
			} else {
		
				Toast.makeText(ctx, "暂无陌生生词", Toast.LENGTH_SHORT)
						.show();
			}
			
			allunknowBtn.setTextColor(Color.parseColor("#ffffff"));
			allunknowBtn.setBackgroundResource(R.drawable.bg_allworld);

			allWordBtn.setTextColor(Color.parseColor("#000000"));
			allWordBtn.setBackgroundColor(Color.parseColor("#ffffff"));
			
			allknowBtn.setTextColor(Color.parseColor("#000000"));
			allknowBtn.setBackgroundColor(Color.parseColor("#ffffff"));

			break;
		}
	}
	
	/**
	 * Same test as the glossary screen: true only when the file exists, is not a directory and
	 * opens read-only.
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
	 * Both messages reload every new word on the main thread and notify the adapter; this handler
	 * is the one given to VocAdapter.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (newDataList != null) {
					if (dbSource != null){
						newDataList.clear();
						newDataList.addAll(dbSource.getallNewWordDb(ctx));
						adapter.notifyDataSetChanged();
					}
				}

				break;
			case 1:
				if (newDataList != null) {
					if (dbSource != null){
						newDataList.clear();
						newDataList.addAll(dbSource.getallNewWordDb(ctx));
						adapter.notifyDataSetChanged();
					}
				}
				break;

			}
		}
	};

	class VocTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			// Runs on a worker thread; the fields it sets are read in onPostExecute on the main
			// thread.
			dbSource = new DBSource(ctx);
			newDataList = dbSource.getallNewWordDb(ctx);

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (newDataList != null) {
				// A null or empty result attaches no new adapter, so on a first load the side bar
				// and the known and unknown buttons stay inactive.
				if (newDataList.size() > 0 ) {
					
					adapter = new VocAdapter(ctx, newDataList, dbSource,handler);
					vocabularyListView.setAdapter(adapter);
					vocabularyListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									// Reads the field at click time, so the row matches the list
									// currently shown; the type "v_search" is sent here instead of
									// the glossary's "search".
									String englishName = newDataList.get(
											position).getEnglishName();
									String chineseName = newDataList.get(
											position).getChineseName();

									Intent it = new Intent(getActivity(),
											DictionarySearchInfo.class);
									Bundle bundle = new Bundle();
									bundle.putString("bunled_type", "v_search");
									bundle.putString("SearchInfo", englishName
											+ "|" + chineseName);
									it.putExtras(bundle);
									startActivity(it);
								}
							});

				}
			}
		}
		
	}

}
