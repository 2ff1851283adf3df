/*
 * Creates audio files under a base directory and drives one CustomAudioTask per recording,
 * reporting integer states and error codes to a single OnStateChangedListener. Each prepareAudio
 * variant resets the prepared flag and builds a target path whose extension comes from the chosen
 * AudioFormat. It then creates the folder and starts a new task, which calls back into setState
 * and setError from its own thread. setFormat must be called before prepareAudio to take effect,
 * because the extension is fixed when the name is built. release only stops the task, while cancel
 * also deletes the current file.
 */
package eeui.android.iflytekHyapp.module.audio.handler;

import android.text.TextUtils;

import com.iflytek.logcatView.LogUtils;
import com.iflytek.mobilex.OnStateChangedListener;
import com.iflytek.mobilex.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class CustomAudioManager {

	private static final String TAG = "CustomAudioManager";

	/**
	 * Set true only after a task has started successfully; until then getVoiceLevel returns 0.
	 */
	private boolean         isPrepared;
	private CustomAudioTask mAudioTask;
	private String mDir;
	private String mCurrentFilePath;
	/**
	 * Its lowercase name becomes the file extension, which CustomAudioTask reads back to choose
	 * AAC, WAV or MP3 encoding; PCM matches none of these and is written raw.
	 */
	private AudioFormat mFormat = AudioFormat.AAC;
	private static CustomAudioManager mInstance;
	/**
	 * Starts at 0; a successful prepareAudio moves it to 1, and setError or the end of recording
	 * returns it to 0.
	 */
	private int mState = 0;
	private OnStateChangedListener mStateChangeListener;

	public enum AudioFormat {
		AAC,
		PCM,
		WAV,
		MP3
	}

	public CustomAudioManager(String dir) {
		mDir = dir;
	}

	public String getCurrentFilePath(){
		return mCurrentFilePath;
	}

	public boolean isEmptyFile(){
		return FileUtils.isEmptyFile(mCurrentFilePath);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mStateChangeListener = listener;
	}

	/**
	 * Only the first call's dir is used; later calls return the same instance whatever dir they
	 * pass.
	 */
	public static CustomAudioManager getInstance(String dir) {
		if (mInstance == null) {
			synchronized (CustomAudioManager.class) {
				if (mInstance == null) {
					mInstance = new CustomAudioManager(dir);
				}
			}
		}
		return mInstance;
	}

	public void setFormat(AudioFormat format) {
		mFormat = format;
	}

	/**
	 * Errors here go through setError only when a listener is registered, so without one the state
	 * is left unchanged. A fresh UUID name means no existing file is replaced.
	 */
	public void prepareAudio() {
		isPrepared = false;

		File file = new File(mDir);
		boolean success = file.exists() || file.mkdirs();//初始化文件夹
		if (!success) {
			if (mStateChangeListener != null) {
				setError(1);
			}
		} else {
			String fileName = generateFileName();//获得随机文件名
			File audioFile = new File(file, fileName);
			mCurrentFilePath = audioFile.getAbsolutePath();
			//用音频录制任务来录制
			mAudioTask = new CustomAudioTask(mCurrentFilePath, this);

			success = mAudioTask.start();
			if (success) {
				setState(1);
				isPrepared = true;
			}
		}
	}

	/**
	 * Both arguments are required. The final path is checked with isInsideDir before any folder is
	 * created, so a name such as ../x that resolves outside mDir fails with error 1 without
	 * touching the disk.
	 */
	public void prepareAudio(String custom, String fileName) {
		isPrepared = false;
		if (TextUtils.isEmpty(custom) || TextUtils.isEmpty(fileName)){
			if (mStateChangeListener != null){
				setError(1);
			}
			return;
		}
		File file = new File(mDir+File.separator+custom);
		if (!isInsideDir(new File(mDir), new File(file, generateFileName(fileName)))) {
			if (mStateChangeListener != null){
				setError(1);
			}
			return;
		}
		boolean success = file.exists() || file.mkdirs();//初始化文件夹
		if (!success) {
			if (mStateChangeListener != null) {
				setError(1);
			}
		} else {
			String fullName = generateFileName(fileName);//获得文件名
			File audioFile = new File(file, fullName);
			// An existing file of the same name is removed and recreated empty; an IOException
			// here is only printed, and recording still proceeds with that path.
			try {
				if (audioFile.exists()){
					audioFile.delete();
				}
				audioFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCurrentFilePath = audioFile.getAbsolutePath();
			//用音频录制任务来录制
			mAudioTask = new CustomAudioTask(mCurrentFilePath, this);

			success = mAudioTask.start();
			if (success) {
				setState(1);
				isPrepared = true;
			}
		}
	}

	/**
	 * Same steps as the two-argument variant but writes directly in mDir, so repeating a fileName
	 * replaces the earlier recording.
	 */
	public void prepareAudio(String fileName) {
		isPrepared = false;
		if (TextUtils.isEmpty(fileName)){
			if (mStateChangeListener != null){
				setError(1);
			}
			return;
		}
		File file = new File(mDir);
		if (!isInsideDir(file, new File(file, generateFileName(fileName)))) {
			if (mStateChangeListener != null){
				setError(1);
			}
			return;
		}
		boolean success = file.exists() || file.mkdirs();//初始化文件夹
		if (!success) {
			if (mStateChangeListener != null) {
				setError(1);
			}
		} else {
			String fullName = generateFileName(fileName);//获得文件名
			File audioFile = new File(file, fullName);
			try {
				if (audioFile.exists()){
					audioFile.delete();
				}
				audioFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCurrentFilePath = audioFile.getAbsolutePath();
			//用音频录制任务来录制
			mAudioTask = new CustomAudioTask(mCurrentFilePath, this);

			success = mAudioTask.start();
			if (success) {
				setState(1);
				isPrepared = true;
			}
		}
	}

	/**
	 * Notifies the listener only on a real change, so repeated setState(0) calls produce a single
	 * callback.
	 */
	void setState(int state) {
		if (state != mState) {
			int oldState = mState;
			mState = state;
			if (mStateChangeListener != null) {
				mStateChangeListener.onStateChanged(oldState, mState);
			}
		}
	}

	public int getCurrentState() {
		return mState;
	}

	public long getCurrentPosition(){
		return mAudioTask.getCurrentPosition();
	}

	/**
	 * Captures the state before forcing it to 0 so onError receives where the failure happened:
	 * from state 1 the listener sees onStateChanged(1, 0) and then onError(1, error).
	 */
	void setError(int error) {
		int lastState = mState;
		setState(0);
		LogUtils.w(TAG, "error:" + error);
		if (mStateChangeListener != null) {
			mStateChangeListener.onError(lastState, error);
		}
	}

	//组装唯一文件的名字
	private String generateFileName() {
		return UUID.randomUUID().toString() + "." + mFormat.name().toLowerCase();
	}

	//组装文件的名字
	private String generateFileName(String name) {
		return name + "." + mFormat.name().toLowerCase();
	}

	//判断文件是否位于目录之内
	private boolean isInsideDir(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 获得当前音量大小等级
	 */
	public int getVoiceLevel(int maxLevel) {
		if (isPrepared) {
			// Scales the task volume against 30 and caps it: with maxLevel 7, volume 15 gives 7 ×
			// 0.5 = 3.5, truncated to 3, and volume 45 gives 10, capped to 7.
			int level = (int) (maxLevel * (mAudioTask.getVolume() / 30f));

			return Math.min(level, maxLevel);
		}

		return 0;
	}

	/**
	 * 停止音频录制
	 */
	public void release() {
		// Only signals the recording thread to finish; that thread completes and closes the file
		// afterwards.
		if (mAudioTask != null) {
			mAudioTask.stop();
		}
	}

	/**
	 * 释放资源，删除文件
	 */
	public void cancel() {
		release();

		// Clearing the path makes a repeated cancel do nothing and makes getCurrentFilePath return
		// null.
		if (mCurrentFilePath != null) {
			File file = new File(mCurrentFilePath);
			file.delete();
			mCurrentFilePath = null;
		}
	}
}
