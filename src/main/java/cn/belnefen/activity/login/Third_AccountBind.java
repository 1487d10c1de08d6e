/*
 * Lets a user who signed in through a third-party account (OpenID and ThirdType from the launching
 * Intent) link it to an existing account or to a newly registered one, chosen by two tab buttons
 * that swap layouts. The new-account path first requests an SMS code through TelMessageTask, then
 * BindNewAccount validates the form and starts BindNewAccountTask. Each bind task signs a
 * JSON-style parameter string with an MD5 digest and calls HttpUtils off the UI thread. On state
 * "1" it saves the profile to SharedPreferences and shows a dialog that returns result code 10 to
 * the caller.
 */
package cn.belnefen.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.belnefen.bean.BindNewUser;
import cn.belnefen.bean.BindUser;
import cn.belnefen.dictionary.R;
import cn.belnefen.utils.HttpUtils;
import cn.belnefen.utils.JsonUtils;
import cn.belnefen.utils.PublicFunc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The String fields hold trimmed form input captured on the UI thread, and the AsyncTask inner
 * classes read them in doInBackground, so they must be set before the matching task is executed.
 */
@SuppressLint("ResourceAsColor")
public class Third_AccountBind extends Activity implements View.OnClickListener {

	//新帐号绑定
	private RelativeLayout new_Bind_layout;
	
	//老帐号绑定
	private RelativeLayout Right_off_Bind_layout;
	
	//老帐号绑定
	private EditText name_edit;
	private EditText tel_edit;
	private Button bind_btn;
	/**
	 * These lower-case nameEditString and telEditString belong to the existing-account form. They
	 * are separate from the capitalised NameEditString and TelEditString of the new-account form
	 * despite the near-identical names.
	 */
	private String nameEditString;
	private String telEditString;
	
	//新帐号注册
	private EditText name_edit_new;
	private EditText tel_edit_new;
	private EditText register_edit_maeeage;
	private EditText login_edit_pass;
	private CheckBox checkbox_new;
	private Button register_get_message_btn;
	private Button bind_btn_new;
	
	private String NameEditString;
	private String TelEditString;
	private String PassEditString;
	private String MsgEditString;
	
	/**
	 * Set only by the checkbox listener, to "选中" or "未选中". It stays null until the box is first
	 * toggled, which BindNewAccount treats the same as unchecked.
	 */
	private String CheckBox_Flag;
	
	//头像地址
	private String S_Head;
	
	private ImageButton backbtn;
	private Button ZJ_Bind;
	private Button New_Bind;
	
	
	/**
	 * Resend countdown for the code button. It is started only after a code request returns a
	 * success code and is cancelled in onDestroy.
	 */
	private TimeCount time;
	
	/**
	 * Bind responses are written in doInBackground and read in onPostExecute and again later in
	 * the success dialog's OK handler.
	 */
	private BindUser mBindUser;
	private BindNewUser mBindNewUser;
	
	/**
	 * Loading dialog for a running bind task. Each show...ProcessDialog call replaces it, and the
	 * task's onPostExecute dismisses it.
	 */
	private AlertDialog mDialog;
	
	/**
	 * Phone number of the last SMS code request. It starts as "" and is compared with the
	 * new-account phone field before binding, so the entered code must belong to that number.
	 */
	private String TempTelPhone = "";
	
	private HttpUtils httpUtils = new HttpUtils();
	
	/**
	 * Raw result of the SMS request. "0" or null, "-1" and "-2" map to error toasts, and any other
	 * non-empty value counts as sent.
	 */
	private String Msg_ResultCode;
	
	//验证码接口
	private String SendCheckMsg = "http://m.service-host.example/StudentWebService.asmx/SendCheckMsg?Mobile=";
	//新帐号绑定接口
	private String BindNewUserUrl = "https://m.service-host.example/StudentWebService.asmx/BindNewUserThirdAccount?Student=";
	/**
	 * The unencoded form of this string is hashed for the MD5code value, while its URL-encoded
	 * form is sent as the Student value.
	 */
	private String BindNewUserPrarms;
	
	//直接帐号绑定接口
	private String BindUserUrl = "https://m.service-host.example/StudentWebService.asmx/BindUserThirdAccount?Student=";
	private String BindUserPrarms;
	

	private PublicFunc MD5 = new PublicFunc();
	private String MD5Result;
	/**
	 * Query parameter name placed between the encoded parameters and the digest in every signed
	 * URL.
	 */
	private String MD5_Code = "&MD5code=";

