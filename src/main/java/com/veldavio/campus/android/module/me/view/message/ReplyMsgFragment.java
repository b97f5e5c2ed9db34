/*
 * Shows a paged list of replies, loaded through ReplyMsgPresenter with 20 items per page. loadData
 * and top pulls request page 1, and bottom pulls request the next page. showReplyMsgs replaces the
 * list on page 1, appends on later pages, and moves the page back when a later page is empty. Each
 * row shows who replied, what was replied to with a prefix by target type, and the user's own
 * comment when there is one. Unlike the inform lists, the spinner is stopped as soon as a request
 * is sent, and rows have no click handling.
 */
package com.veldavio.campus.android.module.me.view.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.entity.ReplyMsg;
import com.veldavio.campus.android.module.me.presenter.ReplyMsgPresenter;
import com.veldavio.campus.android.module.me.view.contract.ReplyMsgListView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReplyMsgFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, ReplyMsgListView {

    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private TextView emptyText;
    private CommonRecyclerAdapter<ReplyMsg> adapter;
    private SwipyRefreshLayout refreshLayout;
    /**
     * The last page requested, counted from 1. It is lowered again by showReplyMsgs when that page
     * comes back empty.
     */
    private int pageIndex;
    /**
     * The rows handed to the adapter. Page 1 replaces its contents, and later pages extend it.
     */
    private List<ReplyMsg> replies = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return createReplyMsgPresenter();
    }

    protected ReplyMsgPresenter createReplyMsgPresenter(){
        return new ReplyMsgPresenter(this);
    }

    @Override
    public void loadData() {
        // Page 1 makes showReplyMsgs replace the list rather than append.
        pageIndex = 1;
        ((ReplyMsgPresenter)presenter).loadPage(pageIndex,20);
        showProgress("正在加载数据");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_event,null);
        setForceLoad(true);
        initViews(view);
        initAdapter();

        return view;
    }

    private void initViews(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.rvOrgEvent);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows are separated by a 1-unit vertical divider in the global background colour.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL,
                getActivity().getResources().getColor(R.color.global_bg), 1));
        emptyView = (LinearLayout)view.findViewById(R.id.llNodata);
        emptyText = (TextView)view.findViewById(R.id.tvDes);
        emptyText.setText("暂无回复我的消息");
        refreshLayout = (SwipyRefreshLayout)view.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
    }

    private void initAdapter() {
        adapter = new CommonRecyclerAdapter<ReplyMsg>(getActivity(),R.layout.rv_reply_msg,new ArrayList<ReplyMsg>()) {
            @Override
            protected void convert(CommonViewHolder holder, ReplyMsg msg, int position) {
                CircleImageView avatar = (CircleImageView)holder.findView(R.id.ivAvatar);
                avatar.setImageUrl(msg.getAvatar());
                holder.setText(R.id.tvComment, msg.getReplyContent());
                holder.setText(R.id.tvName, msg.getNickname());
                // The reply time is parsed and shown relative to the moment the row is bound.
                holder.setText(R.id.tvTime, DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate(msg.getReplyTime()),new Date()));

                // "NEWS" and "ACTIVITY" get their own prefixes, and any other target type keeps
                // this default. For example, ACTIVITY with title T shows "活动：T". getTargetType
                // must be non-null.
                String str = "帮帮：";
                if (msg.getTargetType().equals("NEWS")) {
                    str = "新闻：";
                } else if(msg.getTargetType().equals("ACTIVITY")) {
                    str = "活动：";
                }
                ((TextView)holder.findView(R.id.tvNews)).setText(str+msg.getTitle());
                TextView tvMyComment = ((TextView)holder.findView(R.id.tvMyComment));
                // The user's own comment row is shown only when that comment is non-empty. Both
                // branches set visibility because rows are reused.
                if(StringUtils.isEmpty(msg.getComment())){
                    tvMyComment.setVisibility(View.GONE);
                }else{
                    tvMyComment.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tvMyComment, "我："+msg.getComment());
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * 刷新
     *
     * @param direction 刷新方向
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        ((ReplyMsgPresenter)presenter).loadPage(pageIndex,20);
       // The spinner is stopped right after the request is sent, before any result arrives.
       refreshLayout.setRefreshing(false);// 刷新结束
    }

    @Override
    public void showReplyMsgs(List<ReplyMsg> list) {
        // Only the progress dialog is closed here, since the spinner was already stopped when the
        // request was sent.
        dismissProgress();
        if (replies == null) {
            replies = new ArrayList<ReplyMsg>();
        }
        if (!CollectionUtils.isEmpty(list)) {
            // Page 1 replaces the rows so a top pull does not duplicate them, and later pages
            // append to them.
            if (pageIndex == 1) {
                replies.clear();
                replies.addAll(list);
            } else {
                replies.addAll(list);
            }
            adapter.replaceData(replies);
            adapter.notifyDataSetChanged();
        } else {
            // An empty later page undoes the increment. For example, if page 2 is empty, pageIndex
            // returns to 1 and the next bottom pull asks for page 2 again. An empty page 1 leaves
            // the current rows and shows no toast.
            if(pageIndex != 1) {
                pageIndex--;
                showToastShort("没有更多回复我的消息了");
            }
        }
        // The placeholder shows only while no replies are held.
        if (!CollectionUtils.isEmpty(replies)) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
