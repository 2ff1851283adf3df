package com.bigkoo.pickerview.listener;

/** Stand-in for Android-PickerView (not served): hears the picker close. */
public interface OnDismissListener {
    void onDismiss(Object o);
}
