package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.me.model.entity.HasNewInform;

/**
 * Description :  displays hasNewInform data
 */
public interface HasNewInformView extends ToastView {

    /**
     * show hasNewInform data
     *
     * @param hasNewInform
     */
    void showHasNewInform(HasNewInform hasNewInform);
}
