/*
 * Lists help posts for the user's campus in pages of 20, with a top swipe to refresh and a bottom
 * swipe to load more. loadData reads the campus id from the stored profile and requests page 1,
 * and onRefresh resets or advances the page before requesting again. HelpPresenter returns each
 * page through showHelps, which replaces helpList on page 1, appends on later pages, and steps the
 * page back when a later page comes back empty. Tapping a row opens HelpDetailActivity with that
 * post.
 */
package com.veldavio.campus.android.module.discovery.view.help;

import android.content.Intent;
import android.os.Bundle;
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
import com.veldavio.campus.android.module.discovery.model.entity.Help;
import com.veldavio.campus.android.module.discovery.presenter.HelpPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.HelpView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class OrgEventFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, HelpView {

    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private CommonRecyclerAdapter<Help> helpAdapter;

    /**
     * Accumulates every loaded page; the row click listener indexes it by position, and showHelps
     * hands it to the adapter, so the two stay aligned.
     */
    private List<Help> helpList = new ArrayList<>();

    /**
     * -1 means no campus is known yet; loadData sets it from the profile, and onRefresh sends no
     * request while it is still -1.
     */
    private int campusId = -1;
    /**
     * 1-based page index shared by loadData, onRefresh and showHelps. showHelps reads it to
     * decide between replacing and appending.
     */
    private int pageNumber;

    @Override
    protected BasePresenter createPresenter() {
        return createHelpPresenter();
    }

    protected HelpPresenter createHelpPresenter(){
        return new HelpPresenter(this);
    }

    @Override
    public void loadData() {
        // A first load always starts at page 1, so showHelps replaces the rows rather than
        // appending.
        pageNumber = 1;
        UserProfile userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        // Without a profile or identity, no request is sent, campusId keeps its last value and no
        // progress dialog opens.
        if(userProfile != null && userProfile.getIdentity() != null){
            campusId = userProfile.getIdentity().getCampusId();
            ((HelpPresenter) presenter).loadHelp(campusId, pageNumber, 20);
            showProgress("正在加载数据");
        }else{
            showToastShort("缺少个人资料，请重新登录");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_event, null);
        setForceLoad(true);
        initViews(view);
        setupRecyclerView();
        return view;
    }

    private void initViews(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.rvOrgEvent);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
    }

    private void setupRecyclerView(){
        // The adapter starts empty. Rows appear only once showHelps passes it helpList.
        helpAdapter = new CommonRecyclerAdapter<Help>(getActivity(), R.layout.rv_help, new ArrayList<>()) {
            @Override
            protected void convert(CommonViewHolder holder, Help help, int position) {
                CircleImageView avatarView = (CircleImageView) holder.findView(R.id.cvAvatar);
                avatarView.setImageUrl(help.getAvatar());
                holder.setText(R.id.tvCommentNum, "" + help.getCommentCount());
                holder.setText(R.id.tvQuestion, help.getTitle());
                holder.setText(R.id.tvAnswer, help.getDescription());
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL,
                getActivity().getResources().getColor(R.color.global_bg), 1));
        recyclerView.setAdapter(helpAdapter);

        // position indexes helpList, the same list that showHelps hands to the adapter.
        helpAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                Intent intent = new Intent(getActivity(), HelpDetailActivity.class);
                intent.putExtra("help", helpList.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

    }

    @Override
    public void showHelps(List<Help> list) {
        dismissProgress();
        if(helpList == null){
            helpList = new ArrayList<>();
        }
        // A null or empty page changes no rows. On page 1 the old rows stay; on a later page the
        // number is stepped back, so when page 3 comes back empty the next bottom swipe asks for
        // page 3 again rather than page 4.
        if(!CollectionUtils.isEmpty(list)){
            if(pageNumber == 1){
                helpList.clear();
                helpList.addAll(list);
            }else{
                helpList.addAll(list);
            }
            helpAdapter.replaceData(helpList);
            helpAdapter.notifyDataSetChanged();
        }else{
            if(pageNumber != 1){
                pageNumber --;
                showToastShort("没有更多帮帮了");
            }
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top swipe restarts from page 1; any other direction asks for the next page.
        if(direction.equals(SwipyRefreshLayoutDirection.TOP)){
            pageNumber = 1;
        }else{
            pageNumber ++;
        }
        if(campusId != -1){
            ((HelpPresenter) presenter).loadHelp(campusId, pageNumber, 20);
        }else{
            showToastShort("缺少个人资料，请重新登录");
        }
        // The spinner stops as soon as the request is sent, not when the page arrives.
        refreshLayout.setRefreshing(false);
    }
}
