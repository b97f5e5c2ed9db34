/*
 * Lists school events for the user's campus in pages of 20, with a top pull to reload and a bottom
 * pull to load more. loadData and onRefresh ask SchoolEventPresenter for a page using campusId
 * from the stored profile. showSchoolEvents then replaces the events list for page 1 or appends to
 * it, and hands it to the adapter. A static Handler created in onCreateView lets other code
 * replace one item by sending a message whose what is the position and whose obj is the new
 * SchoolEvent; onDestroy clears it. Tapping an item opens SchoolEventDetailActivity with the event
 * and its position.
 */
package com.veldavio.campus.android.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.SchoolEvent;
import com.veldavio.campus.android.module.discovery.presenter.SchoolEventPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.SchoolEventView;
import com.veldavio.campus.android.module.discovery.view.event.SchoolEventDetailActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的学校Fragment
 */
public class MySchoolEventFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, SchoolEventView {

    private RecyclerView eventList;
    private LinearLayout noDataLayout;
    /**
     * 1-based page last requested; showSchoolEvents reads it to choose between replacing and
     * appending.
     */
    private int currentPage;
    /**
     * Backing list the adapter is refilled from; item clicks and the handler both index into it by
     * position.
     */
    private List<SchoolEvent> events = new ArrayList<>();
    private SwipyRefreshLayout refreshLayout;
    private CommonRecyclerAdapter<SchoolEvent> eventAdapter;
    /**
     * -1 means no campus is known yet, and onRefresh then shows a toast instead of sending a
     * request.
     */
    private int campusId = -1;
    private TextView hintView;
    /**
     * Static, so it is reachable without a reference to this fragment and stays set until
     * onDestroy nulls it; a sender that runs after that finds null.
     */
    public static Handler eventHandler = null;

    @Override
    protected BasePresenter createPresenter() {
        return createSchoolEventPresenter();
    }

    protected SchoolEventPresenter createSchoolEventPresenter() {
        return new SchoolEventPresenter(this);
    }

    @Override
    public void loadData() {
        currentPage = 1;
        UserProfile userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        // On a missing profile or identity, campusId stays -1, so later pulls only toast as well.
        if (userProfile == null || userProfile.getIdentity() == null) {
            showToastShort("缺少个人资料，请重新登录");
            return;
        }
        campusId = userProfile.getIdentity().getCampusId();
        ((SchoolEventPresenter)(presenter)).loadSchoolEvents(true, campusId, currentPage, 20);
        // Dismissed in showSchoolEvents.
        showProgress("正在加载数据");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_event, null);
        setForceLoad(true);
        initViews(view);
        initAdapter();
        eventHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Example: what 3 with a new event replaces events[3] in place and rebinds only
                // row 3; a position outside the list makes remove throw IndexOutOfBoundsException.
                int position = msg.what;
                SchoolEvent schoolEvent = (SchoolEvent) msg.obj;
                events.remove(position);
                events.add(position, schoolEvent);
                eventAdapter.replaceData(events);
                eventAdapter.notifyItemChanged(position);
            }
        };
        return view;
    }

    private void initViews(View view) {
        eventList = (RecyclerView) view.findViewById(R.id.rvOrgEvent);
        noDataLayout = (LinearLayout) view.findViewById(R.id.llNodata);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
    }

    private void initAdapter() {
        eventAdapter = new CommonRecyclerAdapter<SchoolEvent>(
                getActivity(), R.layout.rv_school_event, new ArrayList<SchoolEvent>()) {
            @Override
            protected void convert(CommonViewHolder holder, SchoolEvent event, int position) {
                Log.e("SchoolEventFragment", "event.getStartTime()" + event.getStartTime());
                FrameLayout rlEventInfo = (FrameLayout) holder.findView(R.id.rlOfficialEvent);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)rlEventInfo.getLayoutParams();
                // Card height is 60% of the screen width, e.g. 1080 px wide gives 648 px, with the
                // fraction truncated by the int cast.
                params.height = (int) (CampusApplication.screenWidth * 0.6);

                // Start and end times come in as "yyyy-MM-dd HH:mm:ss" and are shown as month.day,
                // joined by a dash.
                String startTime = DateUtil.getInstance().convertFormat("yyyy-MM-dd HH:mm:ss","MM.dd", event.getStartTime());
                String endTime = DateUtil.getInstance().convertFormat("yyyy-MM-dd HH:mm:ss","MM.dd", event.getEndTime());
                holder.setText(R.id.tvEventTitle, event.getTitle());
                holder.setText(R.id.tvEventTime, startTime + "-"+ endTime);

                ImageCacheView icon = (ImageCacheView) holder.findView(R.id.ivIcon);
                icon.setImageUrl(event.getPicture());
            }
        };
        eventList.setLayoutManager(new LinearLayoutManager(getActivity()));
        eventList.setAdapter(eventAdapter);
        eventAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                // 启动活动详情
                Intent intent = new Intent(getActivity(), SchoolEventDetailActivity.class);
                // The flag and the list position go with the event; position is the index into
                // events at the time of the click.
                intent.putExtra("isFromMySchoolEvent", true);
                intent.putExtra("schoolEvent", events.get(position));
                intent.putExtra("position", position);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                return false;
            }
        });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Top pull reloads page 1; a bottom pull asks for the next page. The page number advances
        // before the request, and showSchoolEvents steps it back after an empty page.
        if(direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            currentPage = 1;
        } else {
            currentPage += 1;
        }
        if(campusId != -1) {
            ((SchoolEventPresenter)presenter).loadSchoolEvents(true, campusId, currentPage, 20);
        } else {
            showToastShort("缺少个人资料，请重新登录");
        }
        // The spinner stops at once instead of waiting for the response; showSchoolEvents drives the
        // list.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showSchoolEvents(List<SchoolEvent> schoolEvents) {
        // Dismisses the progress dialog from loadData; this also runs after pull refreshes, which
        // never showed one.
        dismissProgress();
        if(this.events == null) {
            this.events = new ArrayList<>();
        }
        if(!CollectionUtils.isEmpty(schoolEvents)) {
            // Page 1 replaces the list, so a top pull drops earlier pages; e.g. after pages 1 and
            // 2 hold 40 items, a top pull returning 20 leaves 20.
            if(currentPage == 1) {
                this.events.clear();
                this.events.addAll(schoolEvents);
            } else {
                this.events.addAll(schoolEvents);
            }
            eventAdapter.replaceData(this.events);
            eventAdapter.notifyDataSetChanged();
        } else {
            // An empty page after a bottom pull undoes the advance: asking for page 3 and getting
            // nothing sets currentPage back to 2, so the next pull asks for 3 again. An empty page
            // 1 keeps the current list as it was.
            if(currentPage != 1) {
                currentPage--;
                showToastShort("没有更多参加的学校活动了");
            }

        }
        // The empty-state layout follows the whole list, not just this response.
        if(!CollectionUtils.isEmpty(this.events)) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages and clears the static handler reference.
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
            eventHandler = null;
        }
    }
}
