/*
 * Hosts two tabs, school events and personal events, each a fragment in a ViewPager linked to a
 * SlidingTabLayout. initView builds the fragment list and passes it, with the titles array, to an
 * inner FragmentPagerAdapter that serves pages and tab labels by index. No presenter is created,
 * so the screen only wires up the fragments and sets its title.
 */
package com.veldavio.campus.android.module.me.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MyEventActivity extends BaseActivity {

	private static final String TAG = MyEventActivity.class.getSimpleName();
	private TitleBar titleBar;

	private SlidingTabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Titles line up with fragments by index; getPageTitle indexes this array with the pager
	 * position, so it needs at least as many entries as there are fragments.
	 */
	private String[] titles = { "学校活动", "个人活动" };
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_org);
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void initView() {

		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setOnClickListener(this);
		titleBar.setBackClickListener(this, null);
		
		tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
		tabLayout.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// With only two pages, a limit of 2 keeps both fragments' views retained while switching
		// tabs.
		viewPager.setOffscreenPageLimit(2);
		
		// The order here sets tab order: index 0 is school events and index 1 is personal events,
		// matching titles.
		fragments.add(new MySchoolEventFragment());
		fragments.add(new MyStudentEventFragment());
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, titles));
		tabLayout.setViewPager(viewPager);

	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void initData() {
		
		titleBar.setTitle("我的活动",null);
	
	}


	private class TabPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The initial empty list is replaced in the constructor, so the adapter uses the same list
		 * the activity filled.
		 */
		private List<Fragment> fragments = new ArrayList<Fragment>();
		private String[] titles;

		public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

}
