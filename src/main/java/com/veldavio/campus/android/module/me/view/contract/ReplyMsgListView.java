package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.me.model.entity.ReplyMsg;

import java.util.List;

/**
 * Description :  displays a list of data
 */
public interface ReplyMsgListView extends ToastView {

    /**
     * displays a list of ReplyMsgs
     */
    void showReplyMsgs(List<ReplyMsg> data);
}
