/*
 * Edits one profile field, chosen by the int extra under modifyWhich: 1 nickname, 2 contact
 * number, 3 address, with 1 as the default. The field is prefilled from the "info" extra. Tapping
 * finish checks that the text is not empty, and for type 2 that it passes the mobile-number check,
 * then sends the key and value to ProfilePresenter.updateProfile. The reply arrives in showResult,
 * which on success copies the edit text into the profile loaded from preferences, saves it,
 * messages MyInfoActivity's handler and closes the screen.
 */
package com.veldavio.campus.android.module.me.view;

import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.module.me.presenter.ProfilePresenter;
import com.veldavio.campus.android.module.me.view.contract.ResultView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.TitleBar;

public class ModifyInfoActivity extends BaseActivity implements ResultView{

    private TitleBar titleBar;
    private EditText editText;
    private int modifyType;
    /**
     * Intent extra key read in afterContentSet; callers must put the field type under this same
     * key.
     */
    public static String modifyWhich = "modify_which";
    private String info = "";
   
    /**
     * Profile read from preferences under "userProfile"; showResult changes one field of it and
     * writes it back under the same key.
     */
    private UserProfile userProfile;
    
    @Override
    protected BasePresenter createPresenter() {
        return createProfilePresenter();
    }

    protected ProfilePresenter createProfilePresenter() {
		return new ProfilePresenter(this);
	}
    
    @Override
    protected void afterContentSet() {
        userProfile=PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        // A missing extra defaults to 1, the nickname case.
        modifyType = getIntent().getIntExtra(ModifyInfoActivity.modifyWhich, 1);
        info = getIntent().getStringExtra("info");
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        // Any type other than 1 to 3 leaves the title unset.
        switch (modifyType){
        	case 1:
        		titleBar.setTitle("昵称");
                break;
        	case 2:
        		titleBar.setTitle("手机号码");
                break;
        	case 3:
        		titleBar.setTitle("收货地址");
                break;
        	default:
        		break;
        }
        // This activity is passed as the listener, and its onClick handles the tvFinish id.
        titleBar.setFinishButton("完成",this);
        
        // 编辑框
        editText = (EditText) findViewById(R.id.etSchool);
        editText.setText(info);
        // Puts the cursor after the prefilled text, so typing continues from its end.
        Selection.setSelection(editText.getText(), editText.getText().length());
    }

    @Override
    protected void initData() {
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFinish :// 完成修改
            	String value = editText.getText().toString();
            	String keyValue = "";
            	String msg = "";
            	// Maps the type to the key sent to the presenter and to the empty-field message;
            	// an unknown type leaves both empty.
            	switch(modifyType) {
            		case 1:
            			keyValue = "nickname";
            			msg = "昵称不能为空";
            			break;
            		case 2:	
            			keyValue = "contact";
            			msg = "手机号码不能为空";            			
            			break;
            		case 3:	
            			keyValue = "address";
            			msg = "地址不能为空";
            			break;
            	}
            	// Blank input stops here with the type-specific message, and nothing is sent.
            	if(StringUtils.isEmpty(value)) {
            		showToastShort(msg);
            		return;
            	}
            	
            	// Only the contact number gets a format check; nickname and address are sent
            	// without one.
            	if(modifyType ==2 ) {
            		//对手机号码进行判定
            		if (!ToastUtils.isMobileNumber(value)) {
    					ToastUtils.showShort(this, "请输入有效手机号码");
    					return;
    				}else {
    					((ProfilePresenter) presenter).updateProfile(keyValue,value);
    				}
            	}else {
            		((ProfilePresenter) presenter).updateProfile(keyValue,value); 
            	}
            	break;
            default:
                break;
        }
    }

	@Override
	public void showResult(CommonResult result) {
		// A null result is ignored and the screen stays open.
		if (result != null) {
			if (result.isResultStatus()) {
				String msg = "";
            	switch(modifyType) {
            		case 1:
                		msg = "修改昵称成功";          
                		// Reads the current edit text rather than the value that was sent, so both
                		// match only if the field was not edited while the request was running.
                		userProfile.setNickname(editText.getText().toString());
            			break;
            		case 2:	
            			userProfile.setContact(editText.getText().toString());
                		msg = "修改手机号码成功";
            			break;
            		case 3:	
            			userProfile.setAddress(editText.getText().toString());
                		msg = "修改收货地址成功";
            			break;
            	}
            	showToastShort(msg);
            	
				PreferenceUtil.getInstance().putObject("userProfile", userProfile);
				// Notifies MyInfoActivity through its static uiHandler with message code 3, after
				// the profile has been saved.
				MyInfoActivity.uiHandler.sendEmptyMessage(3); 
				finish();	
				
			} else {
				// On failure the screen stays open and shows the returned error message.
				showToastShort(result.getErrorMessage());				
			}
		}
	}


}
