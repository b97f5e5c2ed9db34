/*
 * Shows the user's daily score history in pages of 20, together with a summary of today's activity
 * count and points. afterContentSet requests page 1 from ScoreHistoryPresenter, and swipes at the
 * top or bottom reload or fetch the next page. The presenter answers through showScoreHistories,
 * which replaces or appends to historyList. It also fills the today summary from the first entry
 * when that entry is dated today, then hands the list to the adapter.
 */
package com.veldavio.campus.android.module.discovery.view.shop;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.ScoreHistory;
import com.veldavio.campus.android.module.discovery.presenter.ScoreHistoryPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.ScoreHistoryView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.widget.FullyLinearLayoutManager;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人积分明细
 */
public class ScoreDetailActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, ScoreHistoryView {

    private TitleBar titleBar;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Filled only by showScoreHistories, and only when the first history entry is dated today;
     * otherwise they keep whatever they showed before.
     */
    private TextView todayText, scoreText;

    private CommonRecyclerAdapter<ScoreHistory> historyAdapter;

    /**
     * 1-based page number. It is set to 1 on first load and on a top swipe, and raised by one on
     * other swipes. showScoreHistories reads it.
     */
    private int pageNumber;

    /**
     * Holds every page loaded so far; the parameter of showScoreHistories has the same name, so
     * that method reaches this list through this.
     */
    private List<ScoreHistory> historyList = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return createScoreHistoryPresenter();
    }

    protected ScoreHistoryPresenter createScoreHistoryPresenter(){
        return new ScoreHistoryPresenter(this);
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("个人明细");
        titleBar.setBackClickListener(this, null);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        recyclerView = (RecyclerView) findViewById(R.id.rvScore);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(ScoreDetailActivity.this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL,
                getResources().getColor(R.color.global_bg), 1));
        todayText = (TextView) findViewById(R.id.tvToday);
        scoreText = (TextView) findViewById(R.id.tvScore);
    }

    @Override
    protected void afterContentSet() {
        // Page numbering restarts here, so showScoreHistories treats the first response as a
        // replacement.
        pageNumber = 1;
        ((ScoreHistoryPresenter) presenter).loadScoreHistory(pageNumber, 20);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_score_detail);
        // setupAdapter attaches the adapter to recyclerView, which initView assigns, so it has to
        // run after initView.
        setupAdapter();
    }
    private void setupAdapter() {
        // Starts empty and showScoreHistories supplies the rows; each row shows the date, the
        // count with a suffix, and the total prefixed with a plus sign.
        historyAdapter = new CommonRecyclerAdapter<ScoreHistory>(this, R.layout.rv_score_detail, new ArrayList<>()) {
            @Override
            protected void convert(CommonViewHolder holder, ScoreHistory history, int position) {
                holder.setText(R.id.tv_time, history.getDate());
                holder.setText(R.id.tv_active_num, history.getTimes() + "次");
                holder.setText(R.id.tv_get_score, "+" + history.getTotal()+"分");

            }
        };
        recyclerView.setAdapter(historyAdapter);
    }

    @Override
    public void showScoreHistories(List<ScoreHistory> historyList) {
        if(this.historyList == null){
            this.historyList = new ArrayList<>();
        }
        // A null or empty page leaves the rows untouched. Only on pages after the first is the
        // number stepped back, so an empty reply for page 2 returns it to 1 and the next bottom
        // swipe requests page 2 again.
        if(!CollectionUtils.isEmpty(historyList)){
            if(pageNumber == 1){
                this.historyList.clear();
                this.historyList.addAll(historyList);
            }else{
                this.historyList.addAll(historyList);
            }
            if(!CollectionUtils.isEmpty(this.historyList) && this.historyList.size() >0){
                DateUtil dateUtil = DateUtil.getInstance();
                Date dateNow = new Date();
                // Today is formatted as yyyy-MM-dd, so the comparison matches only if ScoreHistory
                // dates use exactly that text form.
                String now = dateUtil.format(dateNow, "yyyy-MM-dd");
                // Only the first entry is checked, so the summary relies on the newest day coming
                // first in the list.
                if(this.historyList.get(0).getDate().equals(now)){
                    todayText.setText(""+this.historyList.get(0).getTimes());
                    scoreText.setText(""+this.historyList.get(0).getTotal());
                }
            }

            historyAdapter.replaceData(this.historyList);
            historyAdapter.notifyDataSetChanged();
        }else{
            if(pageNumber != 1){
                pageNumber--;
                showToastShort("没有更多积分日常了");
            }
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top swipe goes back to page 1; any other direction asks for the next page.
        if(direction.equals(SwipyRefreshLayoutDirection.TOP)){
            pageNumber = 1;
        }else{
            pageNumber ++;
        }
        ((ScoreHistoryPresenter) presenter).loadScoreHistory(pageNumber, 20);
        // Stops the spinner right after the request is sent instead of waiting for the reply.
        refreshLayout.setRefreshing(false);
    }
}
