/*
 * Lists the user's liked news in pages of 20 fetched through NewsPresenter, with the results
 * delivered to showNews. Pulling from the top reloads page 1, and pulling from the other end asks
 * for the next page, which showNews appends. The static uiHandler receives like changes as a
 * position in what and a News in obj: a liked item is inserted at that position, otherwise the
 * item at that position is removed. newsList is the one list the adapter, the click handler and
 * the handler all share. Presenter failures stop the refresh spinner on the main thread.
 */
package com.veldavio.campus.android.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.veldavio.campus.android.module.me.presenter.NewsPresenter;
import com.veldavio.campus.android.module.me.view.contract.NewsListView;
import com.veldavio.campus.android.module.news.model.entity.News;
import com.veldavio.campus.android.module.news.view.NewsDetailActivity;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.FullyLinearLayoutManager;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyLikeActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, NewsListView {
    private static final String TAG = MyLikeActivity.class.getSimpleName();
    private TitleBar titleBar;
    private LinearLayout emptyLayout;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView newsRecyclerView;
    private CommonRecyclerAdapter<News> newsAdapter;
    private int pageNo;
    /**
     * The single list behind the adapter: showNews fills it, uiHandler edits it in place, and item
     * clicks index it by adapter position.
     */
    private List<News> newsList = new ArrayList<News>();

    /**
     * Static so other code can post like changes without a reference to this activity; onDestroy
     * sets it back to null.
     */
    public static Handler uiHandler;

    @Override
    protected BasePresenter createPresenter() {
        return createNewsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_like);
        initNewsList();
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // For example, what=3 with a liked News inserts it at index 3 and shifts later
                // items down, while an unliked News removes whatever is at index 3; obj is read
                // only for its like status on removal.
                int position = msg.what;
                News like = (News) msg.obj;
                if (like.isLikeStatus()) {
                    newsList.add(position, like);
                } else {
                    // Removal is skipped on an empty list; the size check repeats the emptiness
                    // test.
                    if (!CollectionUtils.isEmpty(newsList) && newsList.size() > 0) {
                        newsList.remove(position);
                    }
                }
                newsAdapter.replaceData(newsList);
                newsAdapter.notifyDataSetChanged();
                // The empty view follows the list after every change, so removing the last item
                // shows it.
                emptyLayout.setVisibility(CollectionUtils.isEmpty(newsList) ? View.VISIBLE : View.GONE);
            }
        };
    }

    protected NewsPresenter createNewsPresenter() {
        return new NewsPresenter(this);
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setOnClickListener(this);
        // The activity is passed as the back listener, and onClick finishes it when the llBack
        // view is clicked.
        titleBar.setBackClickListener(this, this);
        newsRecyclerView = (RecyclerView) findViewById(R.id.rvNews);
        emptyLayout = (LinearLayout) findViewById(R.id.llNodata);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.llBack:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void initData() {
        titleBar.setTitle("新闻", null);
    }

    @Override
    protected void afterContentSet() {
        // The first load is page 1 with 20 items; the progress shown next is dismissed in
        // showNews.
        pageNo = 1;
        ((NewsPresenter) presenter).loadPage(pageNo, 20);
        showProgress("正在加载数据");
    }

    /**
     * 初始化新闻列表和点击事件
     */
    private void initNewsList() {
        // The adapter starts with its own empty list, and showNews swaps newsList in through
        // replaceData.
        newsAdapter = new CommonRecyclerAdapter<News>(this, R.layout.rv_news_column_item, new ArrayList<News>()) {

            @Override
            protected void convert(CommonViewHolder holder, News model, int position) {
                TextView titleText = (TextView) holder.findView(R.id.tvTitle);
                // The title's layout width is set from the screen width read through the display
                // metrics below.
                RelativeLayout.LayoutParams titleParam = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                titleText.setText(model.getNewsTitle());
                holder.setText(R.id.tvTime, DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate(model.getPublishTime()), new Date()));
                ImageView playIcon = (ImageView) holder.findView(R.id.ivPlayIcon);
                ImageCacheView preImage = (ImageCacheView) holder.findView(R.id.ivPreImage);
                FrameLayout preImageLayout = (FrameLayout) holder.findView(R.id.flVideoPlayerPre);

                // A row shows an image when it has a video poster or a background picture, and the
                // video poster wins; the play icon appears only for a poster.
                if (!StringUtils.isEmpty(model.getVideoPoster()) || !StringUtils.isEmpty(model.getBgPicture())) {
                    // Room is left for the image block: on a 1080px-wide screen where 118dp
                    // converts to 354px, the title gets 726px, and without an image it gets the
                    // full width.
                    titleParam.width = dm.widthPixels - DensityUtil.dip2px(MyLikeActivity.this, 118.0F);
                    preImageLayout.setVisibility(View.VISIBLE);
                    if (!StringUtils.isEmpty(model.getVideoPoster())) {
                        playIcon.setVisibility(View.VISIBLE);
                        preImage.setImageUrl(model.getVideoPoster());
                    } else {
                        playIcon.setVisibility(View.GONE);
                        preImage.setImageUrl(model.getBgPicture());
                    }
                } else {
                    preImageLayout.setVisibility(View.GONE);
                    titleParam.width = dm.widthPixels;
                }
            }
        };
        newsRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        newsRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL, getResources().getColor(R.color.line_split_color), 1));
        newsRecyclerView.setAdapter(newsAdapter);
        newsAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int clickedPosition) {
                        Intent intent = new Intent(MyLikeActivity.this, NewsDetailActivity.class);
                        intent.putExtra("position", clickedPosition);
                        // Tells NewsDetailActivity which list opened it with the value 2, and
                        // passes the clicked position along with the item.
                        intent.putExtra(NewsDetailActivity.KEY_FROM_WHICH, 2);
                        // clickedPosition indexes newsList, the list last handed to the adapter.
                        intent.putExtra("news", newsList.get(clickedPosition));
                        startActivity(intent);
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                        // Returning false leaves long presses unhandled.
                        return false;
                    }
        });
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection refreshDirection) {
        // TOP resets to page 1, and any other direction asks for the next page. pageNo advances
        // before the response, and showNews steps it back when that page comes back empty.
        if (refreshDirection.equals(SwipyRefreshLayoutDirection.TOP)) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        ((NewsPresenter) presenter).loadPage(pageNo, 20);
    }

    @Override
    public void showNews(List<News> newsList) {
        dismissProgress();
        refreshLayout.setRefreshing(false);
        if (this.newsList == null) {
            this.newsList = new ArrayList<>();
        }
        if (!CollectionUtils.isEmpty(newsList)) {
            if (pageNo == 1) {
                this.newsList.clear();
                this.newsList.addAll(newsList);
            } else {
                this.newsList.addAll(newsList);
            }
            newsAdapter.replaceData(this.newsList);
            newsAdapter.notifyDataSetChanged();
        } else {
            if (pageNo != 1) {
                showToastShort("没有更多关注的新闻了");
                pageNo--;
            } else {
                this.newsList.clear();
                newsAdapter.replaceData(this.newsList);
                newsAdapter.notifyDataSetChanged();
            }
        }
        // The empty view is set from the merged list, not from the page just received.
        if (!CollectionUtils.isEmpty(this.newsList)) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            // Cleared so the static field holds no handler of a destroyed activity, which means
            // any poster must check it for null.
            uiHandler = null;
        }
    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        // Each failure callback also ends the pull, or the spinner would keep spinning after an
        // error.
        stopRefreshing();
    }

    @Override
    public void showWarning(String warning) {
        super.showWarning(warning);
        stopRefreshing();
    }

    @Override
    public void showError(String error) {
        super.showError(error);
        stopRefreshing();
    }

    /** The presenter reports failures from its worker thread, so a pull is stopped on the main thread. */
    private void stopRefreshing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
