/*
 * Lists official organizations in a RecyclerView with pull-to-refresh. loadData and onRefresh both
 * ask OrgPresenter for the OFFICIAL list, and showOrgs puts the reply into orgs and the adapter.
 * Tapping a row opens one of two detail screens, chosen by the org's join status. A public static
 * Handler lets other code replace or drop a single row by position, and it is released in
 * onDestroy.
 */
package com.veldavio.campus.android.module.index.view.org;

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

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.model.entity.OrgTag;
import com.veldavio.campus.android.module.index.presenter.OrgPresenter;
import com.veldavio.campus.android.module.index.view.callback.OrgView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.List;

public class SchoolOrgFragment extends BaseFragment
    implements SwipyRefreshLayout.OnRefreshListener, OrgView {
    private RecyclerView recyclerView;

    private SwipyRefreshLayout refreshLayout;

    private CommonRecyclerAdapter<Org> orgAdapter;

    // 组织列表数据
    private List<Org> orgs;

    /**
     * Set each time onCreateView runs and cleared in onDestroy, so it reaches only the latest view
     * and is null after the fragment is destroyed.
     */
    public static Handler handler;


    protected OrgPresenter createOrgPresenter() {
        return new OrgPresenter(this);
    }

    @Override protected BasePresenter createPresenter() {
        return createOrgPresenter();
    }

    @Override public void loadData() {
        ((OrgPresenter) presenter).loadOrgs("OFFICIAL", "time", "desc", 0);
        showProgress("正在加载数据");
    }

    @Override @Nullable public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_org, null);
        setForceLoad(true);
        initViews(view);
        initAdapter();

        // Created on the thread running onCreateView, the main thread, so messages are handled
        // there. A message's what is the row position and its obj is the updated Org. If the org
        // is still applied or not joined, it replaces the old entry and only that row is rebound;
        // any other status leaves the row removed and redraws the whole list. For what 3 and
        // status NOTIN, entry 3 is swapped in place.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                int position = msg.what;
                Org org = (Org)msg.obj;
                // what is an int, so this picks remove(int) and drops the entry by index.
                orgs.remove(position);
                if ("APPLYED".equals(org.getJoinStatus()) || "NOTIN".equals(org.getJoinStatus())) {
                    orgs.add(position, org);
                    orgAdapter.replaceData(orgs);
                    orgAdapter.notifyItemChanged(position);
                } else {
                    orgAdapter.replaceData(orgs);
                    orgAdapter.notifyDataSetChanged();
                }
            }
        };

        return view;
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvSchoolOrg);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));

    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        orgAdapter = new CommonRecyclerAdapter<Org>(getActivity(), R.layout.rv_org,
            new ArrayList<Org>()) {

            @Override protected void convert(CommonViewHolder holder, Org org, int position) {

                ImageCacheView imageCacheView =
                    (ImageCacheView) holder.findView(R.id.ivOrg);
                imageCacheView.setImageUrl(org.getOrgIcon());
                holder.setText(R.id.tvTitle, org.getOrgName());
                holder.setText(R.id.etAnnounce, org.getDesc());
                holder.setText(R.id.tvPerson, "成员人数 " + org.getMemberCount());
                // createTime is reformatted to year and month only, separated by a dot.
                holder.setText(R.id.tvTime, "" +
                    DateUtil.getInstance().convertFormat("yyyy-MM-dd HH:mm:ss", "yyyy.MM", org.getCreateTime()));
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
            DividerItemDecoration.VERTICAL, getActivity().getResources()
            .getColor(R.color.global_bg), 1));
        recyclerView.setAdapter(orgAdapter);
        // RecyclerView设置监听
        orgAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, RecyclerView.ViewHolder vh, Object data,
                                              final int position) {
                Intent intent;
                Org org = orgs.get(position);
                if ("APPLYED".equals(org.getJoinStatus())||"NOTIN".equals(org.getJoinStatus())) {
                    intent = new Intent(getContext(), OrgDetailNoJoinActivity.class);
                    intent.putExtra("org", orgs.get(position));
                    intent.putExtra("position" , position);
                    intent.putExtra("fromWhichFragment", 2);
                } else {
                    intent = new Intent(getContext(), OrgDetailJoinActivity.class);
                    intent.putExtra("org", orgs.get(position));
                }
                startActivity(intent);
            }

            @Override public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh,
                                                     Object data, int position) {
                return false;
            }
        });
    }

    @Override public void showOrgs(List<Org> orgs) {
        dismissProgress();
        // An empty or null reply clears or keeps the old field and empties the adapter.
        if (this.orgs != null) {
            this.orgs.clear();
        }
        // A non-empty reply becomes both the field and the adapter's data, so item clicks and
        // handler messages use the same positions the adapter shows.
        if (!CollectionUtils.isEmpty(orgs)) {
            this.orgs = orgs;
            orgAdapter.replaceData(orgs);
            orgAdapter.notifyDataSetChanged();
        } else {
            orgAdapter.replaceData(new ArrayList<Org>());
            orgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tags are not shown on this screen.
     */
    @Override public void showOrgTags(List<OrgTag> orgTags) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null){
            // Drops pending messages so none runs against a destroyed view.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private int page;

    /**
     * Both directions send the same request as loadData, with 0 as the last argument.
     */
    @Override public void onRefresh(SwipyRefreshLayoutDirection direction) {

        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            page = 1;
        } else {
            page++;
        }
        ((OrgPresenter) presenter).loadOrgs("OFFICIAL", "time", "desc", 0);
        // The spinner stops as soon as the request is sent, not when showOrgs runs.
        refreshLayout.setRefreshing(false);
    }
}
