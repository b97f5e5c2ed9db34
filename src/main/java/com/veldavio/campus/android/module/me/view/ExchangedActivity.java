/*
 * Shows a paged list of exchanged goods with pull-down refresh and pull-up load-more. A
 * GoodsPresenter is created through createPresenter, afterContentSet asks it for page 1 in pages
 * of 20, and results come back through showGoods. onRefresh moves the shared page counter, which
 * showGoods reads to decide whether to replace or append rows, and it steps the counter back when
 * a later page comes back empty. The empty-state view is shown whenever the accumulated list is
 * empty.
 */
package com.veldavio.campus.android.module.me.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.module.discovery.model.entity.Goods;
import com.veldavio.campus.android.module.me.presenter.GoodsPresenter;
import com.veldavio.campus.android.module.me.view.contract.GoodsListView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ExchangedActivity extends BaseActivity implements
		SwipyRefreshLayout.OnRefreshListener, GoodsListView {

	private TitleBar titleBar;
	private RecyclerView recyclerView;
	private SwipyRefreshLayout refreshLayout;
	private CommonRecyclerAdapter<Goods> adapter;
	private LinearLayout emptyView;
	private TextView emptyText;
	/**
	 * Accumulates every loaded page; the adapter is given this list on each update.
	 */
	private List<Goods> goodsList = new ArrayList<>();
	/**
	 * 1-based page last requested: set to 1 on first load and on pull-down, and incremented on
	 * pull-up.
	 */
	private int page;
	
	@Override
	protected BasePresenter createPresenter() {
		return createGoodsPresenter();
	}

	/**
	 * Overridable factory, so a subclass can supply its own GoodsPresenter.
	 */
	protected GoodsPresenter createGoodsPresenter() {
		return new GoodsPresenter(this);
	}

	@Override
	protected void afterContentSet() {
		page = 1;
		((GoodsPresenter) presenter).loadGoods(page, 20);
		showProgress("正在加载数据");
	}

	@Override
	protected void initView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		recyclerView = (RecyclerView) findViewById(R.id.rvGossip);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		emptyView = (LinearLayout) findViewById(R.id.llNodata);
		emptyText = (TextView) findViewById(R.id.tvDes);
		emptyText.setText("暂无我兑换的商品");
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyRefreshLayout);
		refreshLayout.setOnRefreshListener(this);
		//改变加载显示的颜色  
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));  
	}

	@Override
	protected void initData() {
		titleBar.setTitle("兑换记录", null);
		titleBar.setBackClickListener(this, null);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gossip);
		// initAdapter calls recyclerView.setAdapter, so recyclerView must already be found by this
		// point.
		initAdapter();
	}

	/**
	 * 设置适配器
	 */
	private void initAdapter() {
		adapter = new CommonRecyclerAdapter<Goods>(this,
				R.layout.rv_score_exchaged,
				new ArrayList<Goods>()) {

			@Override
			protected void convert(CommonViewHolder holder,
					Goods t, int position) {
				ImageCacheView ivOrg = (ImageCacheView) holder.findView(R.id.ivOrg);
				ivOrg.setImageUrl(t.getPicture());
				holder.setText(R.id.tvTitle, t.getGoodsName());
				holder.setText(R.id.tvDes, t.getDescription());
			
				// Converts the exchange time from a full date-time pattern to a date-only pattern,
				// dropping hours, minutes and seconds.
				holder.setText(R.id.tvTime,"兑换时间："+DateUtil.getInstance().convertFormat("yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日", t.getExchangeTime()));
				holder.setText(R.id.tvCost, "消耗积分："+t.getScoreCost());

			}
		};
		recyclerView.setAdapter(adapter);
	}

	/**
	 * 下拉/上拉刷新
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		
		// TOP means a pull-down, which restarts at page 1; any other direction asks for the next
		// page.
		if(direction.equals(SwipyRefreshLayoutDirection.TOP)) {
			page = 1;
		}else {
			page ++;
		}
		((GoodsPresenter) presenter).loadGoods(page, 20);
		// The swipe spinner is hidden right after the request is issued, not when showGoods runs.
		refreshLayout.setRefreshing(false);
		
	}

	@Override
	public void showGoods(List<Goods> goods) {
		dismissProgress();
		
		if(goodsList == null) {
			goodsList = new ArrayList<Goods>();
		}
			
		if (!CollectionUtils.isEmpty(goods)) {
			// Page 1 replaces the list so that a pull-down refresh does not duplicate rows; later
			// pages are appended.
			if (page == 1) {
				goodsList.clear();
				goodsList.addAll(goods);
			} else {
				goodsList.addAll(goods);
			}
			
			adapter.replaceData(goodsList);
			adapter.notifyDataSetChanged();
		}else {		
			// An empty later page means there is no more data. The counter is stepped back so the
			// next pull-up asks for the same page again: if page 3 is empty, page returns to 2 and
			// the next pull-up requests 3. An empty page 1 leaves earlier rows in place.
			if (page != 1) {
				page--;
				showToastShort("没有更多已兑换的商品了");
			}
		}
		
		// Visibility follows the accumulated list, not this response, so an empty later page keeps
		// the existing rows visible.
		if(!CollectionUtils.isEmpty(goodsList)) {
			emptyView.setVisibility(View.GONE);
		}else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}
}
