/*
 * Collects a phone number and password for either a new registration or a password reset, as
 * chosen by the isReset intent extra, and passes them to AuthCodeActivity for the verification
 * step. In registration mode, the number is checked for an existing account each time the phone
 * field's text reaches 11 characters. showResult then either shows a tip and disables the submit
 * button, or hides the tip and enables it. Reset mode skips that check and only changes the title
 * and hint.
 */
package com.veldavio.campus.android.module.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.presenter.ValidateCodePresenter;
import com.veldavio.campus.android.module.user.view.callback.ResultCallbackView;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.TitleBar;

public class RegisterActivity extends BaseActivity implements
        View.OnFocusChangeListener, ResultCallbackView {

    private TitleBar titleBar;
    private TextView loginLinkView;
    private TextView phoneEdit;
    private TextView passwordEdit;
    private ImageView showPwdView;
    private Button registerButton;

    private View tipsView;

    private boolean passwordVisible = false;
    /**
     * Set from the intent in afterContentSet; initView and the account checks read it, so it must
     * be set before they run.
     */
    private boolean isReset = false;

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Fires on every edit that leaves exactly 11 characters, such as typing the 11th digit or
        // deleting a 12th, so the same number can be checked more than once. Reset mode never
        // checks.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //校验手机号码是否已经被注册
            if (s.toString().length() == 11 && !isReset) {
                ((ValidateCodePresenter) presenter).checkAccount(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        // The result is read back through the inherited presenter field and cast to
        // ValidateCodePresenter, so this hook must return that type.
        return createValidateCodePresenter();
    }

    protected ValidateCodePresenter createValidateCodePresenter() {
        return new ValidateCodePresenter(this);
    }

    @Override
    protected void afterContentSet() {
        isReset = getIntent().getBooleanExtra("isReset", false);
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        passwordEdit = (TextView) findViewById(R.id.etPassword);
        titleBar.setBackClickListener(this, null);
        // isReset has to be known here, since it picks both the title and the password hint.
        if (isReset) {
            titleBar.setTitle("重置密码");
            passwordEdit.setHint("输入新密码(6-12位)");
        } else {
            titleBar.setTitle("注册");
            passwordEdit.setHint("输入密码(6-12位)");
        }

        phoneEdit = (TextView) findViewById(R.id.etPhoneNumber);
        showPwdView = (ImageView) findViewById(R.id.ivShowPassword);
        registerButton = (Button) findViewById(R.id.btnRegister);
        tipsView = findViewById(R.id.lyTips);
        loginLinkView = (TextView) findViewById(R.id.tvLogin);
        loginLinkView.setOnClickListener(this);

        phoneEdit.addTextChangedListener(phoneWatcher);
        showPwdView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivShowPassword:
                passwordVisible = !passwordVisible;
                togglePasswordVisibility(passwordVisible);
                break;
            case R.id.btnRegister:
                String phone = phoneEdit.getText().toString();
                // Each failed check shows a toast and returns without leaving the screen.
                if (StringUtils.isEmpty(phone)) {
                    ToastUtils.showShort(this, "请输入手机号码");
                    return;
                }
                if (!ToastUtils.isMobileNumber(phone)) {
                    ToastUtils.showShort(this, "请输入有效手机号码");
                    return;
                }

                String password = passwordEdit.getText().toString();
                // The bounds are inclusive: 6 to 12 characters pass, and a 5- or 13-character
                // password is rejected.
                if (StringUtils.isEmpty(password)
                        || password.length() < 6
                        || password.length() > 12) {
                    ToastUtils.showShort(this, "请输入6-12位密码");
                    return;
                }

                // The phone and password travel to AuthCodeActivity as extras, with type set to
                // "resetpwd" or "register" by mode. This screen then finishes, so Back does not
                // return to it.
                Intent intent = new Intent(this, AuthCodeActivity.class);
                if (isReset) {
                    intent.putExtra("type", "resetpwd");//密码重置
                } else {
                    intent.putExtra("type", "register");//用户注册
                }
                intent.putExtra("phoneNumber", phone);
                intent.putExtra("password", password);
                startActivity(intent);
                finish();
                break;
            case R.id.tvLogin://返回登陆页
                // Starts a fresh LoginActivity and closes this screen.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            String phone = phoneEdit.getText().toString();
            if (!StringUtils.isEmpty(phone) && !isReset) {
                //重置密码时，不校验，只注册时校验
                ((ValidateCodePresenter) presenter).checkAccount(phone);
            }
        }
    }

    @Override
    protected void initData() {
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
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
        // Changing the transformation moves the cursor, so it is put back at the end of the text.
        // The Spannable check guards the cast.
        passwordEdit.postInvalidate();
        //切换后将EditText光标置于末尾
        CharSequence charSequence = passwordEdit.getText();
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    //验证手机是否被注册
    @Override
    public void showResult(CommonResult commonResult) {
        // A null result leaves the tip and button as they were. After a failed check the button
        // stays disabled until a later check succeeds.
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                tipsView.setVisibility(View.INVISIBLE);
                registerButton.setEnabled(true);
            } else {
                tipsView.setVisibility(View.VISIBLE);
                registerButton.setEnabled(false);
            }
        }
    }
}
