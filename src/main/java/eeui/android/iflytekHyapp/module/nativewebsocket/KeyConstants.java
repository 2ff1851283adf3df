/*
 * Defines the string values used as broadcast action names and as intent extra keys for messages,
 * commands, connection state and send results.
 */
package eeui.android.iflytekHyapp.module.nativewebsocket;

public class KeyConstants {
    //发送通知上传消息队列
    public static final String TO_AGENT_SEND_MESSAGE_NOTIFICATION = "NOTIFICATION_AGENT_SEND_MESSAGE";//发送通知到发送服务
    public static final String NOTIFICATION_FROM_AGENT_RECEIVE_MESSAGE = "NOTIFICATION_AGENT_RECEIVE_MESSAGE"; //发送通知到发送服务来检测
    public static final String KEY_MESSAGE = "message"; //从发送通知到消息队列中的信息
    public static final String KEY_TAG = "msgtag";
    public static final String KEY_COMMAND = "command";

    //链接状态
    public static final String KEY_ISCONNECTING = "isConnecting";

    public static final String  KEY_RECONNECT_MODE = "reConnectMode";

    public static final String KEY_SENDMESSAGE_RET = "isSentRet";

    public static final String KEY_SOCKET_IO_IP = "key_socket_io_ip";
}
