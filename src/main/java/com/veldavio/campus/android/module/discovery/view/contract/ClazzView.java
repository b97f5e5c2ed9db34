/*
 * Receives a list of Clazz values from the index module; its only addition to ToastView is
 * showClazzes.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.index.model.entity.Clazz;

import java.util.List;

public interface ClazzView extends ToastView {

    void showClazzes(List<Clazz> clazzes);
}
