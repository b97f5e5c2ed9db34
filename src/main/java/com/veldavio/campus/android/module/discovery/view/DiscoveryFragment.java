/*
 * Builds the discovery screen and routes taps on its five entries to the matching activities.
 * onCreateView inflates the layout and calls initViews, which loads the stored UserProfile, sets
 * the title and looks up the five layouts. Click listeners are attached only when a profile was
 * found, so onClick can read the profile's role without a null check. No presenter is created and
 * loadData does nothing.
 */
package com.veldavio.campus.android.module.discovery.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.view.callover.AllCourseActivity;
import com.veldavio.campus.android.module.discovery.view.callover.CallOverActivity;
import com.veldavio.campus.android.module.discovery.view.event.EventMainActivity;
import com.veldavio.campus.android.module.discovery.view.gossip.MyGossipActivity;
import com.veldavio.campus.android.module.discovery.view.help.HelpActivity;
import com.veldavio.campus.android.module.discovery.view.shop.ScoreMainActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.TitleBar;

public class DiscoveryFragment extends BaseFragment {

    private LinearLayout eventLayout;

    private LinearLayout gossipLayout;

    private LinearLayout helpLayout;

    private LinearLayout callOverLayout;

    private LinearLayout scoreShopLayout;

    /**
     * Read once in initViews; onClick depends on it being non-null, which holds because listeners
     * exist only in that case.
     */
    private UserProfile userProfile;

    /**
     * Left empty: everything this screen shows comes from the layout and the stored profile.
     */
    @Override
    public void loadData() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_discovery, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Looked up under the key userProfile; a null result leaves every entry without a click
        // listener.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.campus_discovery);
        eventLayout = (LinearLayout) view.findViewById(R.id.llEvent);
        gossipLayout = (LinearLayout) view.findViewById(R.id.llGossip);
        helpLayout = (LinearLayout) view.findViewById(R.id.llHelp);
        callOverLayout = (LinearLayout) view.findViewById(R.id.llCallOver);
        scoreShopLayout = (LinearLayout) view.findViewById(R.id.llScoreShop);
        // Without a profile the user only sees a toast asking to log in again, and taps on any
        // entry do nothing.
        if (userProfile == null) {
            showToastShort("缺少个人资料，请重新登录");
        } else {
            helpLayout.setOnClickListener(this);
            eventLayout.setOnClickListener(this);
            gossipLayout.setOnClickListener(this);
            scoreShopLayout.setOnClickListener(this);
            callOverLayout.setOnClickListener(this);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llEvent:
                startActivity(new Intent(getActivity(), EventMainActivity.class));
                break;
            case R.id.llHelp:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.llGossip:
                startActivity(new Intent(getActivity(), MyGossipActivity.class));
                break;
            case R.id.llCallOver:
                // Role picks the target: TEACHER opens AllCourseActivity, STUDENT opens
                // CallOverActivity, any other value shows a toast. The constant goes first in
                // equals, so a null role falls to the toast instead of throwing.
                if ("TEACHER".equals(userProfile.getRole())) {
                    startActivity(new Intent(getActivity(), AllCourseActivity.class));
                } else if ("STUDENT".equals(userProfile.getRole())) {
                    startActivity(new Intent(getActivity(), CallOverActivity.class));
                } else {
                    showToastShort("游客无法查看课程，请先验证身份");
                }
                break;
            case R.id.llScoreShop:
                startActivity(new Intent(getActivity(), ScoreMainActivity.class));
                break;
            default:
                break;
        }
    }
}
