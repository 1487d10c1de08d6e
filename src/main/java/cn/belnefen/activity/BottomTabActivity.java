/*
 * Runs the app's main screen: a tab host with one fragment per entry in the fragments array,
 * switched by a bottom radio group. After the layout is set, it checks the network and, if
 * connected, starts an AsyncTask that fetches a version string on a background thread. When that
 * task finishes on the UI thread, it parses the string and may show an update dialog. The "1"
 * dialog cannot be cancelled, and pressing back while it is shown closes the activity. Outside
 * that dialog, back must be pressed twice within two seconds to exit.
 */
package cn.belnefen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import cn.belnefen.activity.fragment.DictionaryFragment;
import cn.belnefen.activity.fragment.GlossaryFragment;
import cn.belnefen.activity.fragment.SettingFragment;
import cn.belnefen.activity.fragment.VocabularyFragment;
import cn.belnefen.dictionary.R;
import cn.belnefen.utils.CheckVersion;
import cn.belnefen.utils.HttpUtils;

@SuppressLint("ShowToast")
public class BottomTabActivity extends FragmentActivity {
	
	private FragmentTabHost mTabHost;
	
	private RadioGroup mTabRg;
	
	/**
	 * Array order sets the tab index: initView adds tabs in this order, and the radio listener
	 * selects tabs 0 to 3 by the same positions.
	 */
	private final Class fragments[] = { DictionaryFragment.class,
			GlossaryFragment.class, VocabularyFragment.class,
			SettingFragment.class };
	
	/*版本升级部分定义的参数*/
	private String CheckVer;
	
	private CheckVersion Check_utils;
	
	private boolean lockKeyOn;
	
	private HttpUtils httpUtils;
	
	/**
	 * Time in milliseconds of the last back press that showed the exit toast, used to detect a
	 * second press within 2000 ms.
	 */
	private long exitTime; 

	public BottomTabActivity() {
		this.Check_utils = new CheckVersion();
		this.lockKeyOn = false;
		this.httpUtils =new HttpUtils();
		this.exitTime=0;
	}

	// 程序启动运行方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 取消程序运行的title设置
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 解决软键盘遮挡编辑文本框问题
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// 设置标签类的布局页面
		setContentView(R.layout.bottom_tab_activity);

		// 初始化标签类
		initView();

		// 程序启动后检测版本更新
		CheckInstallApp();
	}

	// 判断当前网络是否可用,不可用则提示;可用则检查当前app是否更新
	public void CheckInstallApp(){

		// Without a connection no task is started, so the update check is skipped for this launch.
		if(httpUtils.isNetworkConnected(BottomTabActivity.this)==false){
			Toast.makeText(BottomTabActivity.this, "网络连接不通畅,无法自动检测版本更新!", Toast.LENGTH_LONG).show();
		}else{
			// 专门创建方法和线程去访问网络，检查当前最新版本信息
			CheckVersionApp mytask=new CheckVersionApp();
			mytask.execute();
		}
		
	}

	// 继承AsyncTask方法实现
	class CheckVersionApp extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Any exception is only printed, which leaves CheckVer null, and onPostExecute
				// treats that as "no update".
				CheckVer = Check_utils.checkVersionApp("http://m.dictionary.example/AppVersions.asmx/CheckDictionaryVersion?strVersion=V1.0.1");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// 如果返回的数据0（或未取得数据），则不提示更新
			if (CheckVer == null || "0".equals(CheckVer)) {
				lockKeyOn = false;
			}
			else{
				// 字符串默认从0开始，所以第0位，代表当前的状态值；第1位是间隔号,第2位开始是下载地址
				String v = CheckVer.substring(0,1);
				// The reply is read as one status character, one separator character, then the
				// download path. For example, "1,abc" gives v = "1" and path = "abc".
				String path = CheckVer.substring(2,CheckVer.length());
				System.out.println("返回的升级接口 : "+v);
				System.out.println("返回的path: "+path);

				// Status "2" offers an optional update; "Later" dismisses the dialog and the user
				// keeps using the app.
				if ("2".equals(v)) {
					lockKeyOn = true;

					AlertDialog.Builder builder = new AlertDialog.Builder(BottomTabActivity.this);
					builder.setMessage("发现新版本，需要下载最新版吗？");
					builder.setTitle("版本升级提示");
					builder.setPositiveButton("立即更新",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					builder.setNegativeButton("以后再说",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}else if ("1".equals(v) && httpUtils.isAppDownloadUrl(path)) {
					lockKeyOn = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(BottomTabActivity.this);
					builder.setMessage("请更新到最新版使用！");
					builder.setTitle("提示");
					builder.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 启动手机浏览器打开下载地址
									Intent intent = new Intent(Intent.ACTION_VIEW);
									// The path goes to whichever app handles ACTION_VIEW, usually
									// the browser, and the dialog stays open.
									intent.setData(Uri.parse(path));
									startActivity(intent);
								}
							});
					// 强制更新，锁定动作
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getAction() == KeyEvent.ACTION_DOWN) {
								// Back on this dialog closes the whole activity rather than the
								// dialog, so the app cannot be used without updating.
								finish();
								return true;
							}
							return false;
						}
					});
					// Non-cancelable, so touching outside the dialog does not dismiss it.
					builder.setCancelable(false);
					builder.create().show();
				}
			}
		}
	}

	// 用来设置底部tab栏显示模块参数
	@SuppressLint("ShowToast")
	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, this
				.getSupportFragmentManager(), R.id.realtabcontent);
		final int count = fragments.length;
		for (int i = 0; i < count; i++) {
			// Each tab's tag and indicator are just its index as a string; the visible tab bar is
			// the radio group, not these indicators.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i + "").setIndicator(i + "");
			mTabHost.addTab(tabSpec, fragments[i], null);
		}
		mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio button ids map to tab indexes, which must stay in line with the fragments
				// array.
				switch (checkedId) {
				case R.id.dictionary:
					mTabHost.setCurrentTab(0);
					break;
				case R.id.glossary:
					mTabHost.setCurrentTab(1);
					break;
				case R.id.vocabulary:
					mTabHost.setCurrentTab(2);
					break;
				case R.id.setting:
					mTabHost.setCurrentTab(3);
					break;
				}
			}
		});
		// Tab 0, the dictionary, is selected at start.
		mTabHost.setCurrentTab(0);
	}
	
  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  
            // A press more than 2000 ms after the last recorded one only shows the toast and
            // restarts the window. For example, presses at 10000 and 11500 ms exit, while presses
            // at 10000 and 12500 ms show the toast twice.
            if((System.currentTimeMillis()-exitTime) > 2000){  //System.currentTimeMillis()无论何时调用，肯定大于2000  
                Toast.makeText(getApplicationContext(), "再按一次退出金程词典", Toast.LENGTH_SHORT).show();                                  
                exitTime = System.currentTimeMillis();  
            } else {  
                finish();  
            }  
            // Back is always consumed here, so the default finish never runs.
            return true;   
        }  
        return super.onKeyDown(keyCode, event);  
    } 
    
}
