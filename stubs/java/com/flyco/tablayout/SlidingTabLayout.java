// Stand-in for FlycoTabLayout's SlidingTabLayout (no registry serves FlycoTabLayout): a scrollable row of title
// tabs bound to a ViewPager, with an indicator under the selected tab and per-tab message dots.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * The tl_ XML attributes are ignored and the indicator is a fixed 2 dp bar in this stub, unlike
 * FlycoTabLayout, which takes the indicator and text styles from those attributes.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int SELECTED_COLOR = 0xFF333333;
    private static final int UNSELECTED_COLOR = 0xFF999999;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    private OnTabSelectListener listener;
    private int currentTab;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentTab = position;
            updateTabStyles();
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager vp) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = vp;
        // A null ViewPager fails here with a NullPointerException and a null adapter gives no tabs
        // in this stub, unlike FlycoTabLayout, which throws IllegalStateException for either.
        viewPager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = vp.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            tabsContainer.addView(createTab(i, title == null ? "" : title),
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        currentTab = vp.getCurrentItem();
        updateTabStyles();
    }

    public void showMsg(int position, int num) {
        TabView tab = tab(position);
        if (tab == null) {
            return;
        }
        ViewGroup.LayoutParams lp = tab.msg.getLayoutParams();
        if (num <= 0) {
            tab.msg.setText("");
            tab.msg.setPadding(0, 0, 0, 0);
            lp.width = dp(8);
            lp.height = dp(8);
        } else {
            tab.msg.setText(num > 99 ? "99+" : String.valueOf(num));
            tab.msg.setPadding(dp(4), 0, dp(4), 0);
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = dp(16);
        }
        tab.msg.setLayoutParams(lp);
        tab.msg.setVisibility(VISIBLE);
    }

    /** Places the message dot leftPadding dp right of the title's centre, its bottom bottomPadding dp above the title. */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        // leftPadding counts from the title's centre in this stub, unlike FlycoTabLayout, which
        // counts it from the right edge of the title text; an out-of-range position is ignored,
        // where the library moves a position past the end to the last tab.
        TabView tab = tab(position);
        if (tab != null) {
            tab.msgLeft = dp(leftPadding);
            tab.msgBottom = dp(bottomPadding);
            tab.requestLayout();
        }
    }

    public void hideMsg(int position) {
        TabView tab = tab(position);
        if (tab != null) {
            tab.msg.setVisibility(GONE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View selected = tabsContainer.getChildAt(currentTab);
        if (selected != null) {
            int height = getHeight();
            canvas.drawRect(selected.getLeft() + dp(10), height - dp(2), selected.getRight() - dp(10), height,
                    indicatorPaint);
        }
    }

    private View createTab(final int position, CharSequence title) {
        TabView tab = new TabView(getContext());
        tab.title.setText(title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null && viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            }
        });
        return tab;
    }

    private TabView tab(int position) {
        View v = tabsContainer.getChildAt(position);
        return v instanceof TabView ? (TabView) v : null;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TabView tab = (TabView) tabsContainer.getChildAt(i);
            tab.title.setTextColor(i == currentTab ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
        View selected = tabsContainer.getChildAt(currentTab);
        if (selected != null) {
            smoothScrollTo(Math.max(0, selected.getLeft() - (getWidth() - selected.getWidth()) / 2), 0);
        }
        invalidate();
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** One tab: a centred title and a message dot placed relative to the title. */
    private static class TabView extends FrameLayout {
        final TextView title;
        final TextView msg;
        int msgLeft = Integer.MIN_VALUE;
        int msgBottom = Integer.MIN_VALUE;

        TabView(Context context) {
            super(context);
            int pad = (int) (15 * getResources().getDisplayMetrics().density);
            setPadding(pad, 0, pad, 0);
            title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setSingleLine(true);
            addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            msg = new TextView(context);
            msg.setTextColor(Color.WHITE);
            msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            msg.setGravity(Gravity.CENTER);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFF44336);
            bg.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            msg.setBackgroundDrawable(bg);
            msg.setVisibility(GONE);
            addView(msg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (msg.getVisibility() == GONE) {
                return;
            }
            int x = msgLeft == Integer.MIN_VALUE ? title.getRight()
                    : (title.getLeft() + title.getRight()) / 2 + msgLeft;
            int y = msgBottom == Integer.MIN_VALUE ? title.getTop() - msg.getMeasuredHeight() / 2
                    : title.getTop() - msgBottom - msg.getMeasuredHeight();
            msg.layout(x, y, x + msg.getMeasuredWidth(), y + msg.getMeasuredHeight());
        }
    }
}
