/*
 * Lists per-class attendance statistics for one course and opens the detail screen for a tapped
 * class. afterContentSet reads the course extra and asks the presenter for the statistics.
 * initView then titles the screen with the course name. showStatistics puts the result both in the
 * statistics field and in the adapter, and the click handler looks rows up in that field by
 * position. A row whose class code is empty shows a toast and does not navigate.
 */
package com.veldavio.campus.android.module.discovery.view.callover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.Statistics;
import com.veldavio.campus.android.module.discovery.presenter.StatisticsPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.StatisticsView;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class StatisticsMainActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener
        , StatisticsView {

    private TitleBar titleBar;
    private RecyclerView statisticsList;
    private SwipyRefreshLayout refreshLayout;
    private CommonRecyclerAdapter<Statistics> adapter;
    private int page;
    private List<Statistics> statistics = new ArrayList<>();
    private LinearLayout emptyView;
    private Course course;

    @Override
    protected BasePresenter createPresenter() {
        return createStatisticsPresenter();
    }

    /**
     * createPresenter delegates here, and afterContentSet casts presenter back to
     * StatisticsPresenter.
     */
    protected StatisticsPresenter createStatisticsPresenter() {
        return new StatisticsPresenter(this);
    }

    @Override
    protected void afterContentSet() {
        // The course extra must be present, because its code is read right away and initView uses
        // its name for the title.
        course = (Course) getIntent().getSerializableExtra("course");

        showProgress("正在加载数据");
        ((StatisticsPresenter)presenter).loadStatistics(course.getCourseCode());
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setTitle(course.getCourseName());

        emptyView = (LinearLayout) findViewById(R.id.llNodata);
        statisticsList = (RecyclerView) findViewById(R.id.rvStat);
        statisticsList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_over_statistics);
        // initAdapter attaches the adapter to statisticsList, so initView must already have found
        // that view when this runs.
        initAdapter();
    }

    private void initAdapter(){
        adapter = new CommonRecyclerAdapter<Statistics>(this,
                        R.layout.rv_call_over_statistics, new ArrayList<Statistics>()) {
            @Override
            protected void convert(CommonViewHolder holder, Statistics statistics, int position) {
                holder.setText(R.id.tvCourse,statistics.getClassName());
                // Weeks render as a range; for example start week 1 and end week 16 give
                // "课程时间：第1周-第16周".
                holder.setText(R.id.tvTime,"课程时间：第"
                        + statistics.getStartWeek() + "周-第"
                        + statistics.getEndWeek() + "周");
                holder.setText(R.id.tvCourseNum,"总课时：" + statistics.getTeachingHour()+"");
                // The rate is treated as a fraction and multiplied by 100 without rounding, so 0.5
                // shows as "50.0%".
                holder.setText(R.id.tvRate,"出勤率：" + statistics.getAttendanceRate() * 100 + "%");
            }
        };
        statisticsList.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                // This statistics is the activity field, not the convert parameter. The tap
                // position indexes that list, which showStatistics keeps equal to the adapter's
                // data.
                if(StringUtils.isEmpty(statistics.get(position).getClassCode())){
                    showToastShort("班级信息缺失");
                }else{
                    Intent intent = new Intent(StatisticsMainActivity.this,StatisticsDetailActivity.class);
                    // The whole Statistics item and the course travel as extras, and
                    // StatisticsDetailActivity reads them under these same keys.
                    intent.putExtra("statistics",statistics.get(position));
                    intent.putExtra("course",course);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                return false;
            }
        });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
    }

    @Override
    public void showStatistics(List<Statistics> statistics) {
        dismissProgress();
        // An empty result only shows the empty view; the earlier rows and the field keep their old
        // contents.
        if(!CollectionUtils.isEmpty(statistics)){
            emptyView.setVisibility(View.GONE);
            this.statistics = statistics;
            adapter.replaceData(statistics);
            adapter.notifyDataSetChanged();
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
