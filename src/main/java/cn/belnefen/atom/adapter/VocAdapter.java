/*
 * Binds a list of Glossary entries to vocabulary_item rows for a list view. getView reuses rows
 * through a ViewHolder kept in the view's tag. For each row it shows a letter header on the first
 * row of each first-letter group, toggles a meaning panel, and sets a flag and a skill icon. The
 * two skill buttons write skill through the shared DBSource, close it, patch the in-memory item
 * and post a message to the supplied Handler: what 0 for mastered, what 1 for unfamiliar.
 */
package cn.belnefen.atom.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnefen.atom.bean.Glossary;
import cn.belnefen.atom.db.DBSource;
import cn.belnefen.dictionary.R;

import java.util.ArrayList;

public class VocAdapter extends BaseAdapter {
	private Context mCtx;
	private ArrayList<Glossary> mVocList;
	/**
	 * Shared with the caller. The button handlers close it after each update, and the next update
	 * reopens the database through the same helper.
	 */
	private DBSource mdbSource;
	private Handler mHandler;

	public VocAdapter(Context ctx, ArrayList<Glossary> vocList,
			DBSource dbSouce, Handler handler) {
		mCtx = ctx;
		mVocList = vocList;
		mdbSource = dbSouce;
		mHandler = handler;

	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return mVocList == null ? 0 : mVocList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the Glossary stored there.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a freshly inflated row looks up its children; a recycled row gets them back from
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.vocabulary_item, null);
			holder.char_txt = (TextView) convertView.findViewById(R.id.char_txt);
			holder.flag_Img = (ImageView) convertView.findViewById(R.id.flag_Img);
			holder.knowLevel_Img = (ImageView) convertView
					.findViewById(R.id.knowLevel_Img);
			holder.speaker_voc = (Button) convertView.findViewById(R.id.speaker_voc);
			holder.vocTitle_txt = (TextView) convertView
					.findViewById(R.id.vocTitle_txt);
			holder.expandVoc_Img = (Button) convertView
					.findViewById(R.id.expandVoc_Img);
			holder.explain_txt = (TextView) convertView
					.findViewById(R.id.explain_txt);
			holder.explainCon_Layout = (LinearLayout) convertView
					.findViewById(R.id.explainCon_Layout);
			holder.master_Btn = (Button) convertView.findViewById(R.id.master_Btn);
			holder.familirity_Btn = (Button) convertView
					.findViewById(R.id.familirity_Btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The header shows only when this row is the first index whose first character matches.
		// Example: for rows with first characters a, A, b, row 1 has section 65, but the first
		// match is row 0, so its header is hidden; row 2 has section 66 and is its own first
		// match, so its header shows. A letter whose rows are not adjacent gets a header only at
		// its first row.
		int section = getSectionPosition(position);
		if(position == getPositionForSection(section)) {
			holder.char_txt.setVisibility(View.VISIBLE);
			holder.char_txt.setText(mVocList.get(position).getFristChar());
		} else {
			holder.char_txt.setVisibility(View.GONE);
		}
		
		holder.vocTitle_txt.setText(mVocList.get(position).getEnglishName());
		holder.explain_txt.setText(mVocList.get(position).getChineseName());
		// Expansion lives in the row's view, not in the item, so a recycled row keeps the panel
		// state it last had; any state other than VISIBLE becomes GONE with the plus icon.
		if (holder.explainCon_Layout.getVisibility() == View.VISIBLE) {
			holder.expandVoc_Img
					.setBackgroundResource(R.drawable.hierarchy_three_minus_icon);
		} else {
			holder.explainCon_Layout.setVisibility(View.GONE);
			holder.expandVoc_Img
					.setBackgroundResource(R.drawable.hierarchy_three_plus_icon);
		}

		// The listener is set again on every bind, replacing the one left from the row's previous
		// position.
		holder.expandVoc_Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.explainCon_Layout.getVisibility() == View.GONE) {
					holder.explainCon_Layout.setVisibility(View.VISIBLE);
					holder.expandVoc_Img
							.setBackgroundResource(R.drawable.hierarchy_three_minus_icon);
				} else {
					holder.explainCon_Layout.setVisibility(View.GONE);
					holder.expandVoc_Img
							.setBackgroundResource(R.drawable.hierarchy_three_plus_icon);
				}
			}
		});

		// The position goes into the tag and back out, so t equals position. A tag of 1 shows the
		// flag; any other value hides it but keeps its space.
		holder.flag_Img.setTag(position);
		int t = (Integer) holder.flag_Img.getTag();
		if (mVocList.get(t).getTag() == 1) {
			holder.flag_Img.setVisibility(View.VISIBLE);
		} else {
			holder.flag_Img.setVisibility(View.INVISIBLE);
		}

		// masterTag is final so the click handler below can capture it. Skill 1 sets the master
		// icon here and skill 0 sets the unfamiliar icon below; any other value leaves whatever
		// image a recycled row had.
		holder.master_Btn.setTag(position);
		final int masterTag = (Integer) holder.master_Btn.getTag();
		if (mVocList.get(masterTag).getSkill() == 1) {
			holder.knowLevel_Img.setBackgroundResource(R.drawable.master_flag);
		}

		holder.familirity_Btn.setTag(position);
		final int familirityTag = (Integer) holder.familirity_Btn.getTag();
		final int normalFam = mVocList.get(familirityTag).getSkill();
		if (normalFam == 0) {
			holder.knowLevel_Img.setBackgroundResource(R.drawable.mosheng_flag);
		}
		// The update matches by englishName, so every row with that spelling becomes skill 1. The
		// item and icon change at once, and the handler's message reloads the list.
		holder.master_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String englishName = mVocList.get(masterTag).getEnglishName();
				Glossary glossary = new Glossary();
				glossary.setEnglishName(englishName);
				glossary.setSkill(1);
				mdbSource.updataSkillDb(glossary);
				mdbSource.close();
				mVocList.get(masterTag).setSkill(1);
				holder.knowLevel_Img.setBackgroundResource(R.drawable.master_flag);
				Message msg = new Message();
				mHandler.obtainMessage(0, msg).sendToTarget();
			}

		});
		// Same flow as the master handler, but it writes skill 0 to every row with this
		// englishName and sends what 1.
		holder.familirity_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String englishName = mVocList.get(familirityTag)
						.getEnglishName();
				Glossary glossary = new Glossary();
				glossary.setEnglishName(englishName);
				glossary.setSkill(0);
				mdbSource.updataSkillDb(glossary);
				mdbSource.close();
				mVocList.get(familirityTag).setSkill(0);
				holder.knowLevel_Img
						.setBackgroundResource(R.drawable.mosheng_flag);
				Message msg = new Message();
				mHandler.obtainMessage(1, msg).sendToTarget();
			}

		});
		return convertView;
	}

	/**
	 * Scans from index 0 and returns the first row whose uppercased first character has the given
	 * code, or -1 when none does.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mVocList.get(i).getFristChar();
			// An empty fristChar makes charAt(0) throw StringIndexOutOfBoundsException, and a null
			// one throws NullPointerException.
			char fristChar = sortStr.toUpperCase().charAt(0);
			if (fristChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the code of the uppercased first character, as getPositionForSection compares it.
	 * Example: "a" gives 65.
	 */
	public int getSectionPosition(int position) {
		return mVocList.get(position).getFristChar().toUpperCase().charAt(0);
	}

	/**
	 * Caches a row's child views so that a recycled row skips findViewById.
	 */
	class ViewHolder {
		private TextView vocTitle_txt;
		private Button expandVoc_Img;
		private LinearLayout explainCon_Layout;
		private TextView explain_txt;
		private Button master_Btn;
		private Button familirity_Btn;
		private ImageView flag_Img;
		private ImageView knowLevel_Img;
		private Button speaker_voc;
		private TextView char_txt;
	}
}
