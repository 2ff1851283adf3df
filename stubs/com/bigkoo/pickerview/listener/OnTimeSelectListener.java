package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Stand-in for Android-PickerView (not served): hears the date picked. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
