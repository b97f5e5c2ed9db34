/*
 * Shows one organization's student events as a paged list, loading 20 per page through
 * StudentEventPresenter by org id and showing an empty notice when nothing is loaded. A pull from
 * the top reloads page 1 and a pull from the bottom asks for the next page; showStudentEvents then
 * merges the reply into events, the list the adapter draws. The static refreshHandler lets code
 * outside the fragment post either MSG_REFRESH to reload page 1, or a message whose what is a row
 * index and whose obj is a StudentEvent that replaces that row.
 */
package com.veldavio.campus.android.module.index.view.org;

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
import android.widget.ImageView;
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
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.StudentEvent;
import com.veldavio.campus.android.module.discovery.view.event.StudentEventDetailActivity;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.presenter.StudentEventPresenter;
import com.veldavio.campus.android.module.index.view.callback.StudentEventView;
import com.veldavio.campus.android.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织活动列表界面
 */

public class OrgEventFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener,StudentEventView{
    /**
     * Negative so it can never equal a row index: the handler treats any other what value as a
     * position in events.
     */
    public static final int MSG_REFRESH=-100;
    /**
     * Static so code outside the fragment can reach it; it holds the handler of the most recently
     * created view and is set back to null when that view is destroyed.
     */
    public static   Handler refreshHandler;
    private RecyclerView eventRecyclerView;
    private TextView emptyText;
    private LinearLayout emptyLayout;
    private SwipyRefreshLayout swipeRefreshLayout;
    private CommonRecyclerAdapter<StudentEvent> eventAdapter;
    /**
     * Backing list for the adapter, handed over through replaceData. Click handling and single-row
     * updates index into this list, so its order must match what is on screen.
     */
    private List<StudentEvent> events=new ArrayList<>();
    /**
     * 1-based number of the page last requested; it is stepped back when a later page comes back
     * empty.
     */
    private int currentPage;
    private Org org;
    /**
     * Kept apart from the static field so onDestroyView can tell whether refreshHandler still
     * points at this fragment's handler.
     */
    private Handler ownHandler;

    @Override
    protected BasePresenter createPresenter() {
        return createStudentEventPresenter();
    }

    public OrgEventFragment() {
    }

    /**
     * Every request reads org.getOrgId(), so org must be set before loadData or a refresh runs.
     * It is also kept in the arguments, from which onCreateView takes it back when the framework
     * recreates the fragment through the empty constructor.
     */
    public OrgEventFragment(Org org) {
        this.org = org;
        Bundle bundle = new Bundle();
        bundle.putSerializable("org", org);
        setArguments(bundle);
    }

    protected StudentEventPresenter createStudentEventPresenter() {
        return new StudentEventPresenter(this);
    }

