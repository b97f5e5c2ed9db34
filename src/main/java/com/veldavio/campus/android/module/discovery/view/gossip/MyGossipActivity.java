/*
 * Lists the current user's gossip reports page by page, 20 at a time, through GossipListPresenter,
 * and opens each one in GossipDetailActivity. onRefresh and afterContentSet set page and request
 * data; the presenter answers in showGossips, which either replaces the list (page 1) or appends
 * to it. Other screens reach this one through the public static handler. A message whose what
 * equals CreateGossipActivity.REFRESH_MESSAGE reloads page 1, and any other message swaps one row
 * for an updated gossip. Non-newsgroup users also get an add button that opens
 * CreateGossipActivity.
 */
package com.veldavio.campus.android.module.discovery.view.gossip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.PreviewPictureActivity;
import com.veldavio.campus.android.module.discovery.model.entity.Gossip;
import com.veldavio.campus.android.module.discovery.presenter.GossipListPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.GossipListView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.CircleImageView;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyGossipActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, GossipListView {


    private static final String TAG = MyGossipActivity.class.getSimpleName();
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private LinearLayout llNoData;
    private TextView tvEmpty;
    private SwipyRefreshLayout swipyRefreshLayout;
    private CommonRecyclerAdapter<Gossip> adapter;
    /**
     * The list the screen owns. showGossips and the handler change it, then hand it to the adapter
     * through replaceData. Row clicks read from it by position.
     */
    private List<Gossip> gossipList = new ArrayList<>();

    /**
     * The page last requested, starting at 1. showGossips checks it to tell a reload from a
     * next-page append, and lowers it again when a later page returns empty.
     */
    private int page;  //页数
    /**
     * Public and static so that GossipDetailActivity can post updates without a reference to this
     * activity. It is assigned in initView and cleared in onDestroy.
     */
    public static Handler handler;
    private UserProfile userProfile;

    @Override
    protected BasePresenter createPresenter() {
        return createGossipListPresenter();
    }

    //绑定presenter
    protected GossipListPresenter createGossipListPresenter() {
        return new GossipListPresenter(this);
    }

    @Override
    protected void initView() {
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        // Only a loaded profile without newsgroup rights gets the add button, which onClick
        // handles as R.id.ivAdd.
        if (null != userProfile) {
            if (!userProfile.isNewsgroup()) {
                titleBar.setAddClickListener(this);
                titleBar.setAddImageResource(R.drawable.icon_edit_organization);
            }
        }
        titleBar.setTitle("我要爆料");
        recyclerView = (RecyclerView) findViewById(R.id.rvGossip);
        llNoData = (LinearLayout) findViewById(R.id.llNodata);
        tvEmpty = (TextView) findViewById(R.id.tvDes);
        tvEmpty.setText("暂无爆料");


        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyRefreshLayout);
        swipyRefreshLayout.setOnRefreshListener(this);
        swipyRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A REFRESH_MESSAGE what reloads from page 1. Any other value is taken as an index into
                // gossipList.
                if (msg.what == CreateGossipActivity.REFRESH_MESSAGE) {
                    //重新加载
                    page = 1;
                    ((GossipListPresenter) presenter).loadGossips(page, 20);
                } else {
                    // This branch expects msg.what to be a valid index into gossipList.
                    // GossipDetailActivity sends the position it was opened with, so remove and
                    // add put the updated gossip back in the same slot.
                    int position = msg.what;
                    Gossip gossip = (Gossip) msg.obj;
                    gossipList.remove(position);
                    gossipList.add(position, gossip);
                    // The adapter gets the same list again, and only the changed row is redrawn.
                    adapter.replaceData(gossipList);
                    adapter.notifyItemChanged(position);
                }
            }
        };

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void afterContentSet() {
        // The progress shown below is dismissed in showGossips.
        page = 1;
        ((GossipListPresenter) presenter).loadGossips(page, 20);
        // The request is sent before the progress shows. Both run once per screen, with page reset
        // to 1.
        showProgress("正在加载数据");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gossip);
        // The adapter is built right after setContentView, so recyclerView can be found and the
        // handler created later can use the adapter.
        setupAdapter();
    }

    @Override
    protected void onDestroy() {
        // Removes pending messages and clears the static field. GossipDetailActivity checks it for
        // null, so no message reaches a destroyed list.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化adapter
     */
    private void setupAdapter() {
        // Starts empty; showGossips fills it through replaceData.
        adapter = new CommonRecyclerAdapter<Gossip>(MyGossipActivity.this, R.layout.rv_gossip, new ArrayList<Gossip>()) {
            @Override
            protected void convert(CommonViewHolder holder, final Gossip item, int position) {
                CircleImageView avator = (CircleImageView) holder.findView(R.id.ivAvatar);
                avator.setImageUrl(item.getAvatar());
                holder.setText(R.id.tvName, item.getNickname());
                //设置时间
                holder.setText(R.id.tvTime, DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate(item.getCreateTime()), new Date()));
                holder.setText(R.id.tvTitle, item.getContent());
                final TextView tvState = (TextView) holder.findView(R.id.tvState);
                Log.e(TAG, "gossip.getAdoptStatus()" + item.getAdoptStatus());
                // Same status mapping as GossipDetailActivity.showAdoptStatus. An unknown or null
                // status leaves the label as it was, which on a recycled row can be the previous
                // item's text.
                if ("WAIT".equals(item.getAdoptStatus())) {
                    //审核中
                    tvState.setText("审核中");
                    tvState.setTextColor(getResources().getColor(R.color.light_black));

                } else if ("REJECT".equals(item.getAdoptStatus())) {
                    //被驳回
                    tvState.setText("被驳回");
                    tvState.setTextColor(getResources().getColor(R.color.red));
                } else if ("ADOPT".equals(item.getAdoptStatus())) {
                    //已采纳
                    tvState.setText("已采纳");
                    tvState.setTextColor(getResources().getColor(R.color.main_color));
                }
                //显示图片資訊
                final String picId[];
                RecyclerView rvPictures = (RecyclerView) holder.findView(R.id.rvOrgIcon);
                rvPictures.setLayoutManager(new GridLayoutManager(MyGossipActivity.this, 3));
                // Recycled rows reuse the inner RecyclerView. The tag stored under R.id.rvOrgIcon
                // marks that the divider was already added, so decorations do not pile up each
                // time a row is bound.
                if (rvPictures.getTag(R.id.rvOrgIcon) == null) {
                    rvPictures.addItemDecoration(new DividerItemDecoration(MyGossipActivity.this, DividerItemDecoration.HORIZONTAL, getResources().getColor(R.color.white), DensityUtil.dip2px(MyGossipActivity.this, 10)));
                    rvPictures.setTag(R.id.rvOrgIcon, Boolean.TRUE);
                }
                if (StringUtils.isEmpty(item.getPicture())) {
                    picId = null;
                } else {
                    // The picture field is split on ';' into URLs. For example, "a;b;c;d" gives
                    // four cells on two grid rows.
                    picId = item.getPicture().split(";");
                }
                final List<String> pictures = new ArrayList<>();
                if (picId != null) {
                    rvPictures.setVisibility(View.VISIBLE);
                    for (int i = 0; i < picId.length; i++) {
                        pictures.add(picId[i]);
                    }
                    //设置图片
                    CommonRecyclerAdapter<String> adapter = new CommonRecyclerAdapter<String>
                            (MyGossipActivity.this, R.layout.rv_picture, pictures) {
                        @Override
                        protected void convert(CommonViewHolder holder, String item, int position) {
                            ImageCacheView imageView = (ImageCacheView) holder.findView(R.id.ivPicCommon);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // Each cell is a third of the screen width minus 45dp. With a 1080px
                            // screen and 45dp equal to 135px, cells are 315px square.
                            params.width = (dm.widthPixels - DensityUtil.dip2px(MyGossipActivity.this, 45)) / 3;
                            params.height = (dm.widthPixels - DensityUtil.dip2px(MyGossipActivity.this, 45)) / 3;
                            imageView.setImageUrl(item);
                        }
                    };
                    adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                            Intent intent = new Intent(MyGossipActivity.this, PreviewPictureActivity.class);
                            // Passes this row's full picture list and the tapped index to the
                            // preview screen.
                            intent.putExtra("imagePaths", (Serializable) pictures);
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }

                        @Override
                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                            return false;
                        }
                    });
                    rvPictures.setAdapter(adapter);
                } else {
                    rvPictures.setVisibility(View.GONE);
                }

            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(MyGossipActivity.this));
        recyclerView.addItemDecoration(new DividerItemDecoration(MyGossipActivity.this, DividerItemDecoration.VERTICAL, getResources().getColor(R.color.global_bg), 10));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                //显示爆料详情
                Intent intent = new Intent(MyGossipActivity.this, GossipDetailActivity.class);
                // The clicked row's gossip and index go to the detail screen. The index comes back
                // as Message.what when a review succeeds there.
                intent.putExtra("gossip", gossipList.get(position));
                intent.putExtra("position", position);
                startActivity(intent);
            }

            @Override

            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //新建爆料
            case R.id.ivAdd:
                // The editor opens with no extras. It can ask for a reload later through the
                // handler's REFRESH_MESSAGE branch.
                Intent intent = new Intent(this, CreateGossipActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void showGossips(List<Gossip> gossipArrayList) {
        dismissProgress();
        // A null result list never clears existing rows. An empty first page leaves gossipList as
        // it was, and the no-data view below depends only on whether gossipList is empty.
        if (gossipList == null) {
            gossipList = new ArrayList<>();
        }
        if (!CollectionUtils.isEmpty(gossipArrayList)) {
            // Page 1 replaces the list, as for a pull from the top. A later page appends to it.
            if (page == 1) {
                gossipList.clear();
                gossipList.addAll(gossipArrayList);
            } else {
                gossipList.addAll(gossipArrayList);
            }
            adapter.replaceData(gossipList);
            adapter.notifyDataSetChanged();
        } else {
            // An empty later page rolls the counter back. For example, if page 3 comes back empty,
            // page returns to 2, and the next bottom pull asks for page 3 again.
            if (page != 1) {//非第一页 提示没有更多数据
                page--;
                showToastShort("没有更多爆料了");
            }
        }
        // The empty-state view follows the combined list, not this response. An empty later page
        // therefore keeps showing the earlier rows.
        if (!CollectionUtils.isEmpty(gossipList)) {
            llNoData.setVisibility(View.GONE);
        } else {
            llNoData.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 下拉刷新
     *
     * @param direction
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the top reloads from page 1. Any other direction asks for the next page of
        // 20.
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            page = 1;
            ((GossipListPresenter) presenter).loadGossips(page, 20);
        } else {
            page++;
            ((GossipListPresenter) presenter).loadGossips(page, 20);
        }
        // The spinner is turned off right after the request is sent. It does not wait for
        // showGossips.
        swipyRefreshLayout.setRefreshing(false);
    }
}
