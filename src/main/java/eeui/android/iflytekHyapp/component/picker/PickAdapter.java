/*
 * Builds the fixed-height text rows of a picker wheel from a list of integers. A tap on a row asks
 * the RecyclerView to scroll that row into the selection row, and PickerLayoutManager reports that
 * row once the scroll comes to rest.
 */
package eeui.android.iflytekHyapp.component.picker;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The wheel's rows: each number with its suffix ("年", "月"); tapping a row turns the wheel to it.
 */
public class PickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * At a density of 3 this gives rows of 120 px.
     */
    private static final int ROW_HEIGHT_DP = 40;
    /**
     * The list is kept by reference, so changing it later needs a notify call on the adapter
     * before rows reflect the change.
     */
    private final List<Integer> mData;
    private final RecyclerView mRecyclerView;
    private String mSuffix = "";

    public PickAdapter(List<Integer> data, RecyclerView recyclerView) {
        mData = data;
        mRecyclerView = recyclerView;
    }

    /**
     * The new suffix shows only on rows bound after this call; rows already on screen keep their
     * old text until they are rebound.
     */
    public void setSuffix(String suffix) {
        mSuffix = suffix;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setGravity(Gravity.CENTER);
        row.setTextSize(18);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (ROW_HEIGHT_DP * parent.getResources().getDisplayMetrics().density)));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(mData.get(position) + mSuffix);
        // The position is read when the row is tapped, not when it is bound, so the scroll target
        // stays correct after items have moved.
        holder.itemView.setOnClickListener(v -> mRecyclerView.smoothScrollToPosition(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
