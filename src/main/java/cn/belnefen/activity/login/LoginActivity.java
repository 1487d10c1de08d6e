/*
 * Implements the login screen, which signs a student in with a name and password or through a QQ
 * or Sina Weibo account linked via ShareSDK. A password login validates the fields and shows a
 * loading dialog; SetLoginTask then queries the login service in the background, and
 * LoginResultCode either shows an error or returns the stored profile to the caller with result
 * code 10. A third-party login gets an OpenID from ShareSDK and posts it to the handler. The
 * handler starts ThirdAccountTask, which asks the service whether that account is bound to a
 * school account and then saves the profile, offers binding, or reports failure. Both flows share
 * mDialog and the fields written by their background tasks.
 */
package cn.belnefen.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnefen.bean.ThirdAccountData;
import cn.belnefen.dictionary.R;
import cn.belnefen.utils.HttpUtils;
import cn.belnefen.utils.JsonUtils;
import cn.belnefen.utils.PublicFunc;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText login_edit_user, login_edit_pass;
	private String login_edit_user_String, login_edit_pass_String;
	private TextView forget_password, go_register, login_error,backtv;
	private Button login_button, qq_login, sina_login;
	private Dialog mDialog;
	private ImageView error_iv;
	private ImageButton backbtn;
	private HttpUtils httpUtils = new HttpUtils();
	private JsonUtils jsonUtils = new JsonUtils();
	/**
	 * Log_ResultCode holds the raw login response written by SetLoginTask.doInBackground; it is
	 * read only in onPostExecute, after the background work has finished.
	 */
	private String Log_ResultCode, Result_S_ID, S_ID, S_Name, S_Head,
			S_RealName;
	private String LoginJson;
	/**
	 * The URL-encoded JSON credentials are appended directly after the trailing "Student=", so
	 * this value must keep ending with that parameter.
	 */
	public String Login_Url = "https://m.school.example/StudentWebService.asmx/CheckLoginTwo?Student=";
	// 第三方登录的时候校验是不绑定网校账号
	private String MD5Result, CheckThirdAccountLogin = "http://m.school.example/StudentWebService.asmx/CheckThirdAccountLogin?Student=",
			OpenID, ThirdType, ThirdAccountPrams;
	/**
	 * Set by ThirdAccountTask in the background and read in its onPostExecute; it stays at its
	 * previous value (initially null) if encoding fails.
	 */
	private ThirdAccountData ThridBean;
	private PublicFunc MD5 = new PublicFunc();
	/**
	 * Joins the request query to the MD5 signature that ThirdAccountTask appends after it.
	 */
	private String MD5_Code = "&MD5code=";
	/**
	 * Message codes sent by the ShareSDK callbacks and dispatched by handler; each code must match
	 * a case in handleMessage to have any effect.
	 */
	static final int MSG_SHOW_COMPLETE = 1;
	static final int MSG_SHOW_ERROR = 2;
	static final int MSG_SHOW_CANCEL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		initView();
		// Runs after initView so that the shared include's buttons are wired once the layout is
		// set.
		FindViewShare();
	}

	/**
	 * 初始化各个控件 变量
	 */
	private void initView() {
		// 返回键
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		backtv = (TextView) findViewById(R.id.backtv);
		backbtn.setOnClickListener(this);
		backtv.setOnClickListener(this);
		login_edit_user = (EditText) findViewById(R.id.login_edit_user);
		login_edit_pass = (EditText) findViewById(R.id.login_edit_pass);
		login_button = (Button) findViewById(R.id.login_button);
		login_button.setOnClickListener(this);
		// +++++++++++++++++++++++
		go_register = (TextView) findViewById(R.id.go_register);
		forget_password = (TextView) findViewById(R.id.forget_password);
		go_register.setOnClickListener(this);
		forget_password.setOnClickListener(this);
		// +++++++++++++++++++++++
		error_iv = (ImageView) findViewById(R.id.error_iv);
		login_error = (TextView) findViewById(R.id.login_error);
	}

	/**
	 * 找到分享布局中的第三方登录按钮
	 */
	public void FindViewShare() {
		// The third-party buttons live inside the included share layout, so they are looked up
		// under that view rather than the activity root.
		View ShareView = findViewById(R.id.include_share);
		qq_login = (Button) ShareView.findViewById(R.id.qq_login);
		sina_login = (Button) ShareView.findViewById(R.id.sina_login);
		sina_login.setOnClickListener(this);
		qq_login.setOnClickListener(this);
	}

	/**
	 * 当三方登陆用户被第一次登陆弹出框 进行绑定网校账号
	 */
	public void QQ_Login() {
		// If a cached authorization exists and yields a user ID, the bind check starts at once
		// without calling authorize; otherwise it falls through to a fresh authorization.
		final Platform qqweibo = ShareSDK.getPlatform(QQ.NAME);
		if(qqweibo.isAuthValid()){
			// 已经授权了
			System.out.println("QQ---已经授权");
			OpenID =qqweibo.getDb().getUserId();
			ThirdType = "QQ";
			if(OpenID != null){
				System.out.println("QQ返回的用户的ID ----- > "+OpenID);
				Message msg = new Message();
				msg.what = MSG_SHOW_COMPLETE;
				// Builds the payload ThirdAccountTask sends; for OpenID "abc" it produces
				// {'OpenID':'abc','ThirdType':'QQ'}.
				ThirdAccountPrams = "{'OpenID':'" + OpenID + "'"
						+ ",'ThirdType':'" + ThirdType + "'}";
				Bundle OpenData = new Bundle();
				OpenData.putString("ThirdAccountPrams",ThirdAccountPrams);
				msg.setData(OpenData);
				// ShareSDK callbacks may arrive off the UI thread, so results go through handler,
				// which was created on the main thread and touches views there.
				handler.sendMessage(msg);
				return;
			}
		}
		qqweibo.SSOSetting(false); // true, false 是否使用网页授权
		qqweibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				// 授权出错时移除账号
				qqweibo.removeAccount();
				Message msg = new Message();
				msg.what = MSG_SHOW_ERROR;
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				OpenID = qqweibo.getDb().getUserId();
				ThirdType = "QQ";
				System.out.println("QQ授权成功--- "+OpenID);
				Message msg = new Message();
				msg.what = MSG_SHOW_COMPLETE;
				ThirdAccountPrams = "{'OpenID':'" + OpenID + "'"
						+ ",'ThirdType':'" + ThirdType + "'}";
				Bundle OpenData = new Bundle();
				OpenData.putString("ThirdAccountPrams",ThirdAccountPrams);
				msg.setData(OpenData);
				handler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});

		qqweibo.authorize(); // 授权
	}

	/**
	 * 当三方登陆用户被第一次登陆弹出框 进行绑定网校账号
	 */
	public void Sina_Login() {
		final Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		if(weibo.isAuthValid()){
			// 已经授权了
			System.out.println("SINA---已经授权");
			// Mirrors QQ_Login with ThirdType "SINA", so the service receives the same payload
			// shape and only the type differs.
			OpenID = weibo.getDb().getUserId();
			ThirdType = "SINA";
			if(OpenID != null){
				Message msg = new Message();
				msg.what = MSG_SHOW_COMPLETE;
				ThirdAccountPrams = "{'OpenID':'" + OpenID + "'"
						+ ",'ThirdType':'" + ThirdType + "'}";
				Bundle OpenData = new Bundle();
				OpenData.putString("ThirdAccountPrams",ThirdAccountPrams);
				msg.setData(OpenData);
				handler.sendMessage(msg);
				return;
			}
		}
		weibo.SSOSetting(true); // 使用网页授权
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("授权失败");
				weibo.removeAccount();
				Message msg = new Message();
				msg.what = MSG_SHOW_ERROR;
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("SINA授权成功");
				OpenID = weibo.getDb().getUserId();
				ThirdType = "SINA";
				System.out.println("返回的OpenID... "+OpenID);
				Message msg = new Message();
				msg.what = MSG_SHOW_COMPLETE;
				ThirdAccountPrams = "{'OpenID':'" + OpenID+ "'"
						+ ",'ThirdType':'" + ThirdType + "'}";
				Bundle OpenData = new Bundle();
				OpenData.putString("ThirdAccountPrams",ThirdAccountPrams);
				msg.setData(OpenData);
				handler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("取消授权");
				// Unlike the QQ flow, cancelling here reports back through MSG_SHOW_CANCEL.
				Message msg = new Message();
				msg.what = MSG_SHOW_CANCEL;
				handler.sendMessage(msg);
			}
		});
		weibo.authorize();
	}

	// qq WeiBo 授权的一个handler 对消息的处理
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_COMPLETE:
				Bundle data = msg.getData();
				System.out.println("接收。。。ThirdAccountPrams");
				// Passes the JSON payload as the task argument, and the loading dialog stays open
				// until ThirdAccountTask resolves it.
				showThirdAccountDialog(LoginActivity.this,R.layout.loading_process_dialog_color,data.getString("ThirdAccountPrams"));
				break;
			case MSG_SHOW_ERROR:
				Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_SHOW_CANCEL:
				Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	// 正在登陆的网络请求，点击登陆
	public void showRoundProcessDialog(Activity mContext, int layout) {
		// Each call replaces mDialog, so later dismiss calls affect only the most recently shown
		// loading dialog.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.show();
		// 注意此处要放在show之后 否则会报异常
		mDialog.setContentView(layout);
		SetLoginTask setloginTask = new SetLoginTask();
		// The task takes no parameters; it reads the trimmed credentials from fields that
		// LoginAction has already set.
		setloginTask.execute(null, null, null);
	}

	// 第三方登录是否绑定过网校帐号任务
	public void showThirdAccountDialog(Activity mContext, int layout, String Url) {

		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.show();
		mDialog.setContentView(layout);
		System.out.println("赚圈圈···");
		ThirdAccountTask thirdAccountMsgTask = new ThirdAccountTask();
		// The payload is passed in as params[0] rather than read from a field.
		thirdAccountMsgTask.execute(Url);
	}

	// 提示 第三方登录
	public void ShowDialogIsLogin(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//第三方登录绑定网校账号
						mDialog.dismiss();
						Intent intent = new Intent(LoginActivity.this,Third_AccountBind.class);
						intent.putExtra("OpenID", OpenID);
						intent.putExtra("ThirdType", ThirdType);
						startActivity(intent);
						finish();
					}
				});
		builder.create().show();
	}

	/**
	 * 登陆的返回结果码
	 */
	private void LoginResultCode() {
		// parseJsonArray receives the raw response and the activity; for example, a result of "-3"
		// shows the wrong-password message, and any other non-empty value counts as a successful
		// ID.
		Result_S_ID = jsonUtils.parseJsonArray(Log_ResultCode, this);
		if ("-2".equals(Result_S_ID)) {
			login_error.setText("用户已经被禁止登陆。");
			error_iv.setVisibility(View.VISIBLE);
			mDialog.dismiss();
		} else if ("-3".equals(Result_S_ID)) {
			login_error.setText("密码错误。");
			error_iv.setVisibility(View.VISIBLE);
			mDialog.dismiss();
		} else if ("-4".equals(Result_S_ID)) {
			login_error.setText("帐号不存在。");
			error_iv.setVisibility(View.VISIBLE);
			mDialog.dismiss();
		} else if (Result_S_ID == null || "".equals(Result_S_ID)) {
			// 请求失败或返回无法识别
			login_error.setText("登陆失败,请重新登陆!");
			error_iv.setVisibility(View.VISIBLE);
			mDialog.dismiss();
		} else {
			// 登陆的处理
			error_iv.setVisibility(View.GONE);
			init();
		}
	}

	/**
	 * 登陆成功后，返回其他页面时的提醒动作
	 */
	public void init() {
		// 跳到原来的界面
		SharedPreferences LoginJson_preferences = getSharedPreferences(
				"BelnefenDictionary_LoginInfo", MODE_PRIVATE);
		// Missing keys default to "", so the caller receives empty strings rather than null for
		// any value that was never stored.
		S_ID = LoginJson_preferences.getString("S_ID", "");
		S_Name = LoginJson_preferences.getString("S_Name", "");
		S_RealName = LoginJson_preferences.getString("S_RealName", "");
		S_Head = LoginJson_preferences.getString("S_Head", "");
		System.out.println("init S_ID : " + S_ID);
		System.out.println("init S_Name : " + S_Name);
		System.out.println("init S_Head : " + S_Head);
		Intent intent = new Intent();
		intent.putExtra("S_ID", S_ID);
		intent.putExtra("S_Name", S_Name);
		intent.putExtra("S_RealName", S_RealName);
		intent.putExtra("S_Head", S_Head);
		// The calling screen tells a successful login apart from other returns by result code 10.
		setResult(10, intent);
		finish();
		mDialog.dismiss();
	}

	/**
	 * 登陆的请求事件 1.校验输入框内容是否为空 2.如果为空给出提示效果 3.登陆成功动作处理 登陆状态失败 4.做出错误提示
	 */
	private void LoginAction() {
		login_edit_user_String = login_edit_user.getText().toString().trim();
		login_edit_pass_String = login_edit_pass.getText().toString().trim();
		// The fields are trimmed first, so input made only of spaces counts as empty.
		if ("".equals(login_edit_user_String) || login_edit_user_String == null) {
			error_iv.setVisibility(View.VISIBLE);
			login_error.setText("手机号/用户名不能为空");
		} else if ("".equals(login_edit_pass_String)
				|| login_edit_pass_String == null) {
			error_iv.setVisibility(View.VISIBLE);
			login_error.setText("请检查密码是否正确");
		} else {
			error_iv.setVisibility(View.VISIBLE);
			login_error.setText("登陆成功!");
			login_error.setTextColor(getResources().getColor(R.color.belnefen_bg));

			// 弹出加载对话框
			if (httpUtils.isNetworkConnected(this)) {
				showRoundProcessDialog(this, R.layout.loading_process_dialog_color);
			}else{
				Toast.makeText(this, "请检查网络设置",Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The back button and back text both close the screen without setting a result.
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		case R.id.backtv:
			finish();
			break;
		case R.id.login_button:
			LoginAction();
			break;
		case R.id.go_register:
			Intent intent_register = new Intent(this, RegisterActivity.class);
			startActivity(intent_register);
			break;
		case R.id.forget_password:
			Intent intent_forpass = new Intent(this,
					ForgetPassWord_Activity.class);
			startActivity(intent_forpass);
			break;
		case R.id.qq_login:
			QQ_Login();
			break;
		case R.id.sina_login:
			Sina_Login();
			break;
		default:
			break;
		}
	}

	/**
	 * 监听对回退键的监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on key-down and consumed, so the default back handling never runs for
		// this screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 从登录界面进入登录的handler处理 进行 url 地址构造请求的处理
	class SetLoginTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// 获取登陆的状态封装成字符串传回 "-4","S_ID"
			LoginJson = "{'SName':'" + ForgetPassWord_Activity.escapeJsonValue(login_edit_user_String) + "'"
					+ ",'SPassword':'" + ForgetPassWord_Activity.escapeJsonValue(login_edit_pass_String) + "'}";
			System.out.println("发送登录的请求 : " + Login_Url);
			try {
				// The JSON is percent-encoded so that braces, quotes and non-ASCII names survive
				// as a single query parameter value.
				String urlEncoding = URLEncoder
						.encode(LoginJson, "UTF-8");
				System.out.println("发送登录的请求 -- 2 : " + Login_Url);
				// 调用接口 获取返回码
				Log_ResultCode = httpUtils.checkMsg(Login_Url + urlEncoding);
				System.out.println("登陆返回码 : " + Log_ResultCode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// 先判断返回的码
			LoginResultCode();
		}
	}

	/**
	 * 第三方登录是否绑定过网校的任务
	 * 
	 */
	class ThirdAccountTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			System.out.println("Task···");
			String Params = params[0];
			try {
				String urlEncoding = URLEncoder.encode(Params, "UTF-8");
				// The signature is computed over the unencoded payload plus a fixed suffix, so the
				// receiver must decode the query before checking the hash.
				MD5Result = MD5.getMD5Str(Params
						+ "YOUR_API_SECRET_KEY");
				// 调用接口 获取返回码
				ThridBean = httpUtils.getThridAccountList(CheckThirdAccountLogin
						+ urlEncoding + MD5_Code + MD5Result);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// 先判断返回的码 再存储信息并返回
			System.out.println("数据======》 : "+ThridBean.getResultStr());
			System.out.println("数据======》 : "+ThridBean.ResultData.getS_ID());
			// ResultState "1" means the account is already bound, "0" means binding is needed, and
			// anything else is treated as a failure.
			String ResultMsg = ThridBean.getResultState();
			if ("1".equals(ResultMsg)) {
				SharedPreferences LoginJson_preferences = getSharedPreferences(
						"BelnefenDictionary_LoginInfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = LoginJson_preferences.edit();
				// Stores the profile under the same preference file and keys that init reads, so
				// later screens can read the login state from them.
				editor.putString("S_ID", ThridBean.ResultData.getS_ID());
				editor.putString("S_Name", ThridBean.ResultData.getS_Name());
				editor.putString("S_PassWord", ThridBean.ResultData.getS_PassWord());
				editor.putString("S_NickName", ThridBean.ResultData.getS_NickName());
				editor.putString("S_RealName", ThridBean.ResultData.getS_RealName());
				editor.putString("S_Sex", ThridBean.ResultData.getS_Sex());
				editor.putString("S_Email", ThridBean.ResultData.getS_Email());
				editor.putString("S_Telephone", ThridBean.ResultData.getS_Telephone());
				editor.putString("S_Address", ThridBean.ResultData.getS_Address());
				editor.putString("S_MailCode", ThridBean.ResultData.getS_MailCode());
				editor.putString("S_RegDate", ThridBean.ResultData.getS_RegDate());
				editor.putString("S_LastLogin", ThridBean.ResultData.getS_LastLogin());
				editor.putString("S_Type", ThridBean.ResultData.getS_Type());
				editor.putString("S_State", ThridBean.ResultData.getS_State());
				editor.putString("S_Money", ThridBean.ResultData.getS_Money() );
				S_Head = ThridBean.ResultData.getS_Head();
				System.out.println("333 --- > " + S_Head);
				// A head value of "" or the literal string "null" is stored as "", while the
				// result intent below carries the value as received.
				if (!"".equals(S_Head) && !"null".equals(S_Head)) {
					editor.putString("S_Head", ThridBean.ResultData.getS_Head());
					System.out.println("editor --- > " + ThridBean.ResultData.getS_Head());
				} else if ("null".equals(S_Head)) {
					editor.putString("S_Head", "");
				} else {
					editor.putString("S_Head", "");
				}
				editor.commit();
				Intent intent = new Intent();
				intent.putExtra("S_ID", ThridBean.ResultData.getS_ID());
				intent.putExtra("S_Name", ThridBean.ResultData.getS_Name());
				intent.putExtra("S_RealName", ThridBean.ResultData.getS_RealName());
				intent.putExtra("S_Head", ThridBean.ResultData.getS_Head());
				System.out.println("intent --- > " + ThridBean.ResultData.getS_ID());
				System.out.println("intent --- > " + ThridBean.ResultData.getS_RealName());
				System.out.println("intent --- > " + ThridBean.ResultData.getS_RealName());
				System.out.println("intent --- > " + ThridBean.ResultData.getS_Head());
				// Uses the same result code 10 as the password login, so the caller handles both
				// kinds of login the same way.
				setResult(10, intent);
				finish();
				mDialog.dismiss();
			} else if("0".equals(ResultMsg)){
				//执行绑定的动作
				ShowDialogIsLogin("请先绑定网校账号");
			}else {
				// 提示 失败
				AlertDialog.Builder builder = new AlertDialog.Builder(
						LoginActivity.this);
				builder.setMessage("登陆失败,请重新登陆!");
				builder.setTitle("温馨提示");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Closes both the prompt and the loading dialog, leaving the user
								// on the login screen to try again.
								mDialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	}
}
