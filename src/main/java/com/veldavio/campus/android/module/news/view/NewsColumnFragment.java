/*
 * Shows one news column as a paged list and keeps its rows in step with like-status broadcasts.
 * NewsFragment builds it with a column id. onCreateView finds the views, registers an "updateUI"
 * receiver and attaches the adapter. loadData and onRefresh then ask NewsPresenter for pages of 20
 * items for the stored user's campus. The presenter answers through showNews, which merges each
 * page into allNews and pushes that list to the adapter. allNews is the shared state: item clicks
 * read from it by adapter position, and the receiver listener patches it by position, so its
 * indices must match the adapter's rows.
 */
package com.veldavio.campus.android.module.news.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.news.scroll.AppBarRecyclerBinder;
import com.veldavio.campus.android.module.news.model.entity.News;
import com.veldavio.campus.android.module.news.presenter.NewsPresenter;
import com.veldavio.campus.android.module.news.view.contract.NewsItemListener;
import com.veldavio.campus.android.module.news.view.contract.NewsListView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.FullyLinearLayoutManager;
import com.veldavio.campus.android.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsColumnFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener,
        NewsListView {

    private static final String TAG=NewsColumnFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private SwipyRefreshLayout refreshLayout;

    private CommonRecyclerAdapter<News> adapter;
    /**
     * The last requested page, 1-based. Reloads set it to 1, a bottom pull adds one, and showNews
     * steps it back when a later page comes back empty.
     */
    private int page;
    private int columnId;
    /**
     * A sentinel passed as newsPosition to the receiver listener to mean "reload page 1" rather
     * than a row index. Because it is negative, it can never equal a valid list index.
     */
    public static final int UPDATE_WHAT = -26214;
    private UserProfile userProfile;
    private Handler handler;
    private NewsReceiver updateReceiver;
    private List<News> pendingNews = new ArrayList<>();
    /**
     * The list handed to the adapter. Indices here are adapter positions, which the click handler
     * and the receiver listener both depend on.
     */
    private List<News> allNews = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return createNewsPresenter();
    }

    public NewsColumnFragment() {
    }

    /**
     * The framework recreates fragments through the no-argument constructor, so columnId is also
     * kept in the arguments, from which onCreateView takes it back.
     */
    @SuppressLint("ValidFragment")
    public NewsColumnFragment(int columnId) {
        this.columnId = columnId;
        Bundle bundle = new Bundle();
        bundle.putInt("columnId", columnId);
        setArguments(bundle);
    }

    protected NewsPresenter createNewsPresenter() {
        return new NewsPresenter(this);
    }

    @Override
    public void loadData() {
        // The profile is read again from preferences on each call. Its identity supplies the
        // campus id, and without one no request is sent.
        userProfile = PreferenceUtil.getInstance().getObject
                ("userProfile", UserProfile.class);

        if (userProfile != null && userProfile.getIdentity() != null) {

            page = 1;

            showProgress("正在加载新闻");
            ((NewsPresenter) presenter).loadNews(userProfile.getIdentity().getCampusId(), columnId, page, 20);
            // Only the pull spinner is hidden here. The progress dialog opened above stays up
            // until showNews or one of the message, warning or error callbacks dismisses it.
            refreshLayout.setRefreshing(false);
        } else {
            showToastShort("缺少个人资料，请重新登录");
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        columnId = getArguments().getInt("columnId");

        // The broadcast receiver is registered inside initViews, so each call here replaces the
        // previous one.
        View view = inflater.inflate(R.layout.fragment_news_column_fragment, null);

        Log.e(TAG,"onCreateView---------");

        setForceLoad(true);

        // The profile is read here too, so the receiver listener and onRefresh have it even before
        // loadData runs.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile",
                UserProfile.class);

        initViews(view);
        setupRecyclerView();

        return view;
    }

    private void initViews(View view) {
        recyclerView= (RecyclerView) view.findViewById(R.id.rvNews);
        emptyView= (LinearLayout) view.findViewById(R.id.llNodata);
        refreshLayout= (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);

        // This reads the static appBar that NewsFragment.initViews sets, and binds this list's
        // scrolling to it and to the refresh layout.
        recyclerView.addOnScrollListener(new AppBarRecyclerBinder(NewsFragment.appBar, refreshLayout, recyclerView));

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));

        // Without this, each re-creation of the view would register another receiver. onDestroy
        // unregisters only the one held in updateReceiver.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
        updateReceiver=new NewsReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("updateUI");
        getActivity().registerReceiver(updateReceiver,intentFilter);

        updateReceiver.setListener(new NewsItemListener() {
            @Override
            public void onNewsUpdated(int newsPosition,News news) {

                // This branch resets paging to 1 and, when the profile is present, reloads page 1,
                // which replaces allNews.
                if (newsPosition==UPDATE_WHAT){
                    Log.e("NewsColumnFragment","UplateWhat"+UPDATE_WHAT);
                    page=1;
                    if (userProfile == null || userProfile.getIdentity() == null) {
                        showToastShort("缺少个人资料，请重新登录");
                    } else {
                        ((NewsPresenter) presenter).loadNews(userProfile.getIdentity().getCampusId(), columnId, page, 20);
                    }

                }else{
                    Log.e("NewsDetailActivity","news"+ news.isLikeStatus());
                    Log.e("NewsColumnFragment","allNewsList. size)."+allNews.size());

                    // The row is patched only if the position is in range and still holds the same
                    // news id. For example, position 5 with three items loaded, or a row replaced
                    // by a reload, is ignored instead of marking the wrong row.
                    if (allNews.size()>newsPosition && allNews.get(newsPosition).getNewsId()==news.getNewsId()){
                        allNews.get(newsPosition).setLikeStatus(news.isLikeStatus());

                        adapter.replaceData(allNews);
                        // replaceData gets the same list, and only the single changed row is
                        // redrawn.
                        adapter.notifyItemChanged(newsPosition);
                    }
                }

            }
        });
    }

    private void setupRecyclerView() {
        // The adapter starts empty, and showNews fills it.
        adapter = new CommonRecyclerAdapter<News>(getActivity(),
                R.layout.rv_news_column_item, new ArrayList<News>()) {
            @Override
            protected void convert(CommonViewHolder holder, News news, int position) {

                TextView comment = holder.findView(R.id.tvTitle);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) comment
                        .getLayoutParams();

                //屏幕宽度
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                comment.setText(news.getNewsTitle());
                // The publish time is parsed and shown relative to the current time.
                holder.setText(R.id.tvTime, DateUtil.getInstance()
                        .formatTimeAgo(DateUtil.parseDate(news.getPublishTime()), new Date()));
                ImageView ivPlayIcon=holder.findView(R.id.ivPlayIcon);
                ImageCacheView imageCacheView=holder.findView(R.id.ivPreImage);
              FrameLayout flVideoPlayerPre= holder.findView(R.id.flVideoPlayerPre);


                // Rows are recycled, so both branches set the preview visibility and the title
                // width explicitly; otherwise a row would keep the previous item's layout. The
                // width is the screen width minus DensityUtil.dip2px(118). For example, if that
                // returns 354 on a 1080 px screen, the title gets 726 px beside the preview, and
                // the full 1080 px when there is no preview.
                if (!StringUtils.isEmpty(news.getVideoPoster())||
                        !StringUtils.isEmpty(news.getBgPicture())){
                    lp.width=dm.widthPixels-
                            DensityUtil.dip2px(getActivity(),118);
                    flVideoPlayerPre.setVisibility(View.VISIBLE);

                    // A video poster takes priority over the background picture, and only it shows
                    // the play icon.
                    if (!StringUtils.isEmpty(news.getVideoPoster())){
                        ivPlayIcon.setVisibility(View.VISIBLE);
                        imageCacheView.setImageUrl(news.getVideoPoster());
                    }else {
                        ivPlayIcon.setVisibility(View.GONE);
                        imageCacheView.setImageUrl(news.getBgPicture());
                    }
                }else {
                    flVideoPlayerPre.setVisibility(View.GONE);
                    lp.width=dm.widthPixels;
                }

            }
        };
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL,
                getActivity().getResources().getColor(R.color.line_split_color),1));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder container, Object
                    o, int position) {
                return false;
            }

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder container, Object o, int
                    position) {
                Log.e("NewsColumnFragment","position"+position);
                Log.e("NewsColumnFragment",JsonUtil.toJson(o));
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                // The position indexes allNews, which mirrors the adapter's rows, so the News
                // extra below is the tapped item.
                intent.putExtra("position",position);
                intent.putExtra(NewsDetailActivity.KEY_FROM_WHICH,1);
                intent.putExtra("news", allNews.get(position));
                Log.e("NewsColumnFragment","news"+ allNews.get(position).isLikeStatus());
                startActivity(intent);
            }
        });

    }

    /**
     * Whatever the result, the progress dialog and spinner are dismissed first.
     */
    @Override
    public void showNews(List<News> newsList) {
        dismissProgress();
        refreshLayout.setRefreshing(false);

        // Page 1 replaces the list and later pages append to it. An empty result on page 1 leaves
        // the previous items in place, and on a later page it steps page back and shows a toast.
        if (!CollectionUtils.isEmpty(newsList)) {
            if (page == 1) {
                if (allNews==null){
                    allNews=new ArrayList<News>();
                }
                allNews.clear();
                allNews.addAll(newsList);

            } else {
                allNews.addAll(newsList);
            }
            Log.e("NewsColumnFragment","allNewsList0------"+allNews.size());

            adapter.replaceData(allNews);
            adapter.notifyDataSetChanged();
        } else {
            if (page != 1) {
                // For example, if page 3 comes back empty, page returns to 2, so the next bottom
                // pull asks for page 3 again.
                page--;
                showToastShort("没有更多新闻了");
            }
        }

        // The empty view reflects allNews after the merge, so it appears only when nothing at all
        // is loaded, including a first page that comes back empty.
        if (CollectionUtils.isEmpty(allNews) || allNews.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * A pull from the top reloads page 1. A pull from the bottom requests the next page, for
     * example page 3 after pages 1 and 2. showNews decides whether to replace or append by the
     * page value set here.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (userProfile != null && userProfile.getIdentity() != null) {
            if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
                page = 1;
                ((NewsPresenter) presenter).loadNews(userProfile.getIdentity().getCampusId(), columnId, page,
                        20);
            } else {
                page++;
                ((NewsPresenter) presenter).loadNews(userProfile.getIdentity().getCampusId(), columnId, page,
                        20);
            }
            refreshLayout.setRefreshing(false);
        } else {
            showToastShort("缺少个人资料，请重新登录");
        }
    }

    /**
     * Each error path dismisses the progress dialog opened by loadData, so a failed request does
     * not leave it on screen.
     */
    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        dismissProgress();
    }

    @Override
    public void showWarning(String warning) {
        super.showWarning(warning);
        dismissProgress();
    }

    @Override
    public void showError(String error) {
        super.showError(error);
        dismissProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pending handler messages are cleared, the list is released, and the receiver last registered
     * by initViews is unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG,"onDestroy---------");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (allNews != null) {
            allNews = null;
        }
        getActivity().unregisterReceiver(updateReceiver);
    }

}
