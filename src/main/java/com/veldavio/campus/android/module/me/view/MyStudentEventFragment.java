/*
 * Shows two lists of student events, the ones the user created and the ones they joined, each in
 * its own RecyclerView, and reloads them through the StudentEventPresenter. loadData, a top swipe
 * and a refresh message all request both lists; the presenter answers through showCreatedEvents
 * and showJoinedEvents. The joined list is paged 20 at a time, driven by the page counter. The
 * static handler lets other screens post back: REFRESH_WHAT reloads everything, and any other what
 * is taken as a row position whose event in obj replaces that row. Tapping a row sends that
 * position to the detail screen.
 */
package com.veldavio.campus.android.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.StudentEvent;
import com.veldavio.campus.android.module.discovery.view.event.CreateEventActivity;
import com.veldavio.campus.android.module.discovery.view.event.StudentEventDetailActivity;
import com.veldavio.campus.android.module.me.presenter.StudentEventPresenter;
import com.veldavio.campus.android.module.me.view.contract.StudentEventListView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.FullyLinearLayoutManager;
import com.veldavio.campus.android.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description ：我的学工活动
 */
public class MyStudentEventFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, StudentEventListView {

    private SwipyRefreshLayout refreshLayout;
    private RecyclerView createRecyclerView;
    private RecyclerView joinRecyclerView;
    private LinearLayout emptyView;
    private TextView addButton;

    /**
     * Swapped for the presenter's own list by showCreatedEvents, so the handler's row edits change
     * that list in place.
     */
    private List<StudentEvent> createdEvents = new ArrayList<>();
    /**
     * Never swapped for another list, only cleared and filled, so the adapter is always handed
     * this same instance.
     */
    private List<StudentEvent> joinedEvents = new ArrayList<>();
    private CommonRecyclerAdapter<StudentEvent> createAdapter;
    private CommonRecyclerAdapter<StudentEvent> joinAdapter;

    private UserProfile userProfile;
    /**
     * Static, so every instance shares one handler; it is null before onCreateView and after
     * onDestroy, and anything posting to it must check for that.
     */
    public static Handler handler;

    /**
     * Negative so it can never match a row position, since positions start at 0.
     */
    public static final int REFRESH_WHAT = -100;

    /**
     * One-based page of the joined list: reset to 1 on load and top refresh, raised on bottom
     * refresh, and lowered again when a later page comes back empty.
     */
    private int page;

    @Override
    protected BasePresenter createPresenter() {
        return createStudentEventPresenter();
    }

    /**
     * The return type makes the StudentEventPresenter casts in this class hold; subclasses may
     * override it to supply another presenter of that type.
     */
    protected StudentEventPresenter createStudentEventPresenter() {
        return new StudentEventPresenter(this);
    }

    @Override
    public void loadData() {
        ((StudentEventPresenter) presenter).loadEvents();
        page = 1;
        ((StudentEventPresenter) presenter).loadPage(page, 20);
        // Only showJoinedEvents dismisses this, so the progress stays up until the joined results
        // arrive.
        showProgress("正在加载数据");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_student_event, null);

        // May be null; onClick then lets the user create an event.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);

        setForceLoad(true);
        initViews(view);
        initAdapters();

        // Built after initAdapters because handleMessage uses both adapters and lists.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == REFRESH_WHAT) {//创建活动和删除活动及报名后返回刷新操作

