/*
 * Lists the classes for one course and opens StartCallOverActivity for the tapped class. The
 * "course" and "dayCourse" extras come from AllCourseActivity's nested row click. afterContentSet
 * loads the classes through ClazzPresenter by course code, and showClazzes, the ClazzView
 * callback, stores them in clazzes and the adapter. A tap checks that the class code and the
 * course code are both non-empty before passing the class, course and day on.
 */
package com.veldavio.campus.android.module.discovery.view.callover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.presenter.ClazzPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.ClazzView;
import com.veldavio.campus.android.module.index.model.entity.Clazz;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 选择班级
 */
public class SelectClassActivity extends BaseActivity implements ClazzView {
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private TitleBar titleBar;
    private UserProfile userProfile;
    private CommonRecyclerAdapter<Clazz> adapter;
    /**
     * Deserialized from the intent and dereferenced in afterContentSet and on click, so this
     * screen needs the "course" extra to be present.
     */
    private Course course;
    /**
     * Not read here; it is only forwarded unchanged to StartCallOverActivity.
     */
    private DayCourse dayCourse;
    /**
     * Clicks index into this list, and showClazzes gives it the same list as the adapter so
     * positions line up.
     */
    private List<Clazz> clazzes = new ArrayList<Clazz>();

    @Override
    protected BasePresenter createPresenter() {
        return createClazzPresenter();
    }

    protected ClazzPresenter createClazzPresenter() {
        return new ClazzPresenter(this);
    }

    @Override
    protected void afterContentSet() {
        course = (Course) getIntent().getSerializableExtra("course");
        dayCourse = (DayCourse) getIntent().getSerializableExtra("dayCourse");
        // Loads the classes by the course's code; only showClazzes dismisses this indicator.
        showProgress("正在加载数据");
        ((ClazzPresenter) presenter).loadClazzes(course.getCourseCode());
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setTitle("课程");
        recyclerView = (RecyclerView) findViewById(R.id.rvDomain);
        noDataLayout = (LinearLayout) findViewById(R.id.llNodata);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL, getResources().getColor(R.color.global_bg), 1));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_over);

        setupAdapter();
    }

    private void setupAdapter() {

        // Reuses the course-row layout: convert hides the count block and the absence marker and
        // puts the class name in tvCousreName.
        adapter = new CommonRecyclerAdapter<Clazz>(this, R.layout.rv_call_over_domain, new ArrayList<>()) {

            @Override
            protected void convert(CommonViewHolder holder, Clazz clazz, int position) {
                holder.findView(R.id.llNum).setVisibility(View.GONE);
                holder.findView(R.id.tvState).setVisibility(View.GONE);
                holder.setText(R.id.tvCousreName, clazz.getClassName());
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position) {
                //跳转点名界面
                if (StringUtils.isEmpty(clazzes.get(position).getClassCode())) {
                    showToastShort("班级信息缺失");
                    return;
                }
                if (StringUtils.isEmpty(course.getCourseCode())) {
                    showToastShort("课程信息缺失");
                    return;
                }
                Intent intent = new Intent(SelectClassActivity.this, StartCallOverActivity.class);
                // Sends the tapped class together with the course and day that this screen
                // received, for StartCallOverActivity.
                intent.putExtra("clazz", clazzes.get(position));
                intent.putExtra("course", course);
                intent.putExtra("dayCourse", dayCourse);
                startActivity(intent);

            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position) {
                return false;
            }
        });
    }


    @Override
    public void showClazzes(List<Clazz> clazzes) {
        dismissProgress();
        // An empty result changes nothing here: the list stays as it was, and noDataLayout is
        // never made visible on this screen.
        if (!CollectionUtils.isEmpty(clazzes)) {
            this.clazzes = clazzes;
            adapter.replaceData(this.clazzes);
            adapter.notifyDataSetChanged();
        }
    }
}
