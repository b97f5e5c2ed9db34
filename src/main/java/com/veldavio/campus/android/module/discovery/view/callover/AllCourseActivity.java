/*
 * Shows a per-day list of courses whose form depends on the stored user role. Teachers see each
 * day's courses in a nested list and can tap one to open SelectClassActivity; students see one
 * course per day with an absence marker. The role comes from the saved userProfile, and for
 * students the course comes from the "course" intent extra that CallOverActivity's row click
 * supplies. afterContentSet starts the presenter load, and showDayCourses, the AllCourseView
 * callback, fills the adapter, so setupAdapter must already have built the role's adapter by then.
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
import com.veldavio.campus.android.base.decoration.DashedItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.presenter.DayCoursePresenter;
import com.veldavio.campus.android.module.discovery.view.contract.AllCourseView;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 按日期列出的课程
 */
public class AllCourseActivity extends BaseActivity implements AllCourseView {
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private TitleBar titleBar;
    private TextView descText;

    /**
     * Read from preferences in afterContentSet; when it is null no load starts, no titles are set
     * and no adapter is built.
     */
    private UserProfile userProfile;
    private CommonRecyclerAdapter<DayCourse> adapter;
    /**
     * Holds the last non-empty list passed to showDayCourses; the same list object is handed to
     * the adapter.
     */
    private List<DayCourse> dayCourses = new ArrayList<DayCourse>();
    /**
     * Deserialized from the "course" intent extra and read only on the student path, for the
     * course code and the title.
     */
    private Course course;

    @Override
    protected BasePresenter createPresenter() {
        return createDayCoursePresenter();
    }

    protected DayCoursePresenter createDayCoursePresenter() {
        return new DayCoursePresenter(this);
    }

    @Override
    protected void afterContentSet() {
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        // The student branch below calls course.getCourseCode(), so a student must arrive with
        // this extra set.
        course = (Course) getIntent().getSerializableExtra("course");
        // Only showDayCourses dismisses this indicator, yet it is shown before the checks below,
        // which start no load for a null profile or any other role.
        showProgress("正在加载数据");
        if (null != userProfile) {
            // Teachers load by role alone, while students load by the code of the course they
            // opened.
            if ("TEACHER".equals(userProfile.getRole())) {
                ((DayCoursePresenter) presenter).loadDayCourses("TEACHER", "");
            } else if ("STUDENT".equals(userProfile.getRole())) {
                ((DayCoursePresenter) presenter).loadDayCourses("STUDENT", course.getCourseCode());
            }
        }
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        descText = (TextView) findViewById(R.id.tvDes);
        // Reads userProfile, so titles and empty-state text are only set if afterContentSet has
        // already loaded it; otherwise the layout's own text stays.
        if (null != userProfile) {
            if ("TEACHER".equals(userProfile.getRole())) {
                titleBar.setTitle("课程点名");
                // Registers this activity as the button's listener, and onClick handles the press.
                titleBar.setFinishButton("统计", this);
                descText.setText("今日无课");
            } else if ("STUDENT".equals(userProfile.getRole())) {
                titleBar.setTitle(course.getCourseName());
                descText.setText("暂无点名记录");
            }
        }
        recyclerView = (RecyclerView) findViewById(R.id.rvDomain);
        noDataLayout = (LinearLayout) findViewById(R.id.llNodata);
        // Only the outer layout manager is set here; the teacher's dashed separators go on each
        // nested list in setupAdapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_over);
        // setupAdapter reads recyclerView and userProfile, so it must come after whatever sets
        // them in initView and afterContentSet.
        setupAdapter();
    }

