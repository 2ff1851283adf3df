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
    private PickRecycleView mRecyclerView1;
    private PickRecycleView mRecyclerView2;
    private final List<Integer> mData1 = new ArrayList<>();
    private final List<Integer> mData2 = new ArrayList<>();
    private PickerLayoutManager mLayoutManager1;
    private PickerLayoutManager mLayoutManager2;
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
        prepareBaseData();
        initView();
        initData();
        scrollYear();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.date_pick_view, this);
        mTitle = findViewById(R.id.title);
        mRecyclerView1 = findViewById(R.id.wheel_1);
        mRecyclerView2 = findViewById(R.id.wheel_2);
        mConfirm = findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    private void initData() {
        mLayoutManager1 = new PickerLayoutManager(getContext(), mRecyclerView1, 1, false, 5, 0.8f, true, 3);
        mLayoutManager1.setOnSelectedViewListener(this);
        mRecyclerView1.setLayoutManager(mLayoutManager1);
        PickAdapter wheelAdapter1 = new PickAdapter(mData1, mRecyclerView1);
        wheelAdapter1.setSuffix("年");
        mRecyclerView1.setAdapter(wheelAdapter1);

        mLayoutManager2 = new PickerLayoutManager(getContext(), mRecyclerView2, 1, false, 5, 0.8f, true, 3);
        mLayoutManager2.setOnSelectedViewListener(this);
        mRecyclerView2.setLayoutManager(mLayoutManager2);
        PickAdapter wheelAdapter2 = new PickAdapter(mData2, mRecyclerView2);
        wheelAdapter2.setSuffix("月");
        mRecyclerView2.setAdapter(wheelAdapter2);
    }

    private void scrollYear() {
        //滚动到当前年（最后）
        int y = mLayoutManager1.getItemCount();
        mRecyclerView1.scrollToPosition(y - 1);
        int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int mp = mData2.indexOf(m);
        mRecyclerView2.scrollToPosition(mp);
    }

    private void scrollYearNow() {
        //滚动到当前年（最后）
        int y = mLayoutManager1.getItemCount();
        mRecyclerView1.smoothScrollToPosition(y-1);
        int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int mp = mData2.indexOf(m);
        mRecyclerView2.smoothScrollToPosition(mp);
    }

    public void scrollToYear(int y) {
        int yp = mData1.indexOf(y);
        if (yp > -1) {
            mRecyclerView1.smoothScrollToPosition(yp);
        }
    }

    public void scrollToMonth(int m) {
        int mp = mData2.indexOf(m);
        if (mp > -1) {
            mRecyclerView2.smoothScrollToPosition(mp);
        }
    }

    public void setTitle(String title){
        mTitle.setText(title);
    }

    private void prepareBaseData() {
        mData1.addAll(getYearLists());
        mData2.addAll(getMonthLists());
    }

    private List<Integer> getYearLists() {
        int currentLongTimeYear = Calendar.getInstance().get(Calendar.YEAR);
        List<Integer> yearList = new ArrayList<>();
        for (int i = currentLongTimeYear - 21; i <= currentLongTimeYear; i++) {
            yearList.add(i);
        }
        return yearList;
    }

    private List<Integer> getMonthLists() {
        List<Integer> yearList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            yearList.add(i);
        }
        return yearList;
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirm) {
            int y = mLayoutManager1.getCenterPosition();
            int m = mLayoutManager2.getCenterPosition();
            Log.i(TAG, "onClick: " + String.valueOf(mData1.get(y)) + String.valueOf(mData2.get(m)));
            if (mEvent!= null){
                mEvent.onChoose(mData1.get(y), mData2.get(m));
            }
        } else {
            if (mEvent!= null){
                mEvent.onClose();
            }
        }
    }

    @Override
    public void onSelectedView(View view, int selected, int position) {
        Log.i(TAG, "onSelectedView: "+selected + ",position:"+position);
    }
}
