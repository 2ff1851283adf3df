package eeui.android.iflytekHyapp.component.picker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 滚轮：a list whose rows are picked by scrolling them into the selection row (see
 * PickerLayoutManager).
 */
public class PickRecycleView extends RecyclerView {

    public PickRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No glow at the ends, because the padding already lets the first and last rows reach the
        // selection row.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
