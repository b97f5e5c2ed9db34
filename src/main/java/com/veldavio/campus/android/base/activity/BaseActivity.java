/*
 * Base for screens. In onCreate it starts push tracking, locks portrait orientation, tints the
 * status bar, creates the presenter and a shared Toast, and builds the remote-login dialog. Once
 * setContentView(int) inflates the layout, it runs the afterContentSet, initView and initData
 * hooks. It implements BaseView with alert, confirm and progress dialogs and toasts, so presenters
 * drive the UI through one interface. The activity stays in ActivityStack from onCreate to
 * onDestroy and gets network-change broadcasts only while resumed. A chat login on another device
 * shows a dialog that clears the stored session and then either exits the app or returns to
 * LoginActivity.
 */
package com.veldavio.campus.android.base.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.ActivityStack;
import com.veldavio.campus.android.base.constant.AppConstants;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.view.LoginActivity;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StatusBarUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity implements View.OnClickListener, BaseView {
    private static final String TAG = "BaseActivity";
    /**
     * One Toast reused by showMessage, showWarning and showError. Setting new text and showing it
     * again replaces the current message instead of creating another toast.
     */
    private Toast toast;
    protected T presenter;
    private ProgressDialog progressDialog;
    /**
     * Read once in onCreate. The logout handlers use this copy to remove the push alias, so it
     * still holds the token after they delete it from preferences.
     */
    private String accessToken;
    /**
     * Read only during setupOnCreate, so changing it later has no effect on the bar already set
     * up.
     */
    private boolean statusBarEnabled = true;
    /**
     * Built in onCreate and shown only by connectionListener, when the chat client reports a login
     * from another device.
     */
    private Dialog logoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Delegates to setupOnCreate, which calls super.onCreate itself. createActivity uses the
        // same path after assigning statusBarEnabled.
        setupOnCreate(savedInstanceState);
    }

    private void setupOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // Yields an empty string rather than null when no token is stored, and the logout handlers
        // test it with StringUtils.isEmpty.
        accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
        // The result may be null; onDestroy checks for that before releasing the view.
        presenter = createPresenter();
        toast =  Toast.makeText(this,"", Toast.LENGTH_LONG);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // statusBarEnabled must be set before this runs, which is why createActivity assigns it
        // before running this setup.
        if(statusBarEnabled) {
            // On Android M and later, or on Flyme or MIUI, light status-bar mode is applied with
            // the title bar color. Other devices only get an opaque white (0xffffffff ARGB) bar,
            // without light mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || StatusBarUtil.isFlyme()|| StatusBarUtil.isMiui()) {
                StatusBarUtil.setLightStatusBarMode(this);
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.title_bar_bg),0);
            }else{
                StatusBarUtil.setStatusBarColor(this, 0xffffffff);
            }
        }
        // Paired with removeActivity in onDestroy. The exitApp and finishAllActivities calls in
        // the logout dialog act on this stack.
        ActivityStack.getInstance().addActivity(this);
        setupLogoutDialog();
    }

    // lets a subclass choose the status bar tinting before onCreate runs (onCreate builds the logout dialog)
    protected void createActivity(Bundle savedInstanceState, boolean statusBarEnabled){
        this.statusBarEnabled = statusBarEnabled;
        setupOnCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The hooks run in this order only after the layout is inflated, so initView can find
        // views and initData runs after it. Only this int overload triggers them;
        // setContentView(View) does not.
        afterContentSet();
        initView();
        initData();
        // Registered here rather than in onCreate, so an activity that never calls
        // setContentView(int) shows no dialog on a remote login. onDestroy removes the listener.
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    /**
     * Empty by default. It runs right after the layout is set and before initView.
     */
    protected void afterContentSet(){

    }

    /**
     * Called from onCreate before any layout exists; the result is stored in presenter.
     */
    protected abstract T createPresenter();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Both buttons dismiss the dialog, log out of the chat client and delete accessToken and
     * userProfile from preferences. Each also removes the push alias for the token read in
     * onCreate, skipping that when the token was empty. llCancle then exits the app; llSave starts
     * LoginActivity and finishes the stacked activities.
     */
    private void setupLogoutDialog() {
        logoutDialog = new Dialog(this, R.style.customDialog);
        logoutDialog.setContentView(R.layout.dialog_edged_out);
        // Touching outside does not close it, so the user must pick a button.
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.getWindow().setGravity(Gravity.CENTER);
        LinearLayout llSave = (LinearLayout) logoutDialog.findViewById(R.id.llSave);
        LinearLayout llCancle = (LinearLayout) logoutDialog.findViewById(R.id.llCancle);
        llCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                EMClient.getInstance().logout(false);
                PreferenceUtil.getInstance().remove("accessToken");
                PreferenceUtil.getInstance().remove("userProfile");
                ActivityStack.getInstance().exitApp(BaseActivity.this);
                // This is the field copy from onCreate, so deleting the preference just above does
                // not clear it.
                if(!StringUtils.isEmpty(accessToken)) {
                    // The callback is empty; success or failure of the alias removal is not acted
                    // on.
                    PushAgent.getInstance(BaseActivity.this).removeAlias(accessToken, AppConstants.CUSTOM_ALIAS_TYPE_TOKEN, new UTrack.ICallBack(){
                        @Override
                        public void onMessage(boolean success, String status) {
                        }
                    });
                }
            }
        });
        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                EMClient.getInstance().logout(false);
                if(!StringUtils.isEmpty(accessToken)) {
                    PushAgent.getInstance(BaseActivity.this).removeAlias(accessToken, AppConstants.CUSTOM_ALIAS_TYPE_TOKEN, new UTrack.ICallBack(){
                        @Override
                        public void onMessage(boolean success, String status) {
                        }
                    });
                }
                PreferenceUtil.getInstance().remove("accessToken");
                PreferenceUtil.getInstance().remove("userProfile");
                // LoginActivity is started first, then the existing activities on the stack are
                // finished.
                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                startActivity(intent);
                ActivityStack.getInstance().finishAllActivities();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "BaseActivity onResume()...");
        // onPause unregisters the network receiver, so only the resumed activity receives
        // "networkChanged".
        registerNetworkReceiver();
        // Analytics resume call, balanced by MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "BaseActivity onPause()...");
        // Balances registerNetworkReceiver in onResume. Android throws when unregistering a
        // receiver that is not registered, so the two calls must stay paired.
        unregisterNetworkReceiver();
        MobclickAgent.onPause(this);
    }

    @Override
    public void showAlert(String title, String message) {
        // Passes no button label and no listener, so the default label is used and the button only
        // closes the dialog.
        showAlertWithButton(title, message, null, null);
    }

    @Override
    public void showAlertWithButton(String title, String message,
                                    String btnMsg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only a null title is skipped; an empty one is still set. showConfirmWithDismiss skips
        // empty titles as well.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // A null or empty label falls back to the built-in confirm text.
        builder.setPositiveButton(StringUtils.isEmpty(btnMsg) ? "确定" : btnMsg, listener);
        builder.show();
    }

    @Override
    public void showConfirm(String title, String message, String okBtn,
                            String cancelBtn, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // A null dismiss listener means nothing extra runs when the dialog closes.
        showConfirmWithDismiss(title, message, okBtn, cancelBtn, okListener, cancelListener, null);
    }

    @Override
    public void showConfirmWithDismiss(String title, String message, String okBtn,
                                       String cancelBtn, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(StringUtils.isEmpty(okBtn) ? "确定" : okBtn, okListener);
        // A null or empty label falls back to the built-in cancel text.
        builder.setNegativeButton(StringUtils.isEmpty(cancelBtn) ? "取消" : cancelBtn, cancelListener);
        builder.setOnDismissListener(dismissListener);
        builder.show();
    }

    @Override
    public void showProgress(String message) {
        // Closes any showing progress dialog first, so the single instance is reused rather than
        // stacked.
        dismissProgress();
        // Created on first use and kept for later calls.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // A null or blank message leaves the previously set message in place.
        if(message != null && !message.trim().equals("")) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
        // Hands off with cancelable and canceledOnTouchOutside both true; that call dismisses the
        // dialog and shows it again with those flags.
        showProgressWithOptions(message, true, true);
    }

    @Override
    public void showProgressWithOptions(String message, boolean cancelable, boolean canceledOnTouchOutside) {
        dismissProgress();
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if(message != null && !message.trim().equals("")) {
            progressDialog.setMessage(message);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDialog.show();
    }

    @Override
    public void dismissProgress() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Empty default, so a subclass can pass this as a click listener and override only when
     * needed.
     */
    @Override
    public void onClick(View v) {

    }
	
    /**
     * Empty default for subclasses to override.
     */
    @Override
    public void applyText(View baseView, String data) {
    }

    @Override
    protected void onDestroy() {
        // Clearing the presenter's view before teardown means later presenter callbacks find a
        // null view.
        if(presenter != null) {
            presenter.releaseView();
        }
        super.onDestroy();
        if(CampusApplication.getInstance().isDebugMode()) {
            CampusApplication.getInstance().getImageLoader().release(this);
        }

        // onPause has already unregistered the receiver before onDestroy, and
        // unregisterNetworkReceiver skips a null receiver.
        networkReceiver = null;
        ActivityStack.getInstance().removeActivity(this);
        // Closes dialogs that are still showing so none stays attached to the destroyed window.
        dismissProgress();
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
        // Removing and nulling the listener balances its registration in setContentView(int).
        if (connectionListener != null) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
            connectionListener = null;
        }
    }

    @Override
    public void showNetworkChange(int networkType) {
        // Only debug mode shows the numeric network type as a toast; otherwise nothing happens
        // unless a subclass overrides this.
        if(CampusApplication.getInstance().isDebugMode()) {
            showToastShort("网络变更了:" + networkType);
        }
    }

    @Override
    public void showToastShort(String message) {
        // Toasts are dropped once the activity is finishing; the three methods below apply the
        // same check.
        if(!isFinishing()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToast(String message, int duration) {
        if(!isFinishing()) {
            Toast.makeText(this, message, duration).show();
        }
    }

    @Override
    public void showToastResShort(int resId) {
        if(!isFinishing()) {
            Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToastResWithDuration(int resId, int duration) {
        if(!isFinishing()) {
            Toast.makeText(this, getString(resId), duration).show();
        }
    }

    /**
     * Created once by the field initializer and registered again on each onResume. It asks
     * CampusApplication for the current network type.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered below admits only this action.
            if(intent.getAction().equals(AppConstants.NETWORK_CHANGED_ACTION)){
                showNetworkChange(CampusApplication.getInstance().getNetworkType());
            }
        }
    };

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.NETWORK_CHANGED_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        if(networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Read only during onCreate's setup, so call it before super.onCreate or use createActivity
     * instead.
     */
    protected void setStatusBarEnabled(boolean statusBarEnabled){
        this.statusBarEnabled = statusBarEnabled;
    }

    EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            // runOnUiThread runs the block directly on the UI thread and posts it otherwise; the
            // dialog must be shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(error == EMError.USER_REMOVED){
                        // a removed account is ignored here
                    }else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                        // Only a login on another device shows the dialog; other error codes are
                        // ignored.
                        if (logoutDialog != null) {
                            logoutDialog.show();
                        }
                    }
                }
            });
        }
    };

    @Override
    public void showMessage(final String msg) {
        // Closes any progress dialog before the text appears. showWarning and showError behave
        // identically, so the three differ only by name.
        dismissProgress();
        if(!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isFinishing is checked again because the posted block may run after the
                    // activity has started finishing.
                    if (toast != null && !isFinishing()) {
                        toast.setText(msg);
                        toast.show();
                    }
                }
            });
        }
    }

    @Override
    public void showWarning(final String msg) {
        dismissProgress();
        if(!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast != null && !isFinishing()) {
                        toast.setText(msg);
                        toast.show();
                    }
                }
            });
        }
    }

    @Override
    public void showError(final String msg) {
        dismissProgress();
        if(!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast != null && !isFinishing()) {
                        toast.setText(msg);
                        toast.show();
                    }
                }
            });
        }
    }

    /**
     * Uses the same device branch as onCreate, but with a caller-supplied color resource id, and
     * it runs whatever statusBarEnabled holds.
     */
    public void setStatusBarColor(int colorRes){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || StatusBarUtil.isFlyme()|| StatusBarUtil.isMiui()) {
            StatusBarUtil.setLightStatusBarMode(this);
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(colorRes),0.0F);
        }else{
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(colorRes));
        }
    }
}
