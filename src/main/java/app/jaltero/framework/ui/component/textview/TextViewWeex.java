/*
 * Weex custom component that shows a native Android TextView and applies script-side properties to
 * it. The Weex runtime builds the host view through initComponentHostView, which also stores it in
 * mTextView. It then calls each annotated setter as its property arrives, and each setter casts
 * getHostView() back to TextView. A script-callable method attaches a click listener that only
 * logs.
 */
package app.jaltero.framework.ui.component.textview;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class TextViewWeex extends WXComponent {

    private static final String TAG = "TextViewWeex";
    TextView mTextView;

    public TextViewWeex(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected TextView initComponentHostView(@NonNull Context context) {
        mTextView =  new TextView(context);
        // LinkMovementMethod lets link spans in the displayed text react to taps.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return mTextView;
    }

    @Override
    protected void onHostViewInitialized(View host) {
        super.onHostViewInitialized(host);
    }

    @WXComponentProp(name = "content")
    public void setContent(String content) {
        Log.d(TAG, "setContent: " + content);
        ((TextView) getHostView()).setText(content);
    }

    @WXComponentProp(name = "fontSize")
    public void setFontSize(float fontSize) {
        Log.d(TAG, "setFontSize: " + fontSize);
        ((TextView)getHostView()).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }
    @WXComponentProp(name = "fontSizePt")
    public void setFontSizePt(float fontSize) {
        Log.d(TAG, "setFontSize: " + fontSize);
        ((TextView)getHostView()).setTextSize(TypedValue.COMPLEX_UNIT_PT, fontSize);
    }
    @WXComponentProp(name = "fontSizePx")
    public void setFontSizePx(float fontSize) {
        Log.d(TAG, "setFontSize: " + fontSize);
        ((TextView)getHostView()).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    @WXComponentProp(name = "textColor")
    public void setTextColor(String textColor) {
        Log.d(TAG, "setTextColor: " + textColor);
        ((TextView)getHostView()).setTextColor(Color.parseColor(textColor));
    }
    @JSMethod
    public void onClick() {
        Log.d(TAG, "onClick: ");
        // Each call registers another listener whose callback only writes a log line.
        this.addClickListener(new OnClickListener() {
            @Override
            public void onHostViewClick() {
                Log.d(TAG, "onHostViewClick: ");
            }
        });
    }


}
