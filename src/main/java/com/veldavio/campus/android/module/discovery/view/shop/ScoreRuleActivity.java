/*
 * Lists the ways to earn points and marks the ones the cached profile already satisfies. onResume
 * reads the profile from preferences and sets the verify and info labels. onClick opens
 * MyInfoActivity or VerifyActivity for the row that was tapped. Because the check runs on every
 * resume, coming back from either screen updates the labels.
 */
package com.veldavio.campus.android.module.discovery.view.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.view.MyInfoActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.VerifyActivity;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.TitleBar;

/**
 * 获取积分攻略界面
 */

public class ScoreRuleActivity extends BaseActivity {

    private TitleBar titleBar;

    private LinearLayout myInfoLayout, verifyLayout;
    private TextView finishInfoText, verifyText;

    private UserProfile userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_rule);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("获取积分");
        titleBar.setBackClickListener(this, null);

        myInfoLayout = (LinearLayout) findViewById(R.id.llMyInfo);
        verifyLayout = (LinearLayout) findViewById(R.id.llVerify);

        finishInfoText = (TextView) findViewById(R.id.tvFinishInfo);
        verifyText = (TextView) findViewById(R.id.tvVerify);

        // The activity itself handles both clicks, and onClick dispatches on the view id.
        myInfoLayout.setOnClickListener(this);
        verifyLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        // The profile counts as verified only when the profile, its identity and a non-empty
        // account number all exist. Otherwise the label keeps its layout text.
        if (userProfile != null && userProfile.getIdentity() != null && !StringUtils.isEmpty(userProfile.getIdentity().getAccountNumber())) {
            verifyText.setText("已验证");
        }
        // Info counts as complete when both contact and address are present. This is the same pair
        // ExchangeFragment requires before an exchange.
        if (userProfile != null && !StringUtils.isEmpty(userProfile.getContact()) && !StringUtils.isEmpty(userProfile.getAddress())) {
            finishInfoText.setText("已完成");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMyInfo:
                Intent intent = new Intent(this, MyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.llVerify:
                Intent verifyIntent = new Intent(this, VerifyActivity.class);
                // A value of false tells VerifyActivity it was opened from here rather than from
                // registration.
                verifyIntent.putExtra("isFromRegister", false);
                startActivity(verifyIntent);
                break;
            default:
                break;
        }
    }
}
