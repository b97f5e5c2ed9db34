/*
 * Hosts the news screen: a headline banner above a tab strip and a pager with one
 * NewsColumnFragment per column. loadData asks NewsColumnPresenter for the campus columns, and
 * showColumns turns them into child fragments and a fresh pager adapter. Headlines are requested
 * on resume, when the fragment becomes visible, and on a network change. showHeadlines fills
 * parallel title and image lists that feed the banner. The AppBarLayout is exposed as a static
 * field for the column fragments' scroll binding, and pagerGeneration changes on each rebuild so
 * the new adapter's fragments are not matched to the old ones.
 */
package com.veldavio.campus.android.module.news.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.news.model.entity.News;
import com.veldavio.campus.android.module.news.model.entity.NewsColumn;
import com.veldavio.campus.android.module.news.presenter.NewsColumnPresenter;
import com.veldavio.campus.android.module.news.view.contract.NewsColumnView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.ScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment implements NewsColumnView {

    private static final String TAG=NewsFragment.class.getSimpleName();
    private ScrollViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private BGABanner banner;
    private FrameLayout bannerBg;
    private TextView bannerTitleView;
    /**
     * This is static so that NewsColumnFragment can read it. Each call to initViews overwrites it.
     */
    public static AppBarLayout appBar;

    private String[] columnTitles;
    /**
     * bannerTitles and bannerImages are filled in the same order from bannerNews, so one index
     * refers to the same headline in all three lists.
     */
    private List<String> bannerTitles = new ArrayList<>();
    private List<String> bannerImages = new ArrayList<>();
    private List<News> bannerNews;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Incremented on each column rebuild and placed in the high 32 bits of the pager item ids.
     */
    private int pagerGeneration;

    private UserProfile userProfile;

    @Override
    protected BasePresenter createPresenter() {
        return createNewsColumnPresenter();
    }

    protected NewsColumnPresenter createNewsColumnPresenter() {
        return new NewsColumnPresenter(this);
    }

    @Override
    public void loadData() {
        userProfile = PreferenceUtil.getInstance().getObject
                ("userProfile", UserProfile.class);

        if (userProfile != null && userProfile.getIdentity() != null) {
            ((NewsColumnPresenter) presenter).loadColumns(userProfile.getIdentity().getCampusId());
        } else {
            showToastShort("缺少个人资料，请重新登录");
        }
    }

    @Override
    public void onResume() {
        // Headlines are refreshed on every resume, using a freshly read profile.
        super.onResume();
        userProfile = PreferenceUtil.getInstance().getObject
                ("userProfile", UserProfile.class);
        if (userProfile != null && userProfile.getIdentity() != null) {
            ((NewsColumnPresenter) presenter).loadHeadlines(userProfile.getIdentity().getCampusId());
        } else {
            showToastShort("缺少个人资料，请重新登录");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This uses the profile cached by the last loadData or onResume. Until one of those has
        // run, it is null and nothing loads.
        if (isVisibleToUser && userProfile != null && userProfile.getIdentity() != null) {
             ((NewsColumnPresenter) presenter).loadHeadlines(userProfile.getIdentity().getCampusId());
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news, null);
        setForceLoad(true);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        viewPager = (ScrollViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabLayout);
        banner = (BGABanner) view.findViewById(R.id.bgaBanner);
        bannerBg = (FrameLayout) view.findViewById(R.id.flBbBg);
        bannerTitleView = (TextView) view.findViewById(R.id.tvTitle);
        appBar = (AppBarLayout) view.findViewById(R.id.appBar);

        FrameLayout.LayoutParams bannerLayoutParams = (FrameLayout.LayoutParams) banner
                .getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The banner is 60% as tall as the screen is wide, for example 648 px on a 1080 px screen.
        bannerLayoutParams.height = (int) (dm.widthPixels * 0.6);

        banner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, Object model, int
                    position) {
                            ImageView imageView = (ImageView) itemView;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The model is an entry from bannerImages, passed in through banner.setData.
                Glide.with(getActivity()).load(model).into(imageView);

                Log.e(TAG,"bannerTitle:"+ bannerTitles.get(bannerTitles.size() - position - 1));
                // Position 0 maps to the last title and any other position p maps to p-1. With
                // three titles, positions 0, 1 and 2 show titles 2, 0 and 1.
                int bannerPosition;
                if (position == 0){
                    bannerPosition = bannerTitles.size() - position - 1;
                }else{
                    bannerPosition = position - 1;
                }
                bannerTitleView.setText(bannerTitles.get(bannerPosition));
            }
        });

        banner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, Object model, int
                    position) {
                if (CollectionUtils.isEmpty(bannerNews) || bannerNews.size() <= 0) {
                    bannerTitleView.setVisibility(View.GONE);
                    showToastShort("今日暂无头条");
                } else {
                    // bannerNews is indexed by the banner position, because bannerImages was built
                    // in the same order from it.
                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                    intent.putExtra("news", bannerNews.get(position));
                    startActivity(intent);
                }
            }
        });

        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This covers taps on the banner when it has no items.
                if (CollectionUtils.isEmpty(bannerNews) || bannerNews.size() <= 0) {
                    showToastShort("今日暂无头条");
                }
            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The pager jumps to the tab's page without a swipe animation.
                viewPager.setCurrentItem(position, false);
                Log.e(TAG,"onTabSelect----"  );
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.setCanScroll(true);
        viewPager.setCurrentItem(0,false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

                Log.e(TAG,"onPageScrolled----");
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void showColumns(List<NewsColumn> columnList) {

        // An empty or null column list leaves the previous titles, fragments and adapter
        // unchanged.
        if (!CollectionUtils.isEmpty(columnList)) {
            columnTitles = new String[columnList.size()];
            for (int i = 0; i < columnList.size(); i++) {
                columnTitles[i]=columnList.get(i).getColumn();
            }
        }

        if (!CollectionUtils.isEmpty(columnList) && columnTitles != null && columnTitles.length > 0) {
            // All column pages are kept alive, so switching tabs does not rebuild their views.
            viewPager.setOffscreenPageLimit(columnTitles.length);

            if (fragments != null) {
                fragments.clear();
            } else {
                fragments = new ArrayList<>();
            }

            for (int i = 0; i < columnTitles.length; i++) {
                // Each child gets its column id through the constructor that also stores it in the
                // arguments.
                fragments.add(new NewsColumnFragment(columnList.get(i).getColumnId()));
            }

            // FragmentPagerAdapter looks up existing fragments by item id. If the ids did not
            // change, the FragmentManager would return the previous generation's fragments instead
            // of calling getItem. For example, generation 2 at position 1 gives (2 << 32) + 1 =
            // 8589934593.
            pagerGeneration++;
            viewPager.setAdapter(new ColumnPagerAdapter(getChildFragmentManager()));
            // The tab strip takes its titles from the adapter's getPageTitle, so it is bound after
            // the adapter is set.
            tabLayout.setViewPager(viewPager);
        }
    }

    @Override
    public void showHeadlines(List<News> newsList) {
        // bannerNews is assigned even when the list is empty, so banner clicks see the empty
        // state. The banner's data is not replaced in that case, and the previous images stay.
        bannerNews = newsList;
        if (CollectionUtils.isEmpty(newsList) || newsList.size() <= 0) {
            bannerTitleView.setVisibility(View.GONE);
        } else {
            bannerTitleView.setVisibility(View.VISIBLE);
            if (bannerTitles != null) {
                bannerTitles.clear();
            } else {
                bannerTitles = new ArrayList<>();
            }

            if (bannerImages != null) {
                bannerImages.clear();
            } else {
                bannerImages = new ArrayList<>();
            }

            for (News news : newsList) {
                bannerTitles.add(news.getNewsTitle());
                bannerImages.add(news.getBgPicture());
            }

            banner.setData(bannerImages, null);
        }
    }

    @Override
    public void showNetworkChange(int networkType) {
        Log.e(TAG,"networkChanged"+TAG+networkType);

        // Any non-zero networkType reloads both the columns, which rebuilds the pager through
        // showColumns, and the headlines.
        if (networkType!=0 && userProfile != null && userProfile.getIdentity() != null){
            ((NewsColumnPresenter) presenter).loadColumns(userProfile.getIdentity().getCampusId());
            ((NewsColumnPresenter) presenter).loadHeadlines(userProfile.getIdentity().getCampusId());
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The banner's automatic paging is stopped when the fragment stops.
        banner.stopAutoPlay();
    }

    /**
     * The adapter reads the outer fragments and columnTitles lists directly. showColumns refills
     * both before installing a new adapter.
     */
    private class ColumnPagerAdapter extends FragmentPagerAdapter {

        public ColumnPagerAdapter(FragmentManager fm) {
            super(fm);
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
        public long getItemId(int position) {
            return ((long) pagerGeneration << 32) + position;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return columnTitles[position];
        }


    }
}
