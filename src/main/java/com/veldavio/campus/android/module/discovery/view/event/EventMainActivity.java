/*
 * Hosts two swipeable tabs, school events and the student event list, through a
 * FragmentPagerAdapter over a fixed fragment list and a matching title array. A selection panel
 * held in static fields of StudentEventListFragment is checked on page scroll, page selection,
 * every click and back press. While that panel is visible, these actions only collapse it, and
 * back navigation or the add action run only once it is hidden. The add action opens
 * CreateEventActivity unless the stored profile has the GUEST role.
 */
package com.veldavio.campus.android.module.discovery.view.event;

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
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 活动主页，包含学校活动和个人活动
 */
public class EventMainActivity extends BaseActivity {
    private static final String TAG = EventMainActivity.class.getSimpleName();

    private TitleBar titleBar;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Title at index i labels the fragment at index i, so the order here must match the order
     * fragments are added in initView.
     */
    private String[] titles = {"学校活动", "个人活动"};
    /**
     * Filled once in initView and handed by reference to the pager adapter, which serves pages
     * straight from it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Read from preferences in onCreate; when no profile is stored it stays null, and the add
     * action is then not blocked.
     */
    private UserProfile userProfile;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_org);
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The activity is the click target for the title bar itself and its back and add buttons,
        // so all of them pass through onClick, which closes an open panel before anything else.
        titleBar.setOnClickListener(this);
        titleBar.setBackClickListener(this, this);
        titleBar.setAddClickListener(this);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        // Taps on the tab strip also reach onClick, so they close an open panel; otherwise they
        // fall into the default branch.
        tabLayout.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Position 0 is school events and position 1 is the student list, matching the titles
        // array.
        fragments.add(new SchoolEventFragment());
        fragments.add(new StudentEventListFragment());
        EventPagerAdapter adapter = new EventPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Called after setAdapter because the tab layout builds its tabs from the pager's adapter
        // and page titles.
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Uses titleBar and viewPager, so initView must have assigned them before this runs.
     */
    @Override
    protected void initData() {
        titleBar.setTitle("校园活动", null);
        //页面滑动的时候隐藏校园筛选面板
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hiding on scroll as well as on selection means even a partial drag closes the
                // panel. buildAnimators is called with the panel, arrow and mask before hidePanel,
                // the same pair of calls used in onClick and onBackPressed.
                if (StudentEventListFragment.selectPanel.getVisibility() == View.VISIBLE) {
                    StudentEventListFragment.buildAnimators(StudentEventListFragment.selectPanel, StudentEventListFragment.currentArrow, StudentEventListFragment.mask);
                    StudentEventListFragment.hidePanel(StudentEventListFragment.selectPanel);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (StudentEventListFragment.selectPanel.getVisibility() == View.VISIBLE) {
                    StudentEventListFragment.buildAnimators(StudentEventListFragment.selectPanel, StudentEventListFragment.currentArrow, StudentEventListFragment.mask);
                    StudentEventListFragment.hidePanel(StudentEventListFragment.selectPanel);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // While the panel is open the tapped view's id is not looked at, so back or add needs a
        // second tap after the panel closes.
        if (StudentEventListFragment.selectPanel.getVisibility() == View.VISIBLE) {
            StudentEventListFragment.buildAnimators(StudentEventListFragment.selectPanel, StudentEventListFragment.currentArrow, StudentEventListFragment.mask);
            StudentEventListFragment.hidePanel(StudentEventListFragment.selectPanel);
        } else {
            switch (view.getId()) {
                //返回
                case R.id.llBack:
                    finish();
                    break;
                //发起活动
                case R.id.ivAdd:
                    // Only an exact "GUEST" role is blocked; a null profile falls through and
                    // opens the create screen.
                    if (userProfile != null && userProfile.getRole().equals("GUEST")) {
                        showToastShort("游客不能发布活动，请先验证身份");
                    } else {
                        startActivity(new Intent(this, CreateEventActivity.class));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the panel, and finishes the activity only when the panel is already
        // hidden.
        if (StudentEventListFragment.selectPanel.getVisibility() == View.VISIBLE) {
            StudentEventListFragment.buildAnimators(StudentEventListFragment.selectPanel, StudentEventListFragment.currentArrow, StudentEventListFragment.mask);
            StudentEventListFragment.hidePanel(StudentEventListFragment.selectPanel);
        } else {
            finish();
        }
    }

    /**
     * Serves pages from the shared fragment list, so getItem returns the same instance for a
     * position every time.
     */
    private class EventPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private String[] titles;

        public EventPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
            super(fm);
            // Replaces the empty list from the field initializer with the activity's list.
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