    /**
     * Builds one adapter per role, each over an empty list, so no rows appear until showDayCourses
     * replaces the data; other roles leave adapter null.
     */
    private void setupAdapter() {

        if (null != userProfile) {
            if ("TEACHER".equals(userProfile.getRole())) {
                // Each teacher row shows the date plus a nested RecyclerView of that day's
                // courses.
                adapter = new CommonRecyclerAdapter<DayCourse>(this, R.layout.rv_callover_all_class, new ArrayList<>()) {

                    @Override
                    protected void convert(CommonViewHolder holder, DayCourse dayCourse, int position) {

                        holder.setText(R.id.tvTime, dayCourse.getCurDate());

                        //得到课程信息
                        RecyclerView view = (RecyclerView) holder.findView(R.id.rvClass);
                        // A new nested adapter is made on every bind, directly over the day's
                        // classList, so a recycled row drops the previous day's adapter.
                        CommonRecyclerAdapter<Course> courseAdapter = new CommonRecyclerAdapter<Course>(AllCourseActivity.this, R.layout.rv_call_over_course, dayCourse.getClassList()) {

                            @Override
                            protected void convert(CommonViewHolder holder, Course course, int position) {

                                holder.setText(R.id.tvCourseCount, course.getPeriod());
                                holder.setText(R.id.tvCourseName, course.getCourseName());
                                holder.setText(R.id.tvTeacher, course.getTeacherName());
                                // Joins classTime and restTime with a hyphen, e.g. "8:00" and
                                // "9:40" give "8:00-9:40".
                                holder.setText(R.id.tvCourseTime, course.getClassTime() + "-" + course.getRestTime());
                                holder.setText(R.id.tvCoursePlace, course.getClassroom());
                            }
                        };
                        view.setAdapter(courseAdapter);
                        view.setLayoutManager(new LinearLayoutManager(AllCourseActivity.this));
                        //添加虚线分割线
                        if (view.getTag() == null) {
                            DashedItemDecoration decoration = new DashedItemDecoration();
                            decoration.setColor(getResources().getColor(R.color.dash_color));
                            // The offsets are converted from dp to pixels, giving a 25dp inset on
                            // the left and 15dp on the right.
                            decoration.setLeftOffset(DensityUtil.dp2px(25));
                            decoration.setRightOffset(DensityUtil.dp2px(15));
                            view.addItemDecoration(decoration);
                            view.setTag(decoration);
                        }

                        courseAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position) {
                                Intent intent = new Intent(AllCourseActivity.this, SelectClassActivity.class);
                                // position indexes the same classList that backs courseAdapter, so
                                // this passes the tapped course; the day goes along so
                                // SelectClassActivity can forward it.
                                intent.putExtra("course", dayCourse.getClassList().get(position));
                                intent.putExtra("dayCourse", dayCourse);
                                startActivity(intent);
                            }

                            @Override
                            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position) {
                                return false;
                            }
                        });
                    }
                };
            } else if ("STUDENT".equals(userProfile.getRole())) {

                adapter = new CommonRecyclerAdapter<DayCourse>(this, R.layout.rv_call_over_domain_all_course, new ArrayList<>()) {
                    @Override
                    protected void convert(CommonViewHolder holder, DayCourse dayCourse, int position) {

                        // Only the first entry of the day's classList is shown, so each student
                        // day needs at least one course.
                        Course course = dayCourse.getClassList().get(0);
                        holder.setText(R.id.tvTime, dayCourse.getCurDate());
                        holder.setText(R.id.tvCourseCount, course.getPeriod());
                        holder.setText(R.id.tvCourseName, course.getCourseName());
                        holder.setText(R.id.tvTeacher, course.getTeacherName());
                        holder.setText(R.id.tvCourseTime, course.getClassTime() + "-" + course.getRestTime());
                        holder.setText(R.id.tvCoursePlace, course.getClassroom());
                        TextView textView = (TextView) holder.findView(R.id.tvState);
                        // tvState is visible only when the course reports an absence, and it is
                        // hidden again on rebind so recycled rows don't keep a stale marker.
                        if (course.isHasAbsent()) {
                            //旷课
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            //不是旷课
                            textView.setVisibility(View.GONE);
                        }

                    }
                };
            }
        }

        if (null != adapter) {
            recyclerView.setAdapter(adapter);
        }


    }

    @Override
    public void onClick(View v) {
        // R.id.tvFinish opens CallOverActivity, and any other id is ignored.
        switch (v.getId()) {
            case R.id.tvFinish:
                startActivity(new Intent(this, CallOverActivity.class));
                break;
            default:
                break;
        }
    }


    @Override
    public void showDayCourses(List<DayCourse> dayCourses) {
        dismissProgress();
        // An empty result shows noDataLayout but leaves the adapter's earlier rows in place; a
        // non-empty one replaces the adapter data and refreshes it.
        if (!CollectionUtils.isEmpty(dayCourses)) {
            noDataLayout.setVisibility(View.GONE);
            this.dayCourses = dayCourses;
            adapter.replaceData(this.dayCourses);
            adapter.notifyDataSetChanged();
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
}
