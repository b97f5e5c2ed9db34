/*
 * Shows a paged list of informs the user has received, fetched through InformListPresenter with
 * the type "RECEIVE" and 20 items per page. loadData and a pull from the top request page 1, and a
 * pull from the bottom requests the next page. showInforms then either replaces or extends the
 * list, and steps the page back when a later page comes back empty. While the view exists, a
 * public static Handler accepts a position and an updated inform and swaps that single row in
 * place. Tapping a row opens InformDetailActivity with the inform and its position, and the three
 * message callbacks stop the refresh spinner.
 */
package com.veldavio.campus.android.module.me.view.inform;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ReceivedInformFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener,InformListView {

    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private TextView emptyText;
    private CommonRecyclerAdapter<Inform> adapter;
    private SwipyRefreshLayout refreshLayout;
    /**
     * The last page requested, counted from 1. loadData and top pulls set it to 1, bottom pulls
     * add 1, and showInforms takes 1 back when that page brought nothing.
     */
    private int pageIndex;
    /**
     * The rows backing the adapter. Page 1 replaces its contents, later pages append to it, and
     * the handler swaps single entries, so click positions index straight into it.
     */
    private List<Inform> informs = new ArrayList<>();
    /**
     * Static, so it refers to whichever instance created its view last. It is set in onCreateView
     * and cleared in onDestroy only while it still points at this instance's handler.
     */
    public static Handler messageHandler;
    /**
     * This instance's own handler, kept so onDestroy can tell whether the static field still
     * refers to it.
     */
    private Handler ownHandler;

    @Override
    protected BasePresenter createPresenter() {
        return createInformListPresenter();
    }

    protected InformListPresenter createInformListPresenter(){
        return new InformListPresenter(this);
    }

    @Override
    public void loadData() {
        // Starting from page 1 makes showInforms replace the list rather than append to it.
        pageIndex = 1;
        ((InformListPresenter)presenter).loadInformList("RECEIVE",pageIndex,20);
        showProgress("正在加载数据");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inform,null);
        setForceLoad(true);
        initViews(view);
        initAdapter();

        // msg.what is the list position, msg.obj the updated inform
        messageHandler = ownHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Remove-then-add at the same index keeps the size and order of the list. For
                // example, what = 3 replaces the fourth row. The position must lie between 0 and
                // size - 1, or remove throws.
                int position = msg.what;
                Inform inform = (Inform)msg.obj;
                informs.remove(position);
                informs.add(position,inform);
                // The list is handed back to the adapter before notifyItemChanged, so only that
                // one row is redrawn with the new inform.
                adapter.replaceData(informs);
                adapter.notifyItemChanged(position);
            }
        };

        return view;
    }

    private void initViews(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.rvOrgEvent);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyView = (LinearLayout)view.findViewById(R.id.llNodata);
        emptyText = (TextView)view.findViewById(R.id.tvDes);
        emptyText.setText("暂无已收到的通知");
        refreshLayout = (SwipyRefreshLayout)view.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
    }

    private void initAdapter() {
        adapter = new CommonRecyclerAdapter<Inform>(getActivity(),R.layout.rv_inform,new ArrayList<Inform>()) {
            @Override
            protected void convert(CommonViewHolder holder, Inform inform, int position) {
                CircleImageView avatar = (CircleImageView)holder.findView(R.id.cvAvatar);
                // Avatar and nickname both come from getSendBy(), so every inform must carry a
                // sender.
                avatar.setImageUrl(inform.getSendBy().getAvatar());
                holder.setText(R.id.tvSend, inform.getSendBy().getNickname());
                // The send-time string is parsed and shown relative to the moment of binding. The
                // label therefore only changes when the row is bound again.
                holder.setText(R.id.tvTime, DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate(inform.getSendTime()),new Date()));
                holder.setText(R.id.tvDes, inform.getNotice());

                TextView tvReadState = (TextView)holder.findView(R.id.tvReadState);
                // Both branches set the text, because a reused row would otherwise keep the
                // previous inform's read label.
                if(inform.isReadStatus()) {
                    tvReadState.setText("已读");
                }else{
                    tvReadState.setText("未读");
                }

                TextView tvState = (TextView)holder.findView(R.id.tvState);
                // The reply label is shown only for informs that ask for a reply. Visibility is
                // set on both paths so that recycled rows never keep a stale state.
                if(!inform.isAskReply()){
                    tvState.setVisibility(View.GONE);
                }else {
                    tvState.setVisibility(View.VISIBLE);
                    // The reply picks the label: "ATTEND" or "ABSENT"; any other value leaves a
                    // blank label.
                    if("ATTEND".equals(inform.getReply())){
                        tvState.setText("参加");
                        tvState.setTextColor(getResources().getColor(R.color.main_color));
                    }else if("ABSENT".equals(inform.getReply())){
                        tvState.setText("请假");
                        tvState.setTextColor(getResources().getColor(R.color.red));
                    }else{
                        tvState.setText("");
                        tvState.setTextColor(getResources().getColor(R.color.light_black));
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object obj, int position) {
                Intent intent = new Intent(getActivity(), InformDetailActivity.class);
                // The adapter always holds informs, so the clicked position indexes the same
                // entry. Inform must be Serializable to travel as this extra.
                intent.putExtra("inform",informs.get(position));
                // The position goes along with the inform, so the detail screen knows which row it
                // was opened from.
                intent.putExtra("position",position);
                intent.putExtra("isFromCheck",false);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object obj, int position) {
                // Returning false leaves long clicks unconsumed.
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
        // A top pull reloads page 1, and any other direction asks for the next page. For example,
        // after the first load a bottom pull requests page 2.
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        ((InformListPresenter)presenter).loadInformList("RECEIVE",pageIndex,20);
    }

    @Override
    public void showInforms(List<Inform> list) {
        dismissProgress();
        // Both the progress dialog and the spinner are closed, whichever request produced this
        // result.
        refreshLayout.setRefreshing(false);// 刷新结束
        if (informs == null) {
            informs = new ArrayList<Inform>();
        }
        if (!CollectionUtils.isEmpty(list)) {
            // Page 1 replaces the rows, so a top pull does not duplicate them. Later pages append:
            // two full pages give 40 rows.
            if (pageIndex == 1) {
                informs.clear();
                informs.addAll(list);
            } else {
                informs.addAll(list);
            }
            adapter.replaceData(informs);
            adapter.notifyDataSetChanged();
        } else {
            // An empty later page moves pageIndex back. For example, if page 3 is empty it drops
            // to 2, and the next bottom pull asks for page 3 again. An empty page 1 leaves the
            // existing rows and shows no toast.
            if(pageIndex != 1) {
                pageIndex--;
                showToastShort("没有更多已收通知了");
            }
        }
        // The placeholder shows only when no rows remain after this update.
        if (!CollectionUtils.isEmpty(informs)) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(ownHandler!=null) {
            // Pending row updates are dropped, so none runs against this instance after it is
            // destroyed.
            ownHandler.removeCallbacksAndMessages(null);
            // The static field is cleared only if it still holds this handler, so a newer
            // instance's handler is left in place.
            if(messageHandler==ownHandler) {
                messageHandler = null;
            }
        }
    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        // The base handling runs first, and then the spinner is stopped so a failed pull does not
        // keep spinning.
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
        // Without an attached activity there is nothing to post to, so the spinner is left alone.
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
