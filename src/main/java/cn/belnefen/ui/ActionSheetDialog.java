/*
 * Fluent builder for a bottom sheet dialog. builder() inflates the layout and creates the Dialog,
 * and the setters, addSheetItem and show all work on those objects, so builder() must be called
 * first. Each item is a TextView appended to the content layout. Clicking an item passes its
 * number to that item's listener and closes the sheet, while cancel only closes it.
 */
package cn.belnefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnefen.dictionary.R;

/**
 * 底部弹出的操作菜单: 标题, 带颜色的选项和取消; 选项按加入顺序从1编号
 */
public class ActionSheetDialog {

	/**
	 * Each constant holds a color resource id, which addSheetItem turns into a color when the item
	 * is added.
	 */
	public enum SheetItemColor {
		Blue(R.color.actionsheet_blue), Red(R.color.actionsheet_red);

		private int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout lLayout_content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog uses the sheet style and is pinned to the bottom at full width, with its
		// height following the content.
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		// Sets the text and also makes the title view visible.
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Numbered by the children already in the content layout: the first item added gets 1, the
		// third gets 3.
		final int which = lLayout_content.getChildCount() + 1;
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setPadding(0, 30, 0, 30);
		item.setBackgroundColor(Color.WHITE);
		item.setTextColor(context.getResources().getColor(color.color));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(which);
				dialog.dismiss();
			}
		});
		lLayout_content.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
