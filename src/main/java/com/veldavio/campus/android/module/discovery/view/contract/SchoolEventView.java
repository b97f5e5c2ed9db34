/*
 * Receives a list of SchoolEvent items through showSchoolEvents; messages go through ToastView,
 * the only other contract it carries.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.discovery.model.entity.SchoolEvent;

import java.util.List;

public interface SchoolEventView extends ToastView {

    void showSchoolEvents(List<SchoolEvent> schoolEvents);
}
