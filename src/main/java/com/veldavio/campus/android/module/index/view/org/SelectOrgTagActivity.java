/*
 * Lets the user pick one organization tag from a list passed in the intent, shown in a four-column
 * grid. selectedMap, keyed by label id, says which tag shows its check. Tapping a tag marks it,
 * returns its index and the OrgTag itself with result code 0, and closes the screen.
 */
package com.veldavio.campus.android.module.index.view.org;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.entity.OrgTag;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织标签选择界面
 */

public class SelectOrgTagActivity extends BaseActivity{
    private static final String TAG=SelectOrgTagActivity.class.getSimpleName();
    private TitleBar titleBar;
    private RecyclerView tagRecyclerView;
    private CommonRecyclerAdapter<OrgTag> tagAdapter;
    private List<OrgTag> tags =new ArrayList<>();
    /**
     * Maps labelId to checked. An id missing from the map is drawn as unchecked.
     */
    private Map<Integer,Boolean> selectedMap=new HashMap<>();
    private int resultCode=0;
    /**
     * -1 means nothing is selected. afterContentSet replaces it with the intent's selectPosTag,
     * which defaults to 0.
     */
    private int selectedPos=-1;//默认选中

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        //设置标题行
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setTitle("添加标签");

        tagRecyclerView = (RecyclerView) findViewById(R.id.rvOrgTag);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_org_tag);
        initTagList();
    }

    @Override
    protected void afterContentSet() {
        tags= (List<OrgTag>) getIntent().getSerializableExtra("tag");
        Log.e(TAG,"listOrgTag---"+ (tags!=null?tags.size():0));
        // For example, selectPosTag=3 gives {labelId of tags[3]: true}. The index must be within
        // tags when the list is non-empty.
        selectedPos=getIntent().getIntExtra("selectPosTag",0);
        if(tags!=null&&tags.size()>0) {
            selectedMap.put(tags.get(selectedPos).getLabelId(), true);
        }
    }

    private void initTagList() {
        tagAdapter=new CommonRecyclerAdapter<OrgTag>(this,R.layout.rv_select_org_tag,new ArrayList<>()) {
            @Override
            protected void convert(CommonViewHolder holder, OrgTag orgTag, int i) {
                holder.setText(R.id.tv_team_tag_name, orgTag.getLabel());
                ImageView view= (ImageView) holder.findView(R.id.iv_team_tag_select);
                if(selectedMap.get(orgTag.getLabelId())!=null){
                    if(selectedMap.get(orgTag.getLabelId())){
                        view.setVisibility(View.VISIBLE);
                    }else{
                        view.setVisibility(View.GONE);
                    }
                }else{
                    view.setVisibility(View.GONE);
                }
            }
        };
        tagRecyclerView.setLayoutManager(new GridLayoutManager(SelectOrgTagActivity.this,4));
        tagRecyclerView.setAdapter(tagAdapter);
        // Loads whatever tags holds when this runs; refreshTagList later passes the current field
        // again.
        tagAdapter.replaceData(tags);
        tagAdapter.notifyDataSetChanged();

        tagAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                // A tap on a different tag rebuilds the map so only entries matching the tapped
                // label id are true. A repeat tap keeps the map.
                if(selectedPos!=position){//当前点的位置与保存上一次选中位置不同
                    if(selectedMap!=null){
                        selectedMap.clear();
                    }
                    for(OrgTag tag: tags){
                        if(tag.getLabelId()!= tags.get(position).getLabelId()){
                            selectedMap.put(tag.getLabelId(),false);//不是当前点击的设置为false
                        }else {
                            selectedMap.put(tags.get(position).getLabelId(),true);//只设置当前点击的为true
                        }
                    }
                }
                selectedPos=position;//保存上一次选中位置
                refreshTagList();
                Intent intent=new Intent();
                // Returns both the index and the tag object, so the caller does not need its own
                // copy of the list.
                if(selectedPos!=-1){
                    intent.putExtra("selectPos",selectedPos);
                    intent.putExtra("orgTag",tags.get(selectedPos));
                }
                setResult(resultCode,intent);
                finish();
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                return false;
            }
        });
    }


    private void refreshTagList() {
        tagAdapter.replaceData(tags);
        tagAdapter.notifyDataSetChanged();
    }

}
