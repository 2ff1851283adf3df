/*
 * Schedules background uploads of cached logs. init starts a HandlerThread, registers a receiver
 * for connectivity, Wi-Fi and send-request broadcasts, and posts a delayed init message. The
 * receiver turns each broadcast into a handler message. A send request uploads one package's
 * short-term cache from SHARE_DIR. An available network triggers a scan of every package
 * directory, first in SHARE_DIR as new tasks and then in HISTORY_CACHE_DIR as retransmissions. For
 * each package directory, info.txt is parsed back into AppInfo and params, and the four log
 * subdirectories are walked so each file goes to UploadTask or RetransmissionTask. Volatile flags
 * skip a scan while one is running, and skip a send for the package already being sent.
 */
package com.iflytek.collector.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.collector.common.config.CollectConfig;
import com.iflytek.collector.common.entry.AppInfo;
import com.iflytek.collector.common.net.RetransmissionTask;
import com.iflytek.collector.common.net.UploadTask;
import com.iflytek.collector.common.util.Logger;
import com.iflytek.collector.common.util.NetworkUtil;
import com.iflytek.collector.common.util.PeerDetector;
import com.iflytek.collector.common.util.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CollectProc {

    private static final String TAG = "Collector";

    /**
     * Extra key carrying the package name in a send-request broadcast; its value selects the
     * SHARE_DIR subdirectory to upload.
     */
    private static final String KEY_PKGNAME = "pkg_name";
    /**
     * Message codes for mHandler. MSG_WIFI_CONNECTED and MSG_NETWORK_STATE_CHANGE lead to the same
     * scan; only the Wi-Fi one is delayed and de-duplicated.
     */
    private static final int MSG_INIT_SUCCESS = 1;
    private static final int MSG_SEND_REQUEST_RECEIVE = 2;
    private static final int MSG_NETWORK_STATE_CHANGE = 3;
    private static final int MSG_WIFI_CONNECTED = 4;
    /**
     * Task types passed down to scanAndSend. New tasks are queued on pool, while retransmissions
     * are paced and checked against the network file by file.
     */
    private static final int TYPE_NEW_TASK = 0;
    private static final int TYPE_RETRANS = 1;

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile CollectProc s_Instance;

    /**
     * Package currently handled by handleSendTask, cleared by its worker thread. Only one name is
     * tracked, so a request for a different package still starts while another runs.
     */
    private volatile String mSendingPkgName;

    /** 是否正在扫描缓存任务 */
    private volatile boolean mIsTaskScaning;

    /** 广播接收者是否初始化标志位 */
    private volatile boolean mIsReceiverRegisted;

    /**
     * Application context, so the receiver and tasks keep no Activity alive.
     */
    private Context mContext;
    private Handler mHandler;
    /**
     * One worker thread runs every queued UploadTask and the smaller RetransmissionTasks in
     * submission order.
     */
    private ExecutorService pool = Executors.newSingleThreadExecutor();

    private CollectProc() {

    }

    /**
     * 初始化
     * @param context
     */
    void init(Context context) {
        mContext = context.getApplicationContext();
        // 执行HandlerThread和自定义Handler
        HandlerThread collector = new HandlerThread("Iflytek_Collector");
        collector.start();
        mHandler = new Handler(collector.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    switch (msg.what) {
                        case MSG_INIT_SUCCESS:
                            // 如果需要检测peer
                            if (CollectConfig.DETECT_PEER) {
                                // Peer detection gets its own thread so it does not block the
                                // handler thread.
                                Thread peer = new Thread(new PeerDetector(mContext));
                                peer.start();
                            }
                            break;
                        case MSG_SEND_REQUEST_RECEIVE:
                            String pkgName = msg.getData().getString(KEY_PKGNAME);
                            if (!TextUtils.isEmpty(pkgName)) {
                                handleSendTask(pkgName);
                            }
                            break;
                        case MSG_WIFI_CONNECTED:
                        case MSG_NETWORK_STATE_CHANGE:
                            // Both connect and disconnect broadcasts arrive here; only an
                            // available network starts a scan.
                            if (NetworkUtil.isNetworkAvailable(mContext)) {
                                Logger.i(TAG, "network is available");
                                scanTasks();
                            }
                            break;
                    }
                }
            }
        };
        // The receiver is registered only after mHandler exists, because every callback posts to
        // mHandler.
        registerReceiver(mContext);
        sendInitSuccessMsg();
    }

    /**
     * 处理上传
     * @param pkgName
     */
    private void handleSendTask(String pkgName) {
        // 如果缺少权限，则不上传
        if (PermissionUtil.lacksPermissions(mContext)) {
            return;
        }
        // 如果当前指定的包名正在上传，则不处理
        if (!TextUtils.isEmpty(mSendingPkgName) && mSendingPkgName.equals(pkgName)) {
            Logger.i(TAG, pkgName + "is sending now, return");
            return;
        }
        // The name comes from a broadcast extra, so it is resolved against SHARE_DIR and rejected
        // if it leads outside, e.g. "../other".
        if (!isInsideDir(new File(CacheManager.SHARE_DIR), pkgName)) {
            Logger.i(TAG, "invalid package name, return");
            return;
        }

        // Set before the thread starts, so a second request arriving in the meantime sees it.
        mSendingPkgName = pkgName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // scanCacheAndSend with TYPE_NEW_TASK only queues tasks on pool, so the name is
                // cleared once the files are queued, not once the uploads finish.
                scanCacheAndSend(CacheManager.SHARE_DIR + pkgName, TYPE_NEW_TASK);
                mSendingPkgName = null;
            }
        }).start();
    }

    /**
     * 判断子路径是否位于指定目录之内
     * @param baseDir 目录
     * @param child 子路径
     * @return true - 位于目录内，false - 不在目录内
     */
    private static boolean isInsideDir(File baseDir, String child) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String childPath = new File(baseDir, child).getCanonicalPath();
            // Appending the separator stops a sibling such as ".../collectorX" from matching base
            // ".../collector", and rejects a child that resolves to the base itself.
            return childPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 扫描缓存任务
     */
    private void scanTasks() {
        // 如果缺少权限，则不上传
        if (PermissionUtil.lacksPermissions(mContext)) {
            return;
        }
        // 正在扫描中，不重复执行
        if (mIsTaskScaning) {
            Logger.i(TAG, "is scanning now, return");
            return;
        }
        // Set before the thread starts, so repeated network messages do not start parallel scans.
        mIsTaskScaning = true;
        Thread sendKeyThread = new Thread(){
            @Override
            public void run() {
                // SHARE_DIR goes first as new tasks, then HISTORY_CACHE_DIR as retransmissions.
                // The flag clears only after both passes return.
                scanTasks(CacheManager.SHARE_DIR, TYPE_NEW_TASK);
                scanTasks(CacheManager.HISTORY_CACHE_DIR, TYPE_RETRANS);
                mIsTaskScaning = false;
            }
        };
        sendKeyThread.start();
    }

    /**
     * 发送初始化成功通知消息
     */
    private void sendInitSuccessMsg() {
        Message msg = mHandler.obtainMessage(MSG_INIT_SUCCESS);
        // Peer detection is deferred by 5 seconds after init.
        mHandler.sendMessageDelayed(msg, 5 * 1000);
    }

    public static CollectProc getInstance() {
        if (s_Instance == null) {
            synchronized (CollectProc.class) {
                if (s_Instance == null) {
                    s_Instance = new CollectProc();
                }
            }
        }
        return s_Instance;
    }

    /**
     * 新生成的任务，以异步任务方式发送
     * @param appInfo
     *          应用标识
     * @param params
     *          参数
     * @param file
     *          埋点文件
     * @param logName
     *          埋点表名
     */
    private void sendNewTask(AppInfo appInfo, Map<String, String> params, File file, String logName) {
        pool.execute(new UploadTask(mContext, appInfo, params, file, logName));
    }

    /**
     * 注册广播接收者
     * @param context
     */
    private void registerReceiver(Context context) {
        // Registering twice would deliver every broadcast twice, so a later call is ignored.
        if (context == null || mIsReceiverRegisted) {
            return;
        }
        if (null == mContext) {
            mContext = context.getApplicationContext();
        }
        // 状态
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // 重传
        filter.addAction(Collector.ACTION_SEND);
        // wifi连接
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                doBroadcastMessage(intent);
            }
        };
        // Without a handler argument, onReceive runs on the main thread. It only posts messages,
        // leaving the work to the handler thread.
        mContext.registerReceiver(receiver, filter);

        mIsReceiverRegisted = true;
        Logger.d(TAG, "receiver register success.");
    }

    /**
     * 解析广播
     * @param intent
     */
    private void doBroadcastMessage(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 网络变更，可能是断网，可能是连接打开，无论哪个状态，都发消息，由接收者处理
            Logger.d(TAG, "network state change.");
            Message msg = mHandler.obtainMessage(MSG_NETWORK_STATE_CHANGE);
            mHandler.sendMessage(msg);
        } else if (action.equals(Collector.ACTION_SEND)) {
            // 应用本身主动上传请求，发消息通知
            Logger.d(TAG, "received new send request.");
            Bundle extra = intent.getExtras();
            // Requests without extras are dropped, because the package name is read from them.
            if (extra != null) {
                Message msg = mHandler.obtainMessage(MSG_SEND_REQUEST_RECEIVE);
                msg.setData(extra);
                mHandler.sendMessage(msg);
            }
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            Parcelable parcelable = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (parcelable != null && parcelable instanceof NetworkInfo) {
                NetworkInfo networkInfo = (NetworkInfo) parcelable;
                if (networkInfo.isConnected()) {
                    Logger.i(TAG, " wifi is connected");
                    // wifi连接后启动扫描，为防止重复调用scanTasks，写一个延时消息，3秒后执行
                    mHandler.removeMessages(MSG_WIFI_CONNECTED);
                    Message msg = mHandler.obtainMessage(MSG_WIFI_CONNECTED);
                    mHandler.sendMessageDelayed(msg, 3 * 1000);
                }
            }
        }

    }

    /**
     * 扫描cache任务目录
     * @param path 缓存根目录
     * @param taskType 任务类型，value={TYPE_NEW_TASK=“新任务上传”, TYPE_RETRANS=“重传”}
     */
    private void scanTasks(String path, int taskType) {
        File[] files = CacheManager.scanFiles(path);
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file != null && file.exists() && file.isDirectory()) {
                    // 扫描每个缓存目录的时候，先判断是否联网
                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        Logger.i(TAG, "network disconnect, stop scan cache");
                        break;
                    } else {
                        scanCacheAndSend(file.getPath(), taskType);
                    }
                }
            }
        }
    }

    /**
     * 扫描cache并上传
     * @param rootPath 缓存根目录
     * @param taskType 任务类型，value={TYPE_NEW_TASK=“新任务上传”, TYPE_RETRANS=“重传”}
     */
    private void scanCacheAndSend(String rootPath, int taskType) {
        String infoContent = null;
        AppInfo appInfo = null;
        Map<String, String> params = null;
        try {
            // info.txt holds the AppInfo text, then optionally a comma and the params. Splitting
            // at the last comma turns "X,a=1;b=2" into AppInfo from "X" and params {a=1, b=2}.
            File infoFile = new File(rootPath + "/" + "info.txt");
            infoContent = CacheManager.readFile(infoFile);
            if (!TextUtils.isEmpty(infoContent)) {
                int index = infoContent.lastIndexOf(",");
                if (index > -1) {
                    appInfo = AppInfo.build(infoContent.substring(0, index));
                    params = parseParams(infoContent.substring(index+1));
                } else {
                    appInfo = AppInfo.build(infoContent);
                }
            }
        } catch (Exception e) {
            // A read or parse failure leaves appInfo null, so nothing is sent for this directory.
            e.printStackTrace();
        }

        File salog = new File(rootPath + "/salog");
        File freelog = new File(rootPath + "/freelog");
        File testsalog = new File(rootPath + "/testsalog");
        File testfreelog = new File(rootPath + "/testfreelog");
        // Without AppInfo the log files stay where they are; because they still exist, the
        // directory is not deleted below.
        if (appInfo != null) {
            scanAndSend("salog", appInfo, params, salog, taskType);
            scanAndSend("freelog", appInfo, params, freelog, taskType);
            scanAndSend("testsalog", appInfo, params, testsalog, taskType);
            scanAndSend("testfreelog", appInfo, params, testfreelog, taskType);
        }

        // 上传完成后，依次检测四个缓存目录是否存在，如果都不存在，则删除缓存总目录，
        // 否则等待下轮上传
        if (!salog.exists() && !freelog.exists()
                && !testsalog.exists() && !testfreelog.exists()) {
            // Deleting rootPath succeeds only if nothing else remains in it.
            CacheManager.deleteFile(rootPath + "/" + "info.txt");
            CacheManager.deleteFile(rootPath);
        }
    }

    /**
     * 重传
     * @param appInfo
     *          应用基本信息
     * @param file
     *          需要重传的文件
     * @param params
     *          参数
     * @param logName
     *          表名
     **/
    private void retransmission(AppInfo appInfo, Map<String, String> params, File file, String logName) {
        // Files larger than CACHE_FILE_SIZE are retransmitted right away on the scanning thread;
        // smaller ones are queued on pool.
        if (file.length() > CollectConfig.CACHE_FILE_SIZE) {
            new RetransmissionTask(mContext, appInfo, file, params, logName).run();
        } else {
            pool.execute(new RetransmissionTask(mContext, appInfo, file, params, logName));
        }
    }

    /**
     * 扫描日志目录, 遍历查找通过缓存存储的埋点并重传
     * @param logName
     *          表名(salog/freelog/testsalog/testfreelog)
     * @param appInfo
     *          应用名称，包名，渠道
     * @param params  参数
     * @param dir
     *          缓存目录
     * @param taskType
     *        任务类型，value={TYPE_NEW_TASK=“新任务上传”, TYPE_RETRANS=“重传”}
     */
    private void scanAndSend(String logName, AppInfo appInfo, Map<String, String> params, File dir, int taskType) {
        if (!dir.exists()) {
            return;
        }

        File[] files = CacheManager.scanFiles(dir);
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (!f.exists() || !f.isFile()) {
                    continue;
                }

                switch (taskType) {
                    case TYPE_NEW_TASK:
                        sendNewTask(appInfo, params, f, logName);
                        break;
                    case TYPE_RETRANS:
                        // The network is rechecked before every file; on loss the whole directory
                        // is abandoned, and the return also skips the dir.delete below.
                        if (!NetworkUtil.isNetworkAvailable(mContext)) {
                            Logger.i(TAG, "network is invalid, stop send");
                            return;
                        }
                        retransmission(appInfo, params, f, logName);
                        // A 200 ms pause between retransmissions spaces out the work handed to
                        // pool.
                        SystemClock.sleep(200);
                        break;
                    default:
                        Logger.e(TAG, "unknown task type: " + taskType);
                        break;
                }
            }
        }

        // delete succeeds only on an empty directory, so any file still in it keeps the directory
        // for a later scan.
        dir.delete();
    }

    /**
     * 从字符串中解析参数列表
     * @param content
     * @return
     */
    private Map<String, String> parseParams(String content) {
        // Each ';' item splits only at its first '=', so values may contain '='. An item without
        // '=' maps to an empty value, and a later duplicate key overwrites an earlier one.
        Map<String, String> params = new HashMap<>();
        String[] infos = content.split(";");
        for (String info : infos) {
            String[] subs = info.split("=", 2);
            params.put(subs[0], subs.length > 1 ? subs[1] : "");
        }
        return params;
    }
}
