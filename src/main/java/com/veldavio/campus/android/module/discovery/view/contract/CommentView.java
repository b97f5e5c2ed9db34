package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.news.model.entity.Comment;

import java.util.List;

public interface CommentView extends ToastView {

    /**
     * Each operation reports through its own callback: the generic result, the list, enrolment and
     * read.
     */
    void showResult(CommonResult result);

    void showComments(List<Comment> comments);

    void showEnrollResult(CommonResult result);

    void showReadResult(CommonResult result);
}