                    page = 1;
                    ((StudentEventPresenter) presenter).loadEvents();
                    ((StudentEventPresenter) presenter).loadPage(page, 20);

                } else {
                    // Example: a detail screen opened from row 3 posts what = 3 with the edited
                    // event, and row 3 is replaced. The position must be inside the chosen list,
                    // or remove throws.
                    int position = msg.what;
                    StudentEvent studentEvent = (StudentEvent) msg.obj;
                    // The event's join status picks the list, so it must match the list the
                    // position came from.
                    if ("CREATOR".equals(studentEvent.getJoinStatus())) {//我创建的
                        createdEvents.remove(position);
                        createdEvents.add(position, studentEvent);
                        // Only the changed row is rebound; the other rows are left as they are.
                        createAdapter.replaceData(createdEvents);
                        createAdapter.notifyItemChanged(position);

                    } else {//我参与的
                        joinedEvents.remove(position);
                        joinedEvents.add(position, studentEvent);
                        joinAdapter.replaceData(joinedEvents);
                        joinAdapter.notifyItemChanged(position);
                    }
                }
            }
        };

        return view;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops pending messages so none run after the fragment is destroyed; clearing the
            // static field stops later posts from reaching this instance.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    private void initViews(View view) {

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));

        emptyView = (LinearLayout) view.findViewById(R.id.llEmptyView);

        addButton = (TextView) view.findViewById(R.id.tvAdd);
        // Handled by onClick below.
        addButton.setOnClickListener(this);

        createRecyclerView = (RecyclerView) view.findViewById(R.id.rvCreate);
        createRecyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        createRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                getActivity().getResources().getColor(R.color.global_bg), 1));

        joinRecyclerView = (RecyclerView) view.findViewById(R.id.rvJoin);
        joinRecyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        joinRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                getActivity().getResources().getColor(R.color.global_bg), 1));
    }

    private void initAdapters() {

        // Starts empty; rows arrive later through replaceData in showCreatedEvents or the handler.
        createAdapter = new CommonRecyclerAdapter<StudentEvent>(getActivity(), R.layout.rv_my_create_event, new ArrayList<StudentEvent>()) {

            @Override
            protected void convert(CommonViewHolder holder, final StudentEvent data, int position) {

                ((TextView) holder.findView(R.id.tvEventTitle)).setText(data.getTitle());

                TextView state = holder.findView(R.id.tvState);
                // The state label shows only once the current time is past the event's end time.
                if (new Date().after(DateUtil.parseDate(data.getEndTime()))) {
                    state.setVisibility(View.VISIBLE);
                } else {
                    state.setVisibility(View.GONE);
                }
            }
        };

        createRecyclerView.setAdapter(createAdapter);
        createAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position) {
                Intent i = new Intent(getActivity(), StudentEventDetailActivity.class);
                // Reads from the field rather than the data argument. The position is passed so
                // the detail screen can post it back through the handler.
                i.putExtra("studentEvent", createdEvents.get(position));  //我创建的
                i.putExtra(StudentEventDetailActivity.FROM_WHICH_KEY, 4);
                i.putExtra("position", position);
                startActivity(i);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position) {
                return false;
            }
        });

        joinAdapter = new CommonRecyclerAdapter<StudentEvent>(getActivity(), R.layout.rv_my_event, new ArrayList<StudentEvent>()) {

            @Override
            protected void convert(CommonViewHolder holder, final StudentEvent data, int position) {

                ImageCacheView avatarView = holder.findView(R.id.ivAvatar);
                avatarView.setImageUrl(data.getIcon());

                // The creator name gets a fixed label prefix.
                holder.setText(R.id.tvCreator, "发起人:" + data.getCreator());
                holder.setText(R.id.tvEventTitle, data.getTitle());

                TextView state = holder.findView(R.id.tvState);
                if (new Date().after(DateUtil.parseDate(data.getEndTime()))) {
                    state.setVisibility(View.VISIBLE);
                } else {
                    state.setVisibility(View.GONE);
                }
            }
        };

        joinRecyclerView.setAdapter(joinAdapter);
        joinAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position) {
                Intent i = new Intent(getActivity(), StudentEventDetailActivity.class);
                // Same extras as the created list, including source value 4, so the detail screen
                // cannot tell the two lists apart by that value.
                i.putExtra("studentEvent", joinedEvents.get(position));  //我参加的
                i.putExtra(StudentEventDetailActivity.FROM_WHICH_KEY, 4);
                i.putExtra("position", position);
                startActivity(i);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, Object data, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAdd:
                // Only a known GUEST role is blocked; a missing profile goes on to the create
                // screen.
                if (userProfile != null && "GUEST".equals(userProfile.getRole())) {
                    showToastShort("游客不能发布活动，请先验证身份");

                } else {
                    Intent intent = new Intent(getActivity(), CreateEventActivity.class);
                    // Marks the create screen as opened from here.
                    intent.putExtra("isFromMyStudent", true);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void showJoinedEvents(List<StudentEvent> joinedEvents) {// 我参与的

        dismissProgress();
        // Guards against a null field before the page logic.
        if (this.joinedEvents == null) {
            this.joinedEvents = new ArrayList<>();
        }

        // Three cases: results on page 1 replace the list, results on a later page are appended,
        // and an empty page 1 clears it. An empty later page rolls the counter back, e.g. page 3
        // empty returns to 2, so the next bottom swipe asks for page 3 again.
        if (!CollectionUtils.isEmpty(joinedEvents)) {
            if (page == 1) {
                this.joinedEvents.clear();
                this.joinedEvents.addAll(joinedEvents);
            } else {
                this.joinedEvents.addAll(joinedEvents);
            }
            joinAdapter.replaceData(this.joinedEvents);
            joinAdapter.notifyDataSetChanged();

        } else if (page == 1) {
            this.joinedEvents.clear();
            joinAdapter.replaceData(this.joinedEvents);
            joinAdapter.notifyDataSetChanged();
        } else {
            page--;
            showToastShort("没有更多参加的活动了");
        }
    }

    @Override
    public void showCreatedEvents(List<StudentEvent> createdEvents) {

        // The empty view follows only the created list; an empty joined list does not show it.
        if (!CollectionUtils.isEmpty(createdEvents)) {
            createRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            this.createdEvents = createdEvents;
            createAdapter.replaceData(createdEvents);
            createAdapter.notifyDataSetChanged();

        } else {
            // On empty input the field and adapter keep their old rows; only the list view is
            // hidden.
            createRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a top swipe reloads the created list; a bottom swipe just moves to the next joined
        // page.
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            page = 1;
            ((StudentEventPresenter) presenter).loadEvents();
        } else {
            page++;
        }

        ((StudentEventPresenter) presenter).loadPage(page, 20);
        // The indicator is hidden at once, before the requested page has arrived.
        refreshLayout.setRefreshing(false);
    }
}
