/*
 * Shows one dictionary entry passed in through the intent extras, with the English word as the
 * title and its Chinese meaning below it. onCreate reads the "bunled_type" and "SearchInfo" extras
 * and then calls initView, so the views exist before the parsed text is put into them. The add
 * button saves the displayed English word as a new word and shows a confirmation toast.
 */
package cn.belnefen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnefen.application.BelnefenApplication;
import cn.belnefen.atom.bean.Glossary;
import cn.belnefen.dictionary.R;

public class DictionarySearchInfo extends Activity implements OnClickListener{
	private TextView syName,jjName,titleName,backtv;
	private ImageButton backbtn,add_vocabulary;
	/**
	 * Bundle_Type selects the caller: "search", "history" or "v_search". HistoryTextAll is the raw
	 * "english|chinese" text that is split into EnglishName and ChineseName.
	 */
	private String jjNameStr,syNameStr,titleNameStr,ChineseName,EnglishName,DictionaryInfoName,HistoryTextAll,Bundle_Type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dictionary_search_info);
		Bundle bundle = this.getIntent().getExtras();
		Bundle_Type = bundle.getString("bunled_type");
		HistoryTextAll = bundle.getString("SearchInfo");
		
		// initView must run before the branches below, because the "v_search" branch hides
		// add_vocabulary and the final setText calls need all three TextViews.
		initView();
		if("search".equals(Bundle_Type)){//判定从查询传递过来的
			if("".equals(HistoryTextAll) || HistoryTextAll==null){
				
			}else{
				// split takes a regex, so the pipe is escaped; an unescaped "|" would be an empty
				// alternation and would split between every character. For example "apple|苹果"
				// gives EnglishName "apple" and ChineseName "苹果".
				String[] all = HistoryTextAll.split("\\|");
				if(all.length>0){
					EnglishName=all[0];
					// Input with no pipe, such as "apple", yields one element, so ChineseName
					// falls back to "" instead of indexing past the array.
					ChineseName=all.length>1?all[1]:"";
				}
			}
		}else if("history".equals(Bundle_Type)){//判定从历史记录传递过来的
			if("".equals(HistoryTextAll) || HistoryTextAll==null){
				
			}else{
				String[] all = HistoryTextAll.split("\\|");
				if(all.length>0){
					EnglishName=all[0];
					ChineseName=all.length>1?all[1]:"";
				}
			}
		}else if("v_search".equals(Bundle_Type)){//判定从生字本传递过来的
			// An entry opened from the vocabulary list is already a new word, so the add button is
			// removed from the layout.
			add_vocabulary.setVisibility(View.GONE);
			if("".equals(HistoryTextAll) || HistoryTextAll==null){
				
			}else{
				String[] all = HistoryTextAll.split("\\|");
				if(all.length>0){
					EnglishName=all[0];
					ChineseName=all.length>1?all[1]:"";
				}
			}
		}
		// If the extra was empty or null, or the type matched no branch, both names are still
		// unset when they reach these views.
		titleName.setText(EnglishName);
		syName.setText(ChineseName);
		jjName.setText("");
	}
	
	private void initView(){
		backbtn=(ImageButton)findViewById(R.id.backbtn);
		backtv=(TextView)findViewById(R.id.backtv);
		backbtn.setOnClickListener(this);
		backtv.setOnClickListener(this);
		
		titleName=(TextView)findViewById(R.id.content);
		syName=(TextView)findViewById(R.id.count_sy);
		jjName=(TextView)findViewById(R.id.count_jj);
		add_vocabulary=(ImageButton)findViewById(R.id.add_vocabulary);
		add_vocabulary.setOnClickListener(this);
	}
	
	private void add_vocabulary(){
		// Only the English name and the newWord flag value 1 are set on the Glossary. That object
		// is then passed to the shared dbSource's updataNewWordDb.
		Glossary glossary=new Glossary();
		glossary.setEnglishName(EnglishName);
		glossary.setNewWord(1);
		System.out.println("BelnefenApplication.dbSource - "+BelnefenApplication.dbSource);
		BelnefenApplication.dbSource.updataNewWordDb(glossary);
		Toast.makeText(DictionarySearchInfo.this, "生词加入成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		case R.id.backtv:
			finish();
			break;
		case R.id.add_vocabulary:
			add_vocabulary();
			break;

		default:
			break;
		}
		
	}
}
