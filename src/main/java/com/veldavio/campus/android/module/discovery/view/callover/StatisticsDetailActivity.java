/*
 * Shows one class's roll-call details in two swipeable tabs, history and members, backed by the
 * two fragments. afterContentSet reads the stored user profile and the statistics and course
 * extras. initView then uses statistics for the title and class code, so both extras must be
 * present by then. Each fragment receives the course and class code and loads its own data, which
 * is why the activity has no presenter.
 */
package com.veldavio.campus.android.module.discovery.view.callover;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.Statistics;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class StatisticsDetailActivity extends BaseActivity{

    private static final String TAG = StatisticsDetailActivity.class.getSimpleName();
    private TitleBar titleBar;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * getPageTitle indexes this array by page position, so its order must match the fragment order
     * added in initView, with at least one title per fragment.
     */
    private String[] tabTitles = {"历史点名", "班级成员"};
    private List<Fragment> fragments = new ArrayList<>();
    private Course course;
    private Statistics statistics;
    private UserProfile user;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_org);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter: everything here comes from the intent, and the fragments query their own
        // presenters.
        return null;
    }

    @Override
    protected void afterContentSet() {
        // The profile is read from preferences under the key userProfile as a UserProfile object.
        user = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        statistics = (Statistics) getIntent().getSerializableExtra("statistics");
        course = (Course) getIntent().getSerializableExtra("course");
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);

        titleBar.setTitle(statistics.getClassName());

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        tabLayout.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        fragments.add(new CallOverHistoryFragment(course,statistics.getClassCode()));
        fragments.add(new CallOverMemberFragment(course, statistics.getClassCode()));
        // The pager gets its adapter before setViewPager, which builds the tabs from the pager's
        // adapter and page titles.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    @Override
    protected void initData() {

    }

    /**
     * Serves the given fragment list and title array by position, with the page count taken from
     * the fragment list.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private String titles[];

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
