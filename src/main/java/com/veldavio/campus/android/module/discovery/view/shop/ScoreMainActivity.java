/*
 * Serves as the score hub: it shows the stored user's avatar, nickname and a line with grade,
 * activity count and score, and sends each tapped section to its own screen. afterContentSet loads
 * the profile that initView then reads. onClick maps each view id to the activity it starts, and
 * the back area closes this screen.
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
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.CircleImageView;
import com.veldavio.campus.android.widget.ParallaxScrollView;

/**
 * 积分主页
 */
public class ScoreMainActivity extends BaseActivity {

    private LinearLayout myScoreDetailLayout, taskLayout, shopLayout,ruleLayout, gradeRuleLayout;
    private CircleImageView avatarView;
    private TextView nameText, gradeText;
    private ParallaxScrollView scrollView;
    private LinearLayout backLayout;

    /**
     * Read from preferences in afterContentSet; initView reads it without a null check, so it must
     * already be set by then.
     */
    private UserProfile userProfile;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        taskLayout = (LinearLayout) findViewById(R.id.llTask);
        gradeRuleLayout = (LinearLayout) findViewById(R.id.llGradeRule);
        ruleLayout = (LinearLayout) findViewById(R.id.llRule);
        shopLayout = (LinearLayout) findViewById(R.id.llShop);
        myScoreDetailLayout = (LinearLayout) findViewById(R.id.llMyScoreDetail);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        nameText = (TextView) findViewById(R.id.tvName);
        gradeText = (TextView) findViewById(R.id.tvGrade);
        backLayout = (LinearLayout) findViewById(R.id.lyBack);
        backLayout.setOnClickListener(this);

        avatarView.setImageUrl(userProfile.getAvatar());
        nameText.setText(userProfile.getNickname());
        // Joins level, times and score into one line, each value after its label and the parts
        // separated by slashes.
        gradeText.setText("等级 "+userProfile.getScoreLevel()+"/活跃次数 "+userProfile.getTimes() + "/积分 "+userProfile.getScore());

        myScoreDetailLayout.setOnClickListener(this);
        gradeRuleLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        taskLayout.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void afterContentSet() {
        userProfile = PreferenceUtil.getInstance().getObject("userProfile",UserProfile.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_main);
        setStatusBarColor(R.color.main_color);
    }

    @Override
    public void onClick(View v) {
        // Each id handled here is registered in initView with this activity as the listener; any
        // other id falls to default and does nothing.
        switch (v.getId()){
            case R.id.lyBack:
                finish();
                break;
            case R.id.llMyScoreDetail:
                startActivity(new Intent(this,ScoreDetailActivity.class));
                break;
            case R.id.llTask:
                startActivity(new Intent(this,ScoreTaskActivity.class));
                break;
            case R.id.llShop:
                startActivity(new Intent(this,ScoreShopActivity.class));
                break;
            case R.id.llRule:
                startActivity(new Intent(this,ScoreRuleActivity.class));
                break;
            case R.id.llGradeRule:
                startActivity(new Intent(this,GradeRuleActivity.class));
                break;
            default:
                break;
        }
    }
}
