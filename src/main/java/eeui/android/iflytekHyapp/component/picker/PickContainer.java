/*
 * Weex container that hosts a DatePickerView and bridges it to JavaScript. It inflates the layout,
 * finds the picker and registers itself as the picker's event receiver. JS calls scrollToYear and
 * scrollToMonth on the UI thread with string values that are parsed and forwarded. A confirmed
 * choice fires "click" with year and month, and a close fires "goBack".
 */
package eeui.android.iflytekHyapp.component.picker;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.jaltero.framework.extend.module.eeuiParse;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;

import eeui.android.iflytekHyapp.R;

import java.util.HashMap;
import java.util.Map;

public class PickContainer extends WXVContainer<ViewGroup>
        implements DatePickEvent {


    DatePickerView mPickView;

    public PickContainer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ViewGroup initComponentHostView(@NonNull Context mContext) {
        ViewGroup mView = (ViewGroup) ((Activity) mContext).getLayoutInflater().
                inflate(R.layout.pick_container, null);

        mPickView = mView.findViewById(R.id.date_pick);
        // Registering here means the confirm and close buttons reach this container from the first
        // click.
        mPickView.setEvent(this);

        if (getEvents().contains("ready")) {
            fireEvent("ready");
        }
        return mView;
    }


    @JSMethod(uiThread = true)
    public void scrollToYear(String year) {
        // The string is parsed to an int; a year outside the picker's range leaves the wheel
        // unchanged.
        int y = eeuiParse.parseInt(year);
        mPickView.scrollToYear(y);
    }

    @JSMethod(uiThread = true)
    public void scrollToMonth(String month) {
        int m = eeuiParse.parseInt(month);
        mPickView.scrollToMonth(m);
    }

    @Override
    public void onChoose(int y, int m) {
        Map<String, Object> map = new HashMap<>();
        // JS listeners receive {year, month}, with the month between 1 and 12.
        map.put("year", y);
        map.put("month", m);
        fireEvent("click", map);
    }

    @Override
    public void onClose() {
        // Fired with no parameters.
        fireEvent("goBack", null);
    }
}
