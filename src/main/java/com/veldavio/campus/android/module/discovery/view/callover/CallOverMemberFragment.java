/*
 * Lists the members of one class for a course, each with leave/present/total roll-call counts, in
 * a RecyclerView. Construction, argument recovery in onCreateView, loading through the presenter
 * and the presenter's callback showMembers follow the same order as the history fragment. The
 * difference is the layout, the flat member rows and a tip text set on the empty view.
 */
package com.veldavio.campus.android.module.discovery.view.callover;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.CallOverMember;
import com.veldavio.campus.android.module.discovery.presenter.CallOverMemberPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.CallOverMemberView;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CallOverMemberFragment extends BaseFragment implements
        SwipyRefreshLayout.OnRefreshListener, CallOverMemberView {
    private RecyclerView memberList;
    private TextView tipText;
    private LinearLayout emptyView;
    private List<CallOverMember> members = new ArrayList<>();
    private CommonRecyclerAdapter<CallOverMember> adapter;
    private SwipyRefreshLayout refreshLayout;
    private int page;
    private String classCode;
    private Course course;


    @Override
    protected BasePresenter createPresenter() {
        return createMemberPresenter();
    }

    /**
     * Being protected, this can be overridden to supply another CallOverMemberPresenter; loadData
     * casts presenter to that type.
     */
    protected CallOverMemberPresenter createMemberPresenter() {
        return new CallOverMemberPresenter(this);
    }

    /**
     * The framework recreates the fragment through this constructor; onCreateView then takes
     * course and classCode back from the arguments that the two-argument constructor set.
     */
    public CallOverMemberFragment() {

    }

    /**
     * Both fields and the argument bundle are filled, because onCreateView always reloads course
     * and classCode from the bundle.
     */
    public CallOverMemberFragment(Course course, String classCode) {
        this.course = course;
        this.classCode = classCode;
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", course);
        bundle.putString("classCode", classCode);
        setArguments(bundle);
    }


    @Override
    public void loadData() {
        // course must already be restored from the arguments, since its course code is read
        // immediately.
        showProgress("正在加载数据");
        ((CallOverMemberPresenter)presenter).
                loadCallOverMembers(course.getCourseCode(),classCode);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) {
        // This needs the arguments the two-argument constructor set; without them getArguments()
        // has nothing to read.
        course = (Course) getArguments().getSerializable("course");
        classCode = getArguments().getString("classCode");
        View view = inflater.inflate(R.layout.fragment_callover, null);
        setForceLoad(true);
        initView(view);
        setupAdapter();
        return view;
    }

    private void initView(View view) {
        memberList = (RecyclerView) view.findViewById(R.id.rvCallOver);
        // A LinearLayoutManager is attached here, before setupAdapter sets the adapter, so the
        // rows are laid out in a vertical list.
        memberList.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyView = (LinearLayout) view.findViewById(R.id.llNodata);
        tipText = (TextView) view.findViewById(R.id.tvDes);
        // The empty view's tip is set here, so it shows this text whenever showMembers receives no
        // members.
        tipText.setText("暂无班级成员");
    }

    private void setupAdapter() {
        adapter = new CommonRecyclerAdapter<CallOverMember>(getActivity(),
            R.layout.rv_call_over_class_member, new ArrayList<CallOverMember>()) {
            @Override
            protected void convert(CommonViewHolder holder, CallOverMember member, int position) {
                holder.setText(R.id.tvOrgName, member.getName());
                // For example, 1 leave, 15 present and 16 total renders as "1/15/16".
                holder.setText(R.id.tvNum, member.getLeaveNum()
                        + "/" + member.getPresentNum()
                        + "/" + member.getTotalNum());
            }
        };
        memberList.setAdapter(adapter);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull sets page to 1, and any other direction increments it by one.
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            //下拉刷新
            page = 1;
        } else {
            //上拉加载
            page++;
        }
    }

    @Override
    public void showMembers(List<CallOverMember> members) {
        dismissProgress();
        // An empty result only shows the empty view and leaves the earlier rows in the adapter.
        if(!CollectionUtils.isEmpty(members)){
            emptyView.setVisibility(View.GONE);
            this.members = members;
            adapter.replaceData(this.members);
            adapter.notifyDataSetChanged();
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
