/*
 * A list view that shows logcat lines in green monospace text. When it is created it copies the
 * lines LogcatManager already holds, and while it is attached it is registered as a listener,
 * which starts the reader if it is not running. New lines arrive on the reader thread and are
 * posted to the view's thread before they reach the adapter.
 */
package com.iflytek.logcatView.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Process;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the lines LogcatManager reads, following new ones. Unless isNoFilter is set, only the
 * lines of this app's process are shown.
 */
public class LogcatView extends ListView implements LogcatManager.OnLogListener {

    public static boolean isNoFilter = false;

    /**
     * The static flag is read once per view, so changing it later affects only views made
     * afterwards.
     */
    private final boolean noFilter = isNoFilter;
    private final String pid = String.valueOf(Process.myPid());
    private final ArrayAdapter<String> adapter;

    public LogcatView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
        List<String> shown = new ArrayList<>();
        for (String line : LogcatManager.getLines()) {
            if (shows(line)) {
                shown.add(line);
            }
        }
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, shown) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                android.widget.TextView view = (android.widget.TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.GREEN);
                view.setTextSize(11);
                view.setTypeface(Typeface.MONOSPACE);
                return view;
            }
        };
        setAdapter(adapter);
    }

    /**
     * A threadtime line reads "date time pid tid priority tag: message".
     */
    private boolean shows(String line) {
        if (noFilter) {
            return true;
        }
        // A limit of 4 keeps the message whole: in "01-02 10:00:00.123 1234 1240 D tag: hi",
        // parts[2] is "1234", which is compared with the pid. A header such as "---------
        // beginning of main" has "of" there and is hidden.
        String[] parts = line.trim().split("\\s+", 4);
        return parts.length > 2 && parts[2].equals(pid);
    }

    @Override
    public void onLog(final String line) {
        if (shows(line)) {
            // The adapter is changed only on the view's thread, so the add is posted there from
            // the reader thread.
            post(() -> adapter.add(line));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogcatManager.start(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener stops deliveries to this view but leaves LogcatManager reading.
        LogcatManager.removeListener(this);
        super.onDetachedFromWindow();
    }
}
