/*
 * Shows a paged list of system messages, loaded through SystemMsgPresenter with 20 items per page.
 * Each row holds the message text and its time relative to now. loadData and top pulls request
 * page 1, and bottom pulls request the next page. showSystemMsgs replaces the list on page 1,
 * appends on later pages, and takes the page back when a later page is empty. The refresh spinner
 * is stopped as soon as a request is sent.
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
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.entity.SystemMsg;
import com.veldavio.campus.android.module.me.presenter.SystemMsgPresenter;
import com.veldavio.campus.android.module.me.view.contract.SystemMsgListView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemMsgFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, SystemMsgListView {

    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private TextView emptyText;
    private CommonRecyclerAdapter<SystemMsg> adapter;
    private SwipyRefreshLayout refreshLayout;
    /**
     * The last page requested, counted from 1. It is lowered again when a later page arrives
     * empty.
     */
    private int pageIndex;
    /**
     * The rows handed to the adapter. Page 1 replaces its contents, and later pages append.
     */
    private List<SystemMsg> messages = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return createSystemMsgPresenter();
    }

    protected SystemMsgPresenter createSystemMsgPresenter(){
        return new SystemMsgPresenter(this);
    }

    @Override
    public void loadData() {
        // Page 1 makes showSystemMsgs replace the list instead of appending.
        pageIndex = 1;
        ((SystemMsgPresenter)presenter).loadPage(pageIndex,20);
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
        // The horizontal padding is 13 dp on the left and 12 dp on the right, converted to pixels
        // with dip2px. There is no vertical padding.
        recyclerView.setPadding(DensityUtil.dip2px(getActivity(),13.0F),0,DensityUtil.dip2px(getActivity(),12.0F),0);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyView = (LinearLayout)view.findViewById(R.id.llNodata);
        emptyText = (TextView)view.findViewById(R.id.tvDes);
        emptyText.setText("暂无系统消息");
        refreshLayout = (SwipyRefreshLayout)view.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
    }

    private void initAdapter() {
        adapter = new CommonRecyclerAdapter<SystemMsg>(getActivity(),R.layout.rv_system_msg,new ArrayList<SystemMsg>()) {
            @Override
            protected void convert(CommonViewHolder holder, SystemMsg msg, int position) {
                holder.setText(R.id.tvMsg, msg.getContent());
                // The message date is parsed and shown relative to the time the row is bound.
                holder.setText(R.id.tvTime, DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate(msg.getDate()),new Date()));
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
        // A top pull goes back to page 1, and any other direction advances one page. For example,
        // after the first load a bottom pull requests page 2.
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        ((SystemMsgPresenter)presenter).loadPage(pageIndex,20);
       // The spinner stops right after the request is sent, not when data arrives.
       refreshLayout.setRefreshing(false);// 刷新结束
    }

    @Override
    public void showSystemMsgs(List<SystemMsg> list) {
        dismissProgress();
        if (messages == null) {
            messages = new ArrayList<SystemMsg>();
        }
        if (!CollectionUtils.isEmpty(list)) {
            // Page 1 replaces the rows, and later pages append to them. Two full pages give 40
            // messages.
            if (pageIndex == 1) {
                messages.clear();
                messages.addAll(list);
            } else {
                messages.addAll(list);
            }
            adapter.replaceData(messages);
            adapter.notifyDataSetChanged();
        } else {
            // An empty later page undoes the increment. For example, if page 3 is empty, pageIndex
            // drops back to 2 so the next bottom pull retries page 3. An empty page 1 keeps the
            // current rows silently.
            if(pageIndex != 1) {
                pageIndex--;
                showToastShort("没有更多系统消息了");
            }
        }
        // The placeholder shows only when no messages are held after this update.
        if (!CollectionUtils.isEmpty(messages)) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
