package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.me.model.entity.SystemMsg;

import java.util.List;

/**
 * Description : 显示系统消息列表
 */
public interface SystemMsgListView extends ToastView {

    /**
     * 显示系统消息列表
     * @param data
     */
    void showSystemMsgs(List<SystemMsg> data);
}
