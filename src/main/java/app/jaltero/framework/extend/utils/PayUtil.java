/*
 * Hands payment deep links to the external app that owns their scheme.
 */
package app.jaltero.framework.extend.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.ToastUtils;

public class PayUtil {

    public static boolean getPayRequest(String url, Context context) {
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            try {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            } catch (Exception e) {
                ToastUtils.showLong("未检测到支付宝客户端，请安装后重试");
            }
            return true;
        } if (url.startsWith("weixin://wap/pay?")) {
            try {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            } catch (Exception e) {
                ToastUtils.showLong("未检测到微信客户端，请安装后重试");
            }
            return true;
        }
        return false;
    }

}
