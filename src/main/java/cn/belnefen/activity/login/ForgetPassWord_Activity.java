/*
 * Runs a two-step password reset screen: the user enters a phone number and requests a
 * verification code, then types a new password twice and submits it with the code. Text watchers
 * keep four boolean flags and cached copies of the field text up to date, and DecideEditIsNull
 * restyles the buttons from those flags. Two AsyncTasks make the network calls off the main thread
 * and write shared fields, which their onPostExecute handlers then read back on the UI thread.
 * Submitting a reset needs a finished code request for the same number: setNetPassword checks the
 * current number against MsgReustleTel, and CheckSetPass_Button checks it against
 * SetPassTelString.
 */
package cn.belnefen.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnefen.dictionary.R;
import cn.belnefen.utils.HttpUtils;
import cn.belnefen.utils.PublicFunc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ForgetPassWord_Activity extends Activity implements View.OnClickListener {

	/**
	 * The request sends the URL-encoded JSON payload straight after "Student=", followed by
	 * "&MD5code=" and the digest.
	 */
	public String ChangeUserPass_Url = "https://m.studyapp.example/StudentWebService.asmx/ChangeUserPass?Student=";
	public String ForgetPass_Url = "http://m.studyapp.example/StudentWebService.asmx/SNameOrSTelephoneExistence?Student=";
	private String ForgetPassJson;
	private String Forget_ResultCode;
	private String Result;
	private String Forget_ResultMsg;
	
	/**
	 * Each flag records whether its field is non-empty after trimming; only DecideEditIsNull reads
	 * them.
	 */
	private boolean TelFlag = false;
	private boolean MsgFlag = false;
	private boolean PassFlag = false;
	private boolean NewPassFlag = false;

	/**
	 * Cached trimmed field text: each beforeTextChanged blanks its value and the matching
	 * afterTextChanged reads it again from the field.
	 */
	private String msg_editString;
	/**
	 * Number whose code request has completed, set in Forget_PassTask.onPostExecute;
	 * setNetPassword requires the current number to equal it.
	 */
	private String MsgReustleTel;
	/**
	 * Number captured when the code request runs; Set_PassTask sends it as the phone in the reset
	 * JSON.
	 */
	private String SetPassTelString;
	private String passEditString;
	private String newPassEditString;
	private String tel_editString;

	private ImageButton backbtn;
	private TextView backtv;
	private ImageView error_iv;
	private TextView login_error;
	private EditText forPassowr_edit_tel;
	private EditText forPassowr_edit_message;
	private EditText forPassowr_edit_newpass;
	private EditText forPassowr_edit_newpass_again;
	private Button forget_password_button;
	private Button forget_password_newpass_next;
	private Button forget_password_get_message_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 实现无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpass_activity);
		// 初始化控件
		initView();
		// 60000 ms total with 1000 ms ticks; it must exist before any click, because
		// getPassMessage starts it and onDestroy cancels it.
		time = new TimeCount(60000, 1000); // 构造CountDownTimer对象
		// Registered after initView, since the watchers use the EditText fields it looks up.
		ChangeEditText();
	}

	private void initView() {
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		backtv = (TextView) findViewById(R.id.backtv);
		backbtn.setOnClickListener(this);
		backtv.setOnClickListener(this);
		error_iv = (ImageView) findViewById(R.id.error_iv);
		login_error = (TextView) findViewById(R.id.forget_password_error);
		forget_password_newpass_next = (Button) findViewById(R.id.forget_password_newpass_next);
		forget_password_get_message_btn = (Button) findViewById(R.id.forget_password_get_message_btn);
		forget_password_newpass_next.setOnClickListener(this);
		forget_password_get_message_btn.setOnClickListener(this);
		forget_password_button = (Button) findViewById(R.id.forget_password_button);
		
		forPassowr_edit_tel = (EditText) findViewById(R.id.forPassowr_edit_tel);
		forPassowr_edit_message = (EditText) findViewById(R.id.forPassowr_edit_message);
		forPassowr_edit_newpass = (EditText) findViewById(R.id.forPassowr_edit_newpass);
		forPassowr_edit_newpass_again = (EditText) findViewById(R.id.forPassowr_edit_newpass_again);
	}

	
	/**
	 * 检查手机号并请求验证码, 未输入手机号时返回false
	 */
	public boolean getPassMessage(){
		// Returns false only when the number is empty; with no network it shows a toast but still
		// returns true.
		boolean valid = true;
		
		tel_editString = forPassowr_edit_tel.getText().toString().trim();
		
		if(!"".equals(tel_editString)){
			error_iv.setVisibility(View.GONE);
			login_error.setText("");
			
			if(httpUtils.isNetworkConnected(ForgetPassWord_Activity.this)){
				Forget_PassTask forgetPassTask = new Forget_PassTask();
				// The cooldown timer below starts as soon as the task is queued, whatever the
				// server later replies.
				forgetPassTask.execute(null, null ,null);
				//开启验证码计时
				time.start();
			}else{
				Toast.makeText(this, "请检查网络设置", Toast.LENGTH_LONG).show();
			}
		}else{
			error_iv.setVisibility(View.VISIBLE);
			login_error.setText("请输入手机号。");
			valid = false;
		}
		return valid;
	}

	/**
	 * 验证码返回函数
	 */
	public void ForgetPassResultCode() {
		// parseJsonObject returns null if parsing fails, so neither branch matches and the
		// previous message stays; a reply with Type "-1" shows the user-not-found message.
		Result = parseJsonObject(Forget_ResultCode, ForgetPassWord_Activity.this);
		if("1".equals(Result)){
			login_error.setText("");
			error_iv.setVisibility(View.GONE);
		}else if("-1".equals(Result)){
			login_error.setText("未找到用户");
			error_iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 校验手机号, 验证码随重置请求交给服务器校验
	 */
	public void setNetPassword() {
		// MsgReustleTel is null until a code request finishes, so this fails before then;
		// requesting a code for one number and then editing the field also fails here.
		if (tel_editString.equals(MsgReustleTel)) {
			System.out.println("验证OK");
			login_error.setText("");
			error_iv.setVisibility(View.GONE);
			CheckSetPass_Button();
		} else {
			login_error.setText("手机号码或验证码输入有误。");
			error_iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 检查按钮点击后, 密码重置状态
	 */
	public void CheckSetPass_Button() {
		// Two empty strings are equal, so they take this first branch; the last branch is reached
		// only when exactly one of the two passwords is empty.
		if(passEditString.equals(newPassEditString)){
			login_error.setText("");
			error_iv.setVisibility(View.GONE);
			if (httpUtils.isNetworkConnected(this)) {
				// The field is read again so the number is compared as it is now against the one
				// the code was sent to.
				tel_editString = forPassowr_edit_tel.getText().toString().trim();
				if(SetPassTelString.equals(tel_editString)){
					Set_PassTask setpassTask = new Set_PassTask(); // 新建任务
					setpassTask.execute(null, null, null); // 执行任务
				}else{
					Toast.makeText(this, "手机号码错误", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "请检查网络设置", Toast.LENGTH_LONG).show();
			}
		}else if(!("".equals(passEditString)) && !("".equals(newPassEditString))){
			if(!newPassEditString.equals(passEditString)){
				login_error.setText("两次密码输入不正确。");
				error_iv.setVisibility(View.VISIBLE);
			}
		}else{
			login_error.setText("请输入新密码。");
			error_iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 重置密码返回参数
	 */
	private String SetPass_ResultCode;
	public void SetPassWordResultCode() {
		// Server codes: -1 length, -2 server error, -3 wrong number or code, 1 success; a null
		// result from a failed request falls through to the generic error.
		if("-1".equals(SetPass_ResultCode)){
			login_error.setText("密码长度为6-20位。");
			error_iv.setVisibility(View.VISIBLE);
		}else if("-2".equals(SetPass_ResultCode)){
			login_error.setText("服务器错误，请稍后再试。");
			error_iv.setVisibility(View.VISIBLE);
		}else if("-3".equals(SetPass_ResultCode)){
			login_error.setText("手机号码或验证码输入有误。");
			error_iv.setVisibility(View.VISIBLE);
		}else if("1".equals(SetPass_ResultCode)){
			System.out.println("重置成功");
			login_error.setText("");
			error_iv.setVisibility(View.GONE);
			Toast.makeText(ForgetPassWord_Activity.this, "重置密码成功", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(ForgetPassWord_Activity.this,LoginActivity.class);
			startActivity(intent);
			// finish removes this screen so Back from the login screen does not return here.
			finish();
		}else{
			login_error.setText("其他错误。");
			error_iv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 监听编辑框内容变化
	 */
	public void ChangeEditText() {
		// 手机号码设置
		forPassowr_edit_tel.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The cached value is blanked here and refilled in afterTextChanged once the edit
				// is applied.
				tel_editString = "";
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Spaces-only input trims to empty and so counts as not filled in.
				tel_editString = forPassowr_edit_tel.getText().toString().trim();
				if(!"".equals(tel_editString)){
					TelFlag = true;
					DecideEditIsNull();
				}else{
					TelFlag = false;
					DecideEditIsNull();
				}
				System.out.println("TelFlag : " + TelFlag);
			}
		});
		
		//验证码
		forPassowr_edit_message.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				msg_editString = "";
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				msg_editString = forPassowr_edit_message.getText().toString().trim();
				if(!"".equals(msg_editString)){
					MsgFlag = true;
					DecideEditIsNull();
				}else{
					MsgFlag = false;
					DecideEditIsNull();
				}
				System.out.println("MsgFlag : " + MsgFlag);
			}
		});
		
		//密码
		forPassowr_edit_newpass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				passEditString = "";
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				passEditString = forPassowr_edit_newpass.getText().toString().trim();
				if(!"".equals(passEditString)){
					PassFlag = true;
					DecideEditIsNull();
				}else{
					PassFlag = false;
					DecideEditIsNull();
				}
			}
		});
		
		//确认密码
		forPassowr_edit_newpass_again.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				newPassEditString = "";
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				newPassEditString = forPassowr_edit_newpass_again.getText().toString().trim();
				if(!"".equals(newPassEditString)){
					NewPassFlag = true;
					DecideEditIsNull();
				}else{
					NewPassFlag = false;
					DecideEditIsNull();
				}
			}
		});
	}

	/**
	 * The two checks are independent: phone plus code only change the top button's text and colour
	 * and leave it non-clickable, while the two password fields set whether the submit button can
	 * be clicked.
	 */
	public void DecideEditIsNull() {
		if (TelFlag && MsgFlag) {
			forget_password_button.setClickable(false);
			forget_password_button.setText("请在下面输入新密码");
			forget_password_button.setBackgroundResource(R.color.login_button_ok);
		} else {
			forget_password_button.setClickable(false);
			forget_password_button.setText("下一步");
			forget_password_button.setBackgroundResource(R.color.login_button_change);
		}
		
		if (PassFlag && NewPassFlag) {
			forget_password_newpass_next.setClickable(true);
			forget_password_newpass_next.setBackgroundResource(R.color.login_button_ok);
		} else {
			forget_password_newpass_next.setClickable(false);
			forget_password_newpass_next.setBackgroundResource(R.color.login_button_change);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
		case R.id.backtv:
			finish();
			break;
		case R.id.forget_password_get_message_btn:
			getPassMessage();
			break;
		case R.id.forget_password_newpass_next:
			// Reads the fields directly rather than the cached strings; the reset path runs only
			// when both the phone and the code are non-empty.
			String tempTel = forPassowr_edit_tel.getText().toString().trim();
			String messageTel = forPassowr_edit_message.getText().toString().trim();
			if(!"".equals(tempTel) && !"".equals(messageTel)){
				setNetPassword();
			}else{
				Toast.makeText(this, "请先输入手机号码获取验证码", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One instance serves the connectivity checks and both tasks; as a field initializer it is
	 * ready before onCreate runs.
	 */
	private HttpUtils httpUtils = new HttpUtils();

	// 转义单引号JSON字符串中的反斜杠和单引号, 防止输入改变请求结构
	static String escapeJsonValue(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again: a'b\ becomes a\'b\\.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	// 异步任务  验证手机号并发送验证码
	class Forget_PassTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread, so it stores whatever tel_editString holds when the
			// task starts.
			SetPassTelString = tel_editString;
			ForgetPassJson = "{'Type':'S_Telephone','Code':'" + escapeJsonValue(tel_editString) + "'}";
			try {
				// The digest covers the unencoded JSON plus the suffix, while the URL carries the
				// encoded form.
				MD5Result = PublicFunc.getMD5Str(ForgetPassJson + "YOUR_API_SECRET_KEY");
				String urlEncoding = URLEncoder.encode(ForgetPassJson, "UTF-8");
				// The raw response is stored and parsed later in onPostExecute on the UI thread.
				Forget_ResultCode = httpUtils.checkMsg(ForgetPass_Url + urlEncoding + MD5_Code + MD5Result);
				System.out.println("忘记密码请求地址 : " + ForgetPass_Url + ForgetPassJson + MD5_Code + MD5Result);
				System.out.println("忘记密码返回码 : " + Forget_ResultCode);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Takes the number held at completion time, not the value the request sent.
			MsgReustleTel = tel_editString;
			ForgetPassResultCode();
		}
	}

	// 异步任务 发送新密码
	class Set_PassTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Combines the number from the code request, the new password and the typed code,
				// each escaped for the single-quoted JSON.
				String UrlFor = "{'Type':'S_Telephone','Code':'" + escapeJsonValue(SetPassTelString) + "','SPassword':'" + escapeJsonValue(passEditString) + "','Msg':'" + escapeJsonValue(msg_editString) + "'}";
				MD5Result = PublicFunc.getMD5Str(UrlFor + "YOUR_API_SECRET_KEY");
				String urlEncoding = URLEncoder.encode(UrlFor, "UTF-8");
				// MD5Result is shared with Forget_PassTask; each task sets it just before building
				// its own URL.
				SetPass_ResultCode = httpUtils.checkMsg(ChangeUserPass_Url + urlEncoding + MD5_Code + MD5Result);
				System.out.println("发送的地址 : " + ChangeUserPass_Url + MD5_Code + MD5Result);
				System.out.println("返回的请求参数 : " + SetPass_ResultCode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Handles the result on the UI thread, where the views may be updated.
			SetPassWordResultCode();
		}
	}
	private PublicFunc MD5 = new PublicFunc();
	private String MD5_Code = "&MD5code=";
	private String MD5Result;

	/**
	 * A null or unparsable reply, or any missing key, lands in the catch; because result is set
	 * first, a reply with Type but no SName still returns its Type.
	 */
	public String parseJsonObject(String strResult, Activity activity) {
		String result = null;
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			result = jsonObj.getString("Type");
			Forget_ResultMsg = jsonObj.getString("Msg");
			jsonObj.getString("SName");
		} catch (Exception e) {
			// 解析失败, 或请求失败时没有返回内容
			System.out.println("Json parse error");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 验证码倒计时
	 */
	private TimeCount time;
	/**
	 * Locks the get-code button during the cooldown and unlocks it when time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button so the user can request a new code.
			forget_password_get_message_btn.setText("重新获取验证码");
			forget_password_get_message_btn.setClickable(true);
			forget_password_get_message_btn.setBackgroundResource(R.drawable.get_message_background);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			forget_password_get_message_btn.setBackgroundResource(R.drawable.get_message_noclick_background);
			forget_password_get_message_btn.setClickable(false);
			// Integer division gives whole seconds: 45300 ms left shows 45.
			forget_password_get_message_btn.setText("重新发送  (" + millisUntilFinished / 1000 + ")");
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super so no further ticks touch the button of a destroyed screen.
		time.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		// Back is handled here by finishing the screen and consuming the event; other keys get the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			isKeyDown = true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}
	
}
