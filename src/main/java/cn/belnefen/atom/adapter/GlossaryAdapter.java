/*
 * Binds an alphabetically grouped list of Glossary words to rows. Each row shows a letter header,
 * the English word, a collapsible Chinese meaning, a bookmark marker, a three-level familiarity
 * mark and an add-to-word-book button. getView builds or reuses one view per position from
 * viewMap, fills it from mGList and attaches listeners. The tap handlers change the in-memory
 * Glossary first, then write the same field to the database through DBSource and close it after
 * each write. getSectionPosition and getPositionForSection together decide which row opens a
 * letter group.
 */
package cn.belnefen.atom.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnefen.atom.bean.Glossary;
import cn.belnefen.atom.db.DBSource;
import cn.belnefen.dictionary.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Glossary(单词)Adapter
 */
public class GlossaryAdapter extends BaseAdapter {
    private Activity mAc;
    private ArrayList<Glossary> mGList;
    private ListView mGListView;
    private DBSource mdbSource;
    private Handler mHandler;
    
    /**
     * Caches one inflated row per list position instead of using convertView, so a row's expanded
     * or collapsed state stays with its position; getView trims the cache once it grows past 50
     * entries.
     */
    private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

    /**
     * Stores references to the caller's list, ListView and DBSource; taps change those Glossary
     * objects in place, and the ListView's visible range drives cache trimming.
     */
    public GlossaryAdapter(Activity ac, ArrayList<Glossary> glList, ListView glossaryListView, DBSource dbSource,Handler handler) {
        mAc = ac;
        mGList = glList;
        mGListView = glossaryListView;
        mdbSource = dbSource;
        mHandler = handler;
    }
    
