/*
 * Same callback shape as HelpView, showHelps with a list of Help, kept as its own type for search
 * results.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.discovery.model.entity.Help;

import java.util.List;

public interface SearchHelpView extends ToastView {

    void showHelps(List<Help> helps);
}
