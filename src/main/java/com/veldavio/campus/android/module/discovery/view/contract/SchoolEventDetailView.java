/*
 * Extends CommentView, inheriting its result, comment, enrol and read callbacks, and adds showVote
 * for a VoteModel and showSubmitResult for a CommonResult.
 */
package com.veldavio.campus.android.module.discovery.view.contract;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.module.discovery.model.entity.VoteModel;

/**
 * 校园活动详情的view，
 * 包括评论的接口，投票的接口和删除活动的接口
 */
public interface SchoolEventDetailView extends CommentView {

    void showVote(VoteModel voteModel);

    void showSubmitResult(CommonResult result);
}
