/*
 * Year-and-month picker built from two wheel lists. The years run from the current year minus 21
 * up to the current year, 22 values in ascending order, and the months run from 1 to 12. The
 * constructor fills the lists, inflates the layout, attaches a PickerLayoutManager and a suffixed
 * PickAdapter to each wheel, then jumps to the current year and month. On confirm, each manager's
 * center position is used as an index into its list, and the values go to the DatePickEvent. The
 * close button calls onClose.
 */
package eeui.android.iflytekHyapp.component.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eeui.android.iflytekHyapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerView extends RelativeLayout implements View.OnClickListener, PickerLayoutManager.OnSelectedViewListener {

    private static final String TAG = "DatePickerView";
    private PickRecycleView mYearRecyclerView;
    private PickRecycleView mMonthRecyclerView;
    /**
     * Passed to the year adapter; the wheel positions map to these values by index.
     */
    private final List<Integer> mYears = new ArrayList<>();
    private final List<Integer> mMonths = new ArrayList<>();
    private PickerLayoutManager mYearLayoutManager;
    private PickerLayoutManager mMonthLayoutManager;
    private TextView mTitle;
    private DatePickEvent mEvent;
    private Button mConfirm;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public void setEvent(DatePickEvent e) {
        this.mEvent = e;
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Order matters: the lists must be filled before initData hands them to the adapters, and
        // the managers must exist before scrollYear reads the item count.
        prepareBaseData();
        initView();
        initData();
        scrollYear();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.date_pick_view, this);
        mTitle = findViewById(R.id.title);
        mYearRecyclerView = findViewById(R.id.wheel_1);
        mMonthRecyclerView = findViewById(R.id.wheel_2);
        mConfirm = findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    private void initData() {
        mYearLayoutManager = new PickerLayoutManager(getContext(), mYearRecyclerView, 1, false, 5, 0.8f, true, 3);
        mYearLayoutManager.setOnSelectedViewListener(this);
        mYearRecyclerView.setLayoutManager(mYearLayoutManager);
        PickAdapter yearAdapter = new PickAdapter(mYears, mYearRecyclerView);
        yearAdapter.setSuffix("年");
        mYearRecyclerView.setAdapter(yearAdapter);

        mMonthLayoutManager = new PickerLayoutManager(getContext(), mMonthRecyclerView, 1, false, 5, 0.8f, true, 3);
        mMonthLayoutManager.setOnSelectedViewListener(this);
        mMonthRecyclerView.setLayoutManager(mMonthLayoutManager);
        PickAdapter monthAdapter = new PickAdapter(mMonths, mMonthRecyclerView);
        monthAdapter.setSuffix("月");
        mMonthRecyclerView.setAdapter(monthAdapter);
    }

    private void scrollYear() {
        //滚动到当前年（最后）
        int y = mYearLayoutManager.getItemCount();
        mYearRecyclerView.scrollToPosition(y - 1);
        // Calendar.MONTH is zero-based, so adding 1 matches the 1–12 list. For example, March
        // gives 2+1=3, which is at index 2.
        int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int mp = mMonths.indexOf(m);
        mMonthRecyclerView.scrollToPosition(mp);
    }

    private void scrollYearNow() {
        //滚动到当前年（最后）
        int y = mYearLayoutManager.getItemCount();
        mYearRecyclerView.smoothScrollToPosition(y-1);
        int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int mp = mMonths.indexOf(m);
        mMonthRecyclerView.smoothScrollToPosition(mp);
    }

    public void scrollToYear(int y) {
        // A year outside the 22-year range gives -1 and leaves the wheel where it is; for current
        // year Y, only Y-21 to Y move it.
        int yp = mYears.indexOf(y);
        if (yp > -1) {
            mYearRecyclerView.smoothScrollToPosition(yp);
        }
    }

    public void scrollToMonth(int m) {
        // Values outside 1–12 are ignored the same way.
        int mp = mMonths.indexOf(m);
        if (mp > -1) {
            mMonthRecyclerView.smoothScrollToPosition(mp);
        }
    }

    public void setTitle(String title){
        mTitle.setText(title);
    }

    private void prepareBaseData() {
        mYears.addAll(getYearLists());
        mMonths.addAll(getMonthLists());
    }

    private List<Integer> getYearLists() {
        int currentLongTimeYear = Calendar.getInstance().get(Calendar.YEAR);
        List<Integer> yearList = new ArrayList<>();
        // The bounds are inclusive, so the loop adds 22 years ending with the current one.
        for (int i = currentLongTimeYear - 21; i <= currentLongTimeYear; i++) {
            yearList.add(i);
        }
        return yearList;
    }

    private List<Integer> getMonthLists() {
        List<Integer> monthList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            monthList.add(i);
        }
        return monthList;
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirm) {
            // The center positions are used directly as list indexes, so they must fall within the
            // lists' bounds.
            int y = mYearLayoutManager.getCenterPosition();
            int m = mMonthLayoutManager.getCenterPosition();
            // The year and month are joined with no separator.
            Log.i(TAG, "onClick: " + String.valueOf(mYears.get(y)) + String.valueOf(mMonths.get(m)));
            if (mEvent!= null){
                mEvent.onChoose(mYears.get(y), mMonths.get(m));
            }
        } else {
            if (mEvent!= null){
                mEvent.onClose();
            }
        }
    }

    @Override
    public void onSelectedView(View view, int selected, int position) {
        // Selection changes are only logged; the chosen values are read at confirm time.
        Log.i(TAG, "onSelectedView: "+selected + ",position:"+position);
    }
}
