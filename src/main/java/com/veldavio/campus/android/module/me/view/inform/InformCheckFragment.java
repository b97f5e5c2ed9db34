/*
 * Shows the paged list of notices in the "CHECK" state, fetched through InformListPresenter 20 at
 * a time. loadData and a top pull request page 1, and a bottom pull requests the next page.
 * showInforms merges each result into informs and pushes that list into the adapter. The public
 * static handler lets any holder post back an updated Inform by list position: the row is removed,
 * and put back only while its status is still WAIT. Both paths update the badge on tab index 2 of
 * InformMainActivity for users whose profile says they handle notices.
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
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 需要审核的通知list
 */
public class InformCheckFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, InformListView {

  private RecyclerView recyclerView;
  private SwipyRefreshLayout refreshLayout;
  private LinearLayout noDataLayout;
  private TextView desText;
  private CommonRecyclerAdapter<Inform> adapter;
  /**
   * Backing list for the adapter; every change is followed by replaceData(informs) and
   * notifyDataSetChanged.
   */
  private List<Inform> informs = new ArrayList<>();
  /**
   * Last page that returned data; the next bottom pull asks for page + 1.
   */
  private int page;
  /**
   * Page of the request in flight; it is copied into page only when that request returns a
   * non-empty list.
   */
  private int requestPage;
  private UserProfile userProfile;
  /**
   * Shared entry point for posting updates into this list; it is set in onCreateView and cleared
   * in onDestroy.
   */
  public static Handler handler;
  /**
   * This instance's own handler, kept so that onDestroy clears the static handler only if no newer
   * fragment has replaced it.
   */
  private Handler ownHandler;

