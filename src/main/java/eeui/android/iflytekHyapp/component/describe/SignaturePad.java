package eeui.android.iflytekHyapp.component.describe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 签名板：draws the finger's strokes in the pen colour, thinner the faster they move, between the
 * minimum and maximum widths (in dp).
 */
public class SignaturePad extends View {
    /** A stroke this fast (px per ms) or faster is drawn at the minimum width. */
    private static final float FAST = 3f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Segments as x1, y1, x2, y2, width. */
    private final List<float[]> mSegments = new ArrayList<>();
    private float mMinWidth;
    private float mMaxWidth;
    /**
     * The last point, width and time carry over from one touch event to the next.
     */
    private float mLastX;
    private float mLastY;
    private float mLastWidth;
    private long mLastTime;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.BLACK);
        setMinWidth(3);
        setMaxWidth(7);
    }

    public void setPenColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setMinWidth(float minWidth) {
        // Stored in px. Segments already drawn keep the widths they were given.
        mMinWidth = minWidth * getResources().getDisplayMetrics().density;
    }

    public void setMaxWidth(float maxWidth) {
        mMaxWidth = maxWidth * getResources().getDisplayMetrics().density;
    }

    public void clear() {
        mSegments.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking the stroke in the middle of a gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Each stroke starts at the middle width, for example 5 dp for widths of 3 and 7.
                mLastWidth = (mMinWidth + mMaxWidth) / 2;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Speed in px per ms since the last event. The divisor is at least 1, so two
                // events in the same millisecond do not divide by zero.
                float velocity = (float) Math.hypot(x - mLastX, y - mLastY) / Math.max(1, event.getEventTime() - mLastTime);
                // Falls linearly from the maximum at rest to the minimum at FAST. For example, 3
                // to 7 dp at 1.5 px/ms gives 7 − 4 × 0.5 = 5 dp.
                float width = Math.max(mMinWidth, mMaxWidth - (mMaxWidth - mMinWidth) * velocity / FAST);
                // Half of the last width is kept, so the line thins and thickens smoothly.
                mLastWidth = (width + mLastWidth) / 2;
                mSegments.add(new float[]{mLastX, mLastY, x, y, mLastWidth});
                invalidate();
                break;
            default:
                // Other actions, such as a second finger, are not consumed and leave the last
                // point unchanged.
                return false;
        }
        mLastX = x;
        mLastY = y;
        mLastTime = event.getEventTime();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (float[] segment : mSegments) {
            // Each segment keeps its own width. The paint is shared, so a new pen colour repaints
            // old strokes too.
            mPaint.setStrokeWidth(segment[4]);
            canvas.drawLine(segment[0], segment[1], segment[2], segment[3], mPaint);
        }
    }
}
