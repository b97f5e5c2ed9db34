/*
 * Receives a list of ScoreHistory entries through showScoreHistories; toasts and errors come from
 * ToastView, the only other methods it has.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.discovery.model.entity.ScoreHistory;

import java.util.List;

public interface ScoreHistoryView extends ToastView {

    void showScoreHistories(List<ScoreHistory> scoreHistories);
}
