/*
 * Message, warning and error calls; the shown implementations use one reused Toast.
 */
package com.veldavio.campus.android.base.activity;

public interface ToastView {

    void showMessage(String msg);

    void showWarning(String msg);

    void showError(String msg);
}
