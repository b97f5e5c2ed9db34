/*
 * Hosts the app's four main tabs and an automatic update prompt. On create it loads chat groups
 * and conversations, reports a "login" score, sends the stored profile's nickname to the chat
 * client on a background thread, and builds the update and market dialogs. One second later it
 * asks the version presenter about the installed version name. The presenter answers through
 * showVersion, which weighs a force flag against a stored last-check time to decide whether to
 * show the update dialog. That dialog's save button leads either to a grid of installed store apps
 * or to a web page. Tab selection drives a pager that cannot be swiped, and the static tab layout
 * lets other code toggle a marker on the first tab.
 */
package com.veldavio.campus.android.module;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hyphenate.chat.EMClient;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.ActivityStack;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.BaseListAdapter;
import com.veldavio.campus.android.base.adapter.ViewHolder;
import com.veldavio.campus.android.base.entity.AppInfo;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.entity.VersionInfo;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.view.DiscoveryFragment;
import com.veldavio.campus.android.module.index.model.entity.TabEntity;
import com.veldavio.campus.android.module.index.view.IndexFragment;
import com.veldavio.campus.android.module.me.view.MeFragment;
import com.veldavio.campus.android.module.news.presenter.VersionPresenter;
import com.veldavio.campus.android.module.news.view.NewsFragment;
import com.veldavio.campus.android.module.news.view.contract.VersionView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.MarketUtils;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.ScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements VersionView {

    //TAP分类的图标
    private int[] unselectedTabIcons = {
            R.drawable.icon_home,
            R.drawable.news_select,
            R.drawable.icon_discover,
            R.drawable.icon_my
    };
    /**
     * Read in parallel with unselectedTabIcons and tabTitles by the same index in initView, so all
     * three arrays must keep the same length and the order index, news, discovery, me.
     */
    private int[] selectedTabIcons = {
            R.drawable.icon_home_select,
            R.drawable.icon_news_select,
            R.drawable.icon_discover_select,
            R.drawable.icon_my_select
    };
    private String[] tabTitles;
    /**
     * This is static so that showIndexTabDot and hideIndexTabDot can reach it. It stays null
     * until initView runs, and those two methods must not be called before then.
     */
    private static CommonTabLayout tabLayout;
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Position matters: showNetworkChange casts index 1 to NewsFragment, so the order added in
     * initView must stay in step with that.
     */
    private List<Fragment> fragments = new ArrayList<>(4);
    private ScrollViewPager viewPager;

    //第一次点击返回按钮的时间
    private long lastBackPressTime = 0;

    /**
     * These dialog views are filled only by initUpdateDialog and are read by showUpdate and
     * onClick.
     */
    private Dialog updateDialog;
    private TextView updateLogText;
    private ScrollView updateLogScroll;
    private TextView updateButton;
    private LinearLayout cancelButton;
    private LinearLayout saveButton;

    //应用市场图标
    private GridView marketGrid;
    private Dialog marketDialog;
    private BaseListAdapter<AppInfo> appMarketAdapter;

    //是否检查升级
    private boolean shouldCheckUpdate = true;
    /**
     * Set from VersionInfo in showUpdate and read again in onClick when the save button is
     * pressed.
     */
    private boolean forceUpdate = false;
    private VersionInfo versionInfo;

    //更新间隔时间 1天
    private static long updateCheckInterval = 24 * 60 * 60 * 1000;
    private List<AppInfo> appInfos = new ArrayList<>();//已安装应用商城应用
    /**
     * Stays null until a version reply carries a non-empty market string, and in that case null is
     * what gets passed to MarketUtils.
     */
    private String[] marketPackages = null;

    private UserProfile userProfile;

    @Override
    protected BasePresenter createPresenter() {
        return createVersionPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EMClient.getInstance().groupManager().loadAllGroups();
        EMClient.getInstance().chatManager().loadAllConversations();

        ((VersionPresenter) presenter).addScore("login", 0);

        // May be null when no profile has been saved; the background thread checks for that before
        // using it.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (userProfile != null) {
                    try {
                        // Appending "" turns a null nickname into the text "null". Any exception
                        // from the chat client is swallowed so that a failed nickname update
                        // cannot stop startup.
                        EMClient.getInstance().updateCurrentUserNick(userProfile.getNickname() + "");
                    } catch (Exception e) {
                    }
                }
            }
        }).start();

        // The order is required: initUpdateDialog also creates marketDialog and marketGrid, and
        // initMarketDialog sets the adapter on marketGrid, which would still be null if these two
        // calls were swapped.
        initUpdateDialog();
        initMarketDialog();

        // The handler is created on the main thread, so the version request runs there 1000 ms
        // after onCreate, and the reply comes back through showVersion.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Looks up this app's own package, so the not-found branch below only logs.
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String versionName = packageInfo.versionName;
                    ((VersionPresenter) presenter).fetchVersionInfo(versionName, getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }, 1 * 1000);
    }

    private void initUpdateDialog() {
        updateDialog = new Dialog(this, R.style.customDialog);
        updateDialog.setContentView(R.layout.dialog_update_version);
        // Outside taps never close the update dialog; whether the back key may close it is set per
        // reply in showUpdate.
        updateDialog.setCanceledOnTouchOutside(false);
        Window window = updateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_style);

        updateLogText = (TextView) updateDialog.findViewById(R.id.tvUpdateLog);
        updateLogScroll = (ScrollView) updateDialog.findViewById(R.id.svUpdateLog);
        cancelButton = (LinearLayout) updateDialog.findViewById(R.id.llCancle);
        updateButton = (TextView) updateDialog.findViewById(R.id.tvUpdate);

        saveButton = (LinearLayout) updateDialog.findViewById(R.id.llSave);
        // The activity itself is the listener, and onClick tells the buttons apart by view id.
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        marketDialog = new Dialog(this, R.style.customDialog);
        marketDialog.setContentView(R.layout.dialog_update_market);
        marketDialog.setCanceledOnTouchOutside(false);
        marketDialog.setCancelable(true);

        marketGrid = (GridView) marketDialog.findViewById(R.id.gvAppMarket);
    }

    private void initMarketDialog() {
        // The adapter starts with the list object held at this moment; showUpdate later hands it
        // new contents through replaceData.
        appMarketAdapter = new BaseListAdapter<AppInfo>(this, appInfos, R.layout.gridview_item_app_market) {
            @Override
            public void convert(ViewHolder helper, AppInfo item) {
                helper.getView(R.id.ivAppIcon).setBackground(item.getAppIcon());
                helper.setText(R.id.tvMarkName, item.getAppName());
            }
        };
        marketGrid.setAdapter(appMarketAdapter);
        marketGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The market: URI opens the store page for this app's package, and setPackage
                // limits it to the store app that was tapped. Position i matches appInfos because
                // the grid shows that same list.
                Uri uri = Uri.parse("market://details?id=com.veldavio.campus.android");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                // FLAG_ACTIVITY_NEW_TASK starts the store app in a task of its own.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(appInfos.get(i).getPackageName());
                startActivity(intent);
                marketDialog.dismiss();
            }
        });
    }

    /**
     * Requires initView to have filled fragments first, otherwise get(1) throws.
     */
    @Override
    public void showNetworkChange(int networkType) {
        ((NewsFragment) fragments.get(1)).showNetworkChange(networkType);
    }

    @Override
    protected void afterContentSet() {

    }

    protected VersionPresenter createVersionPresenter() {
        return new VersionPresenter(this);
    }

    @Override
    protected void initView() {
        tabTitles = new String[]{getString(R.string.campus_index), getString(R.string.campus_news),
                getString(R.string.campus_discovery), getString(R.string.campus_me)};
        viewPager = (ScrollViewPager) findViewById(R.id.viewPager);
        tabLayout = (CommonTabLayout) findViewById(R.id.tabs);

        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], selectedTabIcons[i], unselectedTabIcons[i]));
        }
        fragments.add(new IndexFragment());
        fragments.add(new NewsFragment());
        fragments.add(new DiscoveryFragment());
        fragments.add(new MeFragment());

        viewPager.setCanScroll(false);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // A limit of 4 with only 4 pages keeps every tab fragment alive instead of letting the
        // pager destroy it.
        viewPager.setOffscreenPageLimit(4);


        viewPager.setCurrentItem(0);

        tabLayout.setTabData(tabEntities);
        tabLayout.notifyDataSetChanged();
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Passing false switches pages without a scroll animation, since the pager is
                // driven only by the tabs.
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int index) {

            }
        });


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Count comes from fragments while titles come from tabTitles by the same index, so the
         * two must stay the same length.
         */
        public int getCount() {
            return fragments.size();
        }

        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void showCheckResult(CommonResult info) {

    }

    @Override
    public void showVersion(com.veldavio.campus.android.base.entity.VersionInfo info) {
        if (info != null) {
            //自动检测升级
            showUpdate(info);
        }
    }

    private void showUpdate(VersionInfo versionInfo) {
        if (!StringUtils.isEmpty(versionInfo.getMarket())) {
            marketPackages = versionInfo.getMarket().split(";");
        }

        // The field is replaced with the new list, so the grid click listener and onClick both see
        // the latest set of installed stores.
        appInfos = MarketUtils.getInstalledMarkets(this, marketPackages);

        // When no store is installed the adapter keeps whatever it showed before, and onClick
        // falls back to the web page.
        if (!CollectionUtils.isEmpty(appInfos)) {
            appMarketAdapter.replaceData(appInfos);
            appMarketAdapter.notifyDataSetChanged();
        }

        long lastCheckTime = PreferenceUtil.getInstance().getLong("last_check_version_time", 0);
        long nowTime = DateTime.now().getMillis();

        // A stored 0 means no check was ever recorded. For example, with a last check at
        // 100,000,000 ms and now at 150,000,000 ms, the gap of 50,000,000 is below the 86,400,000
        // ms day, so no prompt appears unless the update is forced.
        shouldCheckUpdate = (lastCheckTime == 0) || ((nowTime - lastCheckTime) > updateCheckInterval);

        forceUpdate = versionInfo.isForceUpdate();

        // A forced update ignores the one-day interval, so it is shown on every launch that
        // receives it.
        if (forceUpdate || shouldCheckUpdate) {

            updateLogText.setText(versionInfo.getUpdateLog());

            if (forceUpdate) {
                // A forced update hides the cancel button and turns off back-key cancel, so the
                // user can only go on to update.
                cancelButton.setVisibility(View.GONE);
                updateDialog.setCancelable(false);
                updateDialog.setCanceledOnTouchOutside(false);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                updateDialog.setCancelable(true);
                updateDialog.setCanceledOnTouchOutside(false);
            }

            //保存本地时间
            PreferenceUtil.getInstance().putLong("last_check_version_time", DateTime.now().getMillis());

            // The check time is stored only when the dialog is actually shown, so skipped replies
            // do not reset the interval.
            updateDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCancle:
                updateDialog.dismiss();
                break;
            case R.id.llSave:
                // Forced or not, the choice is the same: open the web page when no installed store
                // was found, otherwise show the store picker.
                if (forceUpdate) {
                    if (CollectionUtils.isEmpty(appInfos)) {
                        Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.veldavio.campus.android");
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else {
                        marketDialog.show();
                    }
                } else {
                    if (CollectionUtils.isEmpty(appInfos)) {
                        //跳转腾讯应用市场
                        Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.veldavio.campus.android");
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else {
                        marketDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //如果按了两次返回按钮，则关闭程序
        long lastClickTime = System.currentTimeMillis();
        // A second press within 2000 ms closes the app. For example, presses at 10,000 and 11,500
        // ms are 1,500 apart and exit, while a second press at 12,500 ms is 2,500 apart, so it
        // only restarts the timer and shows the notice again.
        if (lastBackPressTime != 0 && (lastClickTime - lastBackPressTime) <= 2000L) {
            // Finishes every activity tracked by the stack and then this one.
            ActivityStack.getInstance().finishAllActivities();
            finish();
        } else {
            lastBackPressTime = lastClickTime;
            showToastShort("再按一次退出校园小蜜蜂");
        }
    }

    /**
     * Passes position 0 and a count of 0 to the tab layout to show a marker on the first tab;
     * hideIndexTabDot removes it.
     */
    public static void showIndexTabDot() {
        tabLayout.showMsg(0, 0);
    }

    public static void hideIndexTabDot() {
        tabLayout.hideMsg(0);
    }
}
