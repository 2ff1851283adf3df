/*
 * Picks one surviving instance among processes that start this service, using broadcasts, and
 * initializes Collector only in that instance. On creation it registers a receiver, broadcasts its
 * own pid and schedules a vote-end message for 10 seconds later. During that window, an instance
 * that hears a start broadcast from a lower pid marks itself as having lost and stops, while one
 * that hears a higher pid rebroadcasts its own start so the newcomer can yield. When the delayed
 * message arrives and no lower pid was seen, the instance starts work and answers later start
 * broadcasts with an in-work broadcast, which stops the other instance.
 */
package com.iflytek.collector.common.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.iflytek.collector.common.Collector;
import com.iflytek.collector.common.util.Logger;

public class LogService extends Service {

	private static final String TAG = "LogService";

	public static final String ACTION_SERVICE_START = "com.iflytek.collector.action.SERVICE_START";
	public static final String ACTION_SERVICE_IN_WORK = "com.iflytek.collector.action.SERVICE_IN_WORK";

	public static final String KEY_PID = "pid";
	private static final String KEY_PKG_NAME = "pkg_name";

	private static final int MSG_VOTE_FINISH = 1;

	private int mPid;
	/**
	 * Static so the static handler can read it; it is set only after a lower pid was heard, and it
	 * keeps Collector.init from running when the vote ends.
	 */
	private static volatile boolean mHasNewServiceStart;
	private static boolean mStartWork;
	private Handler mHandler;
	private BroadcastReceiver mReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new ServiceHandler(getApplicationContext());
		mPid = android.os.Process.myPid();
		mHasNewServiceStart = false;
		mStartWork = false;
		initBroadcastReceiver();
		sendServiceStartBroadcast();
		Message message = mHandler.obtainMessage(MSG_VOTE_FINISH);
		// The 10,000 ms delay is the voting window: only start broadcasts that arrive before it
		// decide which instance survives.
		mHandler.sendMessageDelayed(message, 10*1000);
	}

	/**
	 * 发送服务启动广播
	 */
	private void sendServiceStartBroadcast() {
		Intent intent = new Intent(ACTION_SERVICE_START);
		intent.putExtra(KEY_PID, mPid);
		intent.putExtra(KEY_PKG_NAME, getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * 初始化广播及广播接收器
	 */
	private void initBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SERVICE_START);
		filter.addAction(ACTION_SERVICE_IN_WORK);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					String action = intent.getAction();
					if (!TextUtils.isEmpty(action)) {
						if (action.equals(ACTION_SERVICE_START)) {
							handleNewServiceStart(intent);
						} else if (action.equals(ACTION_SERVICE_IN_WORK)) {
							handleServiceWork(intent);
						}
					}
				}
			}
		};
		registerReceiver(mReceiver, filter);
	}

	private void handleServiceWork(Intent intent) {
		int pid = intent.getIntExtra(KEY_PID, -1);
		Logger.d(TAG,"working service pid is "+pid);
		// A missing extra (-1) or this instance's own pid is ignored, so only another working
		// instance makes this one stop.
		if (pid > 0 && pid != mPid) {
			stopSelf();
		}
	}

	private void handleNewServiceStart(Intent intent) {
		if (mStartWork) {//已经开始工作，发送该广播，目的是通知其他进程，退出工作。
			sendInWorkBroadcast();
		} else {
			int pid = intent.getIntExtra(KEY_PID, -1);
			Logger.d(TAG,"new service pid is "+pid);
			if (pid > 0) {
				// The lowest pid wins. With mPid 500, hearing 400 stops this instance, while
				// hearing 600 rebroadcasts so that 600 learns of 500 and yields. This instance's
				// own broadcast comes back with an equal pid and does nothing.
				if (mPid > pid) {
					mHasNewServiceStart = true;
					stopSelf();
				} else if (mPid < pid) {
					Logger.i(TAG,"new service pid is higher than current");
					sendServiceStartBroadcast();
				}
			}else{
				Logger.e(TAG,"invalid pid");
			}
		}
	}

	/**
	 * 发送服务开始工作广播
	 */
	private void sendInWorkBroadcast() {
		Intent intent = new Intent(ACTION_SERVICE_IN_WORK);
		intent.putExtra(KEY_PID, mPid);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		Logger.i(TAG,"service destroy");
		// The receiver registered in onCreate is removed before the process is killed using its
		// own pid.
		unregisterReceiver(mReceiver);
		android.os.Process.killProcess(mPid);
		super.onDestroy();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static class ServiceHandler extends Handler {

		private Context mContext;

		ServiceHandler(Context context) {
			mContext = context;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == MSG_VOTE_FINISH) {
					// Checked once, when the window closes; a loser has already called stopSelf,
					// and the flag still blocks work if this message is handled before the service
					// ends.
					if (!mHasNewServiceStart) {
						mStartWork = true;
						Collector.init(mContext);
					}
				}
			}
		}
	}

}
