/*
 * Hosts two tabs, OrgEventFragment and MyHelpFragment, and opens on the second. A read-only search
 * field leads to SearchHelpActivity. When the "help_flag" preference is unset, a start banner is
 * shown; tapping it asks FlagPresenter to enable reminders. On a successful showResult, the flag
 * and the updated userProfile are persisted and the banner is swapped for a tips bar, whose save
 * button slides it up and hides it. initView finds the views and initData attaches their
 * listeners, so initView must run first.
 */
package com.veldavio.campus.android.module.discovery.view.help;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.TabFragmentAdapter;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.presenter.FlagPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.FlagView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮帮activity
 */
public class HelpActivity extends BaseActivity implements FlagView {
    // 日志Tag
    private static final String TAG = HelpActivity.class.getSimpleName();
    // 标题栏
    private TitleBar titleBar;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Titles pair by index with the fragments added in initView, so the two orders must match.
     */
    private String[] tabTitles = new String[]{
            "帮帮", "我的帮帮"};

    @Override
    protected BasePresenter createPresenter() {
        return createFlagPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    protected FlagPresenter createFlagPresenter() {
        return new FlagPresenter(this);
    }

    private EditText etSearchKey;
    private ImageView ivBack;
    private TextView tvHelpSave;
    private LinearLayout llHelpStart;
    private LinearLayout llHelpTips;
    private TextView tvStartLine;
    private TextView tvHelpStart;
    private UserProfile userProfile;

    @Override
    protected void initView() {
        // 标签
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        fragments.add(new OrgEventFragment());
        fragments.add(new MyHelpFragment());
        viewPager.setAdapter(new TabFragmentAdapter(
                getSupportFragmentManager(), fragments, tabTitles));
        tabLayout.setViewPager(viewPager);
        // Index 1 opens the second tab, MyHelpFragment, first.
        viewPager.setCurrentItem(1);
        etSearchKey = (EditText) findViewById(R.id.etSearchKey);
        // TYPE_NULL keeps the soft keyboard from appearing, so the field acts as a button that
        // opens the search screen.
        etSearchKey.setInputType(InputType.TYPE_NULL);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llHelpStart = (LinearLayout) findViewById(R.id.llHelpStart);
        llHelpTips = (LinearLayout) findViewById(R.id.llHelpTips);
        tvHelpSave = (TextView) findViewById(R.id.tvHelpSave);
        tvHelpStart = (TextView) findViewById(R.id.tvHelpStart);
        tvStartLine = (TextView) findViewById(R.id.tvStartLine);
        // Loaded once here; showResult changes this same object and writes it back under the same
        // key.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        // Once the flag is stored, the start banner and its divider stay hidden on later visits.
        if (PreferenceUtil.getInstance().getBoolean("help_flag", false)) {
            tvStartLine.setVisibility(View.GONE);
            llHelpStart.setVisibility(View.GONE);
        } else {
            tvStartLine.setVisibility(View.VISIBLE);
            llHelpStart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filled only in initView and handed to the adapter, which serves the pages from this list.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack: {
                finish();
                break;
            }
            case R.id.etSearchKey: {
                startActivity(new Intent(this, SearchHelpActivity.class));
                break;
            }
            case R.id.tvHelpStart: {
                FlagPresenter flagPresenter = (FlagPresenter) presenter;
                // The banner turns reminders on, as showResult stores; the banner changes only after
                // showResult.
                flagPresenter.updateStatus(true);
                break;
            }
            case R.id.tvHelpSave: {
                animateHide(llHelpTips, DensityUtil.dip2px(this, 40.0F));
                break;
            }
        }
    }


    /**
     * Slides the view up by height pixels over 300 ms and then sets it to GONE. translationY is
     * left at -height, so a view made visible again would still be offset.
     */
    private void animateHide(final View view, int height) {
        // 0 ----> -height
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationY", 0, -height));
        // 设置300ms的移动时间
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // 开始移动
        if (!animator.isStarted() && !animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void initData() {
        etSearchKey.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvHelpSave.setOnClickListener(this);
        tvHelpStart.setOnClickListener(this);
    }

    @Override
    public void showResult(CommonResult result) {
        if (result != null) {
            if (result.isResultStatus()) {
                PreferenceUtil.getInstance().putBoolean("help_flag", true);
                llHelpStart.setVisibility(View.GONE);
                tvStartLine.setVisibility(View.GONE);
                llHelpTips.setVisibility(View.VISIBLE);
                userProfile.setBangbangRemind(true);
                PreferenceUtil.getInstance().putObject("userProfile", userProfile);
            } else {
                showToastShort(result.getErrorMessage());
            }
        }
    }
}
