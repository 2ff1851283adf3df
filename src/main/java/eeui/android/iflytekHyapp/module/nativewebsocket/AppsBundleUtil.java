/*
 * Reads one extra from an intent and returns defaultValue when the intent, its extras bundle or
 * the named value is null.
 */
package eeui.android.iflytekHyapp.module.nativewebsocket;

import android.content.Intent;

public class AppsBundleUtil
{
    public static Object get(Intent intent, String field, Object defaultValue)
    {
        if (intent == null)
        {
            return defaultValue;
        }else if (intent.getExtras() == null)
        {
            return defaultValue;
        }else if (intent.getExtras().get(field) == null)
        {
            return defaultValue;
        }else{
            return intent.getExtras().get(field);
        }
    }
}
