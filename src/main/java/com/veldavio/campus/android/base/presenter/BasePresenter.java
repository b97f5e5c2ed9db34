/*
 * Holds the attached view. detachView and releaseView both set it to null, and BaseActivity and
 * BaseFragment call releaseView in onDestroy.
 */
package com.veldavio.campus.android.base.presenter;

import com.veldavio.campus.android.base.activity.ToastView;

public class BasePresenter<T extends ToastView> {

    protected T view;

    public void attachView(T view) {
        this.view = view;
    }

    public void detachView() {
        releaseView();
    }

    public void releaseView() {
        this.view = null;
    }
}
