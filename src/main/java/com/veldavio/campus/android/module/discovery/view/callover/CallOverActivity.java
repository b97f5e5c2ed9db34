/*
 * Lists the courses loaded for the stored user's role and routes a tapped row by role: teachers go
 * to StatisticsMainActivity and everyone else goes to AllCourseActivity, each with the tapped
 * Course as the "course" extra. afterContentSet reads userProfile and asks CoursePresenter to
 * load, treating any role other than TEACHER as STUDENT. showCourses, the CallOverView callback,
 * then sets both the courses field and the adapter to the same list. The row binder and the click
 * listener read the role from userProfile on every call.
 */
package com.veldavio.campus.android.module.discovery.view.callover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.presenter.CoursePresenter;
import com.veldavio.campus.android.module.discovery.view.contract.CallOverView;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 考勤 查看课程列表
 */
public class CallOverActivity extends BaseActivity implements CallOverView {
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private TextView descText;

    private TitleBar titleBar;

    /**
     * When this is null no load or progress starts; convert and the click listener dereference it.
     */
    private UserProfile userProfile;
    private CommonRecyclerAdapter<Course> adapter;
    /**
     * Clicks resolve position against this list, so it must match the adapter's data; showCourses
     * assigns the same list to both.
     */
    private List<Course> courses = new ArrayList<Course>();

    @Override
    protected BasePresenter createPresenter() {
        return createCoursePresenter();
    }

    protected CoursePresenter createCoursePresenter() {
        return new CoursePresenter(this);
    }

    @Override
    protected void afterContentSet() {
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        if (null != userProfile) {
            // The indicator is only shown when a load is about to start, and showCourses dismisses
            // it.
            showProgress("正在加载数据");
            if ("TEACHER".equals(userProfile.getRole())) {
                ((CoursePresenter) presenter).loadCourses("TEACHER");
            } else if ("STUDENT".equals(userProfile.getRole())) {
                ((CoursePresenter) presenter).loadCourses("STUDENT");
            } else {
                //其他角色按学生处理
                ((CoursePresenter) presenter).loadCourses("STUDENT");
            }
        }
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        noDataLayout = (LinearLayout) findViewById(R.id.llNodata);
        descText = (TextView) findViewById(R.id.tvDes);

        if (null != userProfile) {
            if ("TEACHER".equals(userProfile.getRole())) {
                titleBar.setTitle("查看考勤");
                descText.setText("今日没课");
            } else if ("STUDENT".equals(userProfile.getRole())) {
                titleBar.setTitle("课程");
                descText.setText("暂时没有课程");
            } else {
                titleBar.setTitle("课程");
                descText.setText("暂时没有课程");
            }
        }
        recyclerView = (RecyclerView) findViewById(R.id.rvDomain);
        noDataLayout = (LinearLayout) findViewById(R.id.llNodata);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A divider of thickness 1 in the global_bg color separates the course rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL, getResources().getColor(R.color.global_bg), 1));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_over);
        // setupAdapter calls recyclerView.setAdapter, so recyclerView must already be set by
        // initView.
        setupAdapter();
    }

    private void setupAdapter() {

        // Starts with an empty list, so convert only runs once showCourses has replaced the data.
        adapter = new CommonRecyclerAdapter<Course>(this, R.layout.rv_call_over_domain, new ArrayList<>()) {

            @Override
            protected void convert(CommonViewHolder holder, Course course, int position) {
                TextView textView = (TextView) holder.findView(R.id.tvState);
                LinearLayout linearLayout = (LinearLayout) holder.findView(R.id.llNum);
                // Only an exact TEACHER hides the counts and absence marker; every other role gets
                // the student form.
                if ("TEACHER".equals(userProfile.getRole())) {
                    //教师
                    linearLayout.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                } else {
                    //学生
                    linearLayout.setVisibility(View.VISIBLE);
                    if (course.isHasAbsent()) {
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }
                holder.setText(R.id.tvCousreName, course.getCourseName());
                // Shows leave, present and total counts joined by slashes, e.g. 2, 8 and 10 give
                // "2/8/10".
                holder.setText(R.id.tvNum, course.getLeaveTimes() + "/" + course.getPresentTimes() + "/" + course.getTotalTimes());
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position) {
                //老师/学生   学生能查看当前的课程点名记录  统计功能限教师，学生只能查看课程的历次点名记录
                Intent intent;
                // The target depends on the role: teachers go to the statistics screen, and every
                // other role goes to the per-day record in AllCourseActivity.
                if ("TEACHER".equals(userProfile.getRole())) {
                    intent = new Intent(CallOverActivity.this, StatisticsMainActivity.class);
                } else {
                    intent = new Intent(CallOverActivity.this, AllCourseActivity.class);
                }
                // Takes the course from the courses field, which holds the same list as the
                // adapter, so position maps to the tapped row.
                intent.putExtra("course", courses.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // No view id is handled here, so every click falls through.
        switch (v.getId()) {
            default:
                break;
        }
    }


    @Override
    public void showCourses(List<Course> courses) {
        dismissProgress();
        // An empty result shows noDataLayout and keeps any rows shown earlier.
        if (!CollectionUtils.isEmpty(courses)) {
            noDataLayout.setVisibility(View.GONE);
            this.courses = courses;
            adapter.replaceData(this.courses);
            adapter.notifyDataSetChanged();
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
}
