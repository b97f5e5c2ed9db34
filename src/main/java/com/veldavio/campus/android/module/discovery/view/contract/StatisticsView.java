/*
 * Receives a list of Statistics values through showStatistics; any message for the user goes
 * through ToastView instead.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.discovery.model.entity.Statistics;

import java.util.List;

public interface StatisticsView extends ToastView {

    void showStatistics(List<Statistics> statistics);
}
