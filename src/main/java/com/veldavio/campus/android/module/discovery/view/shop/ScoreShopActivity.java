/*
 * Points-shop screen built on a ViewPager with a sliding tab strip. initView adds only an
 * ExchangeFragment to the pager and hides the tab strip, so a single page is shown. The pager
 * adapter takes its page count from the fragment list and its titles from the titles array by
 * position. Clicks with the back or add ids reach onClick, which either finishes the activity or
 * opens CreateEventActivity.
 */
package com.veldavio.campus.android.module.discovery.view.shop;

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
import com.veldavio.campus.android.module.discovery.view.event.CreateEventActivity;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城积分抽奖、兑换的界面
 *
 */

public class ScoreShopActivity extends BaseActivity {
    private static final String TAG = ScoreShopActivity.class.getSimpleName();

    private TitleBar titleBar;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Tab titles indexed by pager position. getPageTitle reads them by fragment index, so each
     * fragment needs a title at the same index.
     */
    private String[] titles = {"积分抽奖","兑换列表"};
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

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setOnClickListener(this);
        titleBar.setBackClickListener(this, this);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        tabLayout.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Hidden because the pager holds a single page.
        tabLayout.setVisibility(View.GONE);

        fragments.add(new ExchangeFragment());
        viewPager.setAdapter(new ShopPagerAdapter(getSupportFragmentManager(),fragments,titles));
        // The tab strip is bound only after the pager has its adapter, since it builds its tabs
        // from that adapter.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void initData() {

        titleBar.setTitle("积分商城",null);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.ivAdd:
                Intent intent = new Intent(this, CreateEventActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Pager adapter over a fixed list of fragments. As a FragmentPagerAdapter, it keeps each
     * created fragment in the fragment manager instead of destroying it on swipe.
     */
    private class ShopPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private String[] titles;

        public ShopPagerAdapter(FragmentManager fm, List<Fragment> fragments,String[] titles) {
            super(fm);
            // Keeps a reference to the caller's list, so getCount follows whatever that list
            // holds.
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
