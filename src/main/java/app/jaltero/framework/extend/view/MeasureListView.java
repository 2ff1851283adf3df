/*
 * A ListView without scrollbars that measures to the height of all its rows and takes every touch,
 * so it never scrolls itself.
 */
package app.jaltero.framework.extend.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MeasureListView extends ListView {

    @SuppressLint("ClickableViewAccessibility")
    public MeasureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setVerticalScrollBarEnabled(false);
        this.setFastScrollEnabled(false);
        //消费所有触摸事件，列表自身不滚动
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event returns true, so the listener consumes each touch and the list's own
                // touch handling, including item clicks, never runs.
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else {
                    return true;
                }
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A large AT_MOST height lets ListView measure every row, so the view is as tall as its
        // content.
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, measureSpec);
    }

}
