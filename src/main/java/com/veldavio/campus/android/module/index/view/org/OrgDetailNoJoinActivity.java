/*
 * Shows one organization the user has not joined: a header built from the Org passed in the
 * launching intent, a paged list of that organization's events, and a join button with an optional
 * reason dialog. afterContentSet reads the intent extras and asks StudentEventPresenter for page
 * 1, and initView later reads the same org to fill the header, so org must be set before initView
 * runs. Event pages arrive in showStudentEvents, and join results arrive in showResult. A
 * successful join is reported to the launching screen's static Handler, chosen by the
 * "fromWhichFragment" extra. The static updateHandler lets other screens replace one event row in
 * place.
 */
package com.veldavio.campus.android.module.index.view.org;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.StudentEvent;
import com.veldavio.campus.android.module.discovery.view.event.StudentEventDetailActivity;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.presenter.StudentEventPresenter;
import com.veldavio.campus.android.module.index.view.IndexFragment;
import com.veldavio.campus.android.module.index.view.callback.StudentEventView;
import com.veldavio.campus.android.module.user.view.OtherUserInfoActivity;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class OrgDetailNoJoinActivity extends BaseActivity implements
    SwipyRefreshLayout.OnRefreshListener, StudentEventView {

  private TitleBar titleBar;
  private LinearLayout titleLayout;
  private RecyclerView recyclerView;
  private CommonRecyclerAdapter<StudentEvent> eventAdapter;
  private List<StudentEvent> events = new ArrayList<>();
  private Org org;
  private ImageCacheView orgIcon;
  private TextView orgTitle, announce, joinView, joinedView;
  private Dialog joinDialog;
  private EditText reasonInput;
  private SwipyRefreshLayout refreshLayout;
  /**
   * List index of this org in the launching screen. It is sent back as Message.what so that screen
   * can replace the right row.
   */
  private int position;
  private LinearLayout noDataLayout;
  /**
   * 1 to 4 select which screen's handler notifySourceActivity posts to. 0, the default, posts
   * nothing.
   */
  private int fromFragment = 0;
  /**
   * 1-based page of events most recently requested. showStudentEvents reads it to decide whether
   * to replace or append.
   */
  private int page;
  /**
   * Static so other screens can post an updated StudentEvent back to the live instance. ownHandler
   * keeps this instance's own copy for onDestroy.
   */
  public static Handler updateHandler;
  private Handler ownHandler;

  @Override protected BasePresenter createPresenter() {
    return createStudentEventPresenter();
  }

  protected StudentEventPresenter createStudentEventPresenter() {
    return new StudentEventPresenter(this);
  }

  @Override protected void initView() {
    titleBar = (TitleBar) findViewById(R.id.titleBar);
    titleBar.setBackClickListener(this, null);
    recyclerView = (RecyclerView) findViewById(R.id.rvOrgAct);
    orgIcon = (ImageCacheView) findViewById(R.id.ivOrg);
    orgTitle = (TextView) findViewById(R.id.tvOrgTitle);
    announce = (TextView) findViewById(R.id.etAnnounce);
    joinView = (TextView) findViewById(R.id.tvJoin);
    joinedView = (TextView) findViewById(R.id.tvJoined);
    titleLayout = (LinearLayout) findViewById(R.id.llTitle);
    joinView.setOnClickListener(this);
    noDataLayout = (LinearLayout) findViewById(R.id.llNodata);
    refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyRefreshLayout);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
    // org is only assigned in afterContentSet, so these lines fail if that has not run yet.
    orgIcon.setImageUrl(org.getOrgIcon());
    orgTitle.setText(org.getOrgName());
    // A null announcement shows as an empty string.
    announce.setText(org.getAnnouncement() == null ? "" : org.getAnnouncement());
    updateJoinButtons();
    setupRecyclerView();
    initJoinDialog();
  }

  /**
   * 更改页脚布局可见性
   */
  private void updateJoinButtons() {
    // The constant comes first so a null status is safe. Only "APPLYED" shows the joined label;
    // any other value, including null, shows the join button.
    if ("APPLYED".equals(org.getJoinStatus())) {
      joinView.setVisibility(View.GONE);
      joinedView.setVisibility(View.VISIBLE);
    } else {
      joinView.setVisibility(View.VISIBLE);
      joinedView.setVisibility(View.GONE);
    }
  }

  /**
   * 选择加入组织的理由
   */
  private void initJoinDialog() {
    joinDialog = new Dialog(this, R.style.customDialog);
    joinDialog.setContentView(R.layout.dialog_join_org);
    // The dialog closes only through its cancel or save rows, which both route to onClick.
    joinDialog.setCanceledOnTouchOutside(false);
    joinDialog.getWindow().setGravity(Gravity.CENTER);
    LinearLayout saveLayout = (LinearLayout) joinDialog.findViewById(R.id.llSave);
    LinearLayout cancelLayout = (LinearLayout) joinDialog.findViewById(R.id.llCancle);
    reasonInput = (EditText) joinDialog.findViewById(R.id.etReason);
    cancelLayout.setOnClickListener(this);
    saveLayout.setOnClickListener(this);
  }

  @Override protected void initData() {

  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_org_detail_nojoin);
    // The message carries a list index in what and the replacement event in obj. Remove-then-add
    // at the same index keeps the size and order, and notifyItemChanged rebinds just that row. The
    // index must already exist in events.
    updateHandler = ownHandler = new Handler() {
      @Override public void handleMessage(Message msg) {
        int index = msg.what;
        StudentEvent studentEvent = (StudentEvent) msg.obj;
        events.remove(index);
        events.add(index, studentEvent);
        eventAdapter.replaceData(events);
        eventAdapter.notifyItemChanged(index);
      }
    };
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (ownHandler != null) {
      ownHandler.removeCallbacksAndMessages(null);
      // This only clears the static field if it still points at this instance's handler. A newer
      // instance that already installed its own handler keeps working.
      if (updateHandler == ownHandler) {
        updateHandler = null;
      }
    }
  }

  @Override protected void afterContentSet() {
    org = (Org) getIntent().getSerializableExtra("org");
    position = getIntent().getIntExtra("position", 0);
    fromFragment = getIntent().getIntExtra("fromWhichFragment", 0);
    // 20 events are requested per page.
    page = 1;
    ((StudentEventPresenter) presenter).loadStudentEvents(page, 20, org.getOrgId());
  }

  /**
   * 初始化组织活动的列表
   */
  private void setupRecyclerView() {
    // The adapter starts with an empty list and is filled later through replaceData in
    // showStudentEvents.
    eventAdapter =
        new CommonRecyclerAdapter<StudentEvent>(this, R.layout.rv_org_event, new ArrayList<>()) {
          @Override protected void convert(CommonViewHolder holder, StudentEvent bean, int position) {

            holder.setText(R.id.tvTitle, bean.getTitle());
            final ImageView readStatus = (ImageView) holder.findView(R.id.ivReaded);

            // The read-marker icon is shown only for unread events. INVISIBLE keeps its space, so
            // titles stay aligned across rows.
            if (bean.isReadStatus())
              readStatus.setVisibility(View.INVISIBLE);
            else {
              readStatus.setVisibility(View.VISIBLE);
            }
          }
        };
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(
        new DividerItemDecoration(this, DividerItemDecoration.VERTICAL, getResources().getColor(R.color.line_split_color), 1));
    recyclerView.setAdapter(eventAdapter);
    eventAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View v, RecyclerView.ViewHolder holder, Object data, int position) {
        Intent intent = new Intent(OrgDetailNoJoinActivity.this, StudentEventDetailActivity.class);
        // The item is taken from events rather than the data argument, which relies on events and
        // the adapter holding the same order. Both are updated together in showStudentEvents and
        // the update handler.
        intent.putExtra("studentEvent", events.get(position));
        // The value 1 tells the detail screen it was opened from this organization's event list.
        intent.putExtra(StudentEventDetailActivity.FROM_WHICH_KEY, 1);
        intent.putExtra("position", position);
        startActivity(intent);
      }

      @Override public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, Object data,
          int position) {
        return false;
      }
    });
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tvJoin:// 申请加入组织
        // A pending application blocks a second request and only shows a "waiting for review"
        // toast.
        if ("APPLYED".equals(org.getJoinStatus())) {
          showToastShort("审核中，请等待");
        } else {
          // Organizations with a watchword get the reason dialog first. Others are joined at once
          // with whatever text the dialog's field currently holds.
          if (org.isHasWatchword()) {
            joinDialog.show();
          } else {
            ((StudentEventPresenter) presenter).joinOrg(org.getOrgId(), org.getOrgName(),
                reasonInput.getText().toString());
          }
        }
        break;
      case R.id.llCancle:
        joinDialog.dismiss();
        break;
      case R.id.llSave:
        ((StudentEventPresenter) presenter).joinOrg(org.getOrgId(), org.getOrgName(),
            reasonInput.getText().toString());
        joinDialog.dismiss();
        break;
    }
  }

  /**
   * Page 1 replaces the list and later pages append. An empty later page shows a "no more"
   * toast and steps the page counter back. An empty page 1 leaves the current list as it was.
   */
  @Override public void showStudentEvents(List<StudentEvent> studentEvents) {
    // This guard rebuilds the list if it is ever null.
    if (events == null) {
      events = new ArrayList<StudentEvent>();
    }
    if (!CollectionUtils.isEmpty(studentEvents)) {
      if (page == 1) {
        events.clear();
        events.addAll(studentEvents);
      } else {
        events.addAll(studentEvents);
      }
      eventAdapter.replaceData(events);
      eventAdapter.notifyDataSetChanged();
    } else {
      if (page != 1) {
        // Example: page is 2 after a pull-up, and page 2 comes back empty. page returns to 1, so
        // the next pull-up asks for page 2 again instead of 3.
        page--;
        showToastShort("没有更多组织活动了");
      }
    }
    // The empty-state layout follows the whole list, not just the latest page.
    if (!CollectionUtils.isEmpty(events)) {
      noDataLayout.setVisibility(View.GONE);
    } else {
      noDataLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override public void showResult(CommonResult result) {
    if (result != null) {
      if (result.isResultStatus()) {
        if (IndexFragment.uiHandler != null) {
          // Message 1 tells the index screen that organization membership changed.
          IndexFragment.uiHandler.sendEmptyMessage(1);
        }
        // Reason text decides the outcome. Non-empty text marks the org "MEMBER" and swaps to the
        // joined-detail screen, while empty text marks it "APPLYED" and stays here with the joined
        // label shown.
        if (!StringUtils.isEmpty(reasonInput.getText().toString())) {
          org.setJoinStatus("MEMBER");
          showToastShort("成功加入组织");
          notifySourceActivity();
          Intent intent = new Intent(this, OrgDetailJoinActivity.class);
          intent.putExtra("org", org);
          startActivity(intent);
          finish();
        } else {
          showToastShort("成功提交申请,请等待审核");
          org.setJoinStatus("APPLYED");
          updateJoinButtons();
          notifySourceActivity();
        }
      } else {
        // Failures only show the server's error message. The join status and buttons are left as
        // they were.
        showToastShort(result.getErrorMessage());
      }
    }
  }

  /**
   * 通知视图改变
   */
  private void notifySourceActivity() {
    Handler handler = null;
    if (fromFragment == 1) {
      handler = VolOrgFragment.messageHandler;
    } else if (fromFragment == 2) {
      handler = SchoolOrgFragment.handler;
    } else if (fromFragment == 3) {
      handler = SearchOrgActivity.updateHandler;
    } else if (fromFragment == 4) {
      handler = OtherUserInfoActivity.messageHandler;
    }
    if (handler == null) {
      return;
    }
    // what carries the list position, arg1 is 1, and obj is the updated org. SearchOrgActivity's
    // handler, chosen by value 3, uses what and obj to replace its row.
    Message message = handler.obtainMessage();
    message.what = position;
    message.arg1 = 1;
    message.obj = org;
    handler.sendMessage(message);
  }

  @Override public void onRefresh(SwipyRefreshLayoutDirection direction) {
    if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
      // Pulling from the top reloads page 1, which replaces the list. Pulling from the bottom
      // requests the next page, which is appended.
      page = 1;
    } else {
      page++;
    }
    ((StudentEventPresenter) presenter).loadStudentEvents(page, 20, org.getOrgId());
    // The spinner is stopped right after the request is issued, not when results arrive.
    refreshLayout.setRefreshing(false);
  }
}
