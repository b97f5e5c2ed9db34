/*
 * Paints solid rectangle dividers between RecyclerView children from one ShapeDrawable, whose
 * intrinsic height is used as the divider thickness in both orientations. In VERTICAL mode a band
 * is drawn below each child, and getItemOffsets reserves that thickness under every item except
 * the adapter's last. In HORIZONTAL mode bands are drawn to the right of each child. Sizes are
 * given in dp and converted to pixels with DensityUtil, and the stored context serves the later
 * setters.
 */
package com.veldavio.campus.android.base.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldavio.campus.android.util.DensityUtil;

/**
 * for RecyclerView divider
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * One drawable is reused for every child; its bounds are reset before each draw.
     */
    private ShapeDrawable divider = new ShapeDrawable();
    private int orientation;
    /**
     * Needed by setDividerColorResource and setDividerHeight after construction.
     */
    private Context context;

    public DividerItemDecoration(Context context, int orientation) {
        this.divider.setIntrinsicHeight(DensityUtil.dip2px(context, 1));
        this.divider.setShape(new RectShape());
        this.divider.getPaint().setColor(Color.parseColor("#F7F8F9"));
        // Any value other than HORIZONTAL or VERTICAL throws IllegalArgumentException here, before
        // the context is stored.
        this.setOrientation(orientation);
        this.context = context;
    }

    public DividerItemDecoration(Context context, int orientation, int color, int height) {
        this.divider.setIntrinsicHeight(DensityUtil.dip2px(context, height));
        this.divider.setShape(new RectShape());
        this.divider.getPaint().setColor(color);
        this.setOrientation(orientation);
        this.context = context;
    }
    /**
     * colorId is a color resource id resolved through the stored context.
     */
    public void setDividerColorResource(int colorId){
        this.divider.getPaint().setColor(this.context.getResources().getColor(colorId));
    }
    public void setDividerHeight(int height){
        // height is in dp; the pixel value becomes the new thickness used by both drawing and
        // getItemOffsets.
        int px = DensityUtil.dip2px(this.context, height);
        this.divider.setIntrinsicHeight(px);
    }
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        } else {
            this.orientation = orientation;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // Only the two constants can be stored, so anything other than VERTICAL is HORIZONTAL.
        if (this.orientation == VERTICAL) {
            this.drawVertical(c, parent);
        } else {
            this.drawHorizontal(c, parent);
        }

    }

    /**
     * Each band spans the parent's padded width. For a child whose bottom is 200 px with no margin
     * and a 2 px thickness, the bounds run from 200 to 202.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + this.divider.getIntrinsicHeight();
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }

    }

    /**
     * The band's width is the intrinsic height, so thickness is the same in both orientations; it
     * spans the parent's padded height.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + this.divider.getIntrinsicHeight();
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (this.orientation == VERTICAL) {
            // The adapter's item count decides the last item, not the number of attached views.
            if (!this.isLastItem(itemPosition, parent.getAdapter().getItemCount())) {
                outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
            } else {
                // For the last item no bottom gap is reserved; only a right offset of the
                // drawable's intrinsic width is set.
                outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
            }
        } else {
            outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }

    }

    private boolean isLastItem(int itemPosition, int adapterItemCount) {
        // With 5 items, position 4 counts as last; with 0 items every position does, since the
        // bound is -1.
        return itemPosition >= adapterItemCount - 1;
    }
}