	/**
	 * Both values come from the launching Intent in onCreate and are copied into both bind
	 * requests as given.
	 */
	private String OpenID;
	private String ThirdType;
	
	/**
	 * Hides the title bar before setContentView, reads the third-party identity, then looks up
	 * views and wires listeners.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//	禁止手机顶部标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.third_account_bind);
		
		OpenID = getIntent().getStringExtra("OpenID");
		ThirdType = getIntent().getStringExtra("ThirdType");

		backbtn = (ImageButton) findViewById(R.id.backbtn);
		
		// 60000 ms total with 1000 ms ticks, so onTick shows a count starting near 60 and falling
		// by one each second until onFinish re-enables the button.
		time = new TimeCount(60000, 1000);//构造CountDownTimer对象

		initBindView();
		initNewBindView();
		// Must run after both init methods, because it registers listeners on the views they look
		// up; otherwise those fields would still be null.
		initClick();
	}

	/**
	 * Looks up the tab buttons and the existing-account form. new_Bind_layout, which the tabs also
	 * toggle, is looked up in initNewBindView.
	 */
	public void initBindView(){
		
		ZJ_Bind = (Button) findViewById(R.id.ZJ_Bind);
		
		New_Bind = (Button) findViewById(R.id.New_Bind);
		
		Right_off_Bind_layout = (RelativeLayout) findViewById(R.id.Right_off_Bind_layout);
		
		name_edit = (EditText) findViewById(R.id.name_edit);
		tel_edit = (EditText) findViewById(R.id.tel_edit);
		
		bind_btn = (Button) findViewById(R.id.bind_btn);
		
	}
	
