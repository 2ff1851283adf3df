/* Stand-in for Apache Weex (not served by any registry): the stock time picker of an input component. */
package com.taobao.weex.ui.component.helper;

import android.app.TimePickerDialog;

import com.taobao.weex.ui.component.AbstractEditComponent;

import java.util.Calendar;
import java.util.Locale;

public class WXTimeInputHelper {
    public static void pickTime(final AbstractEditComponent component) {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(component.getContext(), (view, hour, minute) -> {
            String value = String.format(Locale.US, "%02d:%02d", hour, minute);
            component.getHostView().setText(value);
            component.performOnChange(value);
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }
}
