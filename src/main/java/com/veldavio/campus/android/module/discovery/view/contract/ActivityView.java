/*
 * Callbacks for the activity list screen: student events and activity types arrive through
 * separate methods, so either can be delivered without the other; messages go through ToastView.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.discovery.model.entity.ActType;
import com.veldavio.campus.android.module.discovery.model.entity.StudentEvent;

import java.util.List;

public interface ActivityView extends ToastView {

    /**
     * 活动列表的展示
     */
    void showStudentEvents(List<StudentEvent> events);

    /**
     * 显示活动类型
     */
    void showActTypes(List<ActType> actTypes);
}
