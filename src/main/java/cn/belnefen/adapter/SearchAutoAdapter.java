/*
 * Feeds a list of recent searches, read from SharedPreferences, into an adapter view. The
 * constructor stores the context and the limit, then calls initSearchHistory, which reads both, so
 * the fields have to be set first. getView splits each stored entry on a pipe into English and
 * Chinese text for two TextViews and reuses rows through a holder.
 */
package cn.belnefen.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belnefen.bean.SearchAutoData;
import cn.belnefen.dictionary.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAutoAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SearchAutoData>  mOriginalValues;
    private List<SearchAutoData> mObjects;
    /**
     * Upper bound on how many history entries are kept; the constructor argument replaces this
     * default of 10.
     */
    private int mMaxMatch = 10;
    private View.OnClickListener mOnClickListener;
    private final Object mLock = new Object();
    
    public SearchAutoAdapter(Context context, int maxMatch ,View.OnClickListener onClickListener) {
        mContext = context;
        mMaxMatch = maxMatch;
        mOnClickListener = onClickListener;
        initSearchHistory();
        // mObjects points at the same list that initSearchHistory built, so getCount and getView
        // read the history entries directly.
        mObjects = mOriginalValues;
    }

    @Override
    public int getCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects == null ? 0 : mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AutoHolder holder;
        
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.auto_seach_list, parent, false);
            holder = new AutoHolder();
            
            holder.english = (TextView) convertView.findViewById(R.id.auto_engilsh);
            holder.chinese = (TextView) convertView.findViewById(R.id.auto_chinese);
            convertView.setTag(holder);
        } else {
            holder = (AutoHolder) convertView.getTag();
        }
        
        SearchAutoData data = mObjects.get(position);
        String english = "";
        String chinese = "";
        
        // split takes a regex, so the pipe is escaped. The part before it is shown as English and
        // the part after it, if any, as Chinese.
        if (!"".equals(data.getEnglish()) &&  data.getEnglish() !=null) {
            // For example "apple|苹果" gives english "apple" and chinese "苹果", while "apple" alone
            // leaves chinese empty.
            String[] all = data.getEnglish().split("\\|");
            if (all.length > 0) {
                english = all[0];
                chinese = all.length > 1 ? all[1] : "";
            }
        }
        
        holder.english.setText(english);
        holder.chinese.setText(chinese);
        
        return convertView;
    }

    private class AutoHolder {
        TextView english;
        TextView chinese;
    }

    /**
     * 初始化数据
     */
    public void  initSearchHistory() {
        // History is kept as one comma-separated string under the key "search_history", in the
        // preferences file of the same name.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("search_history", Context.MODE_PRIVATE);  
        // With nothing stored, splitting "" yields one empty element, so the list holds a single
        // entry that getView shows as two blank texts.
        String[] hisArrays_english = mSharedPreferences.getString("search_history", "").split(",");
        
        mOriginalValues = new ArrayList<SearchAutoData>();
        //控制长度
        if (hisArrays_english.length > mMaxMatch) {
            String[] newArrays = new String[mMaxMatch];
            System.arraycopy(hisArrays_english, 0, newArrays, 0, mMaxMatch);
            
            for (int i = 0 ; i<newArrays.length; i++) {
                mOriginalValues.add(new SearchAutoData().setEnglish(newArrays[i]));
            }
            
        } else {
            System.out.println("else --  -- " + hisArrays_english);
            for (int i = 0; i<hisArrays_english.length ; i++) {
                mOriginalValues.add(new SearchAutoData().setEnglish(hisArrays_english[i]));
            }
        }
    }

}
