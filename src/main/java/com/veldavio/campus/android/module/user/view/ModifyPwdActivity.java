/*
 * Changes the signed-in user's password. The submit click checks the three fields in order: the
 * old password must be present, the new one must be 6 to 12 characters, and the confirmation must
 * equal it. It then hands the old and new values to SettingsPresenter.modifyPassword. The outcome
 * comes back through showCommonResult, which closes the screen on success or shows the returned
 * error message.
 */
package com.veldavio.campus.android.module.user.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.presenter.SettingsPresenter;
import com.veldavio.campus.android.module.user.view.callback.CommonResultView;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.TitleBar;

public class ModifyPwdActivity extends BaseActivity implements CommonResultView {

    private TitleBar titleBar;
    private EditText newPwdEdit;
    private EditText oldPwdEdit;
    private EditText confirmPwdEdit;
    private Button submitButton;

    @Override
    protected BasePresenter createPresenter() {
        // The result is read back through the inherited presenter field and cast to
        // SettingsPresenter in onClick, so this hook must return that type.
        return createSettingsPresenter();
    }

    protected SettingsPresenter createSettingsPresenter() {
        return new SettingsPresenter(this);
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setTitle("修改密码");

        newPwdEdit = (EditText) findViewById(R.id.etNewPwd);
        oldPwdEdit = (EditText) findViewById(R.id.etOldPwd);
        confirmPwdEdit = (EditText) findViewById(R.id.etConfirmPwd);

        submitButton = (Button) findViewById(R.id.btnModifyPwd);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnModifyPwd:
                // The old password is only checked for being empty, not for length.
                String old = oldPwdEdit.getText().toString();
                if (StringUtils.isEmpty(old)) {
                    ToastUtils.showShort(this, "请输入旧密码");
                    return;
                }

                String newPwd = newPwdEdit.getText().toString();
                if (StringUtils.isEmpty(newPwd)) {
                    ToastUtils.showShort(this, "请输入新密码");
                    return;
                } else if (newPwd.length() < 6 || newPwd.length() > 12) {
                    ToastUtils.showShort(this, "请输入6-12新密码");
                    return;
                }

                String confirm = confirmPwdEdit.getText().toString();
                if (StringUtils.isEmpty(confirm)) {
                    ToastUtils.showShort(this, "请再次输入新密码");
                    return;
                } else if (!newPwd.equals(confirm)) {
                    ToastUtils.showShort(this, "新密码两次输入不一致");
                    return;
                }

                ((SettingsPresenter) presenter).modifyPassword(old, newPwd);
                break;
        }
    }

    @Override
    public void showCommonResult(CommonResult commonResult) {
        // A null result is ignored: no toast appears and the screen stays open.
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                showToastShort("密码修改成功");
                finish();
            } else {
                showToastShort(commonResult.getErrorMessage());
            }
        }
    }
}