	public void initNewBindView(){
		
		new_Bind_layout = (RelativeLayout) findViewById(R.id.new_Bind_layout);
		name_edit_new = (EditText) findViewById(R.id.name_edit_new);
		tel_edit_new = (EditText) findViewById(R.id.tel_edit_new);
		register_edit_maeeage = (EditText) findViewById(R.id.register_edit_maeeage);
		register_get_message_btn = (Button) findViewById(R.id.register_get_message_btn);
		login_edit_pass = (EditText) findViewById(R.id.login_edit_pass);
		checkbox_new = (CheckBox) findViewById(R.id.checkbox_new);
		bind_btn_new = (Button) findViewById(R.id.bind_btn_new);
		
		
	}
	
	
	/**
	 * Every button routes to this activity's onClick, which dispatches by view id. Only the
	 * checkbox gets its own listener, which turns its checked state into CheckBox_Flag.
	 */
	public void initClick() {
		register_get_message_btn.setOnClickListener(this);
		ZJ_Bind.setOnClickListener(this);
		New_Bind.setOnClickListener(this);
		
		backbtn.setOnClickListener(this);
		bind_btn.setOnClickListener(this);
		bind_btn_new.setOnClickListener(this);
		checkbox_new.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							CheckBox_Flag = "选中";
						}else{
							CheckBox_Flag = "未选中";
						}
						
					}
				});
	}
	
	/**
	 * Shows a bare AlertDialog, sets the given layout on it after show(), then starts the task.
	 * The task's onPostExecute later dismisses mDialog.
	 */
	public void showBindNewProcessDialog(Activity mContext, int layout){
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.show();
		mDialog.setContentView(layout);
		
		BindNewAccountTask BindNewAccountTask = new BindNewAccountTask();
		BindNewAccountTask.execute();
	}
	
	/**
	 * Same pattern as showBindNewProcessDialog, but for the existing-account task.
	 */
	public void showBindUserProcessDialog(Activity mContext, int layout){
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.show();
		mDialog.setContentView(layout);
		
		BindAccountTask BindAccountTask = new BindAccountTask();
		BindAccountTask.execute();
	}
	
	/**
	 * Requests an SMS code for the new-account phone field. Empty input or no network shows a
	 * toast; otherwise TelMessageTask runs and reads the TelEditString set here. The number's
	 * format is not checked here; the server's "-2" code reports it.
	 */
	public void getEditTextMessg(){
		TelEditString = tel_edit_new.getText().toString().trim();
			if(!"".equals(TelEditString)){			
				if(httpUtils.isNetworkConnected(this)){
					//消息请求执行
					TelMessageTask TelMessagetask = new TelMessageTask();
					TelMessagetask.execute(null, null, null);
				}else{
					Toast.makeText(this, "请检查网络设置", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_LONG).show();
				return;
			}
		
	}
	
	/**
	 * Checks the new-account form in a fixed order: code, name, phone, phone format, password.
	 * Only the first failing check shows its message, so a form with an empty code and an empty
	 * name reports only the code.
	 */
	public void BindNewAccount(){
		
			
			NameEditString = name_edit_new.getText().toString().trim();
			TelEditString = tel_edit_new.getText().toString().trim();
			PassEditString = login_edit_pass.getText().toString().trim();
			MsgEditString = register_edit_maeeage.getText().toString().trim();
			
			if("".equals(MsgEditString)){
				ShowErrorBindDialog("请先获取验证码");
			}else if("".equals(NameEditString)){
				ShowErrorBindDialog("请输入姓名");
			}else if("".equals(TelEditString)){
				ShowErrorBindDialog("请输入手机号");
			}else if(!JsonUtils.isMobileNO(TelEditString)){
				ShowErrorBindDialog("手机号码格式不正确");
			}else if("".equals(PassEditString)){
				ShowErrorBindDialog("请输入密码");
			}else if(!"".equals(MsgEditString) && !"".equals(NameEditString) && !"".equals(TelEditString) && !"".equals(PassEditString)){
				System.out.println("MsgEditString ---- > "+MsgEditString);
				System.out.println("TempTelPhone ---- > "+TempTelPhone);
				System.out.println("TelEditString ---- > "+TelEditString);
				// TempTelPhone only changes after a code request and the phone field is known
				// non-empty here. So this rejects binding both before any code was requested and
				// after the field was edited to a different number than the one the code was sent
				// to.
				if(TempTelPhone.equals(TelEditString) && TempTelPhone != null){
					
					// Agreement must be accepted before the network check; a never-toggled box
					// (null flag) gets the toast.
					if("选中".equals(CheckBox_Flag)){
						//联网
						if(httpUtils.isNetworkConnected(this)){
							showBindNewProcessDialog(this, R.layout.loading_process_dialog_color);
						}else{
							Toast.makeText(this, "请检查网络设置", Toast.LENGTH_LONG).show();
						}
						
					}else{
						Toast.makeText(this, "点击同意用户晨曦协议", Toast.LENGTH_SHORT).show();
					}
				
				}else{
					ShowErrorBindDialog("请输入正确的手机号和验证码");
				}
			}
			
		
	}
	
	/**
	 * Validates the existing-account form: an empty name or an empty phone each show an error
	 * dialog. Otherwise the format check and the network check decide whether
	 * showBindUserProcessDialog runs BindAccountTask.
	 */
	public void BindAccount(){
		nameEditString = name_edit.getText().toString().trim();
		telEditString = tel_edit.getText().toString().trim();
		if("".equals(nameEditString)){
			ShowErrorBindDialog("请输入姓名");
		}else if("".equals(telEditString)){
			ShowErrorBindDialog("请输入手机号");		
		}else if(!"".equals(nameEditString) && !"".equals(telEditString)){			
			if(JsonUtils.isMobileNO(telEditString)){
				ShowErrorBindDialog("手机号码格式不正确");
			}else{
				if(httpUtils.isNetworkConnected(this)){
					showBindUserProcessDialog(this, R.layout.loading_process_dialog_color);
				}else{
					Toast.makeText(this, "请检查网络设置", Toast.LENGTH_LONG).show();
				}
			}
		}else{
			ShowErrorBindDialog("请检查手机号和姓名是否正确");
		}
		
	}
	
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//标题栏返回按钮
		case R.id.backbtn:
			Third_AccountBind.this.finish();
			break;
		// This button is unclickable while the countdown runs, because onTick disables it and
		// onFinish re-enables it.
		case R.id.register_get_message_btn://重新获取验证码
			//联网
			getEditTextMessg();
			break;
			
		// ZJ_Bind and New_Bind act as a two-segment tab. Each shows its own layout, hides the
		// other, and swaps pressed and unpressed backgrounds and text colours, so exactly one
		// looks selected.
		case R.id.ZJ_Bind://直接绑定
			Right_off_Bind_layout.setVisibility(View.VISIBLE);
			new_Bind_layout.setVisibility(View.GONE);
			ZJ_Bind.setBackgroundResource(R.drawable.bind_left_pressed_button_shape);
			New_Bind.setBackgroundResource(R.drawable.bind_right_button_shape);
			ZJ_Bind.setTextColor(getResources().getColor(R.color.bind_btn_p));
			New_Bind.setTextColor(getResources().getColor(R.color.bind_btn));
			break;
		case R.id.New_Bind://新建绑定
			new_Bind_layout.setVisibility(View.VISIBLE);
			Right_off_Bind_layout.setVisibility(View.GONE);
			ZJ_Bind.setBackgroundResource(R.drawable.bind_left_button_shape);
			New_Bind.setBackgroundResource(R.drawable.bind_right_pressed_button_shape);
			New_Bind.setTextColor(getResources().getColor(R.color.bind_btn_p));
			ZJ_Bind.setTextColor(getResources().getColor(R.color.bind_btn));
			break;
		case R.id.bind_btn://直接帐号绑定
			BindAccount();
			break;
		case R.id.bind_btn_new://新帐号绑定
			BindNewAccount();
			break;
		

		default:
			break;
		}
	}
	

	/**
	 * Generic notice dialog whose OK button only dismisses it. It is used for validation errors
	 * and bind failures.
	 */
	public void ShowErrorBindDialog(String message){
		 //创建一个AlertDialog.Builder对象
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("温馨提示");
		        
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				dialog.dismiss();
 			}
 		});
 				        
      builder.create().show();
	}
	
	/**
	 * show() returns at once, so onPostExecute goes on to commit the profile before the user can
	 * press OK. OK then returns result code 10 with four fields of mBindNewUser and finishes the
	 * activity.
	 */
	public void ShowNewBindOKDialog(String message){
		 //创建一个AlertDialog.Builder对象
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("温馨提示");
		        
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				
 				Intent intent = new Intent();
				intent.putExtra("S_ID", mBindNewUser.getResultData().getS_ID());
				intent.putExtra("S_Name", mBindNewUser.getResultData().getS_Name());
				intent.putExtra("S_RealName", mBindNewUser.getResultData().getS_RealName());
				intent.putExtra("S_Head", mBindNewUser.getResultData().getS_Head());
				
				Third_AccountBind.this.setResult(10, intent);
				Third_AccountBind.this.finish();
				
 			}
 		});
 				        
      builder.create().show();
	}
	
	/**
	 * Mirrors ShowNewBindOKDialog, but reads the fields from mBindUser, the existing-account
	 * response.
	 */
	public void ShowBindOKDialog(String message){
		 //创建一个AlertDialog.Builder对象
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
       builder.setMessage(message);
       builder.setTitle("温馨提示");
		        
       builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("S_ID", mBindUser.getResultData().getS_ID());
				intent.putExtra("S_Name", mBindUser.getResultData().getS_Name());
				intent.putExtra("S_RealName", mBindUser.getResultData().getS_RealName());
				intent.putExtra("S_Head", mBindUser.getResultData().getS_Head());
				
				Third_AccountBind.this.setResult(10, intent);
				Third_AccountBind.this.finish();
			}
		});
				        
     builder.create().show();
	}
	
	/**
	 * 获取短信验证码
	 *
	 */
	class TelMessageTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			
			// Signs the request by hashing the phone number with a fixed suffix appended. The
			// phone goes in Mobile and the digest in MD5code.
			MD5Result = MD5.getMD5Str(TelEditString+"YOUR_API_SECRET_KEY");

			Msg_ResultCode = httpUtils.SendcheckMsg(SendCheckMsg+TelEditString+MD5_Code+MD5Result);
			
			System.out.println("短信验证请求地址 : "+SendCheckMsg+TelEditString);
			System.out.println("短信验证返回码 : "+Msg_ResultCode);
			System.out.println("短信验证返回码 : "+Msg_ResultCode);
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Recorded before the result code is checked, so even a failed request updates the
			// number that BindNewAccount compares against.
			TempTelPhone =  TelEditString;
			
			if("0".equals(Msg_ResultCode) || Msg_ResultCode == null){
				Toast.makeText(Third_AccountBind.this , "服务器出错!", Toast.LENGTH_LONG).show();
			}else if("-1".equals(Msg_ResultCode)){
				Toast.makeText(Third_AccountBind.this , "该手机号码已经注册过!", Toast.LENGTH_LONG).show();
			}else if("-2".equals(Msg_ResultCode)){
				Toast.makeText(Third_AccountBind.this , "手机号格式错误!", Toast.LENGTH_LONG).show();
			}else if(!"".equals(Msg_ResultCode) && !"0".equals(Msg_ResultCode) && !"-1".equals(Msg_ResultCode) && !"-2".equals(Msg_ResultCode)){
				time.start();
			}
		}
	}
	
	
	/**新帐号绑定任务（新帐号绑定任务）
	 *
	 */
	class BindNewAccountTask extends AsyncTask<Void, Void, Void>{
	
		@Override
		protected Void doInBackground(Void... params) {
			
			// Builds a single-quoted JSON-like object. The four typed values pass through
			// ForgetPassWord_Activity.escapeJsonValue, while OpenID and ThirdType are inserted as
			// received.
			BindNewUserPrarms = "{'UserRealName':'"+ForgetPassWord_Activity.escapeJsonValue(NameEditString)+"','UserName':'"+ForgetPassWord_Activity.escapeJsonValue(TelEditString)+"','UserPwd':'"+ForgetPassWord_Activity.escapeJsonValue(PassEditString)+"','Msg':'"+ForgetPassWord_Activity.escapeJsonValue(MsgEditString)+"','OpenID':'"+OpenID+"','ThirdType':'"+ThirdType+"'}";
		
			try {
				// UTF-8 is required on every Java platform, so the catch below is not expected to
				// run. The digest covers the unencoded string, while the URL carries the encoded
				// form.
				String urlEncoding = URLEncoder.encode(BindNewUserPrarms,"UTF-8");
				
				MD5Result = MD5.getMD5Str(BindNewUserPrarms+"YOUR_API_SECRET_KEY");
				mBindNewUser = httpUtils.BindNewList(BindNewUserUrl+urlEncoding+MD5_Code+MD5Result);
				
				System.out.println("新的绑定地址 : ----  "+BindNewUserUrl+MD5_Code+MD5Result);
				
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			
			String state = mBindNewUser.getResultState();
			System.out.println("绑定之后的返回码 : "+state);
			
			if(!"".equals(state) || state != null){
				// State "1" closes the loader, shows the success dialog and saves the returned
				// profile. "0" and any other state close the loader and show a failure dialog.
				if("1".equals(state)){
					mDialog.dismiss();
					ShowNewBindOKDialog("绑定成功!");
					
					//保存返回对象
					SharedPreferences LoginJson_preferences = Third_AccountBind.this.getSharedPreferences("BelnefenDictionary_LoginInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = LoginJson_preferences.edit();

					editor.putString("S_ID", mBindNewUser.getResultData().getS_ID());
					editor.putString("S_Name", mBindNewUser.getResultData().getS_Name());
					editor.putString("S_PassWord", mBindNewUser.getResultData().getS_PassWord());
					editor.putString("S_NickName", mBindNewUser.getResultData().getS_NickName());
					editor.putString("S_RealName", mBindNewUser.getResultData().getS_RealName());
					editor.putString("S_Sex", mBindNewUser.getResultData().getS_Sex());
					editor.putString("S_Email", mBindNewUser.getResultData().getS_Email());
					
					
					//以下为界面初始化数据
					editor.putString("S_Telephone", "");
					editor.putString("S_Address", "");
					editor.putString("S_MailCode", "");
					editor.putString("S_RegDate", "");
					editor.putString("S_LastLogin", "");
					editor.putString("S_Type", "");
					editor.putString("S_State", "");
					editor.putString("S_Money", "");
					
					
					S_Head = mBindNewUser.getResultData().getS_Head();
					// The avatar path is stored as returned unless it is empty or the literal text
					// "null"; both of those are stored as "".
					if(!"".equals(S_Head) && !"null".equals(S_Head)){
						editor.putString("S_Head", mBindNewUser.getResultData().getS_Head());
					}else if("null".equals(S_Head)){
						editor.putString("S_Head","");
					}else{
						editor.putString("S_Head","");
					}
					
					editor.commit();

					
				}else if("0".equals(state)){
					mDialog.dismiss();
					ShowErrorBindDialog("绑定失败!");
				}else{
					mDialog.dismiss();
					ShowErrorBindDialog("绑定失败!");
				}
			}
			
		}
	
	}
	
	
	/**帐号绑定任务（帐号绑定任务）
	 *
	 */
	class BindAccountTask extends AsyncTask<Void, Void, Void>{
	
		@Override
		protected Void doInBackground(Void... params) {
			
			// Existing-account request: the name and phone fields fill UserName and UserPwd
			// through escapeJsonValue, followed by OpenID and ThirdType.
			BindUserPrarms = "{'UserName':'"+ForgetPassWord_Activity.escapeJsonValue(nameEditString)+"','UserPwd':'"+ForgetPassWord_Activity.escapeJsonValue(telEditString)+"','OpenID':'"+OpenID+"','ThirdType':'"+ThirdType+"'}";
		
			try {
				String urlEncoding = URLEncoder.encode(BindUserPrarms,"UTF-8");
				
				MD5Result = MD5.getMD5Str(BindUserPrarms+"YOUR_API_SECRET_KEY");
				mBindUser = httpUtils.BindUserList(BindUserUrl+urlEncoding+MD5_Code+MD5Result);
				
				System.out.println("直接绑定地址 -------> : "+BindUserUrl+MD5_Code+MD5Result);
				
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Unlike the new-account task, the loader is dismissed before any branch, so it closes
			// on every outcome that reaches this point.
			mDialog.dismiss();
			
			String state = mBindUser.getResultState();
			System.out.println("直接绑定地址 -------> 返回码 : "+state);
			System.out.println("直接绑定地址 -------> 返回信息 : "+mBindUser.getResultStr());
			
			if(!"".equals(state) || state != null){
				if("1".equals(state)){
					ShowBindOKDialog("绑定成功!");
					if(!"".equals(state) || state != null){
						if("1".equals(state)){

							//保存返回对象
							SharedPreferences LoginJson_preferences = Third_AccountBind.this.getSharedPreferences("BelnefenDictionary_LoginInfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = LoginJson_preferences.edit();

							// Writes the same keys as BindNewAccountTask, so either bind path
							// leaves the login record in one shape.
							editor.putString("S_ID", mBindUser.getResultData().getS_ID());
							editor.putString("S_Name", mBindUser.getResultData().getS_Name());
							editor.putString("S_PassWord", mBindUser.getResultData().getS_PassWord());
							editor.putString("S_NickName", mBindUser.getResultData().getS_NickName());
							editor.putString("S_RealName", mBindUser.getResultData().getS_RealName());
							editor.putString("S_Sex", mBindUser.getResultData().getS_Sex());
							editor.putString("S_Email", mBindUser.getResultData().getS_Email());
							
							
							//以下为界面初始化数据
							editor.putString("S_Telephone", "");
							editor.putString("S_Address", "");
							editor.putString("S_MailCode", "");
							editor.putString("S_RegDate", "");
							editor.putString("S_LastLogin", "");
							editor.putString("S_Type", "");
							editor.putString("S_State", "");
							editor.putString("S_Money", "");
							
							
							S_Head = mBindUser.getResultData().getS_Head();
							if(!"".equals(S_Head) && !"null".equals(S_Head)){
								editor.putString("S_Head", mBindUser.getResultData().getS_Head());
							}else if("null".equals(S_Head)){
								editor.putString("S_Head","");
							}else{
								editor.putString("S_Head","");
							}
							
							editor.commit();

							
						}else if("0".equals(state)){
							ShowErrorBindDialog("绑定失败!");
						}else{
							ShowErrorBindDialog("绑定失败!");
						}
					}
				}else if("0".equals(state)){
					ShowErrorBindDialog("绑定失败!");
				}else{
					ShowErrorBindDialog("绑定失败!");
				}
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Cancelling stops pending onTick and onFinish callbacks from touching the button after
		// the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	/* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
        	// Countdown over: restore the original label, clickability and background so a new
        	// code can be requested.
        	register_get_message_btn.setText("重新获取验证码");
        	register_get_message_btn.setClickable(true);
        	register_get_message_btn.setBackgroundResource(R.drawable.get_message_background);
        }

        @Override
        public void onTick(long millisUntilFinished){// 计时过程显示
        	// Runs on each tick and keeps the button disabled. It shows whole seconds left by
        	// integer division; for example, 42500 ms remaining displays 42.
        	register_get_message_btn.setBackgroundResource(R.drawable.get_message_noclick_background);
        	register_get_message_btn.setClickable(false);
        	register_get_message_btn.setText("重新发送  (" + millisUntilFinished / 1000 + ")");
        }
    }

}
