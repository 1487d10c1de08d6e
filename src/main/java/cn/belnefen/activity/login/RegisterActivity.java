/*
 * Runs the account registration screen, which collects a real name, phone number, SMS code and
 * password. Requesting a code sends the phone number to a web service on a background task. The
 * service's reply decides whether the resend countdown starts and which number is remembered.
 * Registering first checks the fields locally and that the phone still matches the one the code
 * was sent to. It then shows a modal loading dialog and sends a signed JSON-style string on a
 * second background task. That reply is mapped to an error message or to closing the screen. Field
 * strings, flags and result codes are instance state shared between the text watchers, the click
 * handlers and both tasks.
 */
package cn.belnefen.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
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
import cn.belnefen.utils.JsonUtils;
import cn.belnefen.utils.PublicFunc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The countdown timer in time is built in onCreate but only started after a successful code
 * request.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {private TimeCount time;
	private ImageButton backbtn;
	private TextView backtv;
	private Button register_get_message_btn,register_button;
	private TextView forget_password_textview;
	private Dialog mDialog;
	private TextView register_error;
	private ImageView error_iv;
	private String name_editString;
	private String tel_editString;
	/**
	 * Holds the phone number of the last code request. It is set in
	 * SetTelMessageTask.onPostExecute whatever the reply was, and RegisterVoid compares the
	 * current input against it.
	 */
	private String TempTelPhone;
	private String msg_editString;
	private String pass_editString;
	private EditText register_edit_name,register_edit_tel,register_edit_maeeage,register_edit_pass;
	 /**
	  * The phone number, URL-encoded, is appended here, followed by MD5_Code and the signature.
	  */
	 public String SendRegCheckMsg_Url = 
			 "http://m.school.example/StudentWebService.asmx/SendRegCheckMsg?Mobile="
			  ;
	 /**
	  * The URL-encoded JSON-style registration string is appended here, followed by MD5_Code and
	  * the signature.
	  */
	 public String RegisterUrl = 
			 "https://m.school.example/StudentWebService.asmx/CheckRegister?Student="
			 ;
	/**
	 * Each flag is true while its field holds non-blank text. The text watchers set them and
	 * DecideEditIsNull needs all four.
	 */
	private boolean editNameFlag=false,editTelFlag=false;
	private boolean editMsgFlag=false,editRegPassFlag=false;
	private PublicFunc MD5 = new PublicFunc();
	/**
	 * MD5_Code is the query-parameter prefix for the signature. MD5Result is overwritten by both
	 * tasks before each request.
	 */
	private String MD5Result,MD5_Code = "&MD5code=";//MD5值
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute.
	 */
	private String Msg_ResultCode=null,Reg_ResultCode=null;
	/**
	 * Stays null until a code request succeeds, then holds the service reply rather than anything
	 * the user typed.
	 */
	private String Msg_String=null;
	private HttpUtils httpUtils = new HttpUtils();
	//返回注册码
		public void RegisterResultCode(){
			if ("-1".equals(Reg_ResultCode)) {
				register_error.setText("输入的手机号码格式有错误。");
				error_iv.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			} else if ("-2".equals(Reg_ResultCode)) {
				register_error.setText("真实姓名必须填写。");
				error_iv.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			} else if ("-3".equals(Reg_ResultCode)) {
				register_error.setText("密码由6-20位字符组成。");
				error_iv.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			} else if ("-4".equals(Reg_ResultCode)) {
				register_error.setText("您的账号在USER已被注册。");
				error_iv.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			} else if ("-5".equals(Reg_ResultCode)) {
				register_error.setText("您的账号在LMS已被注册。");
				error_iv.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			} else if ("-6".equals(Reg_ResultCode)) {
				register_error.setText("您的账号在BBS已被注册。");
				error_iv.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			} else if ("-7".equals(Reg_ResultCode)) {
				register_error.setText("您的账号在eShop已被注册。");
				error_iv.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			} else if ("-8".equals(Reg_ResultCode)) {
				register_error.setText("亲,您输入的手机号码或验证码不正确");
				error_iv.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			} else if ("1".equals(Reg_ResultCode)){
				//注册成功，返回登录页面
				error_iv.setVisibility(View.GONE);
				Toast.makeText(RegisterActivity.this, "注册成功,返回登陆", Toast.LENGTH_LONG).show();
				finish();
				// The dialog is dismissed here even after finish so it does not outlive the
				// activity's window.
				mDialog.dismiss();
			} else {
				register_error.setText("服务出错啦。请稍后再试。");
				error_iv.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			}
		}
	
		
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_activity);
		initView();
		
		// Totals 60000 ms with 1000 ms ticks, so the resend button counts down about a minute in
		// one-second steps.
		time = new TimeCount(60000, 1000);
		// This must run after initView, because the watchers are attached to the EditText
		// references it fills.
		ChangeEditText();
		
	}

	private void initView() {
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		backtv = (TextView) findViewById(R.id.backtv);
		backbtn.setOnClickListener(this);
		backtv.setOnClickListener(this);
		
		register_get_message_btn=(Button) findViewById(R.id.register_get_message_btn);
		register_button=(Button) findViewById(R.id.register_button);
		register_get_message_btn.setOnClickListener(this);
		register_button.setOnClickListener(this);
		
		forget_password_textview = (TextView) findViewById(R.id.forget_password_textview);
		register_edit_name = (EditText) findViewById(R.id.register_edit_name);
		register_edit_tel = (EditText) findViewById(R.id.register_edit_tel);
		register_edit_maeeage = (EditText) findViewById(R.id.register_edit_maeeage);
		register_edit_pass= (EditText) findViewById(R.id.register_edit_pass);
		register_error = (TextView) findViewById(R.id.register_error);
		error_iv  = (ImageView) findViewById(R.id.error_iv);
	}

	//显示加载对话框并开始注册
	public void showRoundProcessDialog(Activity mContext, int layout) {

		// Outside touches cannot close this dialog, so it stays until RegisterResultCode dismisses
		// it.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		// 注意此处要放在show之后
		mDialog.setContentView(layout);
		SetRegisterTask setregisterTask = new SetRegisterTask();
		// The task reads the field strings that RegisterVoid has just refreshed.
		setregisterTask.execute(null, null, null);
	}
	//获取Telphone发送短信到手机
	public void getTelMessage(){
		System.out.println("getTelMessage");
		// Only emptiness is checked here. A badly formatted number is left to the service, which
		// answers "-2".
		tel_editString = register_edit_tel.getText().toString().trim();//获取输入的信息
		msg_editString = register_edit_maeeage.getText().toString().trim();
		System.out.println("tel_editString ----- " + tel_editString);
		System.out.println("msg_editString ----- " + msg_editString);
		if(!"".equals(tel_editString)){
			error_iv.setVisibility(View.GONE);
			register_error.setText("");
			// With no connection, only a toast is shown and no request is made.
			if(httpUtils.isNetworkConnected(this)){
				SetTelMessageTask setMessagetask = new SetTelMessageTask();
				setMessagetask.execute(null, null, null);
			}else{
				Toast.makeText(this, "请检查网络设置", Toast.LENGTH_LONG).show();
			}
		}else{
			error_iv.setVisibility(View.VISIBLE);
			register_error.setText("请输入手机号。");
		}
	}
	//验证码发送结果, 验证码本身只发到手机
	public void MessageResultCode(){
		// A null reply or "0" means the service failed, "-1" means already registered and "-2"
		// means a bad number format. Any other non-empty reply counts as success: it is stored in
		// Msg_String and the countdown starts. An empty reply matches no branch and changes
		// nothing.
		if ("0".equals(Msg_ResultCode) || Msg_ResultCode == null) {
			register_error.setText("服务出错啦。请稍后再试。");
			error_iv.setVisibility(View.VISIBLE);
		} else if ("-1".equals(Msg_ResultCode)) {
			register_error.setText("该手机号码已经注册过。");
			error_iv.setVisibility(View.VISIBLE);
		} else if ("-2".equals(Msg_ResultCode)) {
			register_error.setText("输入的手机号码格式有错误。");
			error_iv.setVisibility(View.VISIBLE);
		} else if (!"".equals(Msg_ResultCode) 
			&& !"0".equals(Msg_ResultCode) 
			&& !"-1".equals(Msg_ResultCode) 
			&& !"-2".equals(Msg_ResultCode)){
			error_iv.setVisibility(View.GONE);
			Msg_String = Msg_ResultCode;
			time.start();
		}
	}
	
	//开始注册
	public void RegisterVoid(){
		// Re-reads all four fields so the checks below and SetRegisterTask use current text rather
		// than watcher state.
		name_editString = register_edit_name.getText().toString().trim();
		tel_editString = register_edit_tel.getText().toString().trim();
		msg_editString = register_edit_maeeage.getText().toString().trim();
		pass_editString = register_edit_pass.getText().toString().trim();
		System.out.println("name_editString " + name_editString);
		System.out.println("tel_editString " + tel_editString);
		System.out.println("msg_editString " + msg_editString);
		System.out.println("Msg_String " + Msg_String);
		boolean telFlag = JsonUtils.isMobileNO(tel_editString);
		// The checks run in order and only the first failure is shown. A null Msg_String means no
		// code request has succeeded yet.
		if (Msg_String == null) {
			error_iv.setVisibility(View.VISIBLE);
			register_error.setText("亲,请输入手机号获取验证码");
		} else if ("".equals(Msg_String)) {
			error_iv.setVisibility(View.VISIBLE);
			register_error.setText("亲,请输入验证码");
		} else if ("".equals(msg_editString)) {
			error_iv.setVisibility(View.VISIBLE);
			register_error.setText("亲,您输入的验证码不正确");
		} else if ("".equals(name_editString)) {
			error_iv.setVisibility(View.VISIBLE);
			register_error.setText("亲,请输入用户名");
		} else if ("".equals(tel_editString)) {
			error_iv.setVisibility(View.VISIBLE);
			register_error.setText("亲,请输入手机号");
		} else if (!telFlag) {
			error_iv.setVisibility(View.VISIBLE);
			register_error.setText("亲,手机号码格式不正确");
		} else if ("".equals(pass_editString)) {
			error_iv.setVisibility(View.VISIBLE);
			register_error.setText("亲,请输入密码");
		} else if ("".equals(name_editString) 
				|| "".equals(tel_editString) 
				|| "".equals(msg_editString) 
				|| "".equals(pass_editString) 
				|| "".equals(Msg_String)) {
			
		} else if (!TempTelPhone.equals(tel_editString)) {
			error_iv.setVisibility(View.VISIBLE);
			register_error.setText("亲,您输入的手机号码或验证码不正确");
		} else {
			if(httpUtils.isNetworkConnected(this)){
				System.out.println("注册啦");
				// Showing the dialog also starts SetRegisterTask.
				showRoundProcessDialog(this, R.layout.loading_process_dialog_color);
				register_error.setText("");
				error_iv.setVisibility(View.GONE);
			}else {
				Toast.makeText(this, "请检查网络设置", Toast.LENGTH_LONG).show();
			}
		}
	}
	//输入框改变状态
	public void ChangeEditText() {
		// Each watcher blanks its field string before a change, then re-reads the trimmed text,
		// sets its flag and re-evaluates the button. Whitespace-only input therefore counts as
		// empty.
		register_edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				name_editString = "";
			}
			@Override
			public void afterTextChanged(Editable s) {
				name_editString = register_edit_name.getText().toString()
						.trim();
				if (!"".equals(name_editString)) {
					editNameFlag = true;
					DecideEditIsNull();
				} else {
					editNameFlag = false;
					DecideEditIsNull();
				}
			}
		});
		register_edit_tel.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				tel_editString = "";
			}

			@Override
			public void afterTextChanged(Editable s) {
				tel_editString = register_edit_tel.getText().toString().trim();
				if (!"".equals(tel_editString)) {
					editTelFlag = true;
					DecideEditIsNull();
				} else {
					editTelFlag = false;
					DecideEditIsNull();
				}
			}
		});
		register_edit_maeeage.addTextChangedListener(new TextWatcher() {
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
				msg_editString = register_edit_maeeage.getText().toString().trim();
				if (!"".equals(msg_editString)) {
					editMsgFlag = true;
					DecideEditIsNull();
				} else {
					editMsgFlag = false;
					DecideEditIsNull();
				}
			}
		});
		register_edit_pass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				pass_editString = "";
			}
			@Override
			public void afterTextChanged(Editable s) {
				pass_editString = register_edit_pass.getText().toString().trim();
				if (!"".equals(pass_editString)) {
					editRegPassFlag = true;
					DecideEditIsNull();
				} else {
					editRegPassFlag = false;
					DecideEditIsNull();
				}
			}
		});
	}

	//判断EditText是否为空
	public void DecideEditIsNull(){
		// Nothing calls this until the first text change, so until then the button keeps the state
		// set by the layout.
		if(editNameFlag && editTelFlag && editMsgFlag && editRegPassFlag){
			register_button.setClickable(true);
			register_button.setBackgroundResource(R.color.login_button_ok);
		}else{
			register_button.setClickable(false);
			register_button.setBackgroundResource(R.color.login_button_change);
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
		case R.id.register_get_message_btn:
			getTelMessage();
			break;
		case R.id.register_button:
			RegisterVoid();
			break;
		default:
			break;
		}

	}
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// gone.
		time.cancel();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event is consumed and closes the screen. Other keys and actions go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The request runs in doInBackground, and the reply is handled in onPostExecute on the UI
	 * thread.
	 */
	class SetRegisterTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// The values are passed through escapeJsonValue before being placed inside single
			// quotes. The MD5 signature is taken over the raw string plus the key, not over its
			// URL-encoded form.
			try {
				// 拼接请求字符串
				String dateurl="{'SRealName':'"+ForgetPassWord_Activity.escapeJsonValue(name_editString)
						   +"','STelephone':'"+ForgetPassWord_Activity.escapeJsonValue(tel_editString)
						   +"','SPassword':'"+ForgetPassWord_Activity.escapeJsonValue(pass_editString)
						   +"','Msg':'"+ForgetPassWord_Activity.escapeJsonValue(msg_editString)
								+"'}";
				//真实姓名&手机号&密码&验证码
				//1.MD5加密
				MD5Result= PublicFunc.getMD5Str(dateurl+"YOUR_API_SECRET_KEY");
				//2.urlEncoding
				String urlEncoding = URLEncoder.encode(dateurl,"UTF-8");
				// UTF-8 is a charset every Java platform must support, so the catch below is not
				// expected to run.
				Reg_ResultCode = httpUtils.checkMsg(RegisterUrl + urlEncoding + MD5_Code + MD5Result);
				System.out.println("注册请求地址 : " + RegisterUrl);
				System.out.println("注册返回码 : " + Reg_ResultCode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread, where RegisterResultCode can update the views and the dialog.
			RegisterResultCode();
		}
	}
	
	/*
	 * 发送信息
	 */
	class SetTelMessageTask extends AsyncTask<Void, Void, Void> {
		// 验证码发往的手机号, 请求期间输入框的修改不影响它
		private final String phone = tel_editString;

		@Override
		protected Void doInBackground(Void... arg0) {
			System.out.println("getTelMessage  httpUtils");
			//1.MD5加密
			MD5Result= PublicFunc.getMD5Str(phone+"YOUR_API_SECRET_KEY");
			// Signs the raw number plus the key, while the URL carries the number encoded with
			// Uri.encode.
			Msg_ResultCode = httpUtils.checkMsg( SendRegCheckMsg_Url + Uri.encode(phone) + MD5_Code + MD5Result);
			System.out.println("短信验证请求地址 : " + SendRegCheckMsg_Url+phone);
			System.out.println("短信验证返回码 : " + Msg_ResultCode);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Set before MessageResultCode so TempTelPhone is already known whenever Msg_String
			// becomes non-null.
			TempTelPhone = phone;
			MessageResultCode();
		}
	}
	
	/**
	 * While counting, the button is disabled and shows the remaining whole seconds, for example
	 * 45999 ms / 1000 = 45. On finish it is re-enabled with its normal background.
	 */
	class TimeCount extends CountDownTimer {     
		public TimeCount(long millisInFuture, long countDownInterval) {     
		  super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔     
		}     
		@Override    
		public void onFinish() {//计时完毕时触发     
			register_get_message_btn.setText("重新获取验证码");   
			register_get_message_btn.setClickable(true);
			register_get_message_btn.setBackgroundResource(R.drawable.get_message_background);
		}
		@Override    
		public void onTick(long millisUntilFinished){//计时过程显示     
			register_get_message_btn.setBackgroundResource(R.drawable.get_message_noclick_background);  
			register_get_message_btn.setClickable(false);
			register_get_message_btn.setText("重新发送  ("+millisUntilFinished /1000+")");     
		}
	}
}
