/*
 * Callbacks for help comments: showComments receives the comment list and showResult a
 * CommonResult for an action; both share the news module's Comment type.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.news.model.entity.Comment;

import java.util.List;

public interface HelpCommentView extends ToastView {

    void showResult(CommonResult result);

    void showComments(List<Comment> comments);
}
