package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.discovery.model.entity.StudentEvent;

import java.util.List;

/**
 * Description :  displays a list of data
 */
public interface StudentEventListView extends ToastView {

    /**
     * displays a list of joined StudentEvents
     *
     * @param data
     */
    void showJoinedEvents(List<StudentEvent> data);

    /**
     * show createdEvents
     *
     * @param data
     */
    void showCreatedEvents(List<StudentEvent> data);
}
