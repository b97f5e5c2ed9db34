/*
 * Collects school, name and student ID to verify a student identity, then stores the user profile
 * and opens MainActivity. If the cached profile already has an account number, the fields are
 * filled in and locked and no submit button is added. Submitting runs presenter validation; on
 * success showValidateResult asks for the profile, and showUserProfile stores it, registers the
 * access token as a push alias and moves on. The school text is filled by SelectSchoolActivity
 * through the static messageHandler, which this screen sets in onCreate and clears in onDestroy
 * while it still owns it.
 */
package com.veldavio.campus.android.module.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.constant.AppConstants;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.presenter.VerifyPresenter;
import com.veldavio.campus.android.module.user.view.callback.UserProfileResultView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.TitleBar;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class VerifyActivity extends BaseActivity implements UserProfileResultView {
    /**
     * SelectSchoolActivity sends the picked campus name here as message.obj; each message replaces
     * the school text.
     */
    public static Handler messageHandler;
    private Handler ownMessageHandler;
    private TextView schoolText;
    private EditText nameEdit;
    private EditText studentIdEdit;
    private TitleBar titleBar;
    private UserProfile userProfile;
    private LinearLayout loginLayout;
    /**
     * Decides whether the login row is shown.
     */
    private boolean fromRegister;
    private LinearLayout schoolLayout;
    private ImageView arrowIcon;

    @Override
    protected BasePresenter createPresenter() {
        return initPresenter();
    }

    protected VerifyPresenter initPresenter() {
        return new VerifyPresenter(this);
    }

    @Override
    protected void initView() {
        // Defaults to true when the extra is absent, so the login row shows unless the caller
        // passes false.
        fromRegister = getIntent().getBooleanExtra("isFromRegister",true);
        // Null when no profile is cached; the check below treats that as not yet verified.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile",UserProfile.class);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this,null);
        titleBar.setTitle("身份");
        schoolText = (TextView) findViewById(R.id.tvSchool);
        nameEdit = (EditText) findViewById(R.id.etName);
        studentIdEdit = (EditText) findViewById(R.id.etStudentId);
        schoolLayout = (LinearLayout) findViewById(R.id.llSchool);
        arrowIcon = (ImageView) findViewById(R.id.ivArrow);
        loginLayout = (LinearLayout) findViewById(R.id.llLogin);

        // A profile counts as verified only with a non-empty account number; the school row is
        // then disabled, its arrow hidden and both inputs set to TYPE_NULL. Without it the submit
        // button is the only way to start validation.
        if (userProfile != null && userProfile.getIdentity() != null && !StringUtils.isEmpty(userProfile.getIdentity().getAccountNumber())){
            schoolText.setText(userProfile.getIdentity().getCampus());
            studentIdEdit.setText(userProfile.getIdentity().getAccountNumber());
            nameEdit.setText(userProfile.getIdentity().getName());
            schoolLayout.setEnabled(false);
            arrowIcon.setVisibility(View.INVISIBLE);
            studentIdEdit.setInputType(InputType.TYPE_NULL); //只读
            nameEdit.setInputType(InputType.TYPE_NULL); //只读
        }else{
            titleBar.setFinishButton("提交验证",this);
        }

        if (fromRegister){
            loginLayout.setVisibility(View.VISIBLE);
        }else{
            loginLayout.setVisibility(View.GONE);
        }

        loginLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_identity);

        // The static field points at the latest instance's handler; an older instance no longer
        // receives school names.
        messageHandler = ownMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The cast assumes every message carries a String; any other obj throws
                // ClassCastException.
                String schoolName = (String)msg.obj;
                schoolText.setText("" + schoolName);
            }
        };

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the static field alone if a newer instance has replaced it.
        if (messageHandler == ownMessageHandler) {
            messageHandler = null;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tvFinish:
                // The checks run in the order school, name, student ID; the first empty field
                // shows its toast and stops, so one tap gives at most one toast.
                String school = schoolText.getText().toString();
                if (StringUtils.isEmpty(school)){
                    ToastUtils.showShort(this,"请选择学校");
                    return;
                }
                String name = nameEdit.getText().toString();
                if (StringUtils.isEmpty(name)){
                    ToastUtils.showShort(this,"请填写姓名");
                    return;
                }
                String studentId = studentIdEdit.getText().toString();
                if (StringUtils.isEmpty(studentId)){
                    ToastUtils.showShort(this,"请填写学号");
                    return;
                }
                ((VerifyPresenter)presenter).validateAccount(school,name,studentId);
                break;
            case R.id.llSchool:
                // The picked school comes back asynchronously through messageHandler, not as an
                // activity result.
                startActivity(new Intent(this, SelectSchoolActivity.class));
                break;
            case R.id.llLogin:
                // The cached profile is removed before reloading. The stored copy then comes only
                // from showUserProfile.
                PreferenceUtil.getInstance().remove("userProfile");
                ((VerifyPresenter)presenter).loadProfile();
                break;
        }
    }

    @Override
    public void showValidateResult(CommonResult result) {
        // A null result is ignored without feedback; a failed status shows the error message
        // carried in the result.
        if (result != null){
            if (result.isResultStatus()){
                showToastShort("身份验证成功");
                // After a successful verification the profile is reloaded. showUserProfile
                // then stores it and moves on to MainActivity.
                PreferenceUtil.getInstance().remove("userProfile");
                ((VerifyPresenter)presenter).loadProfile();
            }else{
                showToastShort(result.getErrorMessage());
            }
        }
    }

    @Override
    public void showUserProfile(UserProfile result) {

        // A null profile only shows a failure toast and keeps this screen open.
        if (result != null){
            Log.e("UserProfile","userProfile" +result.getNickname());
            // Stored before navigating so WelcomeActivity, which reads "userProfile" in onCreate,
            // will go straight to MainActivity on the next launch.
            PreferenceUtil.getInstance().putObject("userProfile",result);
            // The access token defaults to an empty string when not stored; the callback only logs
            // the outcome, and navigation does not wait for it.
            String accessToken = PreferenceUtil.getInstance().getString("accessToken","");
            PushAgent.getInstance(this).addAlias(accessToken, AppConstants.CUSTOM_ALIAS_TYPE_TOKEN, new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    Log.e("onMessage","上报成功" +isSuccess+message);
                }
            });
            startActivity(new Intent(VerifyActivity.this, MainActivity.class));
            // Finishing removes this screen, so going back from MainActivity does not return here.
            finish();
        }else{
            showToastShort("登录失败，请稍后重试");
        }
    }
}
