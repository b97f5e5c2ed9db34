/*
 * Declares the screen operations presenters call: dialogs, progress and toasts, on top of
 * ToastView's messages. BaseActivity implements them with its own dialogs, and BaseFragment
 * forwards them to its host activity.
 */
package com.veldavio.campus.android.base.activity;

import android.content.DialogInterface;
import android.view.View;

public interface BaseView extends ToastView {

    void applyText(View baseView, String data);

    void showProgress(String message);

    void showAlert(String title, String message);

    void showAlertWithButton(String title, String message, String btnMsg,
                             DialogInterface.OnClickListener listener);

    void showConfirm(String title, String message, String okBtn, String cancelBtn,
                     DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener);

    /**
     * In BaseActivity both flags are passed straight to the progress dialog.
     */
    void showProgressWithOptions(String message, boolean cancelable, boolean canceledOnTouchOutside);

    void showConfirmWithDismiss(String title, String message, String okBtn, String cancelBtn,
                                DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnDismissListener dismissListener);

    void showToastShort(String message);

    void showToast(String message, int duration);

    void showNetworkChange(int networkType);

    void showToastResShort(int resId);

    void showToastResWithDuration(int resId, int duration);


    void dismissProgress();
}