  @Override
  public void loadData() {
    // The profile is used only for the tab badge; if it is null, every badge update is skipped.
    userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
    page = 1;
    requestPage = 1;
    ((InformListPresenter) presenter).loadInformList("CHECK",page, 20);
    showProgress("正在加载数据");
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_inform, null);
    setForceLoad(true);
    initView(view);
    initAdapter();
    // msg.what must be a valid index into informs and msg.obj a non-null Inform. For example, an
    // item at position 3 that is now PASS is removed and not put back, while one still WAIT is put
    // back at position 3, leaving the list as it was.
    handler = ownHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        int pos = msg.what;
        Inform info = (Inform) msg.obj;
        if (!CollectionUtils.isEmpty(informs) && informs.size() > 0) {
          informs.remove(pos);
        }
        if ("WAIT".equals(info.getCheckStatus())) {
          informs.add(pos, info);
          adapter.replaceData(informs);
          adapter.notifyDataSetChanged();
        }else {
          adapter.replaceData(informs);
          adapter.notifyDataSetChanged();
        }
        // Once the last pending item leaves the list, the badge on tab 2 is hidden.
        if (InformMainActivity.tabLayout != null && userProfile != null) {
          if (userProfile.isNoticeHandler() && informs.size() <= 0) {
            InformMainActivity.tabLayout.hideMsg(2);
          }
        }
      }
    };
    return view;
  }

  private void initView(View itemView) {
    recyclerView = (RecyclerView) itemView.findViewById(R.id.rvOrgEvent);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    noDataLayout = (LinearLayout) itemView.findViewById(R.id.llNodata);
    desText = (TextView) itemView.findViewById(R.id.tvDes);
    desText.setText("暂无需要审核的通知");
    refreshLayout = (SwipyRefreshLayout) itemView.findViewById(R.id.swipyRefreshLayout);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
  }

  private void initAdapter() {
    // The adapter starts empty; rows arrive only through replaceData.
    adapter = new CommonRecyclerAdapter<Inform>(getActivity(), R.layout.rv_inform,
        new ArrayList<Inform>()) {
      @Override
      protected void convert(CommonViewHolder holder, Inform item, int position) {
        CircleImageView avatarView = (CircleImageView) holder.findView(R.id.cvAvatar);
        avatarView.setImageUrl(item.getSendBy().getAvatar());
        holder.setText(R.id.tvSend, item.getSendBy().getNickname());
        holder.setText(R.id.tvTime,
            DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate(item.getSendTime()),
                new Date()));
        holder.setText(R.id.tvDes, item.getNotice());
        TextView readState = (TextView) holder.findView(R.id.tvReadState);
        if (item.isReadStatus()) {
          readState.setText("已读");
        } else {
          readState.setText("未读");
        }
        TextView stateText = (TextView) holder.findView(R.id.tvState);
        // PASS shows approved in the main colour and REJECT shows rejected in red; any other
        // status, including WAIT or null, shows pending.
        if ("PASS".equals(item.getCheckStatus())) {
          stateText.setText("已批准");
          stateText.setTextColor(getResources().getColor(R.color.main_color));
        } else if ("REJECT".equals(item.getCheckStatus())) {
          stateText.setText("已驳回");
          stateText.setTextColor(getResources().getColor(R.color.red));
        } else {
          stateText.setText("待审核");
          stateText.setTextColor(getResources().getColor(R.color.light_black));
        }
      }
    };
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
        Intent intent = new Intent(getActivity(), InformDetailActivity.class);
        intent.putExtra("inform", informs.get(position));
        // This position is the same index that the static handler expects in msg.what.
        intent.putExtra("position", position);
        intent.putExtra("isFromCheck", true);
        startActivity(intent);
      }

      @Override
      public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
        return false;
      }
    });
  }

  @Override
  public void onRefresh(SwipyRefreshLayoutDirection direction) {
    // A top pull reloads from page 1. Any other direction asks for the page after the last loaded
    // one, so with page 2 loaded a bottom pull requests page 3.
    if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
      requestPage = 1;
    } else {
      requestPage = page + 1;
    }
    ((InformListPresenter) presenter).loadInformList("CHECK",requestPage, 20);
  }

  @Override
  public void showInforms(List<Inform> checks) {
    dismissProgress();
    refreshLayout.setRefreshing(false);
    if (informs == null) {
      informs = new ArrayList<>();
    }
    // An empty first page clears the list and shows the no-data view. An empty later page tells the
    // user there is nothing more.
    if (CollectionUtils.isEmpty(checks)) {
      // page is left unchanged here, so the next bottom pull asks for the same page again.
      if (requestPage != 1) {
        showToastShort("没有更多需要审核的通知了");
      } else {
        page = 1;
        informs.clear();
        adapter.replaceData(informs);
        adapter.notifyDataSetChanged();
      }
    } else {
      // For example, if requestPage 3 returns 20 items, page becomes 3 and they are appended; page
      // 1 replaces the whole list instead.
      page = requestPage;
      if (page == 1) {
        informs.clear();
        informs.addAll(checks);
      } else {
        informs.addAll(checks);
      }
      adapter.replaceData(informs);
      adapter.notifyDataSetChanged();
    }
    // The badge is shown whenever the list is non-empty after a load, matching the hide rule in
    // the handler.
    if (!CollectionUtils.isEmpty(informs)) {
      noDataLayout.setVisibility(View.GONE);
      if (InformMainActivity.tabLayout != null && userProfile != null) {
        if (userProfile.isNoticeHandler() && informs.size() > 0) {// 待处理
          InformMainActivity.tabLayout.showMsg(2, 0);
          InformMainActivity.tabLayout.setMsgMargin(2, 19, -6);
        }
      }
    } else {
      noDataLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected BasePresenter createPresenter() {
    return createInformListPresenter();
  }

  /**
   * Protected, so a subclass can supply a different presenter without overriding createPresenter.
   */
  protected InformListPresenter createInformListPresenter() {
    return new InformListPresenter(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pending messages are dropped so that none reach this fragment after it is destroyed.
    if (ownHandler != null) {
      ownHandler.removeCallbacksAndMessages(null);
      if (handler == ownHandler) {
        handler = null;
      }
    }
  }

  /**
   * Each of the three failure callbacks defers to the base class, then ends any pull that is still
   * spinning.
   */
  @Override
  public void showMessage(String message) {
    super.showMessage(message);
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
    // After the fragment is detached, getActivity is null and the spinner update is skipped.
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
