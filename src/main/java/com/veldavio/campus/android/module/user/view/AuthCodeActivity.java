/*
 * Screen that requests and checks a verification code for one of three flows (register, reset
 * password or rebind phone), chosen by the "type" extra. afterContentSet reads the extras and
 * builds the progress dialog. initView then titles the screen and immediately asks LoginPresenter
 * for a code. The presenter answers through the UserOperationView callbacks, and a successful code
 * request starts a 60-second countdown driven by delayed handler messages. The finish button sends
 * the typed code to register, resetPassword or changePhone according to the type.
 */
package com.veldavio.campus.android.module.user.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.presenter.LoginPresenter;
import com.veldavio.campus.android.module.user.view.callback.UserOperationView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.TitleBar;

public class AuthCodeActivity extends BaseActivity implements UserOperationView {

    /**
     * Extra keys and type values that callers such as ChangePhoneActivity use to build the intent
     * for this screen.
     */
    public static final String KEY_TYPE = "type";
    public static final String VALUE_REGISTER = "register";
    public static final String VALUE_RESETPWD = "resetpwd";
    public static final String VALUE_REBIND = "rebind";
    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_PASSWORD = "password";
    private TextView phoneNumberView, validateCodeInput, timeView;
    private Button finishButton;
    private TitleBar titleBar;
    private ProgressDialog progressDialog;
    /**
     * Seconds left before another code may be requested; reset to 60 on each request and lowered
     * by one on every handler tick.
     */
    private int countdownSeconds = 60;
    private String type, phoneNumber, password, verifyCode;

    protected LoginPresenter createLoginPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        // The presenter field is later cast to LoginPresenter throughout this class, so the object
        // returned here must be one.
        return createLoginPresenter();
    }

    @Override
    protected void initView() {
        // This method reads progressDialog, type and phoneNumber, which are set in
        // afterContentSet, so that method has to run before this one.
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        phoneNumberView = (TextView) findViewById(R.id.tvPhoneNumber);
        validateCodeInput = (TextView) findViewById(R.id.etValidateCode);
        validateCodeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        timeView = (TextView) findViewById(R.id.tvTime);
        finishButton = (Button) findViewById(R.id.btnFinish);
        timeView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        phoneNumberView.setText(phoneNumber);
        // The resend control stays enabled until a code request succeeds; onValidateCodeResult
        // disables it for the countdown.
        timeView.setEnabled(true);
        // Only the rebind flow changes the dialog text and the button label; the other two flows
        // change just the title.
        if (VALUE_REBIND.equals(type)) {
            progressDialog.setMessage("正在验证");
            finishButton.setText("验证");
            titleBar.setTitle("改绑手机");
        } else if (VALUE_REGISTER.equals(type)) {
            titleBar.setTitle("注册");
        } else if (VALUE_RESETPWD.equals(type)) {
            titleBar.setTitle("重置密码");
        }
        ((LoginPresenter) presenter).fetchValidateCode(phoneNumber, type);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void afterContentSet() {
        // Touching outside the dialog does not dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在处理");
        Bundle bundle = getIntent().getExtras();
        // Without extras the screen only shows a toast, leaving type, phoneNumber and password
        // null.
        if (bundle == null) {
            ToastUtils.showShort(this, "缺少账户信息");
        } else {
            type = bundle.getString(KEY_TYPE, null);
            phoneNumber = bundle.getString(KEY_PHONE_NUMBER, null);
            password = bundle.getString(KEY_PASSWORD, null);
        }
    }

    /**
     * Each message with what 1 is one countdown tick: starting from 60 the label reads "59S" after
     * the first second and the next tick is scheduled, until the 60th tick reaches 0, shows the
     * retry text and re-enables the control.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    countdownSeconds--;
                    if (countdownSeconds <= 0) {
                        timeView.setText("重新获取");
                        timeView.setEnabled(true);
                    } else {
                        timeView.setText(countdownSeconds + "S");
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_validatecode);
    }

    @Override
    protected void onDestroy() {
        // Dropping pending ticks stops the self-rescheduling countdown from touching views after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTime:
                // The countdown is reset before the new request, so a successful reply counts down
                // from 60 again.
                countdownSeconds = 60;
                ((LoginPresenter) presenter).fetchValidateCode(phoneNumber, type);
                break;

            case R.id.btnFinish:
                // An empty code stops here with a toast, and no request is sent.
                String code = validateCodeInput.getText().toString();
                if (StringUtils.isEmpty(code)) {
                    ToastUtils.showShort(AuthCodeActivity.this, "请输入验证码");
                    break;
                }
                // The rebind flow sends no password; the register and reset flows pass the
                // password received in the extras.
                switch (type) {
                    case VALUE_REGISTER:
                        ((LoginPresenter) presenter).register(phoneNumber, password, code);
                        break;
                    case VALUE_RESETPWD:
                        ((LoginPresenter) presenter).resetPassword(phoneNumber, password, code);
                        break;
                    case VALUE_REBIND:
                        ((LoginPresenter) presenter).changePhone(phoneNumber, code);
                        break;
                }
                break;
        }
    }

    @Override
    public void onValidateCodeResult(CommonResult commonResult) {
        // A null result is ignored. On success the resend control is disabled and the first tick
        // is queued one second later.
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                timeView.setEnabled(false);
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                showToastShort(commonResult.getErrorMessage());
            }
        }
    }

    @Override
    public void onRegisterResult(CommonResult commonResult) {
        // A success is acted on only when this screen was opened for registration. The server's
        // resultData is stored as the new access token, any cached profile is cleared, and
        // StartActivity's handler, when present, receives message 1.
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                if (VALUE_REGISTER.equals(type)) {
                    showToastShort("用户注册成功");
                    if (StartActivity.handler != null) {
                        StartActivity.handler.sendEmptyMessage(1);
                    }
                    PreferenceUtil.getInstance().remove("userProfile");
                    PreferenceUtil.getInstance().putString("accessToken", commonResult.getResultData());
                    // Taken from the displayed text, which initView filled with the phoneNumber
                    // extra.
                    PreferenceUtil.getInstance().putString("phoneNumber", phoneNumberView.getText().toString());
                    Intent intent = new Intent(this, VerifyActivity.class);
                    intent.putExtra("isFromRegister", true);
                    startActivity(intent);
                    finish();
                }
            } else {
                showToastShort(commonResult.getErrorMessage());
            }
        } else {
            showToastShort("服务器异常，请稍后重试");
        }
    }

    @Override
    public void onResetPasswordResult(CommonResult commonResult) {
        // After a successful reset the user is sent to LoginActivity and this screen closes.
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                if (VALUE_RESETPWD.equals(type)) {
                    showToastShort("重置密码成功");
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
            } else {
                showToastShort(commonResult.getErrorMessage());
            }
        } else {
            showToastShort("服务器异常，请稍后重试");
        }
    }

    @Override
    public void onChangePhoneResult(CommonResult commonResult) {
        // A null result is ignored. On success the cached profile and the separate "phoneNumber"
        // preference are updated only when a profile is cached. RESULT_OK lets the calling
        // ChangePhoneActivity close as well.
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                showToastShort("重新绑定手机成功");
                UserProfile userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
                if (userProfile != null) {
                    userProfile.setPhoneNumber(phoneNumber);
                    PreferenceUtil.getInstance().putString("phoneNumber", phoneNumber);
                    PreferenceUtil.getInstance().putObject("userProfile", userProfile);
                }
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                showToastShort(commonResult.getErrorMessage());
            }
        }
    }
}
