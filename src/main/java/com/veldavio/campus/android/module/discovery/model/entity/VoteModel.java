/*
 * Pairs a list of Vote items with a hasVote flag, and SchoolEventDetailView.showVote receives one
 * of these. The list stays null until setVoteList runs, and unlike Vote there is no ignoreUnknown
 * annotation here.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import java.util.List;

/**
 * 投票列表及当前用户是否已投票
 */
public class VoteModel {
    private List<Vote> voteList;
    private boolean hasVote;

    public List<Vote> getVoteList() {
        return voteList;
    }

    public void setVoteList(List<Vote> voteList) {
        this.voteList = voteList;
    }

    public boolean isHasVote() {
        return hasVote;
    }

    public void setHasVote(boolean hasVote) {
        this.hasVote = hasVote;
    }
}
