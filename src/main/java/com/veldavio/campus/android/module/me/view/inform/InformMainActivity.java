/*
 * Hosts the notice pages in a ViewPager under a sliding tab bar. Every user gets the
 * received-notice page. Only a user whose stored profile reports isNoticeHandler also gets the
 * sent and pending-review pages, the visible tab bar and the add button that opens
 * SelectOrgActivity. The profile is read from preferences in afterContentSet and must be loaded
 * before initView builds the pages.
 */
package com.veldavio.campus.android.module.me.view.inform;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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

public class InformMainActivity extends BaseActivity {
    private static final String TAG = InformMainActivity.class.getSimpleName();
    private ViewPager viewPager;
    private TitleBar titleBar;
    /**
     * Public and static, so the tab bar is reachable from outside this activity; it is reassigned
     * each time initView runs.
     */
    public static SlidingTabLayout tabLayout;
    /**
     * Titles for up to three pages; with a single page only the first is used.
     */
    private String[] tabTitles = {"已收通知", "已发通知", "待审通知"};

    private List<Fragment> fragments = new ArrayList<>();

    private UserProfile userProfile;

    /**
     * Read from the intent under the key hasCheckInfrom; when true, handlers see a message marker
     * on the review tab.
     */
    private boolean hasCheckInform;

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
    protected void afterContentSet() {
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        Log.e(TAG, "userProfile:" + userProfile);
        hasCheckInform = getIntent().getBooleanExtra("hasCheckInfrom", false);
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setTitle("通知");
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        tabLayout.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        fragments.add(new ReceivedInformFragment());
        // A null profile is treated like a non-handler: one page and no tab bar.
        if (userProfile != null && userProfile.isNoticeHandler()) {
            tabLayout.setVisibility(View.VISIBLE);
            titleBar.setAddClickListener(this);
            titleBar.setAddImageResource(R.drawable.icon_edit_organization);

            fragments.add(new SendedInformFragment());
            fragments.add(new InformCheckFragment());
            // A limit of 3 keeps all three pages alive instead of recreating them when swiping
            // between them.
            viewPager.setOffscreenPageLimit(3);
        } else {
            tabLayout.setVisibility(View.GONE);

        }
        viewPager.setAdapter(new InformPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        tabLayout.setViewPager(viewPager);

        // Index 2 is the pending-review page, which exists only for handlers, hence the repeated
        // profile check.
        if (userProfile != null && userProfile.isNoticeHandler() && hasCheckInform) {
            tabLayout.showMsg(2, 0);
            tabLayout.setMsgMargin(2, 19, -6);
        }

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAdd:
                Intent intent = new Intent(InformMainActivity.this, SelectOrgActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Serves the fragments and titles it is given; the count follows the fragment list, and at
     * most three fragments are added, so positions stay within the three titles.
     */
    private class InformPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private String[] titles;

        public InformPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
