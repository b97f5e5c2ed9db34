/*
 * Receives one MyHelpModel holding both help lists at once, so the two arrive together in a single
 * call.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.discovery.model.entity.MyHelpModel;

public interface MyHelpView extends ToastView {

    void showMyHelp(MyHelpModel myHelpModel);
}
