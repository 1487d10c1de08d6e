/*
 * Runs the launch screen, which behaves differently on first start and on later starts. A
 * "firststart" boolean in the private "guide_page" preferences decides the path. On first start it
 * shows the enter button, stores false and unzips the bundled dictionary to external storage, and
 * a failed unzip puts the flag back to true. On later starts the button is hidden and the main tab
 * screen opens automatically after 1.5 seconds.
 */
package cn.belnefen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.belnefen.dictionary.R;
import cn.belnefen.utils.DBManager;
import cn.belnefen.utils.UnzipManager;

import java.io.IOException;

public class GuideActivity extends Activity implements OnClickListener {
	private Button btn;
	private DBManager dm;
	private ImageView logoImage;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * The screen size is read in onCreate. height sets the enter button's top margin in initView.
	 */
	private int width, height;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_activity);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        // initView must come after width and height are read, because it positions the button from
        // height.
        initView();
        
        initFirstStart();
    }
	
	private void initFirstStart(){
		preferences = getSharedPreferences("guide_page",Activity.MODE_PRIVATE);
		// The flag defaults to true, so a fresh install, or preferences that have been cleared,
		// takes the first-start path.
		if(preferences.getBoolean("firststart", true)){
			System.out.println("第一次");
			btn.setVisibility(View.VISIBLE);
			
			editor = preferences.edit();
			editor.putBoolean("firststart", false);
			// The flag is committed before the unzip starts. copyResourceToSD writes true again
			// only if an IOException is caught.
			editor.commit();
			
			copyResourceToSD(); // 解压缩
		}else{
			System.out.println("不是第一次");
			btn.setVisibility(View.GONE);
			// The delay keeps the logo on screen for 1500 ms before the main screen opens.
			// Finishing this activity keeps it out of the back stack.
			new Handler().postDelayed(new Runnable() {
	            public void run() {
	            	Intent intent = new Intent(GuideActivity.this, BottomTabActivity.class);
	            	startActivity(intent);
	            	GuideActivity.this.finish();
	            }
	        }, 1500);
		}
	}
	
	private void initView(){
		logoImage=(ImageView)findViewById(R.id.logoImageView);
		btn = (Button) findViewById(R.id.go_logo);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btn.getLayoutParams();
		// Puts the button 300 pixels below the vertical middle of the screen. For example, a
		// 1920-pixel-high display gives a top margin of 1260.
		layoutParams.setMargins(0, (height/2)+300, 0, 0);
        btn.setLayoutParams(layoutParams); 
		
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_logo:
			Intent intent=new Intent(this,BottomTabActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	/*
	 * 将本地资源文件解压缩并拷贝到SD卡
	 */
	public void copyResourceToSD(){
		try {
			// The target folder is under the external storage root, in the app's own Android/data
			// directory.
			String destFile = Environment.getExternalStorageDirectory()+"/Android/data/cn.belnefen.dictionary/";
			UnzipManager.unZip(this,"dictionary.zip",destFile);
		} catch (IOException e) {
			e.printStackTrace();
			// 解压失败: 下次启动仍按第一次启动处理, 重新解压
			preferences.edit().putBoolean("firststart", true).commit();
		}
	}
}