    @Override
    public int getCount() {
        return mGList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        
        // A cached view for this position is reused along with its holder; otherwise a new row is
        // inflated, bound and stored under this position.
        if (viewMap.containsKey(position) && viewMap.get(position) != null) {
            convertView = viewMap.get(position);
            holder = (ViewHolder) convertView.getTag();
            
        } else {
            holder  = new ViewHolder();
            convertView = LayoutInflater.from(mAc).inflate(R.layout.glossary_item, null);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            
            holder.flag_Img = (ImageView) convertView.findViewById(R.id.flag_Img);
            holder.tag_Img = (ImageView) convertView.findViewById(R.id.tag_Img);
            holder.speaker = (Button) convertView.findViewById(R.id.speaker);
            holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
            holder.expand_Btn = (Button) convertView.findViewById(R.id.expand_Img);
            holder.explain_txt = (TextView) convertView.findViewById(R.id.explain_txt);
            holder.explain_Layout = (LinearLayout) convertView.findViewById(R.id.explain_Layout);
            holder.tag_layout = (RelativeLayout) convertView.findViewById(R.id.tag_layout);
            holder.strange_Btn = (Button) convertView.findViewById(R.id.strange_Btn);
            holder.normal_Btn = (Button) convertView.findViewById(R.id.normal_Btn);
            holder.familar_Btn = (Button) convertView.findViewById(R.id.familar_Btn);
            holder.joinIN_Btn = (Button) convertView.findViewById(R.id.joinIN_Btn);

            convertView.setTag(holder);
            viewMap.put(position, convertView);
        }
        
        // Drops cached rows far from the screen: with first visible 20 and last visible 30, keys 1
        // to 16 and 33 upward are removed, and the view already chosen is still returned.
        if (viewMap.size() > 50) {
            synchronized(convertView) {
                for (int i = 1; i < mGListView.getFirstVisiblePosition() -3 ; i++) {
                    viewMap.remove(i);
                }
                for (int i = mGListView.getLastVisiblePosition() + 3 ; i < getCount() ; i++) {
                    viewMap.remove(i);
                }
            }
        }
        
        /*
         * 首字母大写
         * 根据首字母的ASSCI值转成ASSCI
         */
        int section = getSectionPosition(position);
        // Only the first row of a section shows the catalog, with its letter.
        if (position == getPositionForSection(section)) {
            // Example: for rows "apple", "ant", "bee", both a-words give 65 and
            // getPositionForSection(65) returns 0, so only row 0 shows its catalog, while row 2
            // returns 2 and shows its own.
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(mGList.get(position).getFristChar());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }

        holder.name_txt.setText(mGList.get(position).getEnglishName());
        holder.explain_txt.setText(mGList.get(position).getChineseName());

        // (1)判断tag
        String n = (String) holder.explain_Layout.getTag();
        // The Chinese meaning stays open only when the layout's tag names this row's word and the
        // layout is visible; a view showing another word falls back to collapsed with the plus
        // icon.
        if (n != null && n.equals(mGList.get(position).getEnglishName()) && holder.explain_Layout.getVisibility() == View.VISIBLE) {
            holder.expand_Btn.setBackgroundResource(R.drawable.hierarchy_three_minus_icon);
        } else {
            holder.explain_Layout.setVisibility(View.GONE);
            holder.expand_Btn.setBackgroundResource(R.drawable.hierarchy_three_plus_icon);
        }
        
        holder.expand_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = mGList.get(position).getEnglishName();
                // Records which word the open state belongs to, so the check above can tell on
                // rebinding whether this view's state still applies.
                holder.explain_Layout.setTag(name);
                if (holder.explain_Layout.getVisibility() == View.GONE) {
                    holder.explain_Layout.setVisibility(View.VISIBLE);
                    holder.expand_Btn
                            .setBackgroundResource(R.drawable.hierarchy_three_minus_icon);
                } else {
                    holder.explain_Layout.setVisibility(View.GONE);
                    holder.expand_Btn
                            .setBackgroundResource(R.drawable.hierarchy_three_plus_icon);
                }
            }
        });

        // (2)标记
        holder.tag_Img.setTag(position);
        // Each button's tag is set to position and read straight back, so t and the later
        // strangeTag, normalTag, knowTag and wTag all equal position.
        int t = (Integer) holder.tag_Img.getTag();
        int tag = mGList.get(t).getTag();
        // Tag 1 shows the bookmark; any other value hides it but keeps its space (INVISIBLE).
        if (tag == 1) {
            holder.tag_Img.setVisibility(View.VISIBLE);
        } else {
            holder.tag_Img.setVisibility(View.INVISIBLE);
        }

        // (3)记忆度
        holder.strange_Btn.setTag(position);
        int strangeTag = (Integer) holder.strange_Btn.getTag();
        int famility = mGList.get(strangeTag).getFamilarity();
        // Familiarity values 1, 2 and 3 pick mark_1, mark_2 and mark_3 for flag_Img.
        if (famility == 1) {
            holder.flag_Img.setBackgroundResource(R.drawable.mark_1);
        }
        
        holder.normal_Btn.setTag(position);
        int normalTag = (Integer) holder.normal_Btn.getTag();
        int normalFam = mGList.get(normalTag).getFamilarity();
        if (normalFam == 2) {
            holder.flag_Img.setBackgroundResource(R.drawable.mark_2);
        }
        
        holder.familar_Btn.setTag(position);
        int knowTag = (Integer) holder.familar_Btn.getTag();
        int know = mGList.get(knowTag).getFamilarity();
        if (know == 3) {
            holder.flag_Img.setBackgroundResource(R.drawable.mark_3);
        }
        
        // (4)加入单词本
        holder.joinIN_Btn.setTag(position);
        int wTag = (Integer) holder.joinIN_Btn.getTag();
                
        // 点击事件处理
        // 标记
        holder.tag_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The INVISIBLE check sets the direction: a hidden icon means set tag 1 and a
                // shown one means set tag 0. The icon flips at once on the UI thread, while the
                // list and database update run on a new thread.
                if (holder.tag_Img.getVisibility() == View.INVISIBLE) {
                    new Thread(new Runnable() {                        
                        public void run() {
                            mGList.get(t).setTag(1);
                            Glossary glossary = new Glossary();
                            String englishName = mGList.get(t).getEnglishName();
                            glossary.setEnglishName(englishName);
                            glossary.setTag(1);
                            // This Glossary carries only the English name and the new tag, which
                            // is what updataTagDb receives; the DBSource is closed right after.
                            mdbSource.updataTagDb(glossary);
                            mdbSource.close();                            
                        }
                    }).start();                    
                    
                    holder.tag_Img.setVisibility(View.VISIBLE);
                } else {
                    new Thread(new Runnable() {                        
                        public void run() {
                            mGList.get(t).setTag(0);
                            Glossary glossary = new Glossary();
                            String englishName = mGList.get(t).getEnglishName();
                            glossary.setEnglishName(englishName);
                            glossary.setTag(0);
                            mdbSource.updataTagDb(glossary);
                            mdbSource.close();
                        }
                    }).start();
                    holder.tag_Img.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        // 陌生
        holder.strange_Btn.setOnClickListener(new MyListener(holder, strangeTag));
        holder.normal_Btn.setOnClickListener(new MyListener(holder, normalTag));
        holder.familar_Btn.setOnClickListener(new MyListener(holder, knowTag));
        holder.joinIN_Btn.setOnClickListener(new MyListener(holder, wTag));
        return convertView;
    }
    
    /**
     * Holds the row's child views and is stored as the row tag, so a cached row can be refilled
     * without findViewById.
     */
    class ViewHolder {
        private ImageView flag_Img;
        private RelativeLayout tag_layout;
        private ImageView tag_Img;
        
        private TextView catalog;
        private Button speaker;
        private TextView name_txt;
        private TextView explain_txt;
        private Button strange_Btn;
        private Button normal_Btn;
        private Button familar_Btn;
        private Button joinIN_Btn;
        private LinearLayout explain_Layout;
        private Button expand_Btn;
    }
    
    /*
     * 点击事件处理
     */
    class MyListener implements View.OnClickListener{
        private ViewHolder mHolder;
        /**
         * Row index into mGList, read and written by every case.
         */
        private int mFamTag;
        
        MyListener(ViewHolder holder,int famTag){
            mHolder = holder;
            mFamTag = famTag;
        }
        
        @Override
        public void onClick(View v) {
            // Each familiarity case sets the level on the list item, writes only the name and
            // level through updataFamilarDb, closes the DBSource and shows the matching mark, all
            // on the thread that delivers the click.
            switch (v.getId()) {
            case R.id.strange_Btn:
                mGList.get(mFamTag).setFamilarity(1);
                Glossary glossary0 = new Glossary();
                String englishName = mGList.get(mFamTag).getEnglishName();
                glossary0.setEnglishName(englishName);
                glossary0.setFamilarity(1);
                mdbSource.updataFamilarDb(glossary0);
                mdbSource.close();
                mHolder.flag_Img.setBackgroundResource(R.drawable.mark_1);
                break;
            case R.id.normal_Btn:
                mGList.get(mFamTag).setFamilarity(2);
                Glossary glossary1 = new Glossary();
                String englishName1 = mGList.get(mFamTag).getEnglishName();
                glossary1.setEnglishName(englishName1);
                glossary1.setFamilarity(2);
                mdbSource.updataFamilarDb(glossary1);
                mdbSource.close();
                mHolder.flag_Img.setBackgroundResource(R.drawable.mark_2);
                break;
            case R.id.familar_Btn:
                mGList.get(mFamTag).setFamilarity(3);
                Glossary glossary2 = new Glossary();
                String englishName2 = mGList.get(mFamTag).getEnglishName();
                glossary2.setEnglishName(englishName2);
                glossary2.setFamilarity(3);
                mdbSource.updataFamilarDb(glossary2);
                mdbSource.close();
                mHolder.flag_Img.setBackgroundResource(R.drawable.mark_3);
                break;
            case R.id.joinIN_Btn: 
                // newWord 1 only shows a toast and 0 writes to the database and marks the item. Any
                // other value does nothing.
                int wordTag = mGList.get(mFamTag).getNewWord();
                if (wordTag == 1) {
                    Toast.makeText(mAc, "已加入生词", Toast.LENGTH_SHORT).show();
                } else if(wordTag == 0){
                    // Setting the in-memory flag first means the next tap on this row takes the
                    // toast branch.
                    mGList.get(mFamTag).setNewWord(1);
                    Glossary glossary3 = new Glossary();
                    String  englishName3 = mGList.get(mFamTag).getEnglishName();
                    glossary3.setEnglishName(englishName3);
                    glossary3.setNewWord(1);
                    mdbSource.updataNewWordDb(glossary3);
                    mdbSource.close();
                    Toast.makeText(mAc, "生词加入成功", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        
    }
    
    /**
     * 根据分类首字母的Char ASCII值获取其第一次出现的位置
     */
    public int getPositionForSection(int section) {  
        // A linear scan from the top, run on every getView call: it returns the first row whose
        // uppercased first-character code equals section, or -1 if no row matches.
        for (int i = 0; i < getCount(); i++) {  
            String sortStr = mGList.get(i).getFristChar();
            // Each item's first-character string must be non-empty, since charAt(0) is read.
            char firstChar = sortStr.toUpperCase().charAt(0);  
            if (firstChar == section) {                     
                return i;  
            }  
        }
        return -1;  
          
    }  

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ASCII值
     */
    public int getSectionPosition(int position) {
        // Returns the uppercased character's code, as getPositionForSection compares it: "a" gives 65.
        return mGList.get(position).getFristChar().toUpperCase().charAt(0);
    }
    
}
