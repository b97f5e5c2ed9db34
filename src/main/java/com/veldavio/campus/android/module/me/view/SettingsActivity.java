/*
 * Lets the user switch push notifications and help reminders, open the phone and password screens,
 * and log out. Turning either toggle off goes through a confirmation dialog, whose negative or
 * cancel path turns the toggle back on; turning one on applies at once. The push state is applied
 * to PushAgent and kept under "notifition_flag". The help state lives in the cached UserProfile
 * and is changed only after the server answers. Logout resets push tags, logs out of the chat
 * client, removes the stored token and profile, finishes the activities held by ActivityStack and
 * opens LoginActivity.
 */
package com.veldavio.campus.android.module.me.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.ActivityStack;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.presenter.FlagPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.FlagView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.ChangePhoneActivity;
import com.veldavio.campus.android.module.user.view.LoginActivity;
import com.veldavio.campus.android.module.user.view.ModifyPwdActivity;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.TitleBar;
import com.umeng.common.inter.ITagManager;
import com.umeng.message.PushAgent;
import com.umeng.message.tag.TagManager;
import com.zcw.togglebutton.ToggleButton;

/**
 * Settings screen with the push and "bangbang" toggles, the phone and password entries, and
 * logout. Push state is stored locally; the help toggle is changed through FlagPresenter, which
 * replies in showResult.
 */
public class SettingsActivity extends BaseActivity implements FlagView {

    private TitleBar titleBar;
    private LinearLayout changePhoneLayout, modifyPwdLayout;
    /**
     * Cached profile loaded in onCreate; its bangbangRemind flag gives both the value sent to the
     * server and the help toggle's state.
     */
    private UserProfile userProfile;
    private ToggleButton notificationToggle, helpToggle;
    private Dialog exitDialog;
    /**
     * Obtained in onCreate, and used by setNotificationEnabled and by logout to reset tags.
     */
    private PushAgent pushAgent;
    private TextView exitButton;

    @Override
    protected BasePresenter createPresenter() {
        // handleToggle and the confirmation dialog cast the stored presenter back to FlagPresenter
        // to call updateStatus.
        return createFlagPresenter();
    }

