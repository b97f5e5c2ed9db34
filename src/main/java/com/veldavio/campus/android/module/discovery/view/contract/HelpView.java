/*
 * Receives a list of Help items through showHelps; its only addition to the toast methods of
 * ToastView.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.discovery.model.entity.Help;

import java.util.List;

public interface HelpView extends ToastView {

    void showHelps(List<Help> helps);
}
