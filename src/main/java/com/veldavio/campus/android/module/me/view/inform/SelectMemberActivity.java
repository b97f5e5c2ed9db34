/*
 * Lets the user pick members from a list passed in the intent and returns the picks to the caller.
 * Selection lives in selectedMap keyed by account id: it is seeded from the incoming selectList,
 * toggled per tap and set wholesale by select-all, and the adapter reads it each time a row binds.
 * Finishing collects the selected users in list order and returns them with result code 30000 for
 * receivers (plus whether select-all was the last action) or 30001 otherwise. Closing also plays
 * the theme's activity close animations.
 */
package com.veldavio.campus.android.module.me.view.inform;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.entity.User;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.entity.OrgMember;
import com.veldavio.campus.android.module.me.presenter.OrgMemberPresenter;
import com.veldavio.campus.android.module.me.view.contract.OrgMemberListView;
import com.veldavio.campus.android.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectMemberActivity extends BaseActivity implements OrgMemberListView {
    private TextView backText;
    private TextView finishText;
    private RecyclerView memberList;
    private CommonRecyclerAdapter<User> memberAdapter;
    private TextView selectAllText;
    private boolean isReceive;


    private List<User> userList = new ArrayList<>();
    /**
     * A missing key and false both mean unselected; users sharing an account id share one entry
     * and toggle together.
     */
    private Map<Integer, Boolean> selectedMap = new HashMap<>();//存储选中状态
    private List<User> selectList = new ArrayList<>();//存储选中收件人

    /**
     * Close animation resources read from the theme in onCreate; 0 when the theme defines none.
     */
    protected int closeEnterAnim, closeExitAnim;
    private int initialIndex = -1;
    /**
     * True only while the last selection change was select-all; any single tap resets it, so
     * select-all followed by tapping one member returns false.
     */
    private boolean isWhole = false;

    @Override
    protected BasePresenter createPresenter() {
        return createOrgMemberPresenter();
    }

    protected OrgMemberPresenter createOrgMemberPresenter() {
        return new OrgMemberPresenter(this);
    }

    @Override
    protected void afterContentSet() {
        userList = (List<User>) getIntent().getSerializableExtra("userList");
        isReceive = getIntent().getBooleanExtra("isReceive", false);
        selectList = (List<User>) getIntent().getSerializableExtra("selectList");
        // Pre-selects the members the caller had already chosen, so reopening the screen shows
        // earlier picks.
        if (!CollectionUtils.isEmpty(selectList)) {
            for (User user : selectList) {
                selectedMap.put(user.getAccountId(), true);
            }
        }
    }

    @Override
    protected void initView() {
        backText = (TextView) findViewById(R.id.tvBack);
        finishText = (TextView) findViewById(R.id.tvFinish);
        selectAllText = (TextView) findViewById(R.id.tvAllSelect);
        memberList = (RecyclerView) findViewById(R.id.rvMember);
        memberList.setLayoutManager(new LinearLayoutManager(this));

        backText.setOnClickListener(this);
        finishText.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_member);

        // Two lookups: first the theme's window animation style, then the close enter and exit
        // animations inside that style, each defaulting to 0; each TypedArray is recycled after
        // use.
        TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        activityStyle.recycle();
        activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        closeEnterAnim = activityStyle.getResourceId(0, 0);
        closeExitAnim = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();
        // Uses userList and memberList, so it must run only after both have been assigned.
        initMemberList();
    }

    /**
     * 初始化成员列表
     */
    private void initMemberList() {
        // The adapter starts empty and is filled from userList just below.
        memberAdapter = new CommonRecyclerAdapter<User>(this, R.layout.rv_inform_select_member,
                new ArrayList<User>()) {
            @Override
            protected void convert(CommonViewHolder holder, User item, int position) {
                holder.setText(R.id.tvName, item.getNickname());
                ImageView selectBtn = (ImageView) holder.findView(R.id.ivSelect);
                // No entry counts as unselected, and so does false.
                if (selectedMap.get(item.getAccountId()) != null) {
                    if (selectedMap.get(item.getAccountId())) {
                        selectBtn.setImageResource(R.drawable.icon_select_organization);
                    } else
                        selectBtn.setImageResource(R.drawable.icon_kongxin_jifen);
                } else {
                    selectBtn.setImageResource(R.drawable.icon_kongxin_jifen);
                }
            }
        };
        memberList.setAdapter(memberAdapter);

        memberAdapter.replaceData(userList);
        memberAdapter.notifyDataSetChanged();

        memberAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                // Any manual tap means the set is no longer an untouched select-all.
                isWhole = false;
                // Toggles the entry: missing or false becomes true, true becomes false; only the
                // tapped row is rebound.
                if (selectedMap.get(userList.get(position).getAccountId()) != null) {
                    if (selectedMap.get(userList.get(position).getAccountId())) {
                        selectedMap.put(userList.get(position).getAccountId(), false);
                    } else {
                        selectedMap.put(userList.get(position).getAccountId(), true);
                    }
                } else {
                    selectedMap.put(userList.get(position).getAccountId(), true);
                }
                memberAdapter.notifyItemChanged(position);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFinish:
                returnSelection();
                break;
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvAllSelect:
                isWhole = true;
                if (!CollectionUtils.isEmpty(userList)) {
                    // Clearing first drops entries for accounts outside userList, then every
                    // listed user is marked; an empty or null list leaves the map as it was, yet
                    // isWhole still becomes true.
                    selectedMap.clear();
                    for (User user : userList) {
                        selectedMap.put(user.getAccountId(), true);
                    }
                }
                memberAdapter.notifyDataSetChanged();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 收集选中的成员并返回
     */
    private void returnSelection() {

        // The incoming list was already copied into selectedMap, so it is emptied and refilled;
        // with no incoming list a new one is made.
        if (selectList != null) {
            selectList.clear();
        } else {
            selectList = new ArrayList<>();
        }
        // Iterating userList rather than the map keeps the result in display order and includes
        // only listed users.
        for (User user : userList) {
            if (selectedMap.get(user.getAccountId()) != null) {
                if (selectedMap.get(user.getAccountId())) {
                    selectList.add(user);
                }
            }
        }

        // An empty pick shows a toast naming what is missing and keeps the screen open.
        if (CollectionUtils.isEmpty(selectList)) {
            if (isReceive) {
                showToastShort("请选择收件人");
            } else {
                showToastShort("请选择审核人");
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("selectList", (Serializable) selectList);
            if (isReceive) {
                intent.putExtra("isWhole", isWhole);
                // 30000 marks a receiver selection and also carries isWhole; 30001 marks the other
                // case and carries only the list.
                setResult(30000, intent);
            } else {
                setResult(30001, intent);
            }
            finish();
        }
    }

    @Override
    public void showOrgMembers(List<OrgMember> orgMembers) {
        if (!CollectionUtils.isEmpty(orgMembers)) {
        }
    }

    @Override
    public void finish() {
        // Applies the theme close animations read in onCreate on every path that finishes this
        // screen.
        super.finish();
        overridePendingTransition(closeEnterAnim, closeExitAnim);
    }
}
