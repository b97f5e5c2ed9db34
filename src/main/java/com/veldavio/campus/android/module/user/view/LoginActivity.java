/*
 * Signs a user in with phone number and password. Input is checked locally, then the presenter's
 * login runs; on success the credentials are stored and the profile is requested. When the profile
 * arrives, it is cached, the stored access token is registered as a push alias, and the chat
 * client logs in if the profile has a chat account. The app then moves on to MainActivity. The
 * fields start from values kept in preferences, and savedPhone and savedPassword are shared
 * between the click handler and the success callback, so what gets saved is the input that was
 * last submitted.
 */
package com.veldavio.campus.android.module.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.constant.AppConstants;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.presenter.ProfileUpdatePresenter;
import com.veldavio.campus.android.module.user.view.callback.UserProfileEditView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.TitleBar;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

/**
 * Implements the UserProfileEditView callbacks. onLoginSuccess requests the profile itself, which
 * is what later leads to showUserProfile.
 */
public class LoginActivity extends BaseActivity implements UserProfileEditView {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private ImageView showPwdView;
    private TextView resetPwdView;

    private boolean passwordVisible = false;
    private TitleBar titleBar;

    /**
     * Hold the values read from preferences until the login button overwrites them with the
     * current input. onLoginSuccess persists these fields, so they must still hold the submitted
     * values when it runs.
     */
    private String savedPhone;
    private String savedPassword;

    @Override
    protected BasePresenter createPresenter() {
        // The returned object is later read through the inherited presenter field and cast to
        // ProfileUpdatePresenter, so this hook must return that type.
        return createProfileUpdatePresenter();
    }

    protected ProfileUpdatePresenter createProfileUpdatePresenter() {
        return new ProfileUpdatePresenter(this);
    }

    @Override
    protected void afterContentSet() {
        // Missing keys fall back to empty strings, so a first launch shows empty fields.
        savedPassword = PreferenceUtil.getInstance()
                .getString("password", "");
        savedPhone = PreferenceUtil.getInstance()
                .getString("phoneNumber", "");
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setTitle("登录");

        resetPwdView = (TextView) findViewById(R.id.tvResetPwd);
        phoneEdit = (EditText) findViewById(R.id.etPhoneNumber);
        passwordEdit = (EditText) findViewById(R.id.etPassword);
        showPwdView = (ImageView) findViewById(R.id.ivShowPassword);
        // Uses the values loaded in afterContentSet, so that hook has to have run before this one.
        phoneEdit.setText(savedPhone + "");
        passwordEdit.setText(savedPassword + "");

        //将光标放在最后
        Selection.setSelection(phoneEdit.getText(), phoneEdit.getText().toString().length());
    }

    @Override
    protected void initData() {
        resetPwdView.setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        showPwdView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvResetPwd://重置密码，跳转到注册页面
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("isReset", true);
                startActivity(intent);
                break;
            case R.id.btnLogin:
                //先校验手机号码
                savedPhone = phoneEdit.getText().toString();
                // Each failed check shows a toast and returns before any request is sent.
                if (StringUtils.isEmpty(savedPhone)) {
                    ToastUtils.showShort(this, "手机号码不能为空");
                    return;
                }
                if (!ToastUtils.isMobileNumber(savedPhone)) {
                    ToastUtils.showShort(this, "请输入有效手机号码");
                    return;
                }

                //再校验密码，完成后再请求登录
                savedPassword = passwordEdit.getText().toString();
                // The bounds are inclusive: 6 and 12 characters pass, while "abc12" (5 characters)
                // or a 13-character string is rejected.
                if (StringUtils.isEmpty(savedPassword)
                        || savedPassword.length() < 6
                        || savedPassword.length() > 12) {
                    ToastUtils.showShort(this, "请输入6-12位密码");
                    return;
                }

                // The progress indicator is closed again in onLoginSuccess or showFailureMessage.
                showProgress("正在登录");
                //调用登录接口
                ((ProfileUpdatePresenter) presenter).login(savedPhone, savedPassword);
                break;
            case R.id.ivShowPassword:
                // The stored flag is flipped before it is applied, so each tap alternates between
                // shown and masked text.
                passwordVisible = !passwordVisible;
                togglePasswordVisibility(passwordVisible);
                break;
        }
    }

    //密码的显示与隐藏
    private void togglePasswordVisibility(boolean passwordVisible) {
        if (passwordVisible) {
            passwordEdit.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance());
            showPwdView.setImageResource(R.drawable.icon_visual3x);
        } else {
            passwordEdit.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
            showPwdView.setImageResource(R.drawable.icon_unvisual3x);
        }
        passwordEdit.postInvalidate();
        //切换后将EditText光标置于末尾
        CharSequence charSequence = passwordEdit.getText();
        // Changing the transformation moves the cursor, so it is put back at the end of the text.
        // The Spannable check guards the cast.
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    @Override
    public void onLoginSuccess() {
        // Closes the progress indicator, drops any cached profile and saves the just-submitted
        // phone and password. It then asks for the profile, which arrives in showUserProfile.
        dismissProgress();

        //保存账号和密码，再获取用户资料
        PreferenceUtil.getInstance().remove("userProfile");
        PreferenceUtil.getInstance().putString("password", savedPassword);
        PreferenceUtil.getInstance().putString("phoneNumber", savedPhone);
        ((ProfileUpdatePresenter) presenter).loadProfile();
    }

    @Override
    public void showFailureMessage(String message) {
        dismissProgress();
        showToastShort(message);
    }

    @Override
    public void showUserProfile(final UserProfile userProfile) {
        // A null profile only shows a toast, and the screen stays open for another attempt.
        if (userProfile != null) {
            Log.e("UserProfile", "userProfile" + userProfile.getNickname());
            PreferenceUtil.getInstance()
                    .putObject("userProfile", userProfile);

            // The token comes from preferences, so it must already be stored when the profile
            // arrives; if it is absent, an empty string is passed as the alias.
            String accessToken = PreferenceUtil.getInstance()
                    .getString("accessToken", "");
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.addExclusiveAlias(accessToken, AppConstants.CUSTOM_ALIAS_TYPE_TOKEN,
                    new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                            Log.e("onMessage", "上报成功" + isSuccess + message);
                        }
                    });

            //登录聊天服务器
            if (!StringUtils.isEmpty(userProfile.getHxChat())) {
                // The chat login runs only when the profile names a chat account. Navigation below
                // does not wait for its callback.
                EMClient.getInstance().login(userProfile.getHxChat(),
                        "HX_PASSWORD_PLACEHOLDER", new EMCallBack() {//回调
                            @Override
                            public void onSuccess() {
                                Log.e("onSuccess", "登录聊天服务器成功！");

                                // After a successful chat sign-in, groups and conversations are
                                // loaded into the client; onError ignores failures.
                                EMClient.getInstance().groupManager().loadAllGroups();
                                EMClient.getInstance().chatManager().loadAllConversations();
                            }

                            @Override
                            public void onProgress(int progress, String status) {
                            }

                            @Override
                            public void onError(int code, final String message) {
                            }
                        });
            }

            // StartActivity's handler is messaged only when it is set; afterwards this screen is
            // replaced by MainActivity.
            if (StartActivity.handler != null) {
                StartActivity.handler.sendEmptyMessage(1);
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            showToastShort("登录失败，请稍后重试");
        }
    }
}
