/*
 * Shows another user's profile: avatar, name and score, the organizations they belong to, and a
 * paged list of their comments, each with the news item it refers to. afterContentSet requests the
 * profile at once and the first comment page 200 ms later; the results arrive through
 * showOtherUser and showCommentList. Pulling from the bottom requests the next page, and page is
 * rolled back when that page comes back empty. A Handler published in the static messageHandler
 * field lets other code replace one organization or one news item in place, and onDestroy
 * unpublishes it.
 */
package com.veldavio.campus.android.module.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.view.org.OrgDetailJoinActivity;
import com.veldavio.campus.android.module.index.view.org.OrgDetailNoJoinActivity;
import com.veldavio.campus.android.module.news.model.entity.News;
import com.veldavio.campus.android.module.news.view.NewsDetailActivity;
import com.veldavio.campus.android.module.user.model.entity.CommentNews;
import com.veldavio.campus.android.module.user.model.entity.OtherUserModel;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.presenter.OtherProfilePresenter;
import com.veldavio.campus.android.module.user.view.callback.OtherUserView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.widget.CircleImageView;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OtherUserInfoActivity extends BaseActivity implements
        SwipyRefreshLayout.OnRefreshListener, OtherUserView {

    private RecyclerView commentRecyclerView;
    private RecyclerView orgRecyclerView;

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView scoreView;

    private SwipyRefreshLayout refreshLayout;

    private TitleBar titleBar;

    private CommonRecyclerAdapter<Org> orgAdapter;
    private CommonRecyclerAdapter<CommentNews> commentAdapter;
    /**
     * orgs is swapped for the list from showOtherUser and is what clicks and handler updates index
     * into. comments is kept and appended to across pages.
     */
    private List<Org> orgs = new ArrayList<>();
    private List<CommentNews> comments = new ArrayList<>();
    private UserProfile userProfile;

    /**
     * 1-based page number, set in afterContentSet and onRefresh and read by showCommentList to
     * choose between replacing and appending.
     */
    private int page;
    private int accountId;
    private static final int PAGE_SIZE = 20;

    @Override
    protected BasePresenter createPresenter() {
        return createOtherProfilePresenter();
    }

    protected OtherProfilePresenter createOtherProfilePresenter() {
        return new OtherProfilePresenter(this);
    }

    @Override
    protected void afterContentSet() {
        // Defaults to 0 when the intent carries no accountId extra.
        accountId = getIntent().getIntExtra("accountId", 0);

        ((OtherProfilePresenter) presenter).loadOtherProfile(accountId);
        // The first comment page is requested 200 ms after the profile request, and page is reset
        // to 1 inside that delayed task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                ((OtherProfilePresenter) presenter).loadCommentNews(accountId, page, PAGE_SIZE);
            }
        }, 200);
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);

        orgRecyclerView = (RecyclerView) findViewById(R.id.rvOrg);
        commentRecyclerView = (RecyclerView) findViewById(R.id.rvComment);

        nameView = (TextView) findViewById(R.id.tvName);
        scoreView = (TextView) findViewById(R.id.tvScore);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);

        //评论适配
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentRecyclerView.addItemDecoration(
                new DividerItemDecoration(
                        this, LinearLayoutManager.VERTICAL,
                        getResources().getColor(R.color.line_split_color), 1));
        //组织适配
        orgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        orgRecyclerView.addItemDecoration(
                new DividerItemDecoration(
                        this, LinearLayoutManager.VERTICAL,
                        getResources().getColor(R.color.line_split_color), 1));
        // With the direction fixed to BOTTOM, a pull gesture reaches onRefresh as a load-more
        // request.
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_info);
        // initAdapters attaches adapters to the RecyclerViews looked up in initView, so those
        // views must already be bound by the time setContentView returns.
        initAdapters();

        // The same handler goes into both fields. The static one is for senders, and the private
        // one lets onDestroy tell whether the static field still points at this instance's
        // handler.
        messageHandler = ownMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 selects the update. With 1, the org at index what is replaced by obj; for
                // example, what=3 swaps orgs[3] and redraws row 3. With 2, obj is a News item that
                // replaces the news of every comment with the same news id.
                if (msg.arg1 == 1) {
                    int pos = msg.what;
                    Org org = (Org) msg.obj;
                    orgs.remove(pos);
                    orgs.add(pos, org);
                    orgAdapter.replaceData(orgs);
                    orgAdapter.notifyItemChanged(pos);
                } else if (msg.arg1 == 2) {
                    int pos = msg.what;
                    News news = (News) msg.obj;
                    for (int i = 0; i < comments.size(); i++) {
                        if (comments.get(i).getNews().getNewsId() ==
                                news.getNewsId()) {
                            CommentNews commentNews = comments.get(i);
                            commentNews.setNews(news);
                            comments.remove(i);
                            comments.add(i, commentNews);
                        }
                    }
                    // Every matching comment is updated, but only the row at what is redrawn.
                    commentAdapter.replaceData(comments);
                    commentAdapter.notifyItemChanged(pos);
                }
            }
        };
    }

    public static Handler messageHandler;
    private Handler ownMessageHandler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped. The static field is cleared only if it still holds this
        // handler, so a handler published by a newer instance stays in place.
        if (ownMessageHandler != null) {
            ownMessageHandler.removeCallbacksAndMessages(null);
            if (messageHandler == ownMessageHandler) {
                messageHandler = null;
            }
        }
    }

    private void initAdapters() {
        //组织列表，新加组织
        orgAdapter = new CommonRecyclerAdapter<Org>(
                this, R.layout.rv_index_chat_item, new ArrayList<Org>()) {
            @Override
            protected void convert(CommonViewHolder holder, Org org, int position) {
                holder.setText(R.id.tvOrgName, org.getOrgName());
                ((ImageCacheView) holder.findView(R.id.ivOrg)).setImageUrl(org.getOrgIcon());
                holder.setText(R.id.tvOrgDes, org.getDesc());
            }
        };
        orgRecyclerView.setAdapter(orgAdapter);
        //点击进入组织页
        orgAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position) {
                // The click reads from orgs rather than the data argument, so orgs must stay in
                // step with what the adapter shows.
                Org org = orgs.get(position);
                // CREATOR or MEMBER opens the joined-organization screen. Any other status,
                // including null, opens the not-joined one. Both screens receive the org, its
                // position and the value 4 as fromWhichFragment.
                if (!"CREATOR".equals(org.getJoinStatus()) && !"MEMBER".equals(org.getJoinStatus())) {
                    Intent intent = new Intent(OtherUserInfoActivity.this, OrgDetailNoJoinActivity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("position", position);
                    intent.putExtra("fromWhichFragment", 4);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(OtherUserInfoActivity.this, OrgDetailJoinActivity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("position", position);
                    intent.putExtra("fromWhichFragment", 4);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position) {
                return false;
            }
        });

        // 评论列表，新加评论
        commentAdapter = new CommonRecyclerAdapter<CommentNews>(
                this, R.layout.rv_item_comment_for_other, new ArrayList<CommentNews>()) {
            @Override
            protected void convert(CommonViewHolder holder, final CommentNews comment, final int position) {
                ((CircleImageView) holder.findView(R.id.ivAvatar)).setImageUrl(comment.getAvatar());
                holder.setText(R.id.tvComment, comment.getComment());
                holder.setText(R.id.tvName, comment.getNickname());
                // The comment time is parsed and shown relative to the current moment.
                holder.setText(R.id.tvTime, DateUtil.getInstance()
                        .formatTimeAgo(DateUtil.parseDate(comment.getCommentTime()), new Date()));

                //带出相关新闻
                TextView newsView = (TextView) holder.findView(R.id.tvNews);
                // getNews() is dereferenced here and in the handler without a null check, so every
                // comment must carry its news item.
                newsView.setText("原文:" + comment.getNews().getNewsTitle());
                newsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OtherUserInfoActivity.this, NewsDetailActivity.class);
                        // The detail screen receives the news, the row position and the value 4
                        // under KEY_FROM_WHICH.
                        intent.putExtra("position", position);
                        intent.putExtra(NewsDetailActivity.KEY_FROM_WHICH, 4);
                        intent.putExtra("news", comment.getNews());
                        startActivity(intent);
                    }
                });
            }
        };
        commentRecyclerView.setAdapter(commentAdapter);
    }

    @Override
    public void showOtherUser(OtherUserModel otherUser) {
        // A null model changes nothing, and an empty organization list keeps the previously shown
        // orgs.
        if (otherUser != null) {
            this.userProfile = otherUser.getUserProfile();

            if (!CollectionUtils.isEmpty(otherUser.getOrgList())) {
                this.orgs = otherUser.getOrgList();
                orgAdapter.replaceData(orgs);
                orgAdapter.notifyDataSetChanged();
            }

            if (userProfile != null) {
                avatarView.setImageUrl(userProfile.getAvatar());
                nameView.setText(userProfile.getNickname());
                // The score line joins the level and the score, for example level "Lv3" and score
                // 120 give "Lv3/积分120".
                scoreView.setText(userProfile.getScoreLevel() + "/积分" + userProfile.getScore());
            }
        }
    }

    @Override
    public void showCommentList(List<CommentNews> comments) {
        if (this.comments == null) {
            this.comments = new ArrayList<>();
        }
        // For example, page 1 with 20 items replaces the list, and page 2 with 5 items appends,
        // for 25 in total. An empty page 3 drops page back to 2 and shows a toast. An empty first
        // page leaves the existing list untouched.
        if (!CollectionUtils.isEmpty(comments)) {
            if (page == 1) {
                this.comments.clear();
                this.comments.addAll(comments);
            } else {
                this.comments.addAll(comments);
            }
            commentAdapter.replaceData(this.comments);
            commentAdapter.notifyDataSetChanged();
        } else if (page != 1) {
            page--;
            showToastShort("没有更多参与的评论了");
        }
    }

    //刷新或加载更多
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP restarts at page 1. Anything else advances page before the response is known, and
        // showCommentList undoes that advance on an empty result.
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            page = 1;
        } else {
            page++;
        }
        //请求评论
        ((OtherProfilePresenter) presenter).loadCommentNews(accountId, page, PAGE_SIZE);

        // The spinner stops as soon as the request is issued, not when the data arrives.
        refreshLayout.setRefreshing(false);
    }
}
