/*
 * An EditText that adds nothing; the two-argument constructor lets layouts inflate it.
 */
package cn.belnefen.atom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 术语表的搜索输入框
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
