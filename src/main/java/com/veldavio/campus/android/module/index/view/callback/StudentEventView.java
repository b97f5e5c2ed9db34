package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.discovery.model.entity.StudentEvent;

import java.util.List;

/**
 * Delivers an organization's event list and, separately, the outcome of a request to join it.
 */
public interface StudentEventView extends ToastView {

    void showStudentEvents(List<StudentEvent> studentEvents);

    void showResult(CommonResult result);
}
