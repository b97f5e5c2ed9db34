/*
 * Shows the grade rules screen and marks the current user's grade on it. afterContentSet loads the
 * stored profile, and initView compares its score level against the eleven grade titles in order,
 * making visible the icon whose position matches. The titles array and the icons run in the same
 * order, so the first title maps to gradeOneIcon and the eleventh to gradeElevenIcon. The activity
 * has no presenter and loads nothing else.
 */
package com.veldavio.campus.android.module.discovery.view.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.TitleBar;

/**
 * 等级规则
 */
public class GradeRuleActivity extends BaseActivity {

    private TitleBar titleBar;

    /**
     * Each icon is made visible only when its grade is the user's; the others keep the visibility
     * set in the layout.
     */
    private ImageView gradeOneIcon;
    private ImageView gradeTwoIcon;
    private ImageView gradeThreeIcon;
    private ImageView gradeFourIcon;
    private ImageView gradeFiveIcon;
    private ImageView gradeSixIcon;
    private ImageView gradeSevenIcon;
    private ImageView gradeEightIcon;
    private ImageView gradeNineIcon;
    private ImageView gradeTenIcon;
    private ImageView gradeElevenIcon;

    private UserProfile userProfile;

    /**
     * Order matters: index i selects the (i+1)th icon in initView, so inserting or reordering
     * titles changes which icon is shown.
     */
    private String[] gradeTitles = new String[]{"祖国小花朵","我是红领巾","五道杠队长","灌水团团员","灌水团副书记","灌水团总书记","五毛党党员","五毛党副书记","五毛党总书记","黑贴党魁","万帖之神"};

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("等级规则");
        titleBar.setBackClickListener(this, null);

        gradeEightIcon = (ImageView) findViewById(R.id.iv_grade_eight);
        gradeElevenIcon = (ImageView) findViewById(R.id.iv_grade_eleven);
        gradeFiveIcon = (ImageView) findViewById(R.id.iv_grade_five);
        gradeFourIcon = (ImageView) findViewById(R.id.iv_grade_four);
        gradeNineIcon = (ImageView) findViewById(R.id.iv_grade_nine);
        gradeOneIcon = (ImageView) findViewById(R.id.iv_grade_one);
        gradeSevenIcon = (ImageView) findViewById(R.id.iv_grade_seven);
        gradeSixIcon = (ImageView) findViewById(R.id.iv_grade_six);
        gradeTenIcon = (ImageView) findViewById(R.id.iv_grade_ten);
        gradeThreeIcon = (ImageView) findViewById(R.id.iv_grade_three);
        gradeTwoIcon = (ImageView) findViewById(R.id.iv_grade_two);

        // Depends on afterContentSet having set userProfile before this runs; with a null profile,
        // no icon is shown.
        if(userProfile != null){
            for (int i = 0; i <gradeTitles.length ; i++) {
                // Matching is exact string equality, so an empty level or one missing from
                // gradeTitles shows no icon; for example, a level equal to gradeTitles[3] reaches
                // i == 3 and shows gradeFourIcon.
                if(!StringUtils.isEmpty(userProfile.getScoreLevel()) && userProfile.getScoreLevel().equals(gradeTitles[i])){
                    if(i == 0){
                        gradeOneIcon.setVisibility(View.VISIBLE);
                    }else if(i == 1){
                        gradeTwoIcon.setVisibility(View.VISIBLE);
                    }else if(i == 2){
                        gradeThreeIcon.setVisibility(View.VISIBLE);
                    }else if(i == 3){
                        gradeFourIcon.setVisibility(View.VISIBLE);
                    }else if(i == 4){
                        gradeFiveIcon.setVisibility(View.VISIBLE);
                    }else if(i == 5){
                        gradeSixIcon.setVisibility(View.VISIBLE);
                    }else if(i == 6){
                        gradeSevenIcon.setVisibility(View.VISIBLE);
                    }else if(i == 7){
                        gradeEightIcon.setVisibility(View.VISIBLE);
                    }else if(i == 8){
                        gradeNineIcon.setVisibility(View.VISIBLE);
                    }else if(i == 9){
                        gradeTenIcon.setVisibility(View.VISIBLE);
                    }else if (i == 10){
                        gradeElevenIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    @Override
    protected void afterContentSet() {
        // Uses the same stored key that the help screens read; the profile is read once, when the
        // content is set.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile",UserProfile.class);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_rule);
    }
}
