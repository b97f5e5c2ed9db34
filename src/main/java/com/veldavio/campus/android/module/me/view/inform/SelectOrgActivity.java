/*
 * Lets the user pick one organisation from a four-column grid loaded through
 * AddInformPresenter.loadInforms. A tap records a single selected index and rebinds every cell, so
 * only that cell shows its check mark. The title bar's next button opens EditInformActivity with
 * the chosen AddInformModel, then closes this screen. setupAdapter uses orgList, which only
 * initView assigns, so initView must have run by the time setContentView returns in onCreate.
 */
package com.veldavio.campus.android.module.me.view.inform;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.entity.AddInformModel;
import com.veldavio.campus.android.module.me.presenter.AddInformPresenter;
import com.veldavio.campus.android.module.me.view.contract.AddInformListView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SelectOrgActivity extends BaseActivity implements AddInformListView{

    private TitleBar titleBar;
    private RecyclerView orgList;
    private CommonRecyclerAdapter<AddInformModel> orgAdapter;
    /**
     * -1 means nothing is selected; any other value is an index into orgs.
     */
    private int selectedIndex = -1;
    /**
     * Replaced whenever a non-empty result arrives, and read by the next button through
     * selectedIndex.
     */
    private List<AddInformModel> orgs = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return createAddInformPresenter();
    }

    protected AddInformPresenter createAddInformPresenter(){
        return new AddInformPresenter(this);
    }

    @Override
    protected void afterContentSet() {
        ((AddInformPresenter)presenter).loadInforms();
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setTitle("选择组织");
        // The finish button's clicks reach onClick below under the tvFinish id.
        titleBar.setFinishButton("下一步",this);
        orgList = (RecyclerView) findViewById(R.id.rvChatRoom);
        orgList.setLayoutManager(new GridLayoutManager(this, 4));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_chatroom);
        setupAdapter();
    }


    private void setupAdapter() {
        orgAdapter = new CommonRecyclerAdapter<AddInformModel>(this,R.layout.rv_inform_select_org,new ArrayList()) {
            @Override
            protected void convert(CommonViewHolder holder, AddInformModel model, int position) {
                holder.setText(R.id.tv_team_icon_score,model.getOrgName());
                ImageCacheView ivOrgIcon = (ImageCacheView) holder.findView(R.id.iv_team_icon);
                ivOrgIcon.setImageUrl(model.getOrgIcon());
                ImageView ivOrgSelect = (ImageView) holder.findView(R.id.iv_team_icon_select);
                // Only the cell whose position equals selectedIndex shows the mark.
                if(selectedIndex == position){
                    ivOrgSelect.setVisibility(View.VISIBLE);
                }else {
                    ivOrgSelect.setVisibility(View.GONE);
                }
            }
        };
        orgList.setAdapter(orgAdapter);
        this.orgAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                // Tapping the selected cell again keeps it selected; there is no way to deselect.
                // The full rebind hides the mark on the previously selected cell.
                selectedIndex = position;
                orgAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvFinish:
                 // The user must select an organisation before moving on; otherwise only a toast
                 // is shown.
                 if(selectedIndex == -1){
                     showToastShort("请先选择组织");
                 }else {
                     Intent intent = new Intent(SelectOrgActivity.this,EditInformActivity.class);
                     intent.putExtra("addInformModel",orgs.get(selectedIndex));
                     startActivity(intent);
                     // Closing this screen means going back from the edit screen skips the picker.
                     finish();
                 }
                break;
        }
    }

    @Override
    public void showAddInforms(List<AddInformModel> models) {
        // A null or empty result is ignored, so the previous grid and selection remain.
        if(CollectionUtils.isEmpty(models)){
            return;
        }
        this.orgs = models;
        orgAdapter.replaceData(orgs);
        orgAdapter.notifyDataSetChanged();
    }
}
