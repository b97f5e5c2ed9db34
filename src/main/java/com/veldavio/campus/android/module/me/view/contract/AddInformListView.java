package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.me.model.entity.AddInformModel;

import java.util.List;

/**
 * Description :  displays a list of data
 */
public interface AddInformListView extends ToastView {

    /**
     * displays a list of AddInforms
     * @param data
     */
    void showAddInforms(List<AddInformModel> data);
}
