/*
 * Drives a RecyclerView of exactly four swipeable rows: a title and an icon grid for owned icons,
 * then a title and an icon grid for icons to buy. The row order lives in itemTypes. Its values 0
 * to 3 serve as stable ids and, through getItemViewType, pick the four TYPE constants that
 * onCreateViewHolder switches on. Each holder is fully set up in its constructor, so
 * onBindViewHolder has nothing to do. A list row hosts its own RecyclerView, laid out as a
 * non-scrolling grid of spanCount columns.
 */
package com.veldavio.campus.android.module.index.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.module.index.model.entity.OrgIcon;

import java.util.ArrayList;
import java.util.List;

public class OrgIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        SwipeableItemAdapter<RecyclerView.ViewHolder> {
    /**
     * View types start at 1 rather than 0; getItemViewType maps the itemTypes values 0 to 3 onto 1
     * to 4, one type per row.
     */
    public static final int TYPE_OWN_TITLE = 1;
    public static final int TYPE_OWN_LIST = 2;
    public static final int TYPE_BUY_TITLE = 3;
    public static final int TYPE_BUY_LIST = 4;

    /**
     * Column count of each nested grid. It is read when an OrgIconListHolder is built, so a later
     * change only affects holders created afterwards.
     */
    private int spanCount = 4;
    /**
     * Filled with 0, 1, 2, 3 by the constructor; its size is the item count and each value is that
     * row's id.
     */
    private List<Integer> itemTypes = new ArrayList<Integer>();
    private List<OrgIcon> ownIcons = new ArrayList<OrgIcon>();
    private List<OrgIcon> buyIcons = new ArrayList<OrgIcon>();
    private Context context;
    private LayoutInflater inflater;

    public OrgIconAdapter(Context context, List<OrgIcon> ownIcons, List<OrgIcon> buyIcons) {
        // RecyclerView throws if stable ids are toggled while the adapter has registered
        // observers, so this is set in the constructor, before the adapter can be attached.
        this.setHasStableIds(true);
        this.context = context;

        // one fixed item per section: own title, own list, buy title, buy list
        for (int i = 0; i < 4; i++) {
            itemTypes.add(i);
        }
        inflater = LayoutInflater.from(context);
        // The caller's lists are kept by reference and handed to the list holders, replacing the
        // empty defaults above.
        this.buyIcons = buyIcons;
        this.ownIcons = ownIcons;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractSwipeableItemViewHolder vh = null;
        // Holders get their content here, once. For example, TYPE_BUY_LIST builds a grid over
        // buyIcons with the buy layout; a view type outside 1 to 4 leaves vh null.
        switch (viewType) {
            case TYPE_OWN_TITLE:
                vh = new TitleHolder(inflater.inflate(R.layout.rv_item_org_icon_title, parent, false), "已拥有");
                break;
            case TYPE_OWN_LIST:
                vh = new OrgIconListHolder(inflater.inflate(R.layout.rv_item_org_icon_rv, null, false), ownIcons, TYPE_OWN_LIST);
                break;
            case TYPE_BUY_TITLE:
                vh = new TitleHolder(inflater.inflate(R.layout.rv_item_org_icon_title, parent, false), "可购买");
                break;
            case TYPE_BUY_LIST:
                vh = new OrgIconListHolder(inflater.inflate(R.layout.rv_item_org_icon_rv, null, false), buyIcons, TYPE_BUY_LIST);
                break;
            default:
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public long getItemId(int position) {
        // Ids equal the itemTypes values, so position 2 has id 2; they stay unique because the
        // values are distinct.
        return itemTypes.get(position);
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // Shifts each value up by one: position 1 holds 1, which maps to TYPE_OWN_LIST (2). The
        // default branch is only reachable if itemTypes gets values other than 0 to 3.
        switch (itemTypes.get(position)) {
            case 0:
                viewType = TYPE_OWN_TITLE;
                break;
            case 1:
                viewType = TYPE_OWN_LIST;
                break;
            case 2:
                viewType = TYPE_BUY_TITLE;
                break;
            case 3:
                viewType = TYPE_BUY_LIST;
                break;
            default:
                viewType = super.getItemViewType(position);
                break;
        }
        return viewType;
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result) {
        // Returns the library's default action; this method leaves itemTypes and the icon lists
        // unchanged after a swipe.
        return new com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault();
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // Every row, wherever it is touched, can be swiped left or right.
        return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type) {
    }

    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {
    }


    private class TitleHolder extends AbstractSwipeableItemViewHolder {
        private View titleItemView;
        private TextView titleView;

        public TitleHolder(View itemView, String title) {
            super(itemView);
            titleItemView = itemView;
            titleView = (TextView) titleItemView.findViewById(R.id.tvTitle);
            titleView.setText(title);
        }

        @Override
        public View getSwipeableContainerView() {
            return titleItemView;
        }

        @Override
        public boolean isProportionalSwipeAmountModeEnabled() {
            return false;
        }
    }

    private class OrgIconListHolder extends AbstractSwipeableItemViewHolder {
        private View groupView;
        private RecyclerView rvOrgIcon;

        public OrgIconListHolder(View groupView, List<OrgIcon> icons, int type) {
            super(groupView);
            Log.e("Test", "init GroupViewHolder");
            this.groupView = groupView;

            rvOrgIcon = (RecyclerView) this.groupView.findViewById(R.id.rvOrgIcon);
            // type picks the per-icon layout. convert is empty, so each icon row is inflated but
            // no OrgIcon field is bound to it.
            if (type == TYPE_OWN_LIST) {
                rvOrgIcon.setAdapter(new CommonRecyclerAdapter<OrgIcon>(context, R.layout.rv_org_icon_own, icons) {
                    @Override
                    protected void convert(CommonViewHolder holder, OrgIcon item, int position) {

                    }
                });
            } else {
                rvOrgIcon.setAdapter(new CommonRecyclerAdapter<OrgIcon>(context, R.layout.rv_org_icon_buy, icons) {
                    @Override
                    protected void convert(CommonViewHolder holder, OrgIcon item, int position) {

                    }
                });
            }
            // The nested grid never scrolls on its own; with spanCount 4, ten icons lay out in
            // three rows.
            rvOrgIcon.setLayoutManager(new GridLayoutManager(context, spanCount) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }

                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }

        @Override
        public View getSwipeableContainerView() {
            return groupView;
        }

        @Override
        public boolean isProportionalSwipeAmountModeEnabled() {
            return false;
        }
    }

    interface GroupDraggable extends SwipeableItemConstants {

    }
}
