/*
 * Shows a paged list of informs the user has sent, loaded through InformListPresenter with the
 * type "SEND" and 20 items per page. The same layouts and paging rules apply as for received
 * informs. loadData and top pulls request page 1, and bottom pulls request the next page.
 * showInforms replaces the list on page 1, appends on later pages, and undoes the page step when a
 * later page is empty. Rows hide the read and reply labels, and a tap opens
 * SendedInformDetailActivity with just the inform.
 */
package com.veldavio.campus.android.module.me.view.inform;

import android.content.Intent;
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
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.entity.Inform;
import com.veldavio.campus.android.module.me.presenter.InformListPresenter;
import com.veldavio.campus.android.module.me.view.contract.InformListView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendedInformFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, InformListView {

    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private TextView emptyText;
    private CommonRecyclerAdapter<Inform> adapter;
    private SwipyRefreshLayout refreshLayout;
    /**
     * The last page requested, counted from 1. It is reset on loadData and top pulls, raised on
     * bottom pulls, and lowered again when a later page returns nothing.
     */
    private int pageIndex;
    /**
     * The rows backing the adapter, and the list that click positions index into.
     */
    private List<Inform> informs = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return createInformListPresenter();
    }

    protected InformListPresenter createInformListPresenter(){
        return new InformListPresenter(this);
    }

    @Override
    public void loadData() {
        // Page 1 makes showInforms replace the list instead of appending.
        pageIndex = 1;
        ((InformListPresenter)presenter).loadInformList("SEND",pageIndex,20);
        showProgress("正在加载数据");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inform,null);
        setForceLoad(true);
        initViews(view);
        initAdapter();

        return view;
    }

    private void initViews(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.rvOrgEvent);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyView = (LinearLayout)view.findViewById(R.id.llNodata);
        emptyText = (TextView)view.findViewById(R.id.tvDes);
        emptyText.setText("暂无已发送的通知");
        refreshLayout = (SwipyRefreshLayout)view.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
    }

    private void initAdapter() {
        adapter = new CommonRecyclerAdapter<Inform>(getActivity(),R.layout.rv_inform,new ArrayList<Inform>()) {
            @Override
            protected void convert(CommonViewHolder holder, Inform inform, int position) {
                CircleImageView avatar = (CircleImageView)holder.findView(R.id.cvAvatar);
                // Every inform must carry a sender, since both the avatar and the nickname are
                // read from it.
                avatar.setImageUrl(inform.getSendBy().getAvatar());
                holder.setText(R.id.tvSend, inform.getSendBy().getNickname());
                // The send time is parsed and shown relative to the moment the row is bound.
                holder.setText(R.id.tvTime, DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate(inform.getSendTime()),new Date()));
                holder.setText(R.id.tvDes, inform.getNotice());

                TextView tvReadState = (TextView)holder.findView(R.id.tvReadState);
                // The row layout is shared with received informs, so the read and reply labels are
                // hidden explicitly for sent items.
                tvReadState.setVisibility(View.GONE);

                TextView tvState = (TextView)holder.findView(R.id.tvState);
                tvState.setVisibility(View.GONE);
            }
        };
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object obj, int position) {
                Intent intent = new Intent(getActivity(), SendedInformDetailActivity.class);
                // The adapter always holds informs, so the tapped position indexes the same entry.
                // Only the inform is passed here, with no position.
                intent.putExtra("inform",informs.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object obj, int position) {
                // Long clicks are not consumed.
                return false;
            }
        });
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
        ((InformListPresenter)presenter).loadInformList("SEND",pageIndex,20);
    }

    @Override
    public void showInforms(List<Inform> list) {
        dismissProgress();
        // The progress dialog and the spinner both close on any result.
        refreshLayout.setRefreshing(false);// 刷新结束
        if (informs == null) {
            informs = new ArrayList<Inform>();
        }
        if (!CollectionUtils.isEmpty(list)) {
            // Page 1 replaces the rows so a top pull does not duplicate them, and later pages
            // append to them.
            if (pageIndex == 1) {
                informs.clear();
                informs.addAll(list);
            } else {
                informs.addAll(list);
            }
            adapter.replaceData(informs);
            adapter.notifyDataSetChanged();
        } else {
            // An empty later page undoes the increment. For example, if page 4 is empty, pageIndex
            // goes back to 3 and the next bottom pull retries page 4. An empty page 1 keeps the
            // current rows silently.
            if(pageIndex != 1) {
                pageIndex--;
                showToastShort("没有更多已发通知了");
            }
        }
        // The placeholder appears only when the list is still empty after this update.
        if (!CollectionUtils.isEmpty(informs)) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        // The base handling runs first, and then any running pull is stopped.
        stopRefreshing();
    }

    @Override
    public void showWarning(String warning) {
        super.showWarning(warning);
        stopRefreshing();
    }

    @Override
    public void showError(String error) {
        super.showError(error);
        stopRefreshing();
    }

    /** The presenter reports failures from its worker thread, so a pull is stopped on the main thread. */
    private void stopRefreshing() {
        // When no activity is attached, nothing is posted and the spinner stays as it is.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }
}
