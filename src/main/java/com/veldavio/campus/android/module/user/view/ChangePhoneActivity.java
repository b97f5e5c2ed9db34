/*
 * Screen where a user enters a new phone number to bind. It checks the entry against the cached
 * profile and then opens AuthCodeActivity in rebind mode for a result. When that screen reports
 * RESULT_OK, this one closes too, so both leave the stack together.
 */
package com.veldavio.campus.android.module.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.TitleBar;

public class ChangePhoneActivity extends BaseActivity {
    private UserProfile userProfile;
    private Button changeButton;
    private EditText phoneInput;
    private TitleBar titleBar;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is needed; the screen only validates input and starts the next screen.
        return null;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setTitle("改绑手机");
        changeButton = (Button) findViewById(R.id.btnChangePhone);
        phoneInput = (EditText) findViewById(R.id.etPhoneNumber);
        changeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChangePhone:
                // The cached profile is re-read on every click, so the comparison below uses the
                // number stored after any earlier rebind.
                userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
                String phoneNumber = phoneInput.getText().toString().trim();
                if (StringUtils.isEmpty(phoneNumber)) {
                    showToastShort("请输入手机号码");
                } else if (!ToastUtils.isMobileNumber(phoneNumber)) {
                    showToastShort("请输入有效手机号码");
                } else if (userProfile.getPhoneNumber().equals(phoneNumber)) {
                    showToastShort("输入的手机号码与原号码相同，请重新输入");
                } else {
                    final Intent intent = new Intent(this, AuthCodeActivity.class);
                    intent.putExtra(AuthCodeActivity.KEY_TYPE, AuthCodeActivity.VALUE_REBIND);
                    intent.putExtra(AuthCodeActivity.KEY_PHONE_NUMBER, phoneNumber);
                    // Request code 10000 pairs this launch with the check in onActivityResult.
                    startActivityForResult(intent, 10000);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful rebind closes this screen; backing out of the code screen returns here
        // with the input kept.
        if (10000 == requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }
}
