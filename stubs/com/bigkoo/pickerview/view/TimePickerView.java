/*
 * Builds the whole dialog in its constructor from the builder's fields. The library can also show
 * hour, minute and second wheels, but here only a date is picked, and submit reports it at
 * midnight in the default time zone.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView (not served): a dialog with a title, cancel and submit buttons
 * and the platform's date picker, within the range and at the date given; submit hands the date
 * to the listener.
 */
public class TimePickerView {
    private final Dialog dialog;
    private final LinearLayout container;
    private OnDismissListener onDismissListener;

    public TimePickerView(TimePickerBuilder builder) {
        Context context = builder.context;
        dialog = new Dialog(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = button(context, builder.cancelText, builder.cancelColor, builder.buttonSize);
        TextView title = new TextView(context);
        title.setText(builder.titleText);
        title.setTextColor(builder.titleColor);
        title.setTextSize(builder.titleSize);
        title.setGravity(Gravity.CENTER);
        Button submit = button(context, builder.submitText, builder.submitColor, builder.buttonSize);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        DatePicker picker = new DatePicker(context);
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        if (builder.startDate != null) {
            picker.setMinDate(builder.startDate.getTimeInMillis());
        }
        if (builder.endDate != null) {
            picker.setMaxDate(builder.endDate.getTimeInMillis());
        }
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        container.addView(bar);
        container.addView(picker);
        dialog.setContentView(container);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            builder.listener.onTimeSelect(picked.getTime(), v);
            dialog.dismiss();
        });
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(this);
            }
        });
    }

    private static Button button(Context context, String text, int color, int size) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(size);
        return button;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    public void show() {
        dialog.show();
    }
}
