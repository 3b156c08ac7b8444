/*
 * Hosts three child activities as swipeable pages of a ViewPager and keeps a row of three tabs
 * (layout, icon, label) in step with the page shown. onCreate builds the tab lists first. It then
 * starts each child through the local activity manager, hands their decor views to the pager, and
 * picks the start page from the intent's type extra. Page changes go through
 * ViewPagerOnPageChangeListener, which restyles the old and new tab using the shared currIndex and
 * the index-aligned lists. Separate buttons close the screen or switch to the control navigation
 * screen.
 */
package com.obletia.share.oem.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletia.icongo.android.util.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

//后台主界面
public class ServicesManagerActivity extends ActivityGroup {

	protected CairconApplication application = null;//目的获得application对象

	private ImageView cursor;// 下滑线图片
	private int bmpW;// 图片长度
	private int offset = 0;// 图片偏移量
	/**
	 * Page whose tab is currently styled as selected; onPageSelected reads it as the previous page
	 * and then replaces it.
	 */
	private int currIndex = 0;// 当前页编号
	private List<View> listViews;
	private List<LinearLayout> listTabLayouts;
	private List<ImageView> listTabImgs;
	private List<TextView> listTabs;
	/**
	 * Icons for unselected tabs, index-aligned with the tab lists; only indexes 0 to 2 are reached
	 * because the pager has three pages.
	 */
	private int[] listImgIds = { R.drawable.navcs_aircon_manager,
			R.drawable.navcs_personal_ceneter, R.drawable.navcs_customer, R.drawable.navcs_home };
	/**
	 * Icons for selected tabs, indexed the same way as listImgIds.
	 */
	private int[] listImgSelIds = { R.drawable.navcs_aircon_manager_sel,
			R.drawable.navcs_personal_ceneter_sel, R.drawable.navcs_customer_sel, R.drawable.navcs_home_sel};


