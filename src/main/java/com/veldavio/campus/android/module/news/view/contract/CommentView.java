package com.veldavio.campus.android.module.news.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.news.model.entity.Comment;

import java.util.List;

/**
 * Comment screen contract: comment and like results both arrive as a CommonResult, and comments
 * arrive as a list.
 */
public interface CommentView extends ToastView {
    void showLikeResult(CommonResult result);
    void showComments(List<Comment> comments);
    void showCommentResult(CommonResult result);
}
