/*
 * Shows the account header, the settings rows and four study-tool buttons, and routes every tap
 * through one click switch. onCreateView binds the views, then reads two SharedPreferences files
 * to draw the header in one of three states: account login, share login or guest. It also caches
 * the installed version name. The fields S_ID, S_Name, S_RealName and S_Head are shared state, set
 * by ReadUserConfig or by onActivityResult. Head_ImageTask later reads S_Head in the background to
 * fetch the avatar. Logout, the version check and sharing each end in a dialog, a text change or a
 * new activity, never in a return value.
 */
package cn.belnefen.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnefen.activity.BottomTabActivity;
import cn.belnefen.activity.FeedbackActivity;
import cn.belnefen.activity.login.LoginActivity;
import cn.belnefen.activity.login.RegisterActivity;
import cn.belnefen.activity.webview.StudyToolWebView;
import cn.belnefen.bean.DictionaryVersion;
import cn.belnefen.dictionary.R;
import cn.belnefen.ui.ActionSheetDialog;
import cn.belnefen.ui.ActionSheetDialog.OnSheetItemClickListener;
import cn.belnefen.ui.ActionSheetDialog.SheetItemColor;
import cn.belnefen.ui.CircleImageDrawable;
import cn.belnefen.utils.HttpUtils;
import cn.belnefen.utils.ImageDispose;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single instance is the OnClickListener for every wired view, so each new clickable view needs
 * both a setOnClickListener(this) call in FindView and a case in onClick.
 */
@SuppressLint("NewApi")
public class SettingFragment extends Fragment implements OnClickListener {

	private TextView check_tv;// 版本
	private TextView brief_introduction;// 简介
	private ImageView user_iv;// 头像
	/**
	 * Written by Head_ImageTask.doInBackground and read in its onPostExecute, so it only holds the
	 * current avatar once that task has finished.
	 */
	private Bitmap Head_bitmap;// 头像

	private TextView login_tv;// 用户名
	private TextView register_tv;// 账号
	private RelativeLayout list1;
	private RelativeLayout list2;
	private RelativeLayout list3;
	private RelativeLayout list4;
	private TextView list1_tv;
	private TextView list2_tv;
	private TextView list3_tv;
	private TextView list4_tv;

	private Button My_set_button;// 注销账号
	private ImageButton shangke;
	private ImageButton zhibo;
	private ImageButton tiku;
	private ImageButton shuji;

	private SharedPreferences UserInfoPreferences;
	private SharedPreferences ShareLoginPreferences;
	/**
	 * Working copy of the stored login data. S_Head is the value handed to
	 * ImageDispose.returnBitMap, and shareName comes from the separate share-login preferences
	 * file.
	 */
	private String S_ID, S_Name, S_RealName, S_Head, shareName;// 用户资料
	/**
	 * Installed versionName, captured once in init and compared by exact string equality in
	 * CheckVersion.
	 */
	private String oldVersion;

