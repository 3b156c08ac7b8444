/*
 * Home navigation screen: it shows a rotating ad banner and four menu tabs, and starts a chain of
 * background requests. onCreate sends request 3, and processData branches on the same request
 * codes passed to getAsyncData. Code 3 fans out into the ad request (103), the permission check
 * (50001) and the aircon list (5120). The 103 response feeds InitAD, which builds the pager pages
 * and dots. From onStart to onStop, ScrollTask advances the shared currentItem every four seconds,
 * and the handler applies it to the pager. The Init flag, set by several responses, keeps the
 * control tab inert until loading has progressed.
 */
package com.obletia.share.oem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.util.ADinfo;
import com.obletia.icongo.android.util.SPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNavActivity extends BaseActivity {
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private List<ImageView> imageViews; // 滑动的图片集合
	private List<View> dots; // 图片标题正文的那些点

	/**
	 * Ads parsed by InitAD, which appends to this list without clearing it; the size check runs
	 * before each add, so it stops at five entries.
	 */
	private List<ADinfo> ad_list = new ArrayList<ADinfo>();

	MyAdapter m_pageAdp;
	LinearLayout lay_ad_dot;

	// 当前页面
	private int currentItem = 0;

	private String[] titles; // 图片标题
	private TextView tv_title;

	/**
	 * Gate for onMenuControlClick; set true by authPage when priCodes are cached, and by the 5120,
	 * 110031 and 50001 responses.
	 */
	boolean Init = false;
	protected CairconApplication APP; // 主应用程序类

	/**
	 * Where ModifyAdd resumes its scan; only incremented here, once per inspected aircon.
	 */
	private int ModifyAdd_index = 0; // 地址修改序号
	/**
	 * The "accountinfo" preferences; the 103 branch of processData stores the raw ad response here
	 * under "ad".
	 */
	SharedPreferences sp = null;

	private ImageView imgv_contrl;
	private ImageView imgv_manage;
	private ImageView imgv_usercenter;
	private ImageView imgv_service;
	private CloseReceiver closeReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APP = ((CairconApplication) getApplication());
		sp = this.getSharedPreferences("accountinfo", Context.MODE_PRIVATE);

		setContentView(R.layout.mainnavigation);
		Init = false;
		// Registers this instance in the application's activity map under its class name.
		APP.activitymap.put(this.getClass().getName(), this);

		imgv_contrl = (ImageView) findViewById(R.id.imgv_menu_control);
		imgv_manage = (ImageView) findViewById(R.id.imgv_menu_manage);
		imgv_usercenter = (ImageView) findViewById(R.id.imgv_menu_usercenter);
		imgv_service = (ImageView) findViewById(R.id.imgv_menu_service);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lay_ad_dot = (LinearLayout) findViewById(R.id.lay_ad_dot);
		// Empties the manager's lists before the request chain refills them.
		APP.getAirconManager().ClearAllList();

		// Request 3 starts the chain handled in processData.
		getAsyncData(3, null);
		Log.d("MainNavActivity", "onCreate");
		// Reads priCodes cached by an earlier 50001 response, so the speech button appears only if
		// they were already stored at creation time.
		initYYControl();
	}

	/**
	 * Parses the ad JSON, builds one ImageView per ad and sets up the pager and dots. Each ad
	 * needs pic_url, click_url and ad_description; a missing key aborts the whole method, and any
	 * ads appended before it stay in ad_list.
	 */
	private void InitAD(String jsonStr) throws FileNotFoundException {
		JSONObject jRet;
		// A null response does nothing.
		if (jsonStr != null) {

			try {
				jRet = new JSONObject(jsonStr);
				// 获取含有所有ad数据的数组
				JSONArray jsonADs = jRet.getJSONArray("content");
				for (int i = 0; i < jsonADs.length(); i++) {
					JSONObject j_ad = (JSONObject) jsonADs.opt(i);
					ADinfo item = new ADinfo();
					item.picurl = j_ad.getString("pic_url");
					item.clickurl = j_ad.getString("click_url"); // 跳转地址
					item.title = j_ad.getString("ad_description");
					if (ad_list.size() > 4)
						break;
					ad_list.add(item);
				}
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
				return;
			}

			// The dot container is shown only when at least one ad exists.
			if (ad_list.size() > 0) {
				lay_ad_dot.setVisibility(View.VISIBLE);
			}
			// Titles are indexed in parallel with ad_list and the pager pages.
			titles = new String[ad_list.size()];
			for (int i = 0; i < ad_list.size(); i++) {
				titles[i] = ad_list.get(i).title;
			}

			imageViews = new ArrayList<ImageView>();
			for (int index = 0; index < ad_list.size(); index++) {
				ImageView imageView = new ImageView(this);

				// Takes the text after the last slash as the cache file name, e.g. "x/y/a1.jpg"
				// gives "a1.jpg"; with no slash, lastIndexOf gives -1, so the whole URL is used.
				String filename = ad_list.get(index).picurl.substring(ad_list
						.get(index).picurl.lastIndexOf("/") + 1);
				String s = CairconApplication.DB_FILE + "/ad/" + filename;
				// 本地没有缓存的广告图片时使用默认图片
				if (!new File(s).exists()) {
					// Without a cached image, the application's asset loader supplies the default
					// picture, but the page still opens the ad's click URL.
					Bitmap bm = APP.getImageFromAssetsFile("ad_default.jpg");
					imageView.setImageBitmap(bm);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d("LoginPageActivity",
									ad_list.get(currentItem).clickurl);
							// Any failure, such as no activity able to view the URI, is turned
							// into a toast showing url_Invalid and the URL.
							String strUrl = ad_list.get(currentItem).clickurl;
							try {
								Uri uri = Uri.parse(strUrl);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							} catch (Exception e) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.url_Invalid)
												+ ":" + strUrl, Toast.LENGTH_LONG)
										.show();
							}

						}
					});
					imageViews.add(imageView);
					continue;
				} else {
					s = CairconApplication.DB_FILE + "/ad/" + filename;
					FileInputStream fis = new FileInputStream(s);
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// RGB_565 uses two bytes per pixel, and a sample size of 2 halves each
					// dimension; e.g. an 800x400 file decodes as 400x200.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inSampleSize = 2;
					Bitmap bm = BitmapFactory.decodeStream(fis, null, options);

					imageView.setImageBitmap(bm);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d("LoginPageActivity",
									ad_list.get(currentItem).clickurl);
							String strUrl = ad_list.get(currentItem).clickurl;
							try {
								Uri uri = Uri.parse(strUrl);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							} catch (Exception e) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.url_Invalid)
												+ ":" + strUrl, Toast.LENGTH_LONG)
										.show();
							}
						}
					});
					imageViews.add(imageView);
				}
			}

			// One dot per ad, using the fixed views v_dot0 to v_dot4; five views suffice because
			// ad_list holds at most five entries.
			dots = new ArrayList<View>();
			if (ad_list.size() != 0) {
				if (ad_list.size() > 0) {
					View v = findViewById(R.id.v_dot0);
					v.setVisibility(View.VISIBLE);
					dots.add(v);
				}
				if (ad_list.size() > 1) {
					View v = findViewById(R.id.v_dot1);
					v.setVisibility(View.VISIBLE);
					dots.add(v);
				}

				if (ad_list.size() > 2) {
					View v = findViewById(R.id.v_dot2);
					v.setVisibility(View.VISIBLE);
					dots.add(v);
				}

				if (ad_list.size() > 3) {
					View v = findViewById(R.id.v_dot3);
					v.setVisibility(View.VISIBLE);
					dots.add(v);
				}

				if (ad_list.size() > 4) {
					View v = findViewById(R.id.v_dot4);
					v.setVisibility(View.VISIBLE);
					dots.add(v);
				}
				tv_title = (TextView) findViewById(R.id.tv_title);
				// titles[0] exists because this block runs only for a non-empty ad list.
				tv_title.setText(titles[0]);
				viewPager = (ViewPager) findViewById(R.id.vp);
				// 设置与View关联的Adapter,用函数setAdapter。
				// 使用重新定义的Pageadpter类，与View关联此类中包含一些事件函数，ViewPager的取出和初始化在这些事件中实现。
				m_pageAdp = new MyAdapter();
				viewPager.setAdapter(m_pageAdp);
				// The pager reads its page count from the adapter, which reflects imageViews only
				// after this point.
				m_pageAdp.notifyDataSetChanged();
				// 实现页面的滑动接口onPageChangeListener
				viewPager.setOnPageChangeListener(new MyPageChangeListener());
			}

		}
	}

	/**
	 * Index 1 to 4 highlights control, manage, user center or service in blue and whitens the
	 * rest; any other value leaves the colors as they are.
	 */
	private void setMenuTextColor(int index) {
		TextView tv_menu_control = (TextView) findViewById(R.id.tv_menu_control);
		TextView tv_menu_manage = (TextView) findViewById(R.id.tv_menu_manage);
		TextView tv_menu_usercencter = (TextView) findViewById(R.id.tv_menu_usercencter);
		TextView tv_menu_server = (TextView) findViewById(R.id.tv_menu_server);

		switch (index) {
		case 1:
			tv_menu_control.setTextColor(getResources().getColor(
					R.color.nav_blue));
			tv_menu_manage.setTextColor(getResources().getColor(
					R.color.nav_white));
			tv_menu_usercencter.setTextColor(getResources().getColor(
					R.color.nav_white));
			tv_menu_server.setTextColor(getResources().getColor(
					R.color.nav_white));
			break;
		case 2:
			tv_menu_control.setTextColor(getResources().getColor(
					R.color.nav_white));
			tv_menu_manage.setTextColor(getResources().getColor(
					R.color.nav_blue));
			tv_menu_usercencter.setTextColor(getResources().getColor(
					R.color.nav_white));
			tv_menu_server.setTextColor(getResources().getColor(
					R.color.nav_white));
			break;
		case 3:
			tv_menu_control.setTextColor(getResources().getColor(
					R.color.nav_white));
			tv_menu_manage.setTextColor(getResources().getColor(
					R.color.nav_white));
			tv_menu_usercencter.setTextColor(getResources().getColor(
					R.color.nav_blue));
			tv_menu_server.setTextColor(getResources().getColor(
					R.color.nav_white));
			break;
		case 4:
			tv_menu_control.setTextColor(getResources().getColor(
					R.color.nav_white));
			tv_menu_manage.setTextColor(getResources().getColor(
					R.color.nav_white));
			tv_menu_usercencter.setTextColor(getResources().getColor(
					R.color.nav_white));
			tv_menu_server.setTextColor(getResources().getColor(
					R.color.nav_blue));
			break;
		default:
			break;
		}
	}

	public void onMenuUserClick(View v) {

	}

	/**
	 * Does nothing until Init is true. The tab is highlighted before the priCodes check, so it
	 * stays highlighted even when navigation is skipped.
	 */
	public void onMenuControlClick(View v) {
		if (Init) {
			setMenuTextColor(1);
			imgv_contrl.setImageDrawable(getResources().getDrawable(
					R.drawable.nav_control_on));
			imgv_manage.setImageDrawable(getResources().getDrawable(
					R.drawable.nav_manage));
			imgv_usercenter.setImageDrawable(getResources().getDrawable(
					R.drawable.nav_usercenter));
			imgv_service.setImageDrawable(getResources().getDrawable(
					R.drawable.nav_service));

			String priCodes = (String) SPUtils.get(this, "priCodes", "null");
			if (priCodes != null && !priCodes.equals("")) {

			} else {
				return;
			}
			Intent intent = new Intent(this, ControlNavActivity.class);
			startActivity(intent);
		}
	}

	public void onMenuManageClick(View v) {
		setMenuTextColor(2);
		imgv_contrl.setImageDrawable(getResources().getDrawable(
				R.drawable.nav_control));
		imgv_manage.setImageDrawable(getResources().getDrawable(
				R.drawable.nav_manage_on));
		imgv_usercenter.setImageDrawable(getResources().getDrawable(
				R.drawable.nav_usercenter));
		imgv_service.setImageDrawable(getResources().getDrawable(
				R.drawable.nav_service));

		// All three remaining tabs open the same screen, and the "type" extra picks the section.
		Intent intent = new Intent(this, ServicesManagerActivity.class);
		intent.putExtra("type", "CLOUD_MANAGE");
		startActivity(intent);
	}

	public void onMenuUserCenterClick(View v) {
		setMenuTextColor(3);
		imgv_contrl.setImageDrawable(getResources().getDrawable(
				R.drawable.nav_control));
		imgv_manage.setImageDrawable(getResources().getDrawable(
				R.drawable.nav_manage));
		imgv_usercenter.setImageDrawable(getResources().getDrawable(
				R.drawable.nav_usercenter_on));
		imgv_service.setImageDrawable(getResources().getDrawable(
				R.drawable.nav_service));

		Intent intent = new Intent(this, ServicesManagerActivity.class);
		intent.putExtra("type", "CLOUD_USERCENTER");
		startActivity(intent);
	}

	public void onMenuServerClick(View v) {
		setMenuTextColor(4);
		imgv_contrl.setImageDrawable(getResources().getDrawable(
				R.drawable.nav_control));
		imgv_manage.setImageDrawable(getResources().getDrawable(
				R.drawable.nav_manage));
		imgv_usercenter.setImageDrawable(getResources().getDrawable(
				R.drawable.nav_usercenter));
		imgv_service.setImageDrawable(getResources().getDrawable(
				R.drawable.nav_service_on));

		Intent intent = new Intent(this, ServicesManagerActivity.class);
		intent.putExtra("type", "CLOUD_SERVICE");
		startActivity(intent);
	}
	
	public void onSpeechClick(View v) {
		Intent intent = new Intent(this, SphinxActivity.class);
		startActivity(intent);
		Toast.makeText(getApplicationContext(), "语音控制", Toast.LENGTH_LONG).show();
	}

	public void onLogOutClick(View v) {
		Logout();
	}

	public void onViewPagerClick(View v) {

	}

	/**
	 * Clears the application's login flag and closes this screen; the back key also ends here.
	 */
	private void Logout() {
		this.APP.setLogin(false);
		this.finish();
	}

	/**
	 * Runs on the executor thread. It advances currentItem modulo the page count (with three ads:
	 * 0, 1, 2, 0) and sends an empty message, so the handler moves the pager on its own thread.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			Log.d("MainNavActivity", " ScrollTask run");
			// 广告尚未加载时跳过
			if (viewPager == null || imageViews == null || imageViews.isEmpty()) {
				return;
			}
			synchronized (viewPager) {
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
				Log.d("MainNavActivity", " ScrollTask sendToTarget");
			}
		}
	}

	// 当Viewpager中页面的状态发生改变时调用
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		// This method will be invoked when a new page becomes selected.
		public void onPageSelected(int position) {
			// Keeps currentItem in step with manual swipes, so the next automatic scroll continues
			// from the page the user chose.
			currentItem = position;
			if (position < ad_list.size()) {
				String strTile = ad_list.get(position).title;
				tv_title.setText(strTile);

			}
			// 设置底部小点选中状态
			for (int i = 0; i < dots.size(); i++) {
				if (i == position) {
					dots.get(i).setBackgroundResource(
							R.drawable.dot_focused);
				} else {
					dots.get(i).setBackgroundResource(R.drawable.dot_normal);
				}
			}
		}

		// This method will be invoked when the current page is scrolled
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// Called when the scroll state changes:
		// SCROLL_STATE_IDLE,
		// SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	// 使用Handler切换图片
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Applies the index chosen by ScrollTask; this runs on the looper of the thread that
			// built the activity.
			viewPager.setCurrentItem(currentItem);
			Log.d("MainNavActivity", "viewPager set item:" + currentItem);
		};
	};

	public static void releaseImageViewResouce(ImageView imageView) {
		if (imageView == null)
			return;

		Drawable drawable = imageView.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
			}
		}
	}

	/**
	 * Back is consumed and logs out; every other key returns false without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;
		// 返回键
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			bReturn = true;
			Logout();
			break;
		}
		return bReturn;
	}

	/**
	 * Created in onStart and shut down in onStop.
	 */
	private ScheduledExecutorService scheduledExecutorService = null;

	private void StartPageFlash() {
		scheduledExecutorService = null;
		// A fresh single-thread executor on every start; the first scroll comes after 1 second,
		// then one every 4 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
				TimeUnit.SECONDS);
	}

	protected void onStart() {
		// Scheduling errors are swallowed, so the screen still starts without auto-scrolling.
		try {
			StartPageFlash();
			Log.d("MainNavActivity", "Start scheduledExecutorService");
		} catch (Exception e) {
		}
		super.onStart();
		Log.d("MainNavActivity", "onStart");

	}

	protected void onStop() {
		super.onStop();
		// Stops further scroll runs while the screen is hidden; onStart creates a new executor.
		scheduledExecutorService.shutdown();

	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("MainNavActivity", "onDestroy");

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/** ViewPager的数据填充适配器 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Zero pages until InitAD has filled imageViews.
			return imageViews == null ? 0 : imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself, so identity comparison matches each
			// page to its key.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * 描述：从assets目录中读取图片.
	 * 
	 * @param fileName
	 *            文件名称
	 * @return the image from assets file
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Finds the next main aircon whose addr_id is null or shorter than 4 characters and opens the
	 * edit screen with request code 10001. For example, with three aircons where the second
	 * matches, the index ends at 2, so the next call starts at the third.
	 */
	void ModifyAdd() {
		List<CloudAircon> list = APP.getAirconManager().getAirconInfoList();

		for (int i = ModifyAdd_index; i < list.size(); i++) {
			ModifyAdd_index++;
			CloudAircon aircon = list.get(i);
			if (aircon.isMain()
					&& (aircon.getAddr_id() == null || aircon.getAddr_id()
							.length() < 4)) {
				Intent intent = new Intent(MainNavActivity.this,
						AirCondManageInfoEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ID", aircon.getRecordID());
				bundle.putString("msg", "请完善空调地址");
				intent.putExtra("info", bundle);
				intent.putExtra("opttype", "modify");
				startActivityForResult(intent, 10001);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Refreshes the aircon info list (page 1, 100 records) off the UI thread; failures are only
	 * logged.
	 */
	class GetAirconsInfoThread implements Runnable {

		@Override
		public void run() {
			try {
				// Each record pagecount
				boolean bresult = APP.getAirconManager()
						.reflashAircondInfoList(100, 1);
				Log.d("MainNavActivity", "reflashAircondInfoList:" + bresult);
			} catch (Exception e) {
				Log.d("MainNavActivity", "获取空调详细信息列表异常");
			}
		}

	}

	/**
	 * Requests the aircon list as page 1 of size 100; the 5120 response only sets Init.
	 */
	void RequestList() {
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("pageSize", 100);
		mapParam.put("pageNO", 1);
		getAsyncData(5120, mapParam);

	}

	/**
	 * Handles responses by request code; codes without a branch, such as 5888, are ignored here.
	 */
	@Override
	public void processData(int cmdReq, Object obj) {
		if (3 == cmdReq) {
			// Asks for the ads, passing the value 2 as the request argument.
			Integer adv = 2;
			getAsyncData(103, adv);

			authPage();

			getAsyncData(5888, null);
			
			Log.d("MainNavActivity", " CMD_GET_AIRCOND_LIST RESPONSE go to get city weather...");
			// When aircons exist, the one named "selectname" in the "settings" preferences is
			// restored before the list is requested. With no aircons, Init is set at once.
			if (APP.getAirconManager().getAircons().size() > 0) {
				SharedPreferences setsp = getSharedPreferences("settings",
						MODE_PRIVATE);
				String strregcode = setsp.getString("selectname", null);
				int id = -1;
				boolean findinfo = false;

				if (strregcode != null && !strregcode.equals(null)) {
					findinfo = true;
				}
				if (findinfo && !strregcode.equalsIgnoreCase("")) {
					id = APP.getAirconManager().getAirconIndex(strregcode);

					// An unknown name, e.g. an index of -1, falls back to the first aircon.
					if (id < 0) {
						id = 0;
					}
					if (id >= 0) {
						APP.setCurrentSelectedAircon(id);
					}
				}
				RequestList();
			} else {
				Init = true;
			}
			
		} else if (5120 == cmdReq) {
			Init = true;
		} else if (110031 == cmdReq) {
			// Replaces fixed Chinese fragments of the message with English ones, shows it in a
			// dialog when code is 0, and sets Init whatever the outcome.
			JSONObject jso = (JSONObject) obj;
			JSONObject result;
			try {
				result = (JSONObject) jso.get("result");
				String msg = result.getString("msg");
				String XXmsg = msg;
				String Enmsg=XXmsg.replace("您有","you have");
				String Enmsg2 = Enmsg.replace("条消息,请到[志高服务]","message,check it out in [Care]");
				String Enmsg3 = Enmsg2.replace("查看","");
				result.getInt("code");
				if (result.getInt("code") == 0) {

					pubDialog("Notice", Enmsg3);

				} else {
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Init = true;
		} else if (50001 == cmdReq) {
			// Caches priCodes for authPage, initYYControl and the control tab; a parse failure
			// returns without setting Init.
			String strResult = (String) obj;
			try {
				JSONObject j_response = new JSONObject(strResult);
				JSONObject jsonObj;
				jsonObj = j_response.getJSONObject("content");
				String priCodes = jsonObj.getString("priCodes");
				SPUtils.put(this, "priCodes", priCodes);
				Init = true;
			} catch (Exception e) {
				System.out.println("Json parse error");
				e.printStackTrace();
				return;
			}
		} else if (103 == cmdReq) {
			// The aircon refresh thread starts on every 103 response, even when obj is null or the
			// code is non-zero.
			new Thread(new GetAirconsInfoThread()).start();
			if (obj != null) {
				try {
					JSONObject jso = (JSONObject) obj;
					JSONObject result = (JSONObject) jso.get("result");
					// Only a successful response is cached under "ad" and turned into banner
					// pages.
					if (result.getInt("code") == 0) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("ad", jso.toString());
						editor.commit();

						InitAD(jso.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Cached priCodes unlock the control tab at once; otherwise they are requested with command
	 * 50001 and client type "OEMA".
	 */
	private void authPage() {
		String priCodes = (String) SPUtils.get(this, "priCodes", "");
		if (priCodes != null && !priCodes.equals("")) {
			Init = true;
		} else {
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("cmd", 50001);
			mapParam.put("clientType", "OEMA");
			getAsyncData(50001, mapParam);
		}
	}
	/**
	 * The speech button is shown only when the cached priCodes contain "AC_YY".
	 */
	private void initYYControl() {
		String priCodes = (String) SPUtils.get(this, "priCodes", "null");
		if (priCodes != null && !priCodes.equals("") && priCodes.contains("AC_YY")) {
			findViewById(R.id.imgbtn_speech).setVisibility(View.VISIBLE);
		} 
	}
	
	public class CloseReceiver extends BroadcastReceiver {
		/**
		 * Closes the screen on any broadcast delivered to this receiver.
		 */
		public void onReceive(Context paramContext, Intent paramIntent) {
			MainNavActivity.this.finish();
		}
	}
}
