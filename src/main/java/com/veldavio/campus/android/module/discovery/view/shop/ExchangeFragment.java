/*
 * Shows redeemable goods in a two-column grid, pages them in from GoodsPresenter 20 at a time, and
 * lets the user spend points on an item. loadData and onRefresh set page and ask the presenter for
 * goods, and the presenter answers through showGoods, which resets or extends the local list and
 * hands it to the adapter. A tap on an item's exchange label checks stock, the cached profile and
 * its score before calling exchangeGoods. showResult then deducts the price from the cached
 * profile and writes it back to preferences, and onResume rereads that profile each time the
 * fragment returns.
 */
package com.veldavio.campus.android.module.discovery.view.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.Goods;
import com.veldavio.campus.android.module.discovery.presenter.GoodsPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.ExchangeView;
import com.veldavio.campus.android.module.me.view.MyInfoActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.List;

public class ExchangeFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener,
        ExchangeView {

    private RecyclerView goodsList;
    private SwipyRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;

    /**
     * Current 1-based page. It is set to 1 for a fresh load and incremented for a bottom pull, and
     * showGoods decrements it again when that page comes back empty.
     */
    private int page;

    private CommonRecyclerAdapter<Goods> goodsAdapter;
    /**
     * Adapter position of the item whose exchange request is in flight; showResult reads it to
     * find the price to deduct.
     */
    private int pendingPosition;
    /**
     * Profile cached in preferences under the key userProfile. When none is stored it is null, and
     * the click handler then treats the profile as incomplete.
     */
    private UserProfile userProfile;

    /**
     * Goods gathered across all loaded pages; after each non-empty load the adapter is given this
     * list.
     */
    private List<Goods> goods = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return newGoodsPresenter();
    }
    /**
     * Separate factory hook so a subclass can supply a different GoodsPresenter without overriding
     * createPresenter.
     */
    protected GoodsPresenter newGoodsPresenter() {
        return new GoodsPresenter(this);
    }

    @Override
    public void loadData() {
        // Restarting at page 1 makes showGoods clear the list rather than append to it.
        page = 1;
        ((GoodsPresenter) presenter).loadGoods(page, 20);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_score_exchange, null);
        setForceLoad(true);
        initViews(rootView);
        initGoodsAdapter();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume, so a profile completed in MyInfoActivity or a score changed by
        // showResult is used by the next tap.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
    }

    private void initViews(View view) {
        goodsList = (RecyclerView) view.findViewById(R.id.rvGoods);
        // Two columns; convert sizes each cell to half the screen to match.
        goodsList.setLayoutManager(new GridLayoutManager(getActivity(),2));
        goodsList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL,
                getResources().getColor(R.color.global_bg), DensityUtil.dip2px(getActivity(), 5.0F)));

        emptyLayout = (LinearLayout) view.findViewById(R.id.llNodata);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));

    }

    private void initGoodsAdapter() {
        goodsAdapter = new CommonRecyclerAdapter<Goods>(getActivity(), R.layout.rv_score_exchage, new ArrayList<Goods>()) {
            @Override
            protected void convert(CommonViewHolder holder, final Goods item, final int position) {

                ((ImageCacheView)holder.findView(R.id.ivGoods)).setImageUrl(item.getPicture());
                holder.setText(R.id.tvTitle,item.getGoodsName());
                holder.setText(R.id.tvDes,item.getDescription());
                holder.setText(R.id.tvScore,"积分 " + item.getScorePrice());

                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) ((LinearLayout)holder.findView(R.id.llGoods)).getLayoutParams();
                // Half the screen width less 15dp of gaps. For example, with a 1080px screen and
                // 15dp converting to 45px, each cell is (1080 - 45) / 2 = 517px after the int
                // cast.
                params.width = (int)((CampusApplication.screenWidth - DensityUtil.dip2px(getActivity(),15.0F))/2.0F);

                TextView exchangeText = (TextView) holder.findView(R.id.tvExchange);
                // Stock above zero shows the exchange label in the main colour; zero or less shows
                // the sold-out label in grey.
                if (item.getLeft() > 0) {
                    exchangeText.setText("兑换");
                    exchangeText.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    exchangeText.setText("卖光了...");
                    exchangeText.setTextColor(getResources().getColor(R.color.light_black));
                }
                holder.findView(R.id.tvExchange).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in this order: stock, then a stored profile, then enough
                        // score, then both address and contact. Each failure shows a toast or the
                        // profile dialog instead of sending a request.
                        if (item.getLeft() > 0) {
                            if (userProfile == null) {
                                showProfileIncompleteDialog();
                                return;
                            }
                            // The score must cover the price. For example, 120 points against a
                            // 100-point item passes, while 80 shows the not-enough-points toast.
                            if (userProfile.getScore() >= item.getScorePrice()) {
                                if (StringUtils.isEmpty(userProfile.getAddress()) || StringUtils.isEmpty(userProfile.getContact())) {
                                    showProfileIncompleteDialog();
                                } else {
                                    // Stored before the request so that showResult can look up
                                    // this item's price when the presenter answers.
                                    pendingPosition = position;
                                    ((GoodsPresenter) presenter).exchangeGoods(item.getGoodsId());
                                }
                            } else {
                                showToastShort("积分不够，先多多赚取积分吧");
                            }

                        } else {
                            showToastShort("该商品已经被兑换完了");
                        }

                    }
                });
            }
        };
        goodsList.setAdapter(goodsAdapter);
    }

    /**
     * The dialog cannot be cancelled. Confirm opens MyInfoActivity to fill in the profile, and the
     * other button only closes the dialog.
     */
    private void showProfileIncompleteDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("友情提醒")
                .setMessage("亲，先完善个人资料吧")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(),MyInfoActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).create().show();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull reloads from page 1. A bottom pull asks for the next page, which showGoods
        // rolls back if it comes back empty.
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            page = 1;
        } else {
            page++;
        }
        ((GoodsPresenter) presenter).loadGoods(page, 20);
        // The spinner is stopped right after the request is sent, not when data arrives.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showGoods(List<Goods> goods) {
        if (this.goods == null) {
            this.goods = new ArrayList<>();
        }
        // A null or empty page leaves the accumulated list untouched.
        if (!CollectionUtils.isEmpty(goods)) {
            // Page 1 replaces the whole list, so a top refresh drops earlier pages; later pages
            // are appended.
            if (page == 1) {
                this.goods.clear();
                this.goods.addAll(goods);
            } else {
                this.goods.addAll(goods);
            }
            goodsAdapter.replaceData(this.goods);
            goodsAdapter.notifyDataSetChanged();
        } else {
            // On an empty later page the count steps back, so the next bottom pull asks for the
            // same number again. For example, an empty page 3 returns page to 2, and the next pull
            // requests 3 again.
            if (page != 1) {
                page--;
                showToastShort("没有更多可兑换的商品了");
            }
        }
        // The empty view depends on the whole accumulated list, not only on the last page
        // received.
        if (CollectionUtils.isEmpty(this.goods)) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showResult(CommonResult commonResult) {
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                showToastShort("商品兑换成功，请留意短信提醒");
                // Deducts the price of the item at pendingPosition from the local profile and
                // saves it. The next tap's score check then uses the new balance without reloading
                // the profile.
                userProfile.setScore(userProfile.getScore() - goods.get(pendingPosition).getScorePrice());
                PreferenceUtil.getInstance().putObject("userProfile", userProfile);
            } else {
                // On failure the server's error message is shown and the cached score is left
                // unchanged.
                showToastShort(commonResult.getErrorMessage());
            }
        }
    }

}
