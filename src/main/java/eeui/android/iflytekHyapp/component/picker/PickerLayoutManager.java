package eeui.android.iflytekHyapp.component.picker;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays a wheel out as itemCount visible rows, the selectedRow-th (from 1) of them being the
 * selection row: the list is padded so that its first and last items can reach it, a scroll comes
 * to rest with a row in it, and the other rows are shrunk by scale (and faded, if isAlpha) with
 * their distance from it. The listener hears of each row that comes to rest there.
 */
public class PickerLayoutManager extends LinearLayoutManager {

    public interface OnSelectedViewListener {
        /**
         * @param selected the adapter position of the selected row
         * @param position its index among the wheel's visible rows
         */
        void onSelectedView(View view, int selected, int position);
    }

    private final RecyclerView mRecyclerView;
    private final int mItemCount;
    private final float mScale;
    private final boolean mIsAlpha;
    private final int mSelectedRow;
    private final LinearSnapHelper mSnapHelper = new LinearSnapHelper();
    private OnSelectedViewListener mListener;
    private int mPendingPosition;

    public PickerLayoutManager(Context context, RecyclerView recyclerView, int orientation, boolean reverseLayout,
                               int itemCount, float scale, boolean isAlpha, int selectedRow) {
        super(context, orientation, reverseLayout);
        mRecyclerView = recyclerView;
        mItemCount = itemCount;
        mScale = scale;
        mIsAlpha = isAlpha;
        mSelectedRow = selectedRow;
        // The snap helper brings a fling to rest with a row centred in the padded area, which is
        // the selection row. findSnapView later reports which row that is.
        mSnapHelper.attachToRecyclerView(recyclerView);
    }

    public void setOnSelectedViewListener(OnSelectedViewListener listener) {
        mListener = listener;
    }

    /** The adapter position of the row in the selection row (the last one asked for before layout). */
    public int getCenterPosition() {
        View center = mSnapHelper.findSnapView(this);
        // Before the first layout there is no child to snap to, so the position last scrolled to
        // stands in.
        return center == null ? mPendingPosition : getPosition(center);
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        mPendingPosition = position;
        super.smoothScrollToPosition(recyclerView, state, position);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() > 0 && getHeight() > 0) {
            // For example, a height of 500 with 5 rows gives 100 px rows. With selectedRow 3 the
            // padding is 200 px top and 200 px bottom, leaving the middle 100 px as the selection
            // row.
            int row = getHeight() / mItemCount;
            // Padding is set only when it differs, since setPadding requests another layout.
            if (getPaddingTop() != row * (mSelectedRow - 1)) {
                // Rows must draw into the padding, or only the selection row would show.
                mRecyclerView.setClipToPadding(false);
                mRecyclerView.setPadding(0, row * (mSelectedRow - 1), 0, row * (mItemCount - mSelectedRow));
            }
        }
        super.onLayoutChildren(recycler, state);
        // Shading after layout means rows are sized correctly before any scroll happens.
        shade();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        shade();
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        View center = mSnapHelper.findSnapView(this);
        // Reports only at rest, because the snap view changes on every frame while scrolling.
        if (state == RecyclerView.SCROLL_STATE_IDLE && center != null && mListener != null) {
            mPendingPosition = getPosition(center);
            // position is the child's index among the laid-out children, or -1 if it is not found.
            mListener.onSelectedView(center, mPendingPosition, indexOfChild(center));
        }
    }

    private int indexOfChild(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == view) {
                return i;
            }
        }
        return -1;
    }

    private void shade() {
        // The centre of the padded area, which is the centre of the selection row.
        float middle = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Distance from that centre in row heights. Math.max guards against children of zero
            // height.
            float rows = Math.abs((child.getTop() + child.getBottom()) / 2f - middle) / Math.max(1, child.getHeight());
            // factor is 1 at the centre and 0 at selectedRow rows away or more; with selectedRow
            // 3, one row off gives 2/3.
            float factor = 1 - Math.min(1f, rows / mSelectedRow);
            // Scale runs from 1 at the centre down to mScale; with mScale 0.7 and factor 2/3 it is
            // 0.9.
            float scale = mScale + (1 - mScale) * factor;
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (mIsAlpha) {
                // Alpha runs from 1 at the centre down to 0.3.
                child.setAlpha(0.3f + 0.7f * factor);
            }
        }
    }
}