	private OnImgHomeClickListener FOnImgHomeClickListener = new OnImgHomeClickListener();
	private OnCtrolClickListener FOnCtrolClickListener = new OnCtrolClickListener();

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CairconApplication) getApplication();
		// Registers this instance in the application's activity map under its class name.
		application.activitymap.put(this.getClass().getName(), this);
		LanguageUtil.ifChangeSystemLanguage(application);
		setContentView(R.layout.activity_manager_services);

		// A non-null bundle means the system recreated the activity, and in that case it is closed
		// if the user is not logged in. finish() does not return early, so the setup below still
		// runs.
		if (savedInstanceState != null) {
			Log.v("InstanceState", getClass().getName().replace(
					"com.obletia.icongo.android.controller.activity", "")
					+ ":-------------savedInstanceState is Not NULL-----");

			// 非正常启动且未登录时，关闭当前页面
			if (application.getLogin() == false) {
				finish();
			}
		}
		// The tab lists must exist before the pager's page-change listener can fire, so these two
		// run before InitViewPager.
		InitTextView();
		InitImageView();
		InitViewPager();

		Intent in = getIntent();
		String type = in.getStringExtra("type");

		TextView tv = (TextView) findViewById(R.id.tv_aircon_ctr);
		tv.setOnClickListener(FOnCtrolClickListener);
		ImageView img = (ImageView) findViewById(R.id.img_aircon_ctr);
		img.setOnClickListener(FOnCtrolClickListener);
		TextView tv_home = (TextView) findViewById(R.id.tv_home);
		tv_home.setOnClickListener(FOnImgHomeClickListener);
		ImageView img_home = (ImageView) findViewById(R.id.img_home);
		img_home.setOnClickListener(FOnImgHomeClickListener);

		// The intent must carry a type extra. CLOUD_SERVICE opens page 2 and CLOUD_USERCENTER
		// opens page 1; those moves fire onPageSelected, which styles the tabs. Any other value
		// leaves page 0 with the layout's own styling.
		if (type.equals("CLOUD_SERVICE")) {
			mPager.setCurrentItem(2);
		} else if (type.equals("CLOUD_USERCENTER")) {
			mPager.setCurrentItem(1);
		} else if (type.equals("CLOUD_MANAGE")) {
			// The pager already shows page 0, so no page-change callback fires and the first tab
			// is styled as selected by hand.
			mPager.setCurrentItem(0);
			listTabLayouts.get(0).setBackgroundResource(R.drawable.tab_bg);
			listTabImgs.get(0).setImageDrawable(
					getResources().getDrawable(listImgSelIds[0]));
			listTabs.get(0).setTextColor(Color.BLACK);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断本地保存的语言和当前语言是否一致
		LanguageUtil.checkCurrentLanguage(application);
	}

	/**
	 * 设置Textview标签
	 */
	private void InitTextView() {
		listTabs = new ArrayList<TextView>();
		listTabs.add((TextView) findViewById(R.id.tv_aircon_manager));
		listTabs.add((TextView) findViewById(R.id.tv_personal_ceneter));
		listTabs.add((TextView) findViewById(R.id.tv_customer));
		for (int i = 0; i < listTabs.size(); i++) {
			// Each label keeps its own index, so a tap moves the pager to that page; the order of
			// the adds fixes indexes 0 to 2.
			listTabs.get(i).setOnClickListener(new ViewTabOnClickListener(i));
		}
	}

	/**
	 * 初始化ViewPage
	 */
	private void InitViewPager() {
		// Pages are added in the same order as the tab lists, so page i matches tab i.
		mPager = (ViewPager) findViewById(R.id.vCsPager);
		listViews = new ArrayList<View>();
		// Each child is started under a string id; personal_ceneter is looked up again by that id
		// in onPageSelected.
		listViews.add(getLocalActivityManager()
				.startActivity("aircon_manager",
						new Intent(this, CloudManageActivity.class))
				.getDecorView());
		listViews.add(getLocalActivityManager()
				.startActivity("personal_ceneter",
						new Intent(this, CondUserActivityNew.class))
				.getDecorView());
		listViews.add(getLocalActivityManager()
				.startActivity("customer",
						new Intent(this, CloudServicesActivity.class))
				.getDecorView());
		mPager.setAdapter(new ViewPagerAdapter(listViews));
		mPager.setOnPageChangeListener(new ViewPagerOnPageChangeListener());
	}

	/**
	 * 设置ImageView图片
	 */
	private void InitImageView() {
		listTabLayouts = new ArrayList<LinearLayout>();
		listTabImgs = new ArrayList<ImageView>();
		listTabLayouts
				.add((LinearLayout) findViewById(R.id.lay_aircon_manager));
		listTabLayouts
				.add((LinearLayout) findViewById(R.id.lay_personal_ceneter));
		listTabLayouts.add((LinearLayout) findViewById(R.id.lay_customer));

		listTabImgs.add((ImageView) findViewById(R.id.img_aircon_manager));
		listTabImgs.add((ImageView) findViewById(R.id.img_personal_ceneter));
		listTabImgs.add((ImageView) findViewById(R.id.img_customer));

		for (int i = 0; i < listTabImgs.size(); i++) {
			listTabImgs.get(i).setOnClickListener(new ViewTabOnClickListener(i));
		}
	}

	private ViewPager mPager;

	/**
	 * 头标点击监听
	 */
	public class ViewTabOnClickListener implements View.OnClickListener {
		/**
		 * Page this tab selects. mPager is read at click time, so clicks work once InitViewPager
		 * has run.
		 */
		private int index = 0;

		public ViewTabOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 页卡切换监听
	 */
	public class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int lastIndex = 0;

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Example: moving from page 0 to page 2 gives tab 0 tab_bg0, white text and its plain
		 * icon, and gives tab 2 tab_bg, black text and its selected icon.
		 */
		public void onPageSelected(int arg0) {
			lastIndex = currIndex;
			currIndex = arg0;

			listTabLayouts.get(lastIndex).setBackgroundResource(
					R.drawable.tab_bg0);
			listTabLayouts.get(currIndex).setBackgroundResource(
					R.drawable.tab_bg);
			listTabs.get(lastIndex).setTextColor(Color.WHITE);
			listTabImgs.get(lastIndex)
					.setImageDrawable(
							getResources().getDrawable(listImgIds[lastIndex]));

			listTabImgs.get(currIndex)
					.setImageDrawable(
							getResources().getDrawable(
									listImgSelIds[currIndex]));
			listTabs.get(currIndex).setTextColor(Color.BLACK);
			// Showing the personal center page also calls front() on that child activity.
			if (arg0 == 1) {
				CondUserActivityNew ca = (CondUserActivityNew) getLocalActivityManager()
						.getActivity("personal_ceneter");
				ca.front();
			}
		}
	}

	/**
	 * 定義适配器
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public ViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		public void finishUpdate(View arg0) {
		}

		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Each page view is inserted into the pager and the view itself serves as the page key,
		 * which isViewFromObject compares by identity.
		 */
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No adapter state is saved, so restoreState has nothing to read.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}
	}

	/**
	 * 返回
	 * 
	 */
	class OnImgHomeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * 跳转至控制导航页
	 * 
	 */
	class OnCtrolClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ServicesManagerActivity.this,
					ControlNavActivity.class);
			startActivity(intent);
			// Finishing after starting the control navigation screen keeps this screen out of the
			// back stack.
			ServicesManagerActivity.this.finish();
		}
	}

}
