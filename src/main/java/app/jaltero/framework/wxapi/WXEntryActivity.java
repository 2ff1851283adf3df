/*
 * Receives WeChat's answers. On create and on each new intent it passes the intent to the SDK,
 * which calls onReq or onResp, and both of those finish the screen. Answers leave as local
 * broadcasts, so only receivers registered with LocalBroadcastManager in this process hear them.
 */
package app.jaltero.framework.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iflytek.sharesdk.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's callback screen (WeChat opens "<package>.wxapi.WXEntryActivity"): it passes the answer
 * on to WechatManager as local broadcasts, a login's code as "com.iflytek.wechat_login" (none
 * when refused), a share as "com.iflytek.wechat_share_success" or "..._failed".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), false);
        // When the SDK does not handle the intent, no callback finishes the screen, so it closes
        // here at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent before handling it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent answer;
        if (resp instanceof SendAuth.Resp) {
            // Any login answer goes out as a login whatever its errCode; the code extra carries
            // whatever WeChat set, which may be null.
            answer = new Intent("com.iflytek.wechat_login").putExtra("code", ((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Every answer that is not a login counts as a share, judged only by whether errCode
            // is ERR_OK.
            answer = new Intent("com.iflytek.wechat_share_success");
        } else {
            answer = new Intent("com.iflytek.wechat_share_failed");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
        finish();
    }
}
