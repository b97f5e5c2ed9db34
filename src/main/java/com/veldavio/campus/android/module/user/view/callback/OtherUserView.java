/*
 * Callback contract a screen implements to receive another user's profile and, in a separate call,
 * the list of that user's comments, plus toast output inherited from ToastView.
 */
package com.veldavio.campus.android.module.user.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.user.model.entity.CommentNews;
import com.veldavio.campus.android.module.user.model.entity.OtherUserModel;

import java.util.List;

/**
 * 其他用户资料及其评论 (OtherProfilePresenter)
 */
public interface OtherUserView extends ToastView {
    void showOtherUser(OtherUserModel otherUser);

    void showCommentList(List<CommentNews> comments);
}
