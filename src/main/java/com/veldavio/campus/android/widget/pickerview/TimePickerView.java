/*
 * Bottom-anchored dialog with month, day, hour and minute NumberPickers over a Calendar that holds
 * the year and the last time set. The constructor builds the wheels and then calls setTime with
 * the current time, so the wheels and the calendar start in sync. On confirm, the wheel values are
 * written onto a copy of that calendar, and the resulting Date, with seconds and milliseconds
 * zeroed, goes to the listener.
 */
package com.veldavio.campus.android.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器 (底部对话框: 月、日、时、分 滚轮; 年取当前设置的时间)
 */
public class TimePickerView {

    public enum TimePickerType {
        MONTH_DAY_HOUR_MIN
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private Dialog dialog;
    private NumberPicker month, day, hour, minute;
    /**
     * Holds the year and the base fields used on confirm; setTime overwrites it.
     */
    private Calendar calendar = Calendar.getInstance();
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, TimePickerType type) {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        TextView submit = new TextView(context);
        submit.setText("确定");
        submit.setTextColor(0xFF1E88E5);
        submit.setGravity(Gravity.RIGHT);
        submit.setPadding(30, 20, 30, 20);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // A clone leaves the stored calendar unchanged, so each confirm starts from
                    // the same base.
                    Calendar c = (Calendar) calendar.clone();
                    // Day is set to 1 before the month so a day the new month lacks can't roll it
                    // forward: from 31 Jan, picking Feb would otherwise land in early March.
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    c.set(Calendar.MONTH, month.getValue() - 1);
                    // The day wheel allows 31 for every month, so the day is clamped to the
                    // month's length in the stored year: 31 with Feb in a non-leap year gives 28.
                    c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    c.set(Calendar.HOUR_OF_DAY, hour.getValue());
                    c.set(Calendar.MINUTE, minute.getValue());
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    listener.onTimeSelect(c.getTime());
                }
            }
        });
        root.addView(submit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        // Fixed ranges; the day wheel doesn't shrink for short months, and the confirm handler
        // clamps the day instead.
        month = addWheel(context, wheels, 1, 12);
        day = addWheel(context, wheels, 1, 31);
        hour = addWheel(context, wheels, 0, 23);
        minute = addWheel(context, wheels, 0, 59);
        root.addView(wheels);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        // Must run after the wheels exist, since setTime writes to them.
        setTime(new Date());
    }

    private NumberPicker addWheel(Context context, LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        // Stops the inner edit text from taking focus.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        parent.addView(picker);
        return picker;
    }

    public void setTime(Date date) {
        // Null means now. Calendar months are 0-based, so 1 is added for the 1–12 wheel.
        calendar.setTime(date == null ? new Date() : date);
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minute.setValue(calendar.get(Calendar.MINUTE));
    }

    public void setCyclic(boolean cyclic) {
        // Wrapping is applied to all four wheels together.
        month.setWrapSelectorWheel(cyclic);
        day.setWrapSelectorWheel(cyclic);
        hour.setWrapSelectorWheel(cyclic);
        minute.setWrapSelectorWheel(cyclic);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
