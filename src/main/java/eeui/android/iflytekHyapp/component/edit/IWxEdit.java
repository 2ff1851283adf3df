/*
 * Extends the Weex edit component with JS methods to clear the text, pin it to the top, toggle
 * plain or masked display, and configure the date picker's labels and range. `setType` maps Weex
 * type names to Android input types, and for date and time it also attaches a click handler that
 * opens a picker instead of the keyboard. `setValue` rewrites the text while optionally keeping
 * the caret, and the input event is fired only when the text differs from the last reported value.
 * The picker fields are read on each click, so `setTimePickerViewMsg` affects the next picker
 * opened.
 */
package eeui.android.iflytekHyapp.component.edit;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.Constants;
import com.taobao.weex.common.WXThread;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.AbstractEditComponent;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.helper.WXTimeInputHelper;
import com.taobao.weex.ui.view.WXEditText;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;

import eeui.android.iflytekHyapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class IWxEdit extends AbstractEditComponent {

    private static final String TAG = "IWxEdit";
    /**
     * This is initialized during construction, right after the super constructor, so
     * `getContext()` must already return a usable context at that point.
     */
    private final InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    public IWxEdit(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    @JSMethod
    public void clear() {
        WXEditText host = getHostView();
        if (host != null) {
            // The clear only runs when there is text to remove.
            if (host.getText().length() > 0) {
                host.getText().clear();
            }
        }
    }

    @JSMethod
    public void setTop() {
        WXEditText host = getHostView();
        Log.d(TAG, "setTop , host : " + host);
        if (host != null) {
            // TextView adds START when no horizontal gravity is given, so any earlier horizontal
            // alignment such as center is replaced by start.
            host.setGravity(Gravity.TOP);
        }
    }

    //设置属性编辑器属性值及选择器标题
    private String cancelText = "取消";
    /**
     * These defaults feed the date picker on every open. The min and max dates must use the
     * yyyy-MM-dd pattern that `parseDate` reads, or that bound falls back to the current date.
     */
    private String sureText = "完成";
    private String titleText = "修改生日";
    private String yearText = "年";
    private String monthText = "月";
    private String dayText = "日";
    private String minDateText = "1900-01-01";
    private String maxDateText = "2100-12-31";


    @JSMethod
    public void setTimePickerViewMsg(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);

            // Each `getString` throws if its key is missing, and all eight assignments share one
            // try. If msg has only cancelText and sureText, those two update, titleText throws,
            // and every later field keeps its old value. Invalid JSON changes nothing.
            cancelText = jsonObject.getString("cancelText");
            sureText = jsonObject.getString("sureText");
            titleText = jsonObject.getString("titleText");
            yearText = jsonObject.getString("yearText");
            monthText = jsonObject.getString("monthText");
            dayText = jsonObject.getString("dayText");
            minDateText = jsonObject.getString("minDateText");
            maxDateText = jsonObject.getString("maxDateText");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制输入框以明文或密文显示
     */
    @JSMethod
    public void show(boolean show) {
        WXEditText host = getHostView();
        if (host != null) {
            if (show) {//明文
                host.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {//密文
                host.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    private String mBeforeText = "";
    private boolean myKeepIndex = false;

    @Override
    protected boolean setProperty(String key, Object param) {
        // Both branches reach the base class. The only extra effect is remembering the flag for
        // `setValue`, with false when the param can't be read as a boolean.
        if (key.equals("keepSelectionIndex")) {
            myKeepIndex = WXUtils.getBoolean(param, false);
            return super.setProperty(key, param);
        }
        return super.setProperty(key, param);
    }

    @Override
    @WXComponentProp(name = "type")
    public void setType(String type) {
        if (type == null || getHostView() == null) {
            return;
        }

        // `getInputType` also changes the host as a side effect. Password sets masking, and date
        // and time make the view non-focusable, so these must run before the click listener is
        // attached below.
        getHostView().setInputType(getInputType(type));

        // Only date and time get a click-driven picker. Other types, datetime included, just keep
        // the input type set above.
        switch (type) {
            case Constants.Name.DATE:
            case Constants.Name.TIME:
                applyOnClickListener(type);
        }
    }


    @Override
    @WXComponentProp(name = "value")
    public void setValue(String value) {
        WXEditText editText = getHostView();
        if (editText == null) return;
        // The caret is read before `setText`, because setting the text resets the selection. With
        // the caret at 2 and keepSelectionIndex on, the value "hi" keeps it at 2 and "h" moves it
        // to 1. With the flag off, the caret goes to the end. A null value puts it at 0.
        int selectionStart = editText.getSelectionStart();
        //选择起始位置大于字符长度时，选择位置置为字符长度
        editText.setText(value);
        if (value != null && (!myKeepIndex || selectionStart > value.length())) {
            selectionStart = value.length();
        }
        editText.setSelection(value == null ? 0 : selectionStart);
    }

    @Override
    public void addEvent(String type) {
        //input事件回调到js
        if (type.equals(Constants.Event.INPUT)) {
            // The input event is handled here instead of by the base class, and the changed text
            // is reported through `iFireEvent` rather than the base event path.
            addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Comparing with the last reported text drops changes that leave the text the
                    // same, such as `setValue` with an identical string. Since `mBeforeText`
                    // starts as "", a first change to an empty string is not reported.
                    if (!mBeforeText.equals(charSequence.toString())) {
                        mBeforeText = charSequence.toString();
                        iFireEvent("input", charSequence.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        } else {
            super.addEvent(type);
        }
    }

    private void iFireEvent(String type, String text) {
        if (type != null) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("value", text);
            params.put("timeStamp", System.currentTimeMillis());

            // Besides the event payload, the new value is sent as an attrs change, so the
            // component's `value` attribute stays in step with what the user typed.
            Map<String, Object> domChanges = new HashMap<>();
            Map<String, String> attrsChanges = new HashMap<>();
            attrsChanges.put("value", text);
            domChanges.put("attrs", attrsChanges);
            WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), type, params, domChanges);
        }
    }

    /**
     * Apply default onclick listener when value is "date" or "time".
     */
    private void applyOnClickListener(String mType) {
        addClickListener(new WXComponent.OnClickListener() {
            @Override
            public void onHostViewClick() {
                try {
                    switch (mType) {
                        case Constants.Name.DATE:
                            hideSoftKeyboard();
                            if (getParent() != null) {
                                getParent().interceptFocus();
                            }
                            final TextView target = getHostView();

                            // The picker opens on the date currently in the field. Empty text
                            // opens on today, and text that doesn't parse as yyyy-MM-dd falls back
                            // to the current date. The min and max fields bound the selectable
                            // range.
                            Calendar initDate = Calendar.getInstance();
                            Calendar mDateStart = Calendar.getInstance();
                            mDateStart.setTime(parseDate(minDateText));
                            Calendar mDateEnd = Calendar.getInstance();
                            mDateEnd.setTime(parseDate(maxDateText));
                            initDate.setTime(parseDate(target.getText().toString()));

                            // On selection the date is written back as yyyy-MM-dd, the change
                            // event fires through `performOnChange`, and focus is pulled away from
                            // the field again.
                            TimePickerView pvTime = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
                                @Override
                                public void onTimeSelect(Date date, View v) {//选中事件回调
                                    try {
                                        String value = getTime(date);
                                        target.setText(value);

                                        performOnChange(value);
                                        if (getParent() != null) {
                                            getParent().interceptFocus();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                                    .setSubmitText(sureText)//确定按钮文字
                                    .setCancelText(cancelText)//取消按钮文字
                                    .setSubmitColor(getContext().getResources().getColor(R.color.c333333))//确定按钮文字颜色
                                    .setCancelColor(getContext().getResources().getColor(R.color.c333333))//取消按钮文字颜色
                                    .setTitleText(titleText)
                                    .setTitleSize(18)
                                    .setTitleColor(getContext().getResources().getColor(R.color.c666666))
                                    .setSubCalSize(16)
                                    .setContentTextSize(20)
                                    .setDate(initDate)// 如果不设置的话，默认是系统时间
                                    .setLabel(yearText, monthText, dayText, "时", "分", "秒")
                                    .setLineSpacingMultiplier(2.5f)
                                    .setRangDate(mDateStart, mDateEnd)//起始终止年月日设定
                                    .isDialog(true)//是否显示为对话框样式
                                    .setItemVisibleCount(3)
                                    .build();

                            Dialog mDialog = pvTime.getDialog();
                            if (mDialog != null) {

                                // The picker content is stretched to full width with no side
                                // margins and anchored to the bottom. The window below gets a
                                // slide animation, bottom gravity and a light dim.
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        Gravity.BOTTOM);

                                params.leftMargin = 0;
                                params.rightMargin = 0;
                                pvTime.getDialogContainerLayout().setLayoutParams(params);

                                Window dialogWindow = mDialog.getWindow();
                                if (dialogWindow != null) {
                                    dialogWindow.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim);//修改动画样式
                                    dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                                    dialogWindow.setDimAmount(0.3f);
                                }
                            }

                            //弹出选择器监听事件
                            pvTime.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(Object o) {
                                    try {
                                        // Focus is taken away from the field again when the picker
                                        // closes, whether or not a date was chosen.
                                        if (getParent() != null) {
                                            getParent().interceptFocus();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            pvTime.show();
                            break;
                        case Constants.Name.TIME:
                            hideSoftKeyboard();
                            if (getParent() != null) {
                                getParent().interceptFocus();
                            }
                            // Time input uses the Weex helper's picker instead of the custom
                            // dialog above, so the label and range fields do not apply to it.
                            WXTimeInputHelper.pickTime(IWxEdit.this);
                            break;
                    }
                } catch (Exception e) {
                    // Any failure while opening either picker is only printed, so the tap then
                    // does nothing visible.
                    e.printStackTrace();
                }
            }
        });
    }


    private String getTime(Date date) {//可根据需要自行截取数据显示
        // The output pattern matches `parseDate`, so a picked date is read back as the initial
        // date the next time the picker opens.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date);
    }

    private String getHour(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date);
    }

    private void hideSoftKeyboard() {
        // Hiding is posted to run 16 ms later instead of immediately, and the window token is read
        // from the host view again when the task runs.
        if (getHostView() != null)
            getHostView().postDelayed(WXThread.secure(new Runnable() {
                public void run() {
                    mInputMethodManager.hideSoftInputFromWindow(getHostView().getWindowToken(), 0);
                }
            }), 16);
    }

    private int getInputType(String type) {
        // Weex type names map to Android input type flags here, and unknown names fall back to
        // plain text.
        int ret = InputType.TYPE_CLASS_TEXT;
        switch (type) {
            case Constants.Name.NUMBER:
                ret = InputType.TYPE_CLASS_NUMBER;
                break;
            case Constants.Name.TEL:
                ret = InputType.TYPE_CLASS_PHONE;
                break;
            case Constants.Name.EMAIL:
                ret = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
                break;
            case Constants.Name.URL:
                ret = InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT;
                break;
            case Constants.Name.PASSWORD:
                ret = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
                // Masking is set explicitly, because the input type flag alone is applied
                // alongside the view's current transformation.
                getHostView().setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case Constants.Name.DATE:
                // TYPE_NULL and non-focusable keep the soft keyboard from opening, so a tap only
                // triggers the picker click handler.
                ret = InputType.TYPE_NULL;
                getHostView().setFocusable(false);
                break;
            case Constants.Name.DATETIME:
                // Datetime gets a keyboard input class but no picker, because `setType` attaches
                // pickers only for date and time.
                ret = InputType.TYPE_CLASS_DATETIME;
                break;
            case Constants.Name.TIME:
                ret = InputType.TYPE_NULL;
                getHostView().setFocusable(false);
                break;
            case Constants.Name.TEXT:
            default:
                ret = InputType.TYPE_CLASS_TEXT;
                break;
        }
        return ret;
    }

    private Date parseDate(String date) {
        SimpleDateFormat dateFormat;
        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Null and "" both go to the else branch.
            if (!TextUtils.isEmpty(date)) {
                return dateFormat.parse(date);
            } else {
                // Formatting and then reparsing the current date drops the time of day, giving
                // today's date at midnight.
                return dateFormat.parse(dateFormat.format(new Date()));
            }
        } catch (ParseException e) {
            WXLogUtils.w("[DatePickerImpl] " + e.toString());
            // Unparsable text gives the current date and time, and the failure is logged as a
            // warning.
            return new Date();
        }
    }
}
