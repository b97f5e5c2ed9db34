/*
 * Contract implemented by IndexFragment: showIndex gets the home-screen model, showResult the
 * CommonResult of an action such as a reminder toggle.
 */
package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.index.model.entity.IndexModel;

public interface IndexView extends ToastView {

    void showIndex(IndexModel model);

    void showResult(CommonResult result);
}
