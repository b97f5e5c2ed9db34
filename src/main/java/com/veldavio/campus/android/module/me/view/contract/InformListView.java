package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.me.model.entity.Inform;

import java.util.List;

/**
 * Description :  displays a list of data
 */
public interface InformListView extends ToastView {

    /**
     * displays a list of Informs
     *
     * @param data
     */
    void showInforms(List<Inform> data);
}
