/*
 * Searches organizations on the signed-in user's campus by keyword and lists the results. The user
 * profile is read from preferences in onCreate, and pressing the keyboard's search action sends
 * the campus id and keyword to OrgSearchPresenter. Results come back in showOrgs. Tapping a row
 * opens the joined or not-joined detail screen depending on the org's join status. The static
 * updateHandler receives an updated Org from the not-joined screen and replaces that row in place.
 */
package com.veldavio.campus.android.module.index.view.org;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.presenter.OrgSearchPresenter;
import com.veldavio.campus.android.module.index.view.callback.OrgListView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.List;

public class SearchOrgActivity extends BaseActivity implements OrgListView {

  private RecyclerView recyclerView;
  private TextView cancelView;
  private CommonRecyclerAdapter<Org> orgAdapter;
  /**
   * Stays null until the first non-empty search result, then holds the presenter's list itself.
   */
  private List<Org> orgs;
  private UserProfile userProfile;
  private EditText keywordEdit;
  /**
   * OrgDetailNoJoinActivity posts here when launched with "fromWhichFragment" 3, putting the row
   * index in what and the Org in obj.
   */
  public static Handler updateHandler;

  @Override protected BasePresenter createPresenter() {
    return createOrgSearchPresenter();
  }

  protected OrgSearchPresenter createOrgSearchPresenter() {
    return new OrgSearchPresenter(this);
  }

  @Override protected void initView() {
    cancelView = (TextView) findViewById(R.id.tvCancle);
    recyclerView = (RecyclerView) findViewById(R.id.rvOrg);
    keywordEdit = (EditText) findViewById(R.id.tvKeyword);
  }

  @Override protected void initData() {
    cancelView.setOnClickListener(this);
    keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action starts a search, but true is returned for every action, so
        // each editor action is consumed here.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          String searchCon = keywordEdit.getText().toString();
          if (StringUtils.isEmpty(searchCon)) {
            ToastUtils.showShort(SearchOrgActivity.this, "请输入搜索内容");
          } else {
            // The campus id comes from the stored profile's identity, so a missing profile or
            // identity stops the search with a re-login toast.
            if (userProfile == null || userProfile.getIdentity() == null) {
              showToastShort("缺少个人资料，请重新登录");
            } else {
              // The progress indicator shown here is dismissed at the start of showOrgs.
              showProgress("正在搜索组织");
              ((OrgSearchPresenter) presenter).loadOrgs(userProfile.getIdentity().getCampusId(),
                  searchCon);
            }
          }
        }
        return true;
      }
    });
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_org);
    userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
    initOrgList();
    // Same in-place row replacement as the event list: remove and re-add at msg.what, then rebind
    // only that row. The index must be valid in orgs.
    updateHandler = new Handler() {
      @Override public void handleMessage(Message msg) {
        int index = msg.what;
        Org org = (Org) msg.obj;
        orgs.remove(index);
        orgs.add(index, org);
        orgAdapter.replaceData(orgs);
        orgAdapter.notifyItemChanged(index);
      }
    };
  }

  private void initOrgList() {
    /**
     * 初始化列表
     */
    orgAdapter = new CommonRecyclerAdapter<Org>(this, R.layout.rv_org, new ArrayList<>()) {
      @Override protected void convert(CommonViewHolder holder, final Org bean, int position) {
        final ImageCacheView ivOrg = (ImageCacheView) holder.findView(R.id.ivOrg);
        ivOrg.setImageUrl(bean.getOrgIcon());
        holder.setText(R.id.tvTitle, bean.getOrgName());
        holder.setText(R.id.etAnnounce, bean.getDesc());
        holder.setText(R.id.tvPerson, "成员人数 " + bean.getMemberCount());
        // Keeps only year and month of the creation time, converting from "yyyy-MM-dd HH:mm:ss" to
        // "yyyy.MM".
        holder.setText(R.id.tvTime, DateUtil.getInstance()
            .convertFormat("yyyy-MM-dd HH:mm:ss", "yyyy.MM", bean.getCreateTime()) + "");
      }
    };
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL,
        getResources().getColor(R.color.global_bg), 1));
    recyclerView.setAdapter(orgAdapter);
    orgAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View v, RecyclerView.ViewHolder holder, Object data, int position) {
        Org org = orgs.get(position);
        // 已加入组织
        if (!("NOTIN".equals(org.getJoinStatus()) || "APPLYED".equals(org.getJoinStatus()))) {
          Intent intent = new Intent(SearchOrgActivity.this, OrgDetailJoinActivity.class);
          intent.putExtra("org", org);
          startActivity(intent);
        } else {
          // 未加入组织
          Intent intent = new Intent(SearchOrgActivity.this, OrgDetailNoJoinActivity.class);
          intent.putExtra("org", org);
          intent.putExtra("position", position);
          // The value 3 makes the detail screen report back to this activity's updateHandler.
          // position lets that handler find the row.
          intent.putExtra("fromWhichFragment", 3);
          startActivity(intent);
        }
      }

      @Override public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, Object data,
          int position) {
        return false;
      }
    });
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      // 取消搜索组织
      case R.id.tvCancle:
        finish();
        break;
    }
  }

  @Override public void showOrgs(List<Org> organizations) {
    dismissProgress();
    // A null or empty result clears the list the adapter holds, and the list shows no rows.
    if (this.orgs != null) this.orgs.clear();
    if (!CollectionUtils.isEmpty(organizations)) {
      // The adapter and this field share the presenter's list, so later updates through
      // updateHandler edit that same list.
      this.orgs = organizations;
      orgAdapter.replaceData(orgs);
    }
    orgAdapter.notifyDataSetChanged();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (updateHandler != null)
      updateHandler.removeCallbacksAndMessages(null);
    // The static handler is always cleared here, and any queued messages are dropped first.
    updateHandler = null;
  }
}