	/**
	 * Written on the background thread by CheckVersion, whose onPostExecute reads only the first
	 * element.
	 */
	private ArrayList<DictionaryVersion> version;
	private HttpUtils httpUtils = new HttpUtils();// 实例化一个工具类

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = init(inflater, container);
		return view;
	}

	/**
	 * The order matters: FindView must run before ReadUserConfig, because ReadUserConfig writes
	 * straight into login_tv, register_tv, user_iv and My_set_button.
	 */
	private View init(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.setting_fragment, container,
				false);
		FindView(view);
		ReadUserConfig();
		// Runs while the fragment is attached, because getVersion needs getActivity() for the
		// package manager.
		oldVersion = getVersion();
		return view;
	}

	/**
	 * Both each row container and its inner text view get the listener, and onClick handles the
	 * two ids the same way, so a tap anywhere on a row acts alike.
	 */
	private void FindView(View view) {
		My_set_button = (Button) view.findViewById(R.id.My_set_button);
		My_set_button.setOnClickListener(this);

		check_tv = (TextView) view.findViewById(R.id.check_tv);
		brief_introduction = (TextView) view
				.findViewById(R.id.brief_introduction);

		user_iv = (ImageView) view.findViewById(R.id.user_iv);
		login_tv = (TextView) view.findViewById(R.id.login_tv);
		login_tv.setOnClickListener(this);
		register_tv = (TextView) view.findViewById(R.id.register_tv);
		register_tv.setOnClickListener(this);

		list1 = (RelativeLayout) view.findViewById(R.id.list1);
		list2 = (RelativeLayout) view.findViewById(R.id.list2);
		list3 = (RelativeLayout) view.findViewById(R.id.list3);
		list4 = (RelativeLayout) view.findViewById(R.id.list4);
		list1.setOnClickListener(this);
		list2.setOnClickListener(this);
		list3.setOnClickListener(this);
		list4.setOnClickListener(this);

		list1_tv = (TextView) view.findViewById(R.id.list1_tv);
		list2_tv = (TextView) view.findViewById(R.id.list2_tv);
		list3_tv = (TextView) view.findViewById(R.id.list3_tv);
		list4_tv = (TextView) view.findViewById(R.id.list4_tv);
		list1_tv.setOnClickListener(this);
		list2_tv.setOnClickListener(this);
		list3_tv.setOnClickListener(this);
		list4_tv.setOnClickListener(this);

		shangke = (ImageButton) view.findViewById(R.id.shangke);
		zhibo = (ImageButton) view.findViewById(R.id.zhibo);
		tiku = (ImageButton) view.findViewById(R.id.tiku);
		shuji = (ImageButton) view.findViewById(R.id.shuji);
		shangke.setOnClickListener(this);
		zhibo.setOnClickListener(this);
		tiku.setOnClickListener(this);
		shuji.setOnClickListener(this);
	}

	/**
	 * Picks the header state by priority: a non-empty real name from the login file comes first,
	 * then a non-empty share name, then the guest layout. Missing keys read as "", so an empty or
	 * cleared file always lands in the guest layout.
	 */
	public void ReadUserConfig() {
		UserInfoPreferences = getActivity().getSharedPreferences(
				"BelnefenDictionary_LoginInfo", Context.MODE_PRIVATE);
		S_ID = UserInfoPreferences.getString("S_ID", "");
		S_Name = UserInfoPreferences.getString("S_Name", "");
		S_RealName = UserInfoPreferences.getString("S_RealName", "");
		S_Head = UserInfoPreferences.getString("S_Head", "");
		System.out.println("取回本地账户 :" + S_ID);
		System.out.println("取回本地账户 S_Name:" + S_Name);
		System.out.println("取回本地账户 S_RealName:" + S_RealName);
		System.out.println("取回本地账户 S_Head:" + S_Head);
		
		ShareLoginPreferences = getActivity().getSharedPreferences(
				"BelnefenDictionary_LoginInfo_ShareSDK", Context.MODE_PRIVATE);
		shareName = ShareLoginPreferences.getString("share_Name", "");
		
		if (!"".equals(S_RealName) && S_RealName != null) {
			login_tv.setText(S_RealName);
			login_tv.setClickable(false);
			register_tv.setText("账号:" + S_Name);
			register_tv.setClickable(false);
			brief_introduction.setText("----猫了个咪的，好东西让小妹先发现了 ----");
			My_set_button.setVisibility(View.VISIBLE);
			// The bundled avatar is used when S_Head is empty or the literal text "null".
			// Otherwise the avatar is downloaded only when the network is up; if it is down, a
			// toast is shown and user_iv keeps whatever the layout gave it.
			if ("".equals(S_Head) || "null".equals(S_Head)) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.avatar);
				user_iv.setImageDrawable(new CircleImageDrawable(bitmap));
			} else {
				if (httpUtils.isNetworkConnected(getActivity())) {
					Head_ImageTask Head_ImageTask = new Head_ImageTask();
					Head_ImageTask.execute(null, null, null);
				} else {
					Toast.makeText(getActivity(), "无法连接网络,获取头像失败", 4000)
							.show();
				}
			}
		} else {
			if(!"".equals(shareName) && shareName != null){
				login_tv.setText(shareName);
				login_tv.setClickable(false);
				// Even in the share-login state, the account line shows S_Name from the first
				// preferences file, so with that file empty only the prefix appears.
				register_tv.setText("账号:" + S_Name);
				register_tv.setClickable(false);
				brief_introduction.setText("----猫了个咪的，好东西让小妹先发现了 ----");
				My_set_button.setVisibility(View.VISIBLE);
			}else{
				// The guest layout makes login_tv and register_tv clickable again, so their taps
				// reach the login_tv and register_tv cases in onClick.
				login_tv.setText("点击登录");
				login_tv.setClickable(true);
				register_tv.setVisibility(View.VISIBLE);
				register_tv.setText("还没有账号，先注册去!");
				register_tv.setClickable(true);
				brief_introduction.setText("----知行出品，必属精品 ----");
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.avatar);
				user_iv.setImageDrawable(new CircleImageDrawable(bitmap));
				My_set_button.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.My_set_button:
			ShowDialog();
			break;
		case R.id.login_tv:
			Intent intent_login = new Intent(getActivity(), LoginActivity.class);
			// Request code 0 is the only code that onActivityResult handles, so the login result
			// must come back through this call.
			startActivityForResult(intent_login, 0);
			break;
		case R.id.register_tv:
			Intent intent_register = new Intent(getActivity(),
					RegisterActivity.class);
			startActivity(intent_register);
			break;
		case R.id.list1:
			Intent intent_feed = new Intent(getActivity(),
					FeedbackActivity.class);
			startActivity(intent_feed);
			break;
		case R.id.list1_tv:
			Intent intent_feed_tv = new Intent(getActivity(),
					FeedbackActivity.class);
			startActivity(intent_feed_tv);
			break;
		case R.id.list2:
			// Nothing is dialed until the user picks the sheet item. That item starts ACTION_CALL,
			// which places the call directly and needs the CALL_PHONE permission on Android.
			new ActionSheetDialog(getActivity())
					.builder()
					.setTitle("确认拨出电话")
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("客服热线:400-555-0199",
							SheetItemColor.Red,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Intent intent = new Intent(
											Intent.ACTION_CALL);
									Uri data = Uri.parse("tel:400-555-0199");
									intent.setData(data);
									startActivity(intent);

								}
							}).show();
			break;
		case R.id.list2_tv:
			new ActionSheetDialog(getActivity())
					.builder()
					.setTitle("确认拨出电话")
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("客服热线:400-555-0199",
							SheetItemColor.Red,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Intent intent = new Intent(
											Intent.ACTION_CALL);
									Uri data = Uri.parse("tel:400-555-0199");
									intent.setData(data);
									startActivity(intent);

								}
							}).show();
			break;
		case R.id.list3:
			Share_News();
			break;
		case R.id.list3_tv:
			Share_News();
			break;
		case R.id.list4:
			// The version check runs only with a connection, and its outcome shows up later on
			// check_tv, not here.
			if (httpUtils.isNetworkConnected(getActivity())) {
				CheckVersion mytask = new CheckVersion();
				mytask.execute(null, null, null);
			} else {
				Toast.makeText(getActivity(), "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.list4_tv:
			if (httpUtils.isNetworkConnected(getActivity())) {
				CheckVersion mytask = new CheckVersion();
				mytask.execute(null, null, null);
			} else {
				Toast.makeText(getActivity(), "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.shangke:
			// All four study-tool buttons open StudyToolWebView and differ only in the "type"
			// string extra they pass.
			Intent intent_sk = new Intent(getActivity(), StudyToolWebView.class);
			Bundle bundle_sk = new Bundle();
			bundle_sk.putString("type", "sk");
			intent_sk.putExtras(bundle_sk);
			startActivity(intent_sk);
			break;
		case R.id.zhibo:
			Intent intent_zb = new Intent(getActivity(), StudyToolWebView.class);
			Bundle bundle_zb = new Bundle();
			bundle_zb.putString("type", "zb");
			intent_zb.putExtras(bundle_zb);
			startActivity(intent_zb);
			break;
		case R.id.tiku:
			Intent intent_tk = new Intent(getActivity(), StudyToolWebView.class);
			Bundle bundle_tk = new Bundle();
			bundle_tk.putString("type", "tk");
			intent_tk.putExtras(bundle_tk);
			startActivity(intent_tk);
			break;
		case R.id.shuji:
			Intent intent_sj = new Intent(getActivity(), StudyToolWebView.class);
			Bundle bundle_sj = new Bundle();
			bundle_sj.putString("type", "sj");
			intent_sj.putExtras(bundle_sj);
			startActivity(intent_sj);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks before logging out. The positive button empties both preferences files, starts a fresh
	 * BottomTabActivity and finishes the current one, so the new screen reads empty files and
	 * shows the guest header.
	 */
	public void ShowDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// 设置对话框message内容
		builder.setMessage("确定注销账号?");
		// 设置对话框title
		builder.setTitle("提示");
		// 设置正面按钮
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserInfoPreferences = getActivity().getSharedPreferences("BelnefenDictionary_LoginInfo",
										Context.MODE_PRIVATE);
						ShareLoginPreferences = getActivity().getSharedPreferences("BelnefenDictionary_LoginInfo_ShareSDK",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor UserInfo_editor = UserInfoPreferences.edit();
						SharedPreferences.Editor ShareLogin_editor = ShareLoginPreferences.edit();
						UserInfo_editor.clear();// 清除所有数据
						ShareLogin_editor.clear();// 清除所有数据
						// commit writes synchronously, so the data is already cleared before the
						// new activity starts and calls ReadUserConfig.
						UserInfo_editor.commit();
						ShareLogin_editor.commit();
						Toast.makeText(getActivity(), "已注销账号，请重新登录",
								4000).show();

						Intent refreshIntent = new Intent(getActivity(),
								BottomTabActivity.class);
						startActivity(refreshIntent);
						getActivity().finish();
					}
				});
		// 设置反面按钮
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Result code 10 carries account extras and 20 carries a share name. Any other code, such as
	 * RESULT_CANCELED (0) after the user backs out of LoginActivity, falls to the last branch,
	 * which reloads the first preferences file. The 10 and 20 branches read getExtras() without
	 * checking it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 0:
			if (10 == resultCode) {
				S_ID = intent.getExtras().getString("S_ID");
				S_Name = intent.getExtras().getString("S_Name");
				S_RealName = intent.getExtras().getString("S_RealName");
				S_Head = intent.getExtras().getString("S_Head");
				// Uses the same avatar rule as ReadUserConfig, but here the download starts
				// without a network check.
				if ("".equals(S_Head)) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.avatar);
					user_iv.setImageDrawable(new CircleImageDrawable(bitmap));
				} else if ("null".equals(S_Head)) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.avatar);
					user_iv.setImageDrawable(new CircleImageDrawable(bitmap));
				} else {
					Head_ImageTask Head_ImageTask = new Head_ImageTask();
					Head_ImageTask.execute(null, null, null);
				}
				if ("".equals(S_RealName)) {
					login_tv.setClickable(true);
					brief_introduction.setText("----知行出品，必属精品----");
					register_tv.setVisibility(View.VISIBLE);
					register_tv.setText("还没有账号，先注册去!");
					register_tv.setClickable(true);
					My_set_button.setVisibility(View.GONE);
				} else {
					login_tv.setText(S_RealName);
					login_tv.setClickable(false);
					register_tv.setText("账号:" + S_Name);
					register_tv.setClickable(false);
					brief_introduction.setText("----猫了个咪的，好东西让小妹先发现了 ----");
					My_set_button.setVisibility(View.VISIBLE);
				}
			}else if(20==resultCode){
				// Only shareName is updated in this branch, so the account line reuses whatever
				// S_Name already holds.
				shareName = intent.getExtras().getString("share_Name");
				if ("".equals(shareName)) {
					login_tv.setClickable(true);
					brief_introduction.setText("----知行出品，必属精品----");
					register_tv.setVisibility(View.VISIBLE);
					register_tv.setText("还没有账号，先注册去!");
					register_tv.setClickable(true);
					My_set_button.setVisibility(View.GONE);
				} else {
					login_tv.setText(shareName);
					login_tv.setClickable(false);
					register_tv.setText("账号:" + S_Name);
					register_tv.setClickable(false);
					brief_introduction.setText("----猫了个咪的，好东西让小妹先发现了 ----");
					My_set_button.setVisibility(View.VISIBLE);
				}
			}else {
				// Rebuilds the state from disk, so the header matches whatever LoginActivity saved
				// even when it returned no extras.
				SharedPreferences LoginJson_preferences = getActivity()
						.getSharedPreferences("BelnefenDictionary_LoginInfo",
								Context.MODE_PRIVATE);
				S_ID = LoginJson_preferences.getString("S_ID", "");
				S_Name = LoginJson_preferences.getString("S_Name", "");
				S_RealName = LoginJson_preferences.getString("S_RealName", "");
				S_Head = LoginJson_preferences.getString("S_Head", "");
				if ("".equals(S_Head)) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.avatar);
					user_iv.setImageDrawable(new CircleImageDrawable(bitmap));
				} else if ("null".equals(S_Head)) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.avatar);
					user_iv.setImageDrawable(new CircleImageDrawable(bitmap));
				} else {
					Head_ImageTask Head_ImageTask = new Head_ImageTask();
					Head_ImageTask.execute(null, null, null);
				}

				if ("".equals(S_RealName)) {
					login_tv.setClickable(true);
					brief_introduction.setText("----知行出品，必属精品----");
					register_tv.setVisibility(View.VISIBLE);
					register_tv.setText("还没有账号，先注册去!");
					register_tv.setClickable(true);
					My_set_button.setVisibility(View.GONE);
				} else {
					login_tv.setText(S_RealName);
					login_tv.setClickable(false);
					register_tv.setText("账号:" + S_Name);
					register_tv.setClickable(false);
					brief_introduction.setText("----猫了个咪的，好东西让小妹先发现了 ----");
					My_set_button.setVisibility(View.VISIBLE);
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Returns this package's versionName. On any exception it returns the
	 * can_not_find_version_name string instead, which then never equals a server version.
	 */
	public String getVersion() {
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return getActivity().getString(R.string.can_not_find_version_name);
		}
	}
	
	/**
	 * Sets up the OnekeyShare sheet in dialog mode and shows it. The callback turns each outcome
	 * into a handler message, so the result dialog is built on mHandler's thread rather than on
	 * the thread that runs the callback.
	 */
	private void Share_News(){
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("知行词典");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("学金融，找知行");
		// 设置显示模式
		oks.setDialogMode();
		// text是分享文本
		oks.setText("学金融，找知行");
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://m.dictapp.example/images/logo.png");
		// url是分享内容的链接
		oks.setUrl("学金融，找知行");
		// comment是我对这条分享的评论
		oks.setComment("学金融，找知行");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("学金融，找知行");
		 oks.show(getActivity());
		 //设置分享回复
		 oks.setCallback(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					//操作失败
					System.out.println("分享操作失败 action----- "+ action);
					System.out.println("分享操作失败----- "+  t);
					// Message codes: 0 means failure, 1 success and 2 cancel; mHandler maps them
					// to the dialog text.
					Message msg = Message.obtain();
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
					// 分享成功
					System.out.println("分享操作成功 action----- "+ action);
					System.out.println("分享操作成功----- "+  res);
					Message msg = Message.obtain();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					// 取消分享
					System.out.println("分享操作取消 action----- "+ action);
					Message msg = Message.obtain();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			});
	}
	
	/**
	 * Created at field initialisation, so it is bound to the looper of the thread that builds the
	 * fragment. Any what value other than 1 or 0 is shown as a cancel.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				ShowDialogIsLogin("分享成功!");
			}else if(msg.what==0){
				ShowDialogIsLogin("分享失败!");
			}else{
				ShowDialogIsLogin("取消分享!");
			}
		}
		
	};
	
	/**
	 * A one-button information dialog. The empty listener adds no action, and AlertDialog
	 * dismisses itself when the button is pressed.
	 */
	public void ShowDialogIsLogin(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// 设置对话框message内容
		builder.setMessage(message);
		// 设置对话框title
		builder.setTitle("温馨提示");
		// 设置正面按钮
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}

	/**
	 * Fetches the version XML off the main thread and updates check_tv in onPostExecute, which
	 * runs on the main thread.
	 */
	class CheckVersion extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If the fetch or parse throws, the exception is only printed and version keeps
				// its previous value.
				version = httpUtils
						.Dictionary_VersionForXML("http://m.dictapp.example/dictionary_version.xml");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// 获取版本信息失败
			if (version == null || version.isEmpty()) {
				return;
			}
			String newVersion, newDownloadURL;
			newVersion = version.get(0).getVersion();
			version.get(0).getVersionCode();
			version.get(0).getApkName();
			version.get(0).getUpdateTime();
			newDownloadURL = version.get(0).getDownloadURL();
			version.get(0).getDisplayMessage();
			// The comparison is exact text, so an installed "1.2" against a server "1.2.0" counts
			// as different and takes the update path.
			if (!"".equals(newVersion) && newVersion != null) {
				if (oldVersion.equals(newVersion)) {
					check_tv.setText("已经是最新版本");
					check_tv.setTextColor(Color.parseColor("#5BA924"));
				} else {
					check_tv.setText("已有最新版本请更新");
					check_tv.setTextColor(Color.parseColor("#EA7175"));
					// The browser or download view opens only when HttpUtils.isAppDownloadUrl
					// accepts the URL; otherwise only the red text is shown.
					if (httpUtils.isAppDownloadUrl(newDownloadURL)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(newDownloadURL));
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Reads S_Head when doInBackground runs, so callers must set S_Head before execute. The bitmap
	 * is then wrapped in a CircleImageDrawable on the main thread.
	 */
	class Head_ImageTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Head_bitmap = ImageDispose.returnBitMap(S_Head);
			return null;
		}

		@SuppressWarnings({ "unused" })
		@Override
		protected void onPostExecute(Void result) {
			user_iv.setImageDrawable(new CircleImageDrawable(Head_bitmap));
			super.onPostExecute(result);
		}
	}
}
