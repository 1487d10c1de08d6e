/*
 * Lets the user type feedback and an email address, with a live count of how many characters
 * remain. The TextWatcher cuts the text back whenever its weighted length goes over MAX_COUNT, and
 * setLeftCount refreshes the counter after each change. Submitting with empty feedback shows a
 * toast. Otherwise a confirmation dialog appears, and its OK button closes the screen. Back, back
 * text and cancel all just finish the activity.
 */
package cn.belnefen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnefen.dictionary.R;
import cn.belnefen.utils.PublicFunc;

/**
 * 问题反馈
 * */
public class FeedbackActivity extends Activity implements OnClickListener{
	private ImageButton backbtn; //标题栏返回按钮
	private TextView backtv; //标题栏返回文字
	private EditText mailEditText;//填写邮箱控件
	private String mail_String, FeedbackEdit_String;
	private Button submit, channl;
	//限制文字输入字数
	private static final int MAX_COUNT = 100;
	/**
	 * mEditText holds the feedback body that is being limited, and mTextView shows MAX_COUNT minus
	 * its weighted length.
	 */
	private EditText mEditText = null;
	private TextView mTextView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feed_back_activity);
		initView();
	}
	//初始化视图
	private void initView(){
		backbtn=(ImageButton)findViewById(R.id.backbtn);
		backtv=(TextView)findViewById(R.id.backtv);
		backbtn.setOnClickListener(this);
		backtv.setOnClickListener(this);
		mailEditText=(EditText)findViewById(R.id.mailEditText);
		
		//反馈内容编辑框
		mEditText = (EditText) findViewById(R.id.content);
		mEditText.addTextChangedListener(mTextWatcher);
		// Puts the cursor at the end of any text that is already there. setLeftCount then shows
		// the starting remaining count, 100 when the box is empty.
		mEditText.setSelection(mEditText.length());
		mTextView = (TextView) findViewById(R.id.count);
		setLeftCount();
	        
		//提交，取消按钮
		submit = (Button) findViewById(R.id.submit);
		channl = (Button) findViewById(R.id.channl);

		submit.setOnClickListener(this);
		channl.setOnClickListener(this);
	}
	//计算输入长度，半角字符按半个字计
	private long calculateLength(CharSequence c) {
		// Characters with codes 1 to 126 add 0.5 and every other character adds 1, and the total
		// is rounded. For example "ab中" gives 0.5+0.5+1 = 2, and "abc" gives 1.5, which Math.round
		// turns into 2. With MAX_COUNT at 100, this allows about 200 ASCII characters or 100
		// Chinese characters.
		double len = 0;
	        for (int i = 0; i < c.length(); i++) {
	            int tmp = c.charAt(i);
	            if (tmp > 0 && tmp < 127) {
	                len += 0.5;
	            } else {
	                len++;
	            }
	        }
	        return Math.round(len);
	}
	//更新剩下的字数
	private void setLeftCount() {
		// The value can only go below zero if the watcher has not yet trimmed the text.
		mTextView.setText(String.valueOf((MAX_COUNT - getInputCount())));
	}
	//获取输入的字数
	private long getInputCount() {
	        return calculateLength(mEditText.getText().toString());
	}
	//限制输入字数，包括汉字
	private TextWatcher mTextWatcher = new TextWatcher() {
		 
	        // These hold the selection captured at the start of afterTextChanged. The trimming
	        // loop moves them back one position for each character it deletes, so the cursor can
	        // be restored afterwards.
	        private int editStart;
	        private int editEnd;
	 
	        public void afterTextChanged(Editable s) {
	            editStart = mEditText.getSelectionStart();
	            editEnd = mEditText.getSelectionEnd();
	 
	            // 先去掉监听器，否则会出现栈溢出
	            mEditText.removeTextChangedListener(mTextWatcher);
	 
	            // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
	            // 因为是中英文混合，单个字符而言，calculateLength函数都会返回1
	            while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
	                // Each pass deletes from just before the cursor up to the selection end, which
	                // removes the most recently typed characters first. The length is measured
	                // again on the whole text after every deletion.
	                s.delete(editStart - 1, editEnd);
	                editStart--;
	                editEnd--;
	            }
	            // setText would fire this watcher again, which is why it was detached above and is
	            // reattached only after the cursor is set.
	            mEditText.setText(s);
	            mEditText.setSelection(editStart);
	 
	            // 恢复监听器
	            mEditText.addTextChangedListener(mTextWatcher);
	 
	            // Refreshes the counter after every edit, whether or not anything was trimmed.
	            setLeftCount();
	        }
	 
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }
	 
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	        }
	    };
	    //提交问题反馈内容
	    private void initSubmit(){
	    	// Both inputs are trimmed, so feedback made only of spaces counts as empty and
	    	// triggers the toast.
	    	mail_String=mailEditText.getText().toString().trim();
	    	FeedbackEdit_String=mEditText.getText().toString().trim();
	    	PublicFunc.isEmail(mail_String);
	    	if("".equals(FeedbackEdit_String) || FeedbackEdit_String==null){
	    		Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_LONG).show();
	    	}else{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您反馈的问题已经提交!");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishing only happens from the dialog button, so the user stays on the
						// form until they confirm.
						finish();
					}
				});
				builder.create().show();
	    	}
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
			case R.id.submit:
				initSubmit();
				break;
			case R.id.channl:
				finish();
				break;

			default:
				break;
			}
		}
}
