/*
 * Lets the user type a school name when it is not picked from a list. On "完成" the name is sent to
 * VerifyActivity through its static message handler, and SelectSchoolActivity is told to close.
 * This screen then finishes, so the user lands back on the verify screen with the name filled in.
 */
package com.veldavio.campus.android.module.user.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.TitleBar;

public class InputSchoolActivity extends BaseActivity {
    private EditText schoolInput;
    private TitleBar titleBar;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setTitle("填写学校名称");
        // The finish button in the title bar routes its clicks to this activity's onClick, where
        // it is identified by R.id.tvFinish.
        titleBar.setFinishButton("完成", this);
        schoolInput = (EditText) findViewById(R.id.etSchool);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_school);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFinish:
                String key = schoolInput.getText().toString();
                // An empty name only shows a toast; nothing is sent and the screen stays open.
                if (StringUtils.isEmpty(key)) {
                    showToastShort("学校名称不能为空");
                    break;
                }
                // Both handlers are static fields that are null unless those screens have set
                // them, so each is checked before use. The school name travels as msg.obj, and
                // what keeps obtainMessage's default of 0.
                if (VerifyActivity.messageHandler != null) {
                    Message msg = VerifyActivity.messageHandler.obtainMessage();
                    msg.obj = key;
                    VerifyActivity.messageHandler.sendMessage(msg);
                }
                if (SelectSchoolActivity.finishHandler != null) {
                    // Message 1 asks the school-list screen to close, so that this screen does not
                    // return to it.
                    SelectSchoolActivity.finishHandler.sendEmptyMessage(1);
                }
                finish();
                break;
        }
    }
}
