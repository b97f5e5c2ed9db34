// Stand-in for FlycoTabLayout's CommonTabLayout (no registry serves FlycoTabLayout): a row of icon + title tabs
// with a selection callback and per-tab message dots. notifyDataSetChanged() rebuilds the tabs,
// showMsg(int,int) shows a tab's dot or count, hideMsg(int) hides it.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Each tab gets only a title and an icon, and no indicator, underline or divider is drawn; the tl_
 * XML attributes are ignored in this stub, unlike FlycoTabLayout, which styles and draws these
 * parts from them.
 */
public class CommonTabLayout extends LinearLayout {
    private static final int SELECTED_COLOR = 0xFF333333;
    private static final int UNSELECTED_COLOR = 0xFF999999;

    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        // A null list gives no tabs in this stub, unlike FlycoTabLayout, which throws
        // IllegalStateException for a null or empty list.
        this.tabEntities = tabEntities == null ? new ArrayList<CustomTabEntity>() : tabEntities;
        notifyDataSetChanged();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Rebuilds the tab views from the tab data. */
    public void notifyDataSetChanged() {
        removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(VERTICAL);
            content.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            content.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
            TextView title = new TextView(getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            title.setText(tabEntities.get(i).getTabTitle());
            content.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    Gravity.CENTER));
            TextView msg = new TextView(getContext());
            msg.setTextColor(Color.WHITE);
            msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            msg.setGravity(Gravity.CENTER);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFF44336);
            bg.setCornerRadius(dp(8));
            msg.setBackgroundDrawable(bg);
            msg.setVisibility(GONE);
            FrameLayout.LayoutParams msgParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            msgParams.leftMargin = dp(20);
            msgParams.topMargin = dp(2);
            tab.addView(msg, msgParams);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != position) {
                        currentTab = position;
                        updateTabStyles();
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (currentTab >= tabEntities.size()) {
            currentTab = 0;
        }
        updateTabStyles();
    }

    /** Shows a dot on the tab: num > 0 shows the number, otherwise a plain dot. */
    public void showMsg(int position, int num) {
        // An out-of-range position is ignored here, unlike FlycoTabLayout, which moves a position
        // past the end to the last tab.
        TextView msg = msgView(position);
        if (msg == null) {
            return;
        }
        ViewGroup.LayoutParams lp = msg.getLayoutParams();
        if (num <= 0) {
            msg.setText("");
            lp.width = dp(8);
            lp.height = dp(8);
        } else {
            msg.setText(num > 99 ? "99+" : String.valueOf(num));
            msg.setPadding(dp(4), 0, dp(4), 0);
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = dp(16);
        }
        msg.setLayoutParams(lp);
        msg.setVisibility(VISIBLE);
    }

    /** Hides the tab's dot. */
    public void hideMsg(int position) {
        TextView msg = msgView(position);
        if (msg != null) {
            msg.setVisibility(GONE);
        }
    }

    private TextView msgView(int position) {
        if (position < 0 || position >= getChildCount()) {
            return null;
        }
        return (TextView) ((FrameLayout) getChildAt(position)).getChildAt(1);
    }

    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout content = (LinearLayout) ((FrameLayout) getChildAt(i)).getChildAt(0);
            CustomTabEntity entity = tabEntities.get(i);
            boolean selected = i == currentTab;
            ((ImageView) content.getChildAt(0)).setImageResource(selected ? entity.getTabSelectedIcon()
                    : entity.getTabUnselectedIcon());
            ((TextView) content.getChildAt(1)).setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
