/*
 * Shows two fragment pages, the user's own air conditioners and group control, in a ViewPager
 * under two text tabs. Tapping a tab restyles both tabs and moves the pager. Swiping the pager
 * calls onPageSelected, which applies the same styling, so tab look and page stay in step either
 * way. The selected tab gets white text on a #35a9d3 fill, and the other tab gets the reverse.
 */
package com.obletia.share.oem.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obletia.icongo.android.util.LanguageUtil;
import com.obletia.share.oem.fragment.GroupControlFragment;
import com.obletia.share.oem.fragment.MyAirconditionsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备选择
 *
 *
 */
public class AirconditionsSelActivity extends FragmentActivity {
    /**
     * Application object cast in onCreate; used for the language check and for setMsgNotify on
     * resume.
     */
    CairconApplication APP;

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private TextView tv_my_ac;
    private TextView tv_group_ac;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP = (CairconApplication) getApplication();

        // Runs before the layout and the title string are loaded.
        LanguageUtil.ifChangeSystemLanguage(APP);

        setContentView(R.layout.aircon_list);

        TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
        tv_title.setText(getResources().getString(R.string.ac_list));

        initViews();
        initEvents();
    }

    private void initViews() {
        tv_my_ac = (TextView) findViewById(R.id.tv_my_ac);
        tv_group_ac = (TextView) findViewById(R.id.tv_group_ac);
        viewPager = (ViewPager) findViewById(R.id.fragment_pager);

        // Page order fixes the tab indexes: 0 is MyAirconditionsFragment and 1 is
        // GroupControlFragment, matching the indexes given in initEvents.
        fragments = new ArrayList<Fragment>();
        fragments.add(new MyAirconditionsFragment());
        fragments.add(new GroupControlFragment());

        viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragments));

        // The first tab is styled as selected here because the page listener is only attached
        // after setCurrentItem(0), so nothing else styles it at start.
        tv_my_ac.setTextColor(Color.parseColor("#ffffff"));
        tv_my_ac.setBackgroundColor(Color.parseColor("#35a9d3"));
        tv_group_ac.setTextColor(Color.parseColor("#35a9d3"));
        tv_group_ac.setBackgroundColor(Color.parseColor("#ffffff"));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    protected void initEvents() {
        tv_my_ac.setOnClickListener(new MyOnClickListener(0));
        tv_group_ac.setOnClickListener(new MyOnClickListener(1));
    }


    /// 用於切換tag
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Page index this tab moves to; only 0 and 1 get styling.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            if (index == 0) {
                tv_my_ac.setTextColor(Color.parseColor("#ffffff"));
                tv_my_ac.setBackgroundColor(Color.parseColor("#35a9d3"));
                tv_group_ac.setTextColor(Color.parseColor("#35a9d3"));
                tv_group_ac.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            if (index == 1) {
                tv_group_ac.setTextColor(Color.parseColor("#ffffff"));
                tv_group_ac.setBackgroundColor(Color.parseColor("#35a9d3"));
                tv_my_ac.setTextColor(Color.parseColor("#35a9d3"));
                tv_my_ac.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            // When the page actually changes, this also fires onPageSelected, which applies the
            // same styling a second time.
            viewPager.setCurrentItem(index);
        }
    }

    /// Tag切换监听器，与ViewPager绑定，当ViewPager切换时，选中的tag变化
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Runs for swipes and for tab taps, so the tab styling always follows the page now
            // shown.
            if (index == 0) {
                tv_my_ac.setTextColor(Color.parseColor("#ffffff"));
                tv_my_ac.setBackgroundColor(Color.parseColor("#35a9d3"));
                tv_group_ac.setTextColor(Color.parseColor("#35a9d3"));
                tv_group_ac.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            if (index == 1) {
                tv_group_ac.setTextColor(Color.parseColor("#ffffff"));
                tv_group_ac.setBackgroundColor(Color.parseColor("#35a9d3"));
                tv_my_ac.setTextColor(Color.parseColor("#35a9d3"));
                tv_my_ac.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }


    class myPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int arg0) {
            // Returns null for a missing or empty list; otherwise arg0 must be below getCount.
            return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(arg0);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return fragmentList == null ? 0 : fragmentList.size();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes null to the application's setMsgNotify each time this screen comes to the front.
        APP.setMsgNotify(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Return button in the top bar closes the screen.
     */
    public void onTopBarReturnClick(View v) {
        finish();
    }
}
