/*
 * Bottom-anchored dialog holding a title row, a confirm button and one NumberPicker whose values
 * are indices into the last list passed to setPicker. Confirm dismisses the dialog and reports the
 * selected index as the first argument, with the other two always 0. setPicker should run before
 * setSelectOptions, because the valid range comes from it.
 */
package com.veldavio.campus.android.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 单列选项选择器 (底部对话框: 标题、确定、滚轮)
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private Dialog dialog;
    private TextView titleView;
    private NumberPicker picker;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setPadding(30, 20, 30, 20);
        // Zero width with weight 1 makes the title take all the space left of the confirm button.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView submit = new TextView(context);
        submit.setText("确定");
        submit.setTextColor(0xFF1E88E5);
        submit.setPadding(30, 20, 30, 20);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed even when no listener is set.
                dismiss();
                if (listener != null) {
                    listener.onOptionsSelect(picker.getValue(), 0, 0);
                }
            }
        });
        bar.addView(submit);
        root.addView(bar);

        picker = new NumberPicker(context);
        // Blocking descendant focus stops the picker's inner edit text from taking focus and
        // opening the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        root.addView(picker);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public void setPicker(ArrayList<T> options) {
        String[] values = new String[options.size()];
        for (int i = 0; i < values.length; i++) {
            // Each option is shown through String.valueOf, so T's toString decides the label, and
            // a null element prints as null.
            values[i] = String.valueOf(options.get(i));
        }
        // Displayed values are cleared before the range changes, because NumberPicker throws if
        // the current array is shorter than the new range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // An empty list gives the range 0..0 with default labels, so confirm reports index 0;
        // three options give 0..2.
        picker.setMaxValue(Math.max(values.length - 1, 0));
        if (values.length > 0) {
            picker.setDisplayedValues(values);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCyclic(boolean cyclic) {
        picker.setWrapSelectorWheel(cyclic);
    }

    public void setSelectOptions(int option1) {
        // Out-of-range indexes are ignored and leave the current selection unchanged.
        if (option1 >= picker.getMinValue() && option1 <= picker.getMaxValue()) {
            picker.setValue(option1);
        }
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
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