    @Override
    public void loadData() {
        // A full load always restarts at page 1; the progress shown here is dismissed in
        // showStudentEvents.
        currentPage=1;
        ((StudentEventPresenter)presenter).loadStudentEvents(currentPage,20,org.getOrgId());
        showProgress("正在加载数据");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        org = (Org) getArguments().getSerializable("org");
        View view=inflater.inflate(R.layout.fragment_org_event,null);
        setForceLoad(true);
        initViews(view);
        initAdapter();
        // A Handler built with no Looper binds to the calling thread, here the UI thread, so
        // handleMessage may touch views and the adapter directly.
        refreshHandler=ownHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==MSG_REFRESH){//刷新所有数据
                    currentPage=1;
                    ((StudentEventPresenter)presenter).loadStudentEvents(currentPage,20,org.getOrgId());
                }else{//刷新单个条目数据
                    // Single-row update: for example, what=3 with a new event removes events[3],
                    // inserts the new one at index 3 and redraws only row 3. The index must be
                    // within events.
                    int pos=msg.what;
                    StudentEvent newEvent= (StudentEvent) msg.obj;
                    events.remove(pos);//删除位置
                    events.add(pos,newEvent);//增加删除后的位置
                    eventAdapter.replaceData(events);
                    eventAdapter.notifyItemChanged(pos);
                }
            }
        };
        return view;
    }

    private void initViews(View view) {
        eventRecyclerView= (RecyclerView) view.findViewById(R.id.rvOrgEvent);
        emptyText = (TextView) view.findViewById(R.id.tvDes);//设置无数据显示
        emptyText.setText("暂无组织活动");
        emptyLayout = (LinearLayout) view.findViewById(R.id.llNodata);

        swipeRefreshLayout= (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
    }

    private void initAdapter() {
        // Starts with an empty list; rows appear only once showStudentEvents passes events through
        // replaceData.
        eventAdapter = new CommonRecyclerAdapter<StudentEvent>(getActivity(),R.layout.rv_org_event,new ArrayList<>()) {
            @Override
            protected void convert(CommonViewHolder holder,  StudentEvent studentEvent, int i) {
                holder.setText(R.id.tvTitle,studentEvent.getTitle());
                ImageView ivReaded= (ImageView) holder.findView(R.id.ivReaded);
                // INVISIBLE rather than GONE keeps the unread marker's space, so read and unread
                // rows lay out alike.
                if(studentEvent.isReadStatus()){//已读
                    ivReaded.setVisibility(View.INVISIBLE);
                }else{
                    ivReaded.setVisibility(View.VISIBLE);
                }
            }
        };
        eventRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        eventRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL,
                getActivity().getResources().getColor(R.color.line_split_color),
                1));//活动分隔线
        eventRecyclerView.setAdapter(eventAdapter);

        eventAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                Intent intent=new Intent(getActivity(), StudentEventDetailActivity.class);
                // position indexes events, the same index the handler's single-row branch expects
                // in msg.what.
                intent.putExtra("studentEvent",events.get(position));
                intent.putExtra(StudentEventDetailActivity.FROM_WHICH_KEY,2);
                intent.putExtra("position",position);
                startActivity(intent);
            }
            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                return false;
            }
        });
    }


    @Override
    public void showStudentEvents(List<StudentEvent> result) {
        dismissProgress();
        if(events==null){
            events=new ArrayList<>();
        }
        // A non-empty page 1 replaces the list and a later page appends to it. An empty page 1
        // leaves the earlier items in place.
        if(!CollectionUtils.isEmpty(result)){
            if(currentPage==1){
                events.clear();
                events.addAll(result);
            }else {
                events.addAll(result);
            }
            eventAdapter.replaceData(events);
            eventAdapter.notifyDataSetChanged();
        }else{
            // An empty later page undoes the increment from onRefresh. For example, a request for
            // page 3 returning nothing sets currentPage back to 2, so the next bottom pull asks
            // for page 3 again.
            if(currentPage!=1){
                currentPage--;
                showToastShort("没有更多组织活动了");
            }
        }
        // Visibility depends on the whole list, not on this reply, so an empty extra page never
        // hides rows already shown.
        if (!CollectionUtils.isEmpty(events)) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showResult(CommonResult result) {

    }

    @Override
    public void onDestroyView() {
        if(ownHandler!=null){
            // Drops queued messages so none runs against the destroyed views. The static field is
            // cleared only if it still holds this handler, which leaves a newer fragment's handler
            // in place.
            ownHandler.removeCallbacksAndMessages(null);
            if(refreshHandler==ownHandler){
                refreshHandler=null;
            }
            ownHandler=null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Any direction other than TOP counts as loading more, which advances the page before the
        // request goes out.
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            currentPage = 1;
        } else {
            currentPage += 1;
        }
        ((StudentEventPresenter)presenter).loadStudentEvents(currentPage,20,org.getOrgId());
        // The spinner stops as soon as the request is sent, without waiting for the reply.
        swipeRefreshLayout.setRefreshing(false);//停止刷新动画
    }
}
