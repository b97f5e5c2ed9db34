/*
 * Lists school events for the user's campus in a RecyclerView, requested 20 at a time through
 * SchoolEventPresenter, which answers in showSchoolEvents. loadData and a top pull ask for page 1,
 * which replaces the list. A bottom pull asks for the next page, which is appended, or is rolled
 * back if it comes back empty. A static Handler lets other code swap one event in place by posting
 * its position and the new SchoolEvent. onDestroy detaches that handler only if it still belongs
 * to this instance.
 */
package com.veldavio.campus.android.module.discovery.view.event;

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
import android.widget.FrameLayout;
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
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 学校活动
 */
public class SchoolEventFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, SchoolEventView {
    private RecyclerView eventList;
    private CommonRecyclerAdapter<SchoolEvent> adapter;

    private SwipyRefreshLayout refreshLayout;
    private TextView emptyView;
    /**
     * Backing list for row clicks and handler updates; positions match adapter rows because
     * replaceData is always given this list.
     */
    private List<SchoolEvent> events = new ArrayList<>();
    /**
     * -1 means no campus has been read yet, and onRefresh sends no request while it holds.
     */
    private int campusId = -1;

    /**
     * Last page requested, rolled back when a later page comes back empty.
     */
    private int page;//当前页
    /**
     * Static so other code can reach the latest instance; ownHandler records which handler this
     * instance created, for the check in onDestroy.
     */
    public static Handler updateHandler;
    private Handler ownHandler;

    @Override
    protected BasePresenter createPresenter() {
        return createSchoolEventPresenter();
    }

    protected SchoolEventPresenter createSchoolEventPresenter() {
        return new SchoolEventPresenter(this);

    }

    @Override
    public void loadData() {
        // Page 1 makes showSchoolEvents replace the list instead of appending to it.
        page = 1;
        UserProfile userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        // Without a profile identity no request is sent, and campusId keeps its previous value.
        if (userProfile != null && userProfile.getIdentity() != null) {
            campusId = userProfile.getIdentity().getCampusId();
            ((SchoolEventPresenter) presenter).loadSchoolEvents(false, campusId, page, 20);
            // Closed by dismissProgress in showSchoolEvents.
            showProgress("正在加载数据");
        } else {
            showToastShort("缺少个人资料，请重新登录");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_org_event, null);
        setForceLoad(true);
        initViews(rootView);
        initAdapter();
        // 用详情页传回的活动替换对应位置的数据
        updateHandler = ownHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // msg.what is the list position and msg.obj the replacement. With what=3, the
                // event at index 3 is removed, the new one is inserted at 3, and only row 3 is
                // redrawn. The position must lie within 0..size-1 or remove throws.
                int position = msg.what;
                SchoolEvent schoolEvent = (SchoolEvent) msg.obj;
                events.remove(position);
                events.add(position, schoolEvent);
                adapter.replaceData(events);
                adapter.notifyItemChanged(position);
            }
        };
        return rootView;
    }

    private void initViews(View rootView) {
        eventList = (RecyclerView) rootView.findViewById(R.id.rvOrgEvent);
        emptyView = (TextView) rootView.findViewById(R.id.tvDes);
        emptyView.setText("暂无学校活动");
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
    }

    private void initAdapter() {
        adapter = new CommonRecyclerAdapter<SchoolEvent>(getActivity(), R.layout.rv_school_event, new ArrayList<>()) {
            @Override
            protected void convert(CommonViewHolder holder, SchoolEvent event, int position) {
                FrameLayout officeLayout = (FrameLayout) holder.findView(R.id.rlOfficialEvent);//官方活动的内容布局
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) officeLayout.getLayoutParams();
                // The card is 60% of the screen width tall, so a width of 1080 gives 648 px.
                int height = (int) (CampusApplication.screenWidth * 0.6);
                params.height = height;
                // Both times are parsed with the full date-time pattern, printed as month.day and
                // joined with a hyphen.
                String startTime = DateUtil.getInstance().convertFormat("yyyy-MM-dd HH:mm:ss", "MM.dd", event.getStartTime());
                String endTime = DateUtil.getInstance().convertFormat("yyyy-MM-dd HH:mm:ss", "MM.dd", event.getEndTime());

                holder.setText(R.id.tvEventTitle, event.getTitle());
                holder.setText(R.id.tvEventTime, startTime + "-" + endTime);
                ImageCacheView imageView = (ImageCacheView) holder.findView(R.id.ivIcon);
                imageView.setImageUrl(event.getPicture());
            }
        };
        eventList.setLayoutManager(new LinearLayoutManager(getActivity()));
        eventList.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View item, RecyclerView.ViewHolder holder, Object data, int position) {

                Intent intent = new Intent(getActivity(), SchoolEventDetailActivity.class);
                intent.putExtra("isFromMySchoolEvent", false);
                // Passes the tapped event and its position, with isFromMySchoolEvent set to false.
                intent.putExtra("schoolEvent", events.get(position));
                intent.putExtra("position", position);

                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View item, RecyclerView.ViewHolder holder, Object data, int position) {
                return false;
            }
        });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull restarts at page 1; any other direction asks for the next page, so from page
        // 2 it requests page 3.
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            page = 1;
        } else {
            page++;
        }
        if (campusId == -1) {
            showToastShort("缺少个人资料，请重新登录");
        } else {
            ((SchoolEventPresenter) presenter).loadSchoolEvents(false, campusId, page, 20);
        }
        // The spinner stops right after the request is issued, not when the response arrives.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showSchoolEvents(List<SchoolEvent> info) {
        dismissProgress();
        if (events == null) {
            events = new ArrayList<>();
        }
        if (!CollectionUtils.isEmpty(info)) {
            // Page 1 replaces the rows, later pages append to them.
            if (page == 1) {
                events.clear();
                events.addAll(info);
            } else {
                events.addAll(info);
            }
            adapter.replaceData(events);
            adapter.notifyDataSetChanged();
        } else if (page != 1) {
            page--;
            showToastShort("没有更多学校活动了");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ownHandler != null) {
            // Pending messages are removed, and the static handler is cleared only if it is still
            // this instance's, so a newer fragment's handler stays hooked up.
            ownHandler.removeCallbacksAndMessages(null);
            if (updateHandler == ownHandler) {
                updateHandler = null;
            }
        }
    }
}
