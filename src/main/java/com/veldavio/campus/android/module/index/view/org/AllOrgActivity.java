/*
 * Shows the organization lists in two tabs under a title bar with back, search and add actions: a
 * VolOrgFragment page and a SchoolOrgFragment page. initView builds the fragment list and the
 * adapter and links the SlidingTabLayout to the ViewPager; initData sets the title and a page
 * listener. Clicks, back presses and page changes all first check VolOrgFragment's static
 * selectView. While that dropdown is visible, each of them only collapses it through the
 * fragment's static prepareAnimations and hideDropdown. These paths need VolOrgFragment's static
 * views to be set before the user can interact.
 */
package com.veldavio.campus.android.module.index.view.org;

import android.content.Intent;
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
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有组织页面
 *
 */
public class AllOrgActivity extends BaseActivity {
    private static final String TAG = AllOrgActivity.class.getSimpleName();
    private TitleBar titleBar;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private com.andexert.calendarlistview.library.SimpleMonthAdapter.CalendarDay calendarAdapter;
    /**
     * Tab labels in page order. getPageTitle indexes this array by the same position as the
     * fragment list, so index 0 labels the VolOrgFragment page and index 1 the SchoolOrgFragment
     * page.
     */
    private String[] tabTitles = new String[]{"自发组织", "校方组织"};
    /**
     * The activity and the adapter share this list, so the order in which initView adds fragments
     * fixes each page's position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_org);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Wires every title bar and tab layout tap to this activity's onClick, which dispatches on the
     * tapped view's id.
     */
    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setOnClickListener(this);
        titleBar.setBackClickListener(this, this);
        titleBar.setSearchClickListener(this);
        titleBar.setAddClickListener(this);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        tabLayout.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Added in the same order as tabTitles, so positions 0 and 1 match their labels.
        fragments.add(new VolOrgFragment());
        fragments.add(new SchoolOrgFragment());
        AllOrgPagerAdapter pagerAdapter = new AllOrgPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // The tab layout builds its tabs from the pager's adapter, so the adapter is attached
        // first.
        tabLayout.setViewPager(viewPager);
    }

    /**
     * If the dropdown is open, any click only closes it and the tapped action is dropped. For
     * example, tapping search with the dropdown open closes the dropdown and does not open
     * SearchOrgActivity. Otherwise ivAdd opens CreateOrgActivity, ivSearch opens SearchOrgActivity
     * and llBack finishes the activity; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        if (VolOrgFragment.selectView.getVisibility() == View.VISIBLE) {
            VolOrgFragment.prepareAnimations(VolOrgFragment.selectView,VolOrgFragment.currentArrow,VolOrgFragment.maskView);
            VolOrgFragment.hideDropdown(VolOrgFragment.selectView);
        } else {
            switch (v.getId()) {
                case R.id.ivAdd:
                    startActivity(new Intent(this, CreateOrgActivity.class));
                    break;
                case R.id.ivSearch:
                    startActivity(new Intent(this, SearchOrgActivity.class));
                    break;
                case R.id.llBack:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * With the dropdown open, the first back press only closes it and a second one finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (VolOrgFragment.selectView.getVisibility() == View.VISIBLE) {
            VolOrgFragment.prepareAnimations(VolOrgFragment.selectView,VolOrgFragment.currentArrow,VolOrgFragment.maskView);
            VolOrgFragment.hideDropdown(VolOrgFragment.selectView);
        } else {
            this.finish();
        }
    }

    /**
     * The page listener closes an open dropdown as soon as a swipe starts or a page is selected,
     * so it does not stay over a different page.
     */
    @Override
    protected void initData() {
        titleBar.setTitle("组织", null);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (VolOrgFragment.selectView.getVisibility() == View.VISIBLE) {
                    VolOrgFragment.prepareAnimations(VolOrgFragment.selectView,VolOrgFragment.currentArrow,VolOrgFragment.maskView);
                    VolOrgFragment.hideDropdown(VolOrgFragment.selectView);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (VolOrgFragment.selectView.getVisibility() == View.VISIBLE) {
                    VolOrgFragment.prepareAnimations(VolOrgFragment.selectView,VolOrgFragment.currentArrow,VolOrgFragment.maskView);
                    VolOrgFragment.hideDropdown(VolOrgFragment.selectView);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the activity's fragment list by position. titles must have at least as many entries
     * as the list, or getPageTitle throws ArrayIndexOutOfBoundsException for the extra positions.
     */
    private class AllOrgPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private String[] titles;
        public AllOrgPagerAdapter(FragmentManager fm,List<Fragment> fragments,String[] titles) {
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
