/*
 * Shows one class's past roll calls for a course, grouped by day, where each day row holds a
 * nested list of that day's sessions. The two-argument constructor stores the course and class
 * code as fragment arguments, and onCreateView reads them back before it builds the list and its
 * adapter. loadData shows a progress message and asks the presenter for the history. The presenter
 * answers through showHistories, which closes the progress and then either replaces the adapter's
 * rows or shows the empty view.
 */
package com.veldavio.campus.android.module.discovery.view.callover;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.adapter.BaseListAdapter;
import com.veldavio.campus.android.base.adapter.ViewHolder;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.CallOverHistory;
import com.veldavio.campus.android.module.discovery.model.entity.DayCallOverHistory;
import com.veldavio.campus.android.module.discovery.presenter.CallOverHistoryPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.CallOverHistoryView;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CallOverHistoryFragment extends BaseFragment implements
        SwipyRefreshLayout.OnRefreshListener, CallOverHistoryView {
    private ListView historyList;
    private TextView tipText;
    private LinearLayout emptyView;
    private List<DayCallOverHistory> histories = new ArrayList<>();
    private BaseListAdapter<DayCallOverHistory> adapter;
    private SwipyRefreshLayout refreshLayout;
    private int page;
    private Course course;
    private String classCode;

    /**
     * createPresenter delegates here, so a subclass can override this to supply a different
     * CallOverHistoryPresenter; loadData depends on that type because it casts presenter to it.
     */
    protected CallOverHistoryPresenter createHistoryPresenter() {
        return new CallOverHistoryPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return createHistoryPresenter();
    }

    /**
     * The framework recreates the fragment through this constructor; onCreateView then takes
     * course and classCode back from the arguments that the two-argument constructor set.
     */
    public CallOverHistoryFragment() {

    }

    /**
     * The values go both into fields and into the argument bundle. onCreateView reads the bundle,
     * so an instance recreated through the empty constructor with these arguments still gets the
     * same course and class code.
     */
    public CallOverHistoryFragment(Course course, String classCode) {
        this.course = course;
        this.classCode = classCode;
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", course);
        bundle.putString("classCode", classCode);
        setArguments(bundle);
    }


    @Override
    public void loadData() {
        // course must be non-null by now because its course code is read right away; onCreateView
        // sets it from the arguments.
        showProgress("正在加载数据");
        ((CallOverHistoryPresenter)presenter).
                loadCallOverHistory(course.getCourseCode(),classCode);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) {
        // The arguments must exist, as the two-argument constructor ensures. Reading them here
        // instead of relying on the fields also covers an instance the framework recreated.
        course = (Course) getArguments().getSerializable("course");
        classCode = getArguments().getString("classCode");
        View view = inflater.inflate(R.layout.fragment_call_over_history, null);
        setForceLoad(true);
        initView(view);
        setupAdapter();
        return view;
    }

    private void initView(View view) {
        historyList = (ListView) view.findViewById(R.id.rvOrgEvent);
        // The left and right paddings of 13 and 12 are converted to pixels for the activity's
        // screen by DensityUtil.dip2px; top and bottom stay 0.
        historyList.setPadding(DensityUtil.dip2px(getActivity(), 13), 0, DensityUtil.dip2px(getActivity(), 12), 0);
        emptyView = (LinearLayout) view.findViewById(R.id.llNodata);
    }

    private void setupAdapter() {
        // The adapter starts empty and gets its rows only when showHistories replaces its data.
        adapter = new BaseListAdapter<DayCallOverHistory>(getActivity(), new ArrayList<DayCallOverHistory>(),
                R.layout.rv_call_over_history_domain) {
            @Override
            public void convert(ViewHolder holder, DayCallOverHistory history) {
                holder.setText(R.id.tvTime,history.getCurDate());
                // each day holds a nested list of that day's class roll calls
                ((ListView)holder.getView(R.id.rvClass))
                        .setAdapter(new BaseListAdapter<CallOverHistory>(getActivity(),
                                history.getClassList(), R.layout.rv_call_over_history_course){

                            @Override
                            public void convert(ViewHolder holder, CallOverHistory classHistory) {
                                holder.setText(R.id.tvCourseCount , classHistory.getPeriod());
                                holder.setText(R.id.tvCourseName,classHistory.getCourseName());
                                // The counts read leave/present/total; for example 2 on leave, 27
                                // present and 30 in total shows as "2/27/30".
                                holder.setText(R.id.tvNum,classHistory.getLeaveNum()
                                        + "/" + classHistory.getPresentNum()
                                        + "/" + classHistory.getTotalNum());
                            }
                        });
            }
        };
        historyList.setAdapter(adapter);
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the top resets page to 1, and any other direction adds one, so two bottom
        // pulls after a top pull leave page at 3.
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            //下拉刷新
            page = 1;
        } else {
            //上拉加载
            page++;
        }
    }


    @Override
    public void showHistories(List<DayCallOverHistory> histories) {
        dismissProgress();
        // On an empty result only the empty view appears; the adapter keeps whatever rows it
        // showed before.
        if(!CollectionUtils.isEmpty(histories)){
            emptyView.setVisibility(View.GONE);
            // The field and the adapter both receive the list the presenter passed, not a copy
            // made here.
            this.histories = histories;
            adapter.replaceData(this.histories);
            adapter.notifyDataSetChanged();
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
