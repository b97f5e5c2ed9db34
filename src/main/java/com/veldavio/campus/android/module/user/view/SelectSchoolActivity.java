/*
 * Shows a list of schools and passes the chosen campus name back to VerifyActivity, then closes.
 * The presenter loads the schools in afterContentSet and hands them to showSchoolList, which fills
 * both the adapter and the local list. A row click reads the campus name from that local list by
 * position and sends it through VerifyActivity's static messageHandler, if one is set. The static
 * finishHandler lets other code close this screen with any message; onDestroy clears it only while
 * this instance still owns it.
 */
package com.veldavio.campus.android.module.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.model.entity.School;
import com.veldavio.campus.android.module.user.presenter.SchoolListPresenter;
import com.veldavio.campus.android.module.user.view.callback.SchoolListView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校
 */

public class SelectSchoolActivity extends BaseActivity implements SchoolListView {
    /**
     * Any message posted here finishes the instance that last set it in onCreate.
     */
    public static Handler finishHandler;
    private RecyclerView schoolList;
    private TitleBar titleBar;
    /**
     * Mirrors the adapter's data so the click listener can read campus names by position;
     * showSchoolList must replace both together or clicks would pick the wrong row.
     */
    private List<School> schools = new ArrayList<School>();
    private CommonRecyclerAdapter<School> schoolAdapter;
    private TextView inputSchoolText;
    /**
     * This instance's own handler, kept so onDestroy can tell whether the static field still
     * points to it.
     */
    private Handler ownFinishHandler;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to initPresenter, which returns the concrete SchoolListPresenter type that
        // afterContentSet casts presenter back to.
        return initPresenter();
    }

    protected SchoolListPresenter initPresenter() {
        return new SchoolListPresenter(this);
    }

    @Override
    protected void initView() {

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this,null);
        titleBar.setTitle("选择学校");

        schoolList =  (RecyclerView) findViewById(R.id.rvSchool);
        schoolList.setLayoutManager(new LinearLayoutManager(this));
        schoolList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL, getResources().getColor(R.color.line_split_color), 1));

        inputSchoolText = (TextView) findViewById(R.id.tvInputSchool);
        // Clicks on this text reach onClick, which opens InputSchoolActivity.
        inputSchoolText.setOnClickListener(this);
    }

    @Override
    protected void afterContentSet() {
        ((SchoolListPresenter)presenter).loadSchools();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);
        initAdapter();

        // 收到消息时关闭当前页面
        finishHandler = ownFinishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                SelectSchoolActivity.this.finish();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ownFinishHandler != null) {
            // Drops any pending message so finish is not called on a destroyed screen.
            ownFinishHandler.removeCallbacksAndMessages(null);
        }
        // Clears the static field only if no newer instance has replaced it, so that newer screen
        // stays closable.
        if (finishHandler == ownFinishHandler) {
            finishHandler = null;
        }
        ownFinishHandler = null;
    }

    /**
     * 初始化学校列表的适配器和点击事件
     */
    private void initAdapter() {

        // The adapter starts empty and each row shows only the campus name.
        schoolAdapter = new CommonRecyclerAdapter<School>(this, R.layout.rv_select_school, new ArrayList<School>()) {
            @Override
            protected void convert(CommonViewHolder holder, School item, int position) {
                holder.setText(R.id.tvSchool, item.getCampus());
            }
        };

        schoolList.setAdapter(schoolAdapter);

        schoolAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                // messageHandler is null when no VerifyActivity has set it or the last one was
                // destroyed; the name is then dropped, but this screen still finishes.
                if (VerifyActivity.messageHandler != null) {
                    Message message = VerifyActivity.messageHandler.obtainMessage();
                    // The name is read from schools, not from data; this matches the clicked row
                    // only while schools and the adapter data are the same list.
                    message.obj = schools.get(position).getCampus();
                    VerifyActivity.messageHandler.sendMessage(message);
                }
                SelectSchoolActivity.this.finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                // Returning false leaves long clicks unhandled.
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvInputSchool:
                startActivity(new Intent(this, InputSchoolActivity.class));
                break;
        }

    }


    @Override
    public void showSchoolList(List<School> schools) {
        // A null or empty result leaves the previous list and adapter untouched, so a failed
        // reload does not blank the screen.
        if (!CollectionUtils.isEmpty(schools)) {
            this.schools = schools;
            schoolAdapter.replaceData(schools);
            schoolAdapter.notifyDataSetChanged();
        }
    }
}
