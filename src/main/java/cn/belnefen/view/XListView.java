/*
 * ListView that adds a fixed text header row and footer row in its constructor; the two setters
 * only show or hide them.
 */
package cn.belnefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头和加载更多尾的列表. The header is always row 0, so item positions count from 1.
 */
public class XListView extends ListView {
	private TextView mHeaderView;
	private TextView mFooterView;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new TextView(context);
		mHeaderView.setText("下拉刷新");
		mFooterView = new TextView(context);
		mFooterView.setText("查看更多");
		// Both are added as unselectable rows with no data object.
		addHeaderView(mHeaderView, null, false);
		addFooterView(mFooterView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		// GONE hides the header, but it stays row 0, so item positions still start at 1.
		mHeaderView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}
}
