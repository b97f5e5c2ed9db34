/*
 * Receives one DailyTask object at a time through showDailyTask; messages and errors go through
 * ToastView.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.discovery.model.entity.DailyTask;

public interface DailyTaskView extends ToastView {

    void showDailyTask(DailyTask dailyTask);
}
