/*
 * Hosts the message tabs in a ViewPager. afterContentSet reads the saved user profile, and
 * initView uses it to build the pages. Users whose role is not "GUEST" get a reply tab and a
 * system tab, while guests get the system tab alone with the tab strip hidden. Without a saved
 * profile, a toast asks the user to log in again and no adapter is set. initData then sets the
 * title.
 */
package com.veldavio.campus.android.module.me.view.message;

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

public class MessageActivity extends BaseActivity{

    private static final String TAG = MessageActivity.class.getSimpleName();
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The default holds a single title for the system page. It is replaced when the reply page is
     * added, so titles and fragments stay the same length for getPageTitle.
     */
    private String[] titles = new String[]{"系统消息"};
    private List<Fragment> fragments = new ArrayList<>();
    private TitleBar titleBar;
    private UserProfile userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_org);
    }

    @Override
	protected BasePresenter createPresenter() {
		// This screen uses no presenter.
		return null;
	}

	@Override
	protected void afterContentSet() {
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
    }

	@Override
	protected void initView(){
        titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Two offscreen pages covers every page this screen can hold, so swiping does not tear
        // them down.
        viewPager.setOffscreenPageLimit(2);

        if(userProfile == null){
            showToastShort("缺少个人资料，请重新登录");
        }else {
            // guests only see system messages
            if (!userProfile.getRole().equals("GUEST")) {
                fragments.add(new ReplyMsgFragment());
                titles = new String[]{"回复我的","系统消息"};
            }else {
                tabLayout.setVisibility(View.GONE);
            }
            // The system page is always added, and it always comes last.
            fragments.add(new SystemMsgFragment());

            viewPager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager(), fragments, titles));
            tabLayout.setViewPager(viewPager);
        }
    }

      @Override
      public void onClick(View v) {
          switch (v.getId()){

          }
      }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
	protected void initData() {
        titleBar.setTitle("消息",null);
    }

    /**
     * Pages come from the fragment list, and titles are looked up by the same position. titles
     * needs at least as many entries as fragments.
     */
    private class MessagePagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private String[] titles;

        public MessagePagerAdapter(FragmentManager fm, List<Fragment> fragments,String[] titles) {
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
            // The page count follows the fragments alone.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }
}
