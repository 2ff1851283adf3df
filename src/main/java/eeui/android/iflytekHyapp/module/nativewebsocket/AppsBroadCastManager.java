/*
 * Keeps one process-wide registry of BroadcastReceivers and sends broadcasts whose extras hold
 * either a single string or typed values. Receivers are keyed by the bare action in the untagged
 * methods, or by tag + "_" + action in the tagged ones. The add methods register the receiver with
 * the stored context and record it in the shared map, first unregistering any earlier receiver
 * under the same key. The destroy methods rebuild the same keys, unregister what they find and
 * drop those entries. A receiver added with a tag must therefore be removed with destroy and the
 * same tag.
 */
package eeui.android.iflytekHyapp.module.nativewebsocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsBroadCastManager
{
    private String     TAG = "AppsBroadCastManager";
    private Context    mContext;
    /**
     * Holds the receiver currently registered for each key. Untagged and tagged entries share this
     * one map, so an action used as a bare key never collides with "tag_action".
     */
    private Map<String, BroadcastReceiver> receiverMap;
    private static AppsBroadCastManager instance;

    private AppsBroadCastManager(Context context)
    {
        this.mContext = context;
        receiverMap = new HashMap<>();
    }

    /**
     * Creates the instance lazily under a class lock, and checks for null again inside the lock so
     * two first callers cannot both build one. It keeps the application context rather than the
     * caller's, so registrations are not tied to one screen's lifetime. The context argument of
     * later calls is ignored.
     */
    public static AppsBroadCastManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (AppsBroadCastManager.class)
            {
                if (instance == null)
                {
                    instance = new AppsBroadCastManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * @description
     * 描述：添加广播消息监听
     * 参数：
     * @param
     *          action:到达监听的消息标识
     */
    public void addActionNoTag(String action, BroadcastReceiver mReceiver)
    {
        try
        {
            // Each receiver listens for exactly one action.
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            try
            {
                // The receiver held for this action is unregistered first, so a receiver added
                // again is not left registered twice. The exception when none is held is
                // swallowed.
                mContext.unregisterReceiver(receiverMap.get(action));
            }catch (Exception e){}
            mContext.registerReceiver(mReceiver, filter);
            // The map is updated only after registerReceiver returns. If registering throws, the
            // outer catch prints the trace and the map keeps its earlier entry.
            receiverMap.put(action, mReceiver);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @description
     * 描述：广播注销消息监听
     * 参数：
     * @param
     *          *actions:注销的消息标识
     */
    public void destroyNoTag(String... actions)
    {
        try
        {
            if (receiverMap != null)
            {
                // Actions with no stored receiver are skipped. An exception from
                // unregisterReceiver ends the loop and is swallowed, so actions later in the list
                // stay registered.
                for (String action: actions)
                {
                    BroadcastReceiver receiver = receiverMap.get(action);
                    if (receiver != null)
                    {
                        mContext.unregisterReceiver(receiver);
                        receiverMap.remove(action);
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * @description
     * 描述：添加广播消息监听
     * 参数：
     * @param
     *          tag:发送传递当前activity的tag
     *          action:到达监听的消息标识
     */
    public void addAction(String tag, String action, BroadcastReceiver mReceiver)
    {
        try
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            // The key is tag + "_" + action; for example, tag "main" and action "A" give "main_A".
            // When the key already exists, the receiver stored under it is unregistered first.
            if (receiverMap.containsKey(tag + "_" + action))
            {
                mContext.unregisterReceiver(receiverMap.get(tag + "_" + action));
                receiverMap.remove(tag + "_" + action);
            }
            mContext.registerReceiver(mReceiver, filter);
            receiverMap.put(tag + "_" + action, mReceiver);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @description
     * 描述：广播注销消息监听
     * 参数：
     * @param
     *          tag:接收消息传递当前activity的tag
     *          String[] actions:注销的消息标识（array）
     */
    public void destroy(String tag , String[] actions)
    {
        try
        {
            if (receiverMap != null)
            {
                for (int i = 0; i < actions.length; i++)
                {
                    // Keys are built exactly as addAction builds them; for example, tag "main"
                    // with actions {"A", "B"} looks up "main_A", then "main_B".
                    BroadcastReceiver receiver = receiverMap.get(tag + "_" + actions[i]);
                    if (receiver != null)
                    {
                        mContext.unregisterReceiver(receiver);
                        receiverMap.remove(tag + "_" + actions[i]);
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * @description
     * 描述：发送广播消息
     * 参数：
     * @param
     *          action:消息标识
     */
    public void sendBroadcast(String action)
    {
        // Sends the empty string as the "result" extra.
        sendBroadcast(action , "");
    }

    /**
     * @description
     * 描述：发送广播消息
     * 参数：
     * @param
     *          action:消息标识
     *           result:返回的结果
     */
    public void sendBroadcast(String action , Object result)
    {
        try
        {
            Intent intent = new Intent();
            intent.setAction(action);
            // The payload always travels as its toString() under the "result" key. A null result
            // throws inside the try, so no broadcast is sent.
            intent.putExtra("result" , result.toString());
            mContext.sendBroadcast(intent);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @description
     * 描述：发送广播消息(固定返回数据格式\多种类型)
     * 参数：
     * @param
     *         action:消息标识
     *         *fields:key
     *         *values:value
     */
    public void sendBroadcast(String action, String[] fields, Object[] values)
    {
        try
        {
            Intent intent = new Intent();
            intent.setAction(action);

            // Each field pairs with the value at the same index, so values must be at least as
            // long as fields. A value that matches none of the checked types is left out of the
            // intent.
            for (int i = 0; i < fields.length; i++)
            {
                // The first matching check picks the putExtra overload, and that decides how a
                // receiver must read the extra. A String matches the String branch before
                // CharSequence or Serializable, so it is read with getStringExtra.
                if (values[i] instanceof Double)
                {
                    intent.putExtra(fields[i], (Double) values[i]);
                }else if (values[i] instanceof Float)
                {
                    intent.putExtra(fields[i], (Float) values[i]);
                }else if (values[i] instanceof Integer)
                {
                    intent.putExtra(fields[i], (Integer) values[i]);
                }else if (values[i] instanceof Long)
                {
                    intent.putExtra(fields[i], (Long) values[i]);
                }else if (values[i] instanceof String)
                {
                    intent.putExtra(fields[i], (String) values[i]);
                }else if (values[i] instanceof Short)
                {
                    intent.putExtra(fields[i], (Short) values[i]);
                }else if (values[i] instanceof Byte)
                {
                    intent.putExtra(fields[i], (Byte) values[i]);
                }else if (values[i] instanceof Boolean)
                {
                    intent.putExtra(fields[i], (Boolean) values[i]);
                }else if (values[i] instanceof CharSequence)
                {
                    intent.putExtra(fields[i], (CharSequence) values[i]);
                }else if (values[i] instanceof Character)
                {
                    intent.putExtra(fields[i], (Character) values[i]);
                }else if (values[i] instanceof Serializable)
                {
                    intent.putExtra(fields[i], (Serializable) values[i]);
                }else if (values[i] instanceof List)
                {
                    intent.putExtra(fields[i], (Serializable) values[i]);
                }
            }
            // Sent once, after all fields have been added.
            mContext.sendBroadcast(intent);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
