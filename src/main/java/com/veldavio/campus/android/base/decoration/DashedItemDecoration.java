/*
 * Draws a dashed horizontal line under each visible RecyclerView child, over the item content,
 * from leftOffset across to the parent width minus rightOffset. Color, offsets, dash length and
 * whether the last visible child gets a line are set through the constructors or setters and read
 * again on every onDrawOver pass.
 */
package com.veldavio.campus.android.base.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldavio.campus.android.util.DensityUtil;

/**
 * 在每个item的底部画一条虚线。
 * 不想画最下面那个的时候，可设置参数为false。
 */

public class DashedItemDecoration extends RecyclerView.ItemDecoration {

    private int leftOffset = 0;
    private int rightOffset = 0;
    private int color = Color.BLACK;
    /**
     * When false, the line under the last attached child view is skipped, not the line under the
     * adapter's last item.
     */
    private boolean drawLastItem = false;
    private int strokeWidth = DensityUtil.dp2px(1);
    /**
     * Used for both the drawn and the blank part of each dash, so with the default 5 dp the
     * pattern is 5 dp on, 5 dp off.
     */
    private int dashLength = DensityUtil.dp2px(5);

    public DashedItemDecoration(){

    }

    public DashedItemDecoration(int color){
        this.color = color;
    }

    public DashedItemDecoration(int color, boolean drawLastItem){
        this.color = color;
        this.drawLastItem = drawLastItem;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

        final int left = leftOffset;
        final int right = parent.getWidth() - rightOffset;

        // With 5 visible children and drawLastItem false, lines are drawn under the first 4 only;
        // with no children the count is -1 and the loop does not run.
        int childCount = drawLastItem ? parent.getChildCount() : parent.getChildCount() - 1;

        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Top and bottom are equal, so the path is a horizontal line at the child's bottom
            // edge plus its bottom margin.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top;

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            Path path = new Path();
            path.moveTo(left, top);
            path.lineTo(right, bottom);


            // The phase of 10 shifts where the dash pattern starts along the line.
            PathEffect effects = new DashPathEffect(new float[]{dashLength, dashLength}, 10);
            paint.setPathEffect(effects);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, paint);
        }

    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setRightOffset(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawLastItem(boolean drawLastItem) {
        this.drawLastItem = drawLastItem;
    }

    public void setDashLength(int dashLength) {
        this.dashLength = dashLength;
    }
}
