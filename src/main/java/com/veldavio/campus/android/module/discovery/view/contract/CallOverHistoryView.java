/*
 * Receives roll call history as DayCallOverHistory entries, each holding one date and its list of
 * CallOverHistory summaries.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.discovery.model.entity.DayCallOverHistory;

import java.util.List;

public interface CallOverHistoryView extends ToastView {

    void showHistories(List<DayCallOverHistory> histories);
}
