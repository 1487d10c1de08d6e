/*
 * Builds the dictionary home page: a search button, and a three-page banner carousel with
 * indicator dots that loads its content from the network. A background thread posts the current
 * page index to viewpagerHandler every 5 seconds, and the handler turns the carousel to that page.
 * Touching the pager pauses this rotation through the shared volatile isContinue flag. If the
 * device is online, an AsyncTask fetches the banner list and up to three images, puts them into
 * the pages and attaches click handlers that open each banner's link in AppWebView.
 */
package cn.belnefen.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.belnefen.activity.DictionarySearchActivity;
import cn.belnefen.activity.webview.AppWebView;
import cn.belnefen.bean.BannerInfo;
import cn.belnefen.dictionary.R;
import cn.belnefen.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DictionaryFragment extends Fragment{
	private View rootView;
	private ImageButton paizhao, yuyin;
	private Button seach_edit_user;
	private ViewPager index_viewpager;

	private View viewpager_view1,viewpager_view2,viewpager_view3;
	private ImageView viewpager_image1,viewpager_image2,viewpager_image3;
	private List<View> pager_views;
	private ArrayList<BannerInfo> bannerInfos;
	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * The endpoint from which getIndexBannerInfo reads the banner list. Each entry supplies an
	 * image address and a link address.
	 */
	private String bannerUrl = "http://m.dictionary.example/NewsWebService.asmx/GetDictionaryBanner";
	//用于确保多线程情况下不会有线程安全问题
	private AtomicInteger what = new AtomicInteger(0);
	//Banner图片
	private Bitmap viewpager_Bitmap1, viewpager_Bitmap2, viewpager_Bitmap3;
	/**
	 * There is one dot view per page, in page order. onPageSelected highlights the entry that
	 * matches the visible page.
	 */
	private ImageView[] imageViews;
	private ImageView dots_imageView=null;
	//判断是否运行线程
	private volatile boolean isContinue = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree is built only once and reused on later calls. This keeps the carousel
		// thread and the loaded banners attached to the same views.
		if (rootView == null) {
			rootView = init(inflater, container);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A view can have only one parent, so the cached root is detached from its previous
		// container before it is returned.
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}
	
	private View init(LayoutInflater inflater, ViewGroup container){
		View view = inflater.inflate(R.layout.dictionary_fragment, container, false);
		
		FindView(view);
		ViewPager_Child(view);
		// Rotation is allowed to start here. Touch events and onDestroy can turn it off later.
		isContinue = true;
		
		getViewPagerImageView();

		return view;
	}
	
	public void FindView(View view){
		paizhao = (ImageButton) view.findViewById(R.id.paizhao);
		yuyin = (ImageButton) view.findViewById(R.id.yuyin);
		index_viewpager = (ViewPager)view.findViewById(R.id.vp);
		seach_edit_user=(Button)view.findViewById(R.id.search_btn_user);
		seach_edit_user.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), DictionarySearchActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * viewpage child view
	 * */
	public void ViewPager_Child(View view){
		// The three page views are inflated without a parent. The adapter attaches and detaches
		// them as the pager asks for them.
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		viewpager_view1 = layoutInflater.inflate(R.layout.viewpager_view1, null);
		viewpager_view2 = layoutInflater.inflate(R.layout.viewpager_view2, null);
		viewpager_view3 = layoutInflater.inflate(R.layout.viewpager_view3, null);
		
		viewpager_image1=(ImageView)viewpager_view1.findViewById(R.id.viewpager_image1);
		viewpager_image2=(ImageView)viewpager_view2.findViewById(R.id.viewpager_image2);
		viewpager_image3=(ImageView)viewpager_view3.findViewById(R.id.viewpager_image3);
		
		pager_views = new ArrayList<View>();
		pager_views.add(viewpager_view1);
		pager_views.add(viewpager_view2);
		pager_views.add(viewpager_view3);
		
		ViewGroup group = (ViewGroup) view.findViewById(R.id.viewGroup);
		imageViews = new ImageView[pager_views.size()];
		//循环初始化小圆点
		for (int i = 0; i < pager_views.size(); i++) {
			// One dot is created per page. Only dot 0 starts focused, which matches the pager's
			// first page.
			dots_imageView = new ImageView(getActivity());
			imageViews[i] = dots_imageView;
			if (i == 0) {
				//设置选中时的图片
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				//设置未选中时的图片
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}
			//绘制进ViewGroup中
			group.addView(imageViews[i]);
		}
		//设置适配器
		index_viewpager.setAdapter(new IndexViewPager_Adapter());
		//设置监听器，页面切换时触发
		index_viewpager.setOnPageChangeListener(new IndexViewPagerChangeListener());
		//监听到手指触摸时，判断线程状态，使之停止
		index_viewpager.setOnTouchListener(new OnTouchListener() {
			// DOWN and MOVE pause the rotation while the finger is on the pager, and UP or any
			// other action resumes it. Returning false lets the ViewPager still handle the swipe.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		//创建并启动轮播图的线程
		new Thread(new Runnable() {
			// When isContinue is true, the thread sends the current index and then waits 5 seconds
			// in whatOption. When it is false, the thread polls every 100 ms until rotation is
			// allowed again.
			@Override
			public void run() {
				while (true) {
					if (isContinue) {
						viewpagerHandler.sendEmptyMessage(what.get()); 
						whatOption();
					} else {
						SystemClock.sleep(100); // 暂停时不空转
					}
				}
			}
		}).start();
	}
	//将自增方法抽出，添加变量值域的判断
	private void whatOption() {
		// The index counts up and wraps when it passes the last dot. For example, 2 becomes 3,
		// which is greater than 2, and subtracting 3 brings it back to 0.
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.getAndAdd(-3);
		}
		try {
			// This wait sets the 5-second interval between page changes. An interrupt just ends
			// the wait early.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}
	//设置一个监听器，当ViewPager中的页面改变时调用
	private class IndexViewPagerChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			//获取当前为第几个碎片
			for (int i = 0; i < imageViews.length; i++) {
				//设置选中和未选中的状态
				imageViews[position].setBackgroundResource(R.drawable.banner_dian_focus);
				// The selected dot gets the focus image and every other dot gets the blur image,
				// so exactly one dot is highlighted.
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}
		}
	}

	private class IndexViewPager_Adapter extends PagerAdapter {

		@Override
		public int getItemPosition(Object object) {
			// Uses the default behaviour, which keeps existing pages in place when the adapter
			// changes.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pager_views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// The page count comes from pager_views, so it is always three.
			return pager_views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pager_views.get(position), 0);
			// Each page view is its own key object, which is why isViewFromObject only compares
			// identity.
			return pager_views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// There is no state to save, so returning null leaves nothing for restoreState to read
			// back.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	//每隔5秒计算一次
		private final Handler viewpagerHandler = new Handler(){
			// msg.what carries the page index from the rotation thread. Changing pages happens
			// here, on the handler's thread, and not on the background thread.
			@Override
			public void handleMessage(Message msg) {
				index_viewpager.setCurrentItem(msg.what);//切换当前显示的图片
				super.handleMessage(msg);
			}
	    };
	    
	    private void getViewPagerImageView(){
			if(httpUtils.isNetworkConnected(getActivity())){
				//实例化异步网络请求类
				VPImageView mytask=new VPImageView();
				// The banners are requested only when the network check passes. With no
				// connection, the pages keep their layout content and get no click handlers.
				mytask.execute(null, null, null);
			}
		}
	    
	    private boolean hasBanner(int index) {
	    	// Any index the server did not return, or any null entry, counts as missing. This
	    	// guards both the image downloads and the click handlers.
	    	return bannerInfos != null && index < bannerInfos.size() && bannerInfos.get(index) != null;
	    }
	    
	    /**
	     * 异步网络请求类
	     * **/
	    class VPImageView extends AsyncTask<Void, Void, Void> {
			/**
			 * Runs off the UI thread. If the list request throws, bannerInfos stays as it was.
			 * Each image is downloaded on its own, so one failed image leaves only its bitmap null
			 * and the others still load.
			 */
			@Override
			protected Void doInBackground(Void... params) {
				try {
					bannerInfos = httpUtils.getIndexBannerInfo(bannerUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//接收id为1 的banner图片
				if(hasBanner(0)){
					try{
						URL BannerImg=new URL(bannerInfos.get(0).getBannerImg());
						URLConnection conn=BannerImg.openConnection();
						conn.connect();
						InputStream is=conn.getInputStream();
						viewpager_Bitmap1=BitmapFactory.decodeStream(is);
						is.close();
					}catch(MalformedURLException e){
						e.printStackTrace();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				
				//接收id为2 的banner图片
				if(hasBanner(1)){
					try{
						URL BannerImg=new URL(bannerInfos.get(1).getBannerImg());
						URLConnection conn=BannerImg.openConnection();
						conn.connect();
						InputStream is=conn.getInputStream();
						viewpager_Bitmap2=BitmapFactory.decodeStream(is);
						is.close();
					}catch(MalformedURLException e){
						e.printStackTrace();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				
				//接收id为3 的banner图片
				if(hasBanner(2)){
					try{
						URL BannerImg=new URL(bannerInfos.get(2).getBannerImg());
						URLConnection conn=BannerImg.openConnection();
						conn.connect();
						InputStream is=conn.getInputStream();
						viewpager_Bitmap3=BitmapFactory.decodeStream(is);
						is.close();
					}catch(MalformedURLException e){
						e.printStackTrace();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread after the downloads. A bitmap that failed to load is
				// passed as null.
				viewpager_image1.setImageBitmap(viewpager_Bitmap1);
				viewpager_image2.setImageBitmap(viewpager_Bitmap2);
				viewpager_image3.setImageBitmap(viewpager_Bitmap3);
				
				viewpager_view1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The index is checked again at click time, so a missing banner makes its
						// page ignore clicks instead of opening a link.
						if (!hasBanner(0)) {
							return;
						}
						String webViewUrl = bannerInfos.get(0).getBannerUrl();
						Intent intent = new Intent(getActivity(), AppWebView.class);
						Bundle bundle = new Bundle();
						// AppWebView receives the banner's link under the "webViewUrl" key.
						bundle.putString("webViewUrl",webViewUrl);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				
				viewpager_view2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!hasBanner(1)) {
							return;
						}
						String webViewUrl = bannerInfos.get(1).getBannerUrl();
						Intent intent = new Intent(getActivity(), AppWebView.class);
						Bundle bundle = new Bundle();
						bundle.putString("webViewUrl",webViewUrl);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				
				viewpager_view3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!hasBanner(2)) {
							return;
						}
						String webViewUrl = bannerInfos.get(2).getBannerUrl();
						Intent intent = new Intent(getActivity(), AppWebView.class);
						Bundle bundle = new Bundle();
						bundle.putString("webViewUrl",webViewUrl);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
	    }
	    
	    @Override
	    public void onDestroy() {
	    	// Clearing the flag stops the rotation thread from posting any more page changes once
	    	// the fragment is destroyed.
	    	isContinue = false;
	    	super.onDestroy();
	    }
		
		@Override
		public void onStop() {
			super.onStop();
		}

}