    protected FlagPresenter createFlagPresenter() {
        return new FlagPresenter(this);
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        exitButton = (TextView) findViewById(R.id.tvExit);
        changePhoneLayout = (LinearLayout) findViewById(R.id.llChange);
        modifyPwdLayout = (LinearLayout) findViewById(R.id.llModifyPwd);
        notificationToggle = (ToggleButton) findViewById(R.id.toggleNotifiction);
        helpToggle = (ToggleButton) findViewById(R.id.toggleHelp);
        notificationToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // The message and button labels only reach the screen when switching off, since
                // switching on skips the dialog.
                handleToggle(on, false, "关闭推送提醒将无法接收推送信息,确定关闭?", "关闭", "不关闭" );
            }
        });

        // The help setting is changed on the server, and the cached profile is updated only when
        // showResult reports success.
        helpToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                handleToggle(on, true, "关闭帮帮推送将无法接收校园帮帮推送信息,确定关闭?", "关闭", "不关闭" );
            }
        });

        changePhoneLayout.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        initExitDialog();
    }

    /**
     * For the help toggle the value sent is the inverse of the cached flag rather than on itself,
     * e.g. a cached false sends true; the toggle itself is only settled later by showResult.
     */
    private void handleToggle(boolean on, boolean isHelpToggle, String message, String positiveInfo, String negativeInfo) {
        if (isHelpToggle) {
            if(!on) {
                showConfirmDialog(on, isHelpToggle, message, positiveInfo, negativeInfo);
            } else {
                ((FlagPresenter)presenter).updateStatus(!userProfile.isBangbangRemind());
            }
        } else {

            if(!on) {
                showConfirmDialog(on, isHelpToggle, message, positiveInfo, negativeInfo);
            } else {
                setNotificationEnabled(on);
            }
        }
    }

    /**
     * Positive applies the change. Negative, or cancelling the dialog, leaves the setting as it was
     * and calls setToggleOn() on the toggle that fired. on and isHelpToggle are captured by the listeners below.
     */
    private void showConfirmDialog(boolean on, boolean isHelpToggle, String message, String positiveInfo, String negativeInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);

        builder.setTitle("提示");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(isHelpToggle) {
                    helpToggle.setToggleOn();
                } else {
                    notificationToggle.setToggleOn();
                }
            }
        });
        builder.setPositiveButton(positiveInfo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(isHelpToggle) {
                            ((FlagPresenter)presenter).updateStatus(!userProfile.isBangbangRemind());
                        } else {
                            setNotificationEnabled(on);
                        }


                    }
                });
        builder.setNegativeButton(negativeInfo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(isHelpToggle) {
                            helpToggle.setToggleOn();
                        } else {
                            notificationToggle.setToggleOn();
                        }
                    }
                });
        builder.show();
    }

    /**
     * Pairs the PushAgent call with the stored flag, so the next onCreate restores the same state;
     * null is passed in place of a callback.
     */
    private void setNotificationEnabled(boolean on) {
        if (on) {
            pushAgent.enable(null);
        } else {
            pushAgent.disable(null);
        }
        PreferenceUtil.getInstance().putBoolean("notifition_flag", on);
    }

    private void initExitDialog() {
        // Built once and reused; its ok and cancel rows use this activity as click listener and
        // are handled as llSave and llCancle in onClick.
        exitDialog = new Dialog(this, R.style.customDialog);
        exitDialog.setContentView(R.layout.dialog_delete);
        TextView titleView = (TextView) exitDialog.findViewById(R.id.tvTips);
        titleView.setText("您确定要退出程序吗？");
        LinearLayout okLayout = (LinearLayout) exitDialog.findViewById(R.id.llSave);
        LinearLayout cancleLayout = (LinearLayout)exitDialog.findViewById(R.id.llCancle);
        cancleLayout.setOnClickListener(this);
        okLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleBar.setTitle("设置", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Defaults to enabled when nothing has been stored.
        boolean isEnabled = PreferenceUtil.getInstance().getBoolean("notifition_flag", true);
        pushAgent = PushAgent.getInstance(SettingsActivity.this);
        // Besides enabling or disabling the agent, each branch sets the no-disturb mode to its own
        // fixed window.
        if(isEnabled) {
            pushAgent.enable(null);
            notificationToggle.setToggleOn();
            pushAgent.setNoDisturbMode(0, 0, 0, 0);
        } else {
            notificationToggle.setToggleOff();
            pushAgent.disable(null);
            pushAgent.setNoDisturbMode(23, 0, 12, 0);
        }
        // handleToggle, showConfirmDialog and showResult all dereference this profile.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        // The help toggle starts from the profile's flag, the one showResult flips and saves.
        if (userProfile.isBangbangRemind()) {
            helpToggle.setToggleOn();
        } else {
            helpToggle.setToggleOff();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llChange:
                startActivity(new Intent(this, ChangePhoneActivity.class));
                break;
            case R.id.llModifyPwd:
                Intent intent = new Intent(this, ModifyPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.tvExit:
                // Only opens the confirmation; logout itself happens on llSave.
                exitDialog.show();
                break;
            case R.id.llCancle:
                exitDialog.dismiss();
                break;
            // The tag reset and chat logout report through callbacks whose outcome is only logged
            // or ignored. The stored token and profile are removed and activities finished right
            // away, without waiting for them.
            case R.id.llSave:
                exitDialog.dismiss();
                pushAgent.getTagManager()
                        .reset(new TagManager.TCallBack() {
                            @Override
                            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                                Log.e("SettingsActivity", "isSuccess" + isSuccess);

                            }
                        });
                EMClient.getInstance().logout(false, new EMCallBack() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
                PreferenceUtil.getInstance().remove("accessToken");
                PreferenceUtil.getInstance().remove("userProfile");
                ActivityStack.getInstance().finishAllActivities();
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    /**
     * A null result is ignored. A failure shows the server message and sets the toggle back from the
     * unchanged cached flag. On success the toggle is set from the old value, then the flag is flipped and
     * persisted so later requests send the new inverse.
     */
    @Override
    public void showResult(CommonResult result) {
        if(result != null) {
            if(result.isResultStatus()) {
                // Example: with a cached true and a successful reply, the toggle is set off, the
                // flag is saved as false, and the next request sends true.
                if(!userProfile.isBangbangRemind()) {
                    helpToggle.setToggleOn();
                } else {
                    helpToggle.setToggleOff();
                }
                userProfile.setBangbangRemind(!userProfile.isBangbangRemind());
                // Persisting the flipped flag lets the next onCreate start the help toggle in the
                // new state.
                PreferenceUtil.getInstance().putObject("userProfile", userProfile);
            } else {
                // On failure the flag is untouched, so the toggle returns to the state it had
                // before the user's change.
                if(userProfile.isBangbangRemind()) {
                    helpToggle.setToggleOn();
                } else {
                    helpToggle.setToggleOff();
                }
                showToastShort(result.getErrorMessage());
            }
        }
    }
}
