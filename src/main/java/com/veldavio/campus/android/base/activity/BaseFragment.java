/*
 * Base for fragments hosted in a BaseActivity. onCreate caches the host, builds the fragment's own
 * remote-login dialog, creates the presenter and a reusable Toast, and registers a chat connection
 * listener that onDestroy removes. Dialog, progress and toast calls are forwarded to the host, so
 * a fragment shares the host's single progress dialog. Loading is deferred: onActivityCreated
 * marks the fragment created and setUserVisibleHint records visibility. Each of them calls
 * tryLoadData, which runs loadData only when both are true and the forceLoad and loaded flags
 * allow it.
 */
package com.veldavio.campus.android.base.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.view.LoginActivity;
import com.veldavio.campus.android.util.PreferenceUtil;

public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements View.OnClickListener, BaseView {

    private static final String TAG = "BaseFragment";
    /**
     * Cast from the host in onCreate, so a host that is not a BaseActivity throws
     * ClassCastException there. The field is null before onCreate, which is why every forwarding
     * method checks it.
     */
    protected BaseActivity activity;
    /**
     * When true, loadData runs only while loaded is false. When false, every visible-and-created
     * callback loads again.
     */
    protected boolean forceLoad = false;
    protected boolean created;
    protected boolean visibleHint;
    /**
     * Set after each load. setLoaded(false) lets a fragment with forceLoad true load again on its
     * next qualifying callback.
     */
    protected boolean loaded;
    protected  T presenter;
    private Toast toast;
    private Dialog logoutDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        // Built in onCreate, as in BaseActivity, so logoutDialog is always present.
        setupLogoutDialog();
        presenter = createPresenter();
        // Uses the host as context; showMessage, showWarning and showError all reuse this one
        // Toast.
        toast =  Toast.makeText(activity,"", Toast.LENGTH_LONG);
        // Registered in onCreate, unlike BaseActivity, which registers in setContentView(int).
        // onDestroy removes it.
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    protected abstract T createPresenter();

    /**
     * The two buttons act as in BaseActivity's dialog, except that neither removes the push alias.
     */
    private void setupLogoutDialog() {
        logoutDialog = new Dialog(getActivity(), R.style.customDialog);
        logoutDialog.setContentView(R.layout.dialog_edged_out);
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
                ActivityStack.getInstance().exitApp(getActivity());
            }
        });
        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                EMClient.getInstance().logout(false);
                PreferenceUtil.getInstance().remove("accessToken");
                PreferenceUtil.getInstance().remove("userProfile");
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                ActivityStack.getInstance().finishAllActivities();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG,"BaseFragment onActivityCreated...");
        super.onActivityCreated(savedInstanceState);
        // Whichever of this and setUserVisibleHint(true) comes last starts the load.
        this.created = true;
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d(TAG,"BaseFragment setUserVisibleHint : " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Stored even before onActivityCreated; tryLoadData then waits until created is also true.
        this.visibleHint = isVisibleToUser;
        tryLoadData();
    }

    // loads when visible and created; once loaded, forceLoad keeps it from loading again
    public boolean tryLoadData() {
        boolean loadData = false;
        // With forceLoad false the last clause is always true, so the fragment reloads each time
        // it becomes visible. With forceLoad true and loaded true the clause is false, so
        // returning to a tab that already loaded does nothing until setLoaded(false).
        if ((visibleHint && created && (!loaded || !forceLoad))) {
            loadData();
            // Set only after loadData returns, so an exception thrown in loadData leaves loaded
            // unchanged.
            loaded = true;
            loadData = true;
        }
        return loadData;
    }

    protected void setForceLoad(boolean forceLoad) {
        this.forceLoad = forceLoad;
    }

    public abstract void loadData();

    @Override
    public void onDestroy() {
        // Clears the presenter's view before teardown, as BaseActivity does.
        if(presenter != null) {
            presenter.releaseView();
        }
        super.onDestroy();
        if(CampusApplication.getInstance().isDebugMode()) {
            CampusApplication.getInstance().getImageLoader().release(this);
        }
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
        // Balances the registration in onCreate.
        if (connectionListener != null) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
            connectionListener = null;
        }
    }

    @Override
    public void showAlert(String title, String message) {
        // The dialog belongs to the host's window. Calls made before onCreate has cached the host
        // are dropped.
        if (activity != null) {
            activity.showAlert(title, message);
        }
    }

    @Override
    public void showAlertWithButton(String title, String message, String btnMsg,
                                    DialogInterface.OnClickListener listener) {
        if (activity != null) {
            activity.showAlertWithButton(title, message, btnMsg, listener);
        }
    }

    @Override
    public void showConfirm(String title, String message, String okBtn,
                            String cancelBtn, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        if (activity != null) {
            activity.showConfirm(title, message, okBtn, cancelBtn, okListener, cancelListener);
        }
    }
    @Override
    public void showConfirmWithDismiss(String title, String message, String okBtn,
                                       String cancelBtn, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnDismissListener dismissListener) {
        if (activity != null) {
            activity.showConfirmWithDismiss(title, message, okBtn, cancelBtn, okListener, cancelListener, dismissListener);
        }
    }

    @Override
    public void showProgress(String message) {
        if (activity != null) {
            activity.showProgress(message);
        }
    }

    @Override
    public void showProgressWithOptions(String message, boolean cancelable, boolean canceledOnTouchOutside) {
        if (activity != null) {
            activity.showProgressWithOptions(message, cancelable, canceledOnTouchOutside);
        }
    }

    @Override
    public void dismissProgress() {
        if (activity != null) {
            // Closes the host's shared progress dialog, which the host itself or another fragment
            // may have opened.
            activity.dismissProgress();
        }
    }

    @Override
    public void showToastShort(String message) {
        if (activity != null) {
            activity.showToastShort(message);
        }
    }

    @Override
    public void showToast(String message, int duration) {
        if (activity != null) {
            activity.showToast(message, duration);
        }
    }

    @Override
    public void showToastResShort(int resId) {
        if (activity != null) {
            activity.showToastResShort(resId);
        }
    }

    @Override
    public void applyText(View baseView, String data) {
    }

    @Override
    public void showToastResWithDuration(int resId, int duration) {
        if (activity != null) {
            activity.showToastResWithDuration(resId, duration);
        }
    }

    @Override
    public void showNetworkChange(int networkType) {
        if (activity != null) {
            activity.showNetworkChange(networkType);
        }
    }

    /**
     * Resetting this to false lets tryLoadData reload a fragment whose forceLoad is true.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
    /**
     * Empty by default for subclasses to override.
     */
    public void onNewIntent(Intent intent){

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void showMessage(final String msg) {
        // Calls this class's dismissProgress, which closes the host's progress dialog.
        dismissProgress();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the block may run later on the UI thread, after the
                    // host began finishing.
                    if (toast != null && activity != null && !activity.isFinishing()) {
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
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast != null && activity != null && !activity.isFinishing()) {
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
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast != null && activity != null && !activity.isFinishing()) {
                        toast.setText(msg);
                        toast.show();
                    }
                }
            });
        }
    }

    EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            if(activity != null) {
                activity.runOnUiThread(new Runnable() {
                    // Needed because Activity.isDestroyed exists only from API 17
                    // (JELLY_BEAN_MR1).
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void run() {
                        if (error == EMError.USER_REMOVED) {
                            // a removed account is ignored here
                        } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                            // Skips showing when the host is destroyed, since a dialog cannot be
                            // shown over a destroyed window.
                            if (logoutDialog != null && !activity.isDestroyed()) {
                                logoutDialog.show();
                            }
                        }
                    }
                });
            }
        }
    };
}
