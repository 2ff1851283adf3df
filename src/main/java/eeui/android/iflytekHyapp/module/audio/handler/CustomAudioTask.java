/*
 * Records mono 16-bit microphone audio on a background thread into one file as AAC, MP3 or WAV, or
 * as raw PCM for any other extension. start opens the recorder on the caller's thread, trying
 * candidate sample rates in order until one works and taking one initial read, and only then
 * launches run. run writes the current buffer, measures volume and reads the next buffer until
 * stop clears isStart, then completes the WAV header or MP3 tail. Progress and failures return to
 * the owning CustomAudioManager through setState and setError. closeRecorder releases the recorder
 * and encoders when opening fails and when run ends.
 */
package eeui.android.iflytekHyapp.module.audio.handler;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.czt.mp3recorder.util.LameUtil;
import com.iflytek.croods.AACEncoder;
import com.iflytek.logcatView.LogUtils;
import com.iflytek.mobilex.recorder.AudioTask;
import com.iflytek.mobilex.recorder.AudioUtil;
import com.iflytek.mobilex.recorder.VolumeUtil;
import com.iflytek.mobilex.utils.StreamUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CustomAudioTask implements Runnable {

	private static final String TAG = AudioTask.class.getSimpleName();
	private String mFileName;
	private CustomAudioManager mAudioManager;
	private int mSampleRate = 16000;//采样率
	/**
	 * Static and shared by all tasks; sampleRateInHz overwrites the first entry, which changes the
	 * preferred rate for every later task.
	 */
	private static int[] sampleRates = new int[]{16000, 44100, 22050, 11025, 8000, 4000};//设置兼容的采样率
	private AudioRecord recordInstance;
	private int minBufferSize;
	private int bufferSize;
	private byte[] tempBuffer;
	private boolean isAac;
	private boolean isWav;
	private boolean isMp3;
	/**
	 * Volatile because stop and closeRecorder clear it from other threads while run polls it.
	 */
	private volatile boolean isStart = false;
	private AACEncoder aacEncoder;
	private long hAac;
	private int volume = 0;
	/**
	 * Byte count of the last read into tempBuffer; run stops with error 4 once it is not positive.
	 */
	private int bufferRead = -1;//缓存音频流大小
	private long mStartTime = 0;
	private long mVoicePosition = 0;

	/**
	 * The default number of frames written to the output on every iteration
	 *
	 * @see com.czt.mp3recorder.util.LameUtil#encode(short[], short[], int, byte[])
	 */
	public static final int DEFAULT_FRAME_COUNT = 160;
	//设置码率，默认32 单位kb
	public static final int DEFAULT_LAME_MP3_BIT_RATE = 32;
	//设置MP3录制质量，7为普通
	public static final int DEFAULT_LAME_MP3_QUALITY = 7;

	public CustomAudioTask(String fileName, CustomAudioManager manager) {
		mAudioManager = manager;
		mFileName = fileName;
	}

	public CustomAudioTask sampleRateInHz(int sampleRate){
		sampleRates[0] = sampleRate;
		return this;
	}

	/**
	 * Returns false without starting a thread when no rate opens or the first read fails;
	 * openRecorder has then already reported error 2 or 4.
	 */
	public boolean start() {
		bufferRead = -1;//缓冲区音频流大小为负1
		isStart = openRecorder();//打开录音机
		if (isStart) {
			new Thread(this).start();
		}

		return isStart;
	}

	private boolean openRecorder() {
		//获取文件格式
		isAac = mFileName.endsWith("aac");
		isWav = mFileName.endsWith("wav");
		isMp3 = mFileName.endsWith("mp3");
		boolean available = false;
		for (int index = 0; index < sampleRates.length; index++) {
			try {
				//获取最小缓存大小
				minBufferSize = AudioRecord.getMinBufferSize(sampleRates[index],
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				if (isMp3) {
					//计算最小的缓冲区
					int ms = minBufferSize / 2;
					// Rounds the sample count (bytes / 2) up to a multiple of DEFAULT_FRAME_COUNT:
					// 1300 bytes give 650 samples, 650 % 160 = 10, so 800 samples and a 1600-byte
					// buffer; the MP3 output buffer is then 1600 × 2 × 1.25 + 7200 = 11200 bytes.
					if ((ms % DEFAULT_FRAME_COUNT) != 0) {
						int newSize = ms +
								(DEFAULT_FRAME_COUNT - ms % DEFAULT_FRAME_COUNT);
						minBufferSize = newSize * 2;
					}
					// 另外开辟一个缓冲区
					bufferSize = (int) (minBufferSize * 2 * 1.25 + 7200);
					//初始化lame
					LameUtil.init(sampleRates[index], 1, sampleRates[index],
							DEFAULT_LAME_MP3_BIT_RATE, DEFAULT_LAME_MP3_QUALITY);
				} else if (isAac) {
					// Raised to at least 2048 bytes; bufferSize becomes the byte size of one
					// encoder input block, inputSamples 16-bit samples, and run splits tempBuffer
					// into minBufferSize / bufferSize such blocks.
					if (minBufferSize < 2048) {
						minBufferSize = 2048;
					}
					aacEncoder = new AACEncoder();
					//samplerate channel
					hAac = aacEncoder.open(sampleRates[index], 1);
					//初始化编码包大小
					bufferSize = aacEncoder.inputSamples * 16 / 8;
				} else {
					// WAV and raw PCM write the whole buffer at once, so bufferSize equals
					// minBufferSize and run's readStep is 1.
					if (minBufferSize < 2048) {
						minBufferSize = 2048;
					}
					bufferSize = minBufferSize;
				}

				tempBuffer = new byte[minBufferSize];

				//初始化录音机
				recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRates[index],
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

				recordInstance.setPositionNotificationPeriod(CustomAudioTask.DEFAULT_FRAME_COUNT);

				// 开启录音
				recordInstance.startRecording();

				// Set only after startRecording succeeds, so the WAV header carries the rate
				// actually opened.
				mSampleRate = sampleRates[index];
				available = true;
			} catch (Exception e) {
				// Any failure at this rate releases what was opened, and the loop moves on to the
				// next rate.
				closeRecorder();
			}

			if (available) {
				break;
			}
		}

		if (recordInstance == null || !available) {
			closeRecorder();
			mAudioManager.setError(2);
			return false;
		}

		//把录制的数据写入缓存区
		bufferRead = recordInstance.read(tempBuffer, 0, minBufferSize);
		// This first read happens before the thread starts, so run begins by writing this buffer.
		if (bufferRead <= 0) {//如果缓存区音频流大小小于等于0
			closeRecorder();
			mAudioManager.setError(4);
			return false;
		}

		return true;
	}

	/**
	 * Only clears the flag; run notices it after its current write, then completes and closes the
	 * file.
	 */
	public void stop() {
		isStart = false;
	}

	/**
	 * Elapsed milliseconds since run began; once recording stops it keeps returning the last value
	 * computed while running.
	 */
	public long getCurrentPosition(){
		if (isStart) {
			mVoicePosition = System.currentTimeMillis() - mStartTime;// 计算语音时长
		}

		return mVoicePosition;
	}

	/**
	 * Also clears isStart, so a failed open or the end of run leaves the task stopped; the MP3
	 * encoder is closed only when the current file is MP3.
	 */
	private void closeRecorder() {
		isStart = false;
		if (recordInstance != null) {
			if (recordInstance.getState() == AudioRecord.STATE_INITIALIZED) {
				recordInstance.stop();
			}
			recordInstance.release();
			recordInstance = null;
		}

		if (aacEncoder != null) {
			aacEncoder.close(hAac);
		}

		if (isMp3) {
			LameUtil.close();
		}
	}

	@Override
	public void run() {
		mStartTime = System.currentTimeMillis();
		mVoicePosition = 0;

		RandomAccessFile audioFile = null;//随机访问文件
		try {
			audioFile = new RandomAccessFile(mFileName, "rw");
			if (isWav) {
				// Writes a 44-byte header with zero data length so samples start at the right
				// offset; it is rewritten once recording ends.
				byte[] wavHead = AudioUtil.getWaveFileHeader(0, mSampleRate, 1, 16);
				audioFile.write(wavHead);
			}

			while (isStart) {
				if (bufferRead > 0) {
					//Read how many frames each cycle to write into the file, more or less cycles
					int readStep = minBufferSize / bufferSize;
					// For AAC, readStep counts whole encoder blocks in the buffer, e.g. 4096 /
					// 2048 = 2; MP3's bufferSize exceeds minBufferSize, so its quotient 0 is
					// raised to 1.
					if (readStep < 1) {
						readStep = 1;
					}

					//根据音频类型作文件写入操作
					for (int i = 0; i < readStep; i++) {
						if (isAac) {
							byte[] data = new byte[bufferSize];
							System.arraycopy(tempBuffer, i * bufferSize, data, 0, data.length);
							byte[] aacBytes = aacEncoder.encode(hAac, data, data.length);
							audioFile.write(aacBytes);
						} else if (isMp3) {//将 pcm数据 进行MP3编码
							byte[] data = new byte[bufferSize];
							// Each pass encodes the full buffer as mono, passing the same samples
							// for left and right.
							short[] shorts = AudioUtil.bytesToShort(tempBuffer);
							int len = LameUtil.encode(shorts, shorts, shorts.length, data);
							if (len > 0) {
								audioFile.write(data, 0, len);
							}
						} else {//直接字节写入文件
							audioFile.write(tempBuffer);
						}
					}

					// Checked after writing so a stop during the write leaves volume at 0 and
					// skips another read.
					if (!isStart) {
						volume = 0;
						break;
					}

					//计算分贝
					volume = VolumeUtil.computeVolume(tempBuffer, bufferRead);
					bufferRead = recordInstance.read(tempBuffer, 0, minBufferSize);
				} else {
					// A non-positive read ends the thread with error 4; the finally block still
					// closes the recorder and file.
					mAudioManager.setError(4);
					return;
				}
			}

			if (isWav) {
				//录音结束後,重新设置wav头文件部分信息
				int fileLength = (int)(audioFile.length()) - 44;
				audioFile.seek(0);
				audioFile.write(AudioUtil.getWaveFileHeader(fileLength, mSampleRate,1, 16));
			}

			//录音结束，刷新缓冲区
			if (isMp3) {
				byte[] data = new byte[bufferSize];
				// flush returns the encoder's remaining bytes, which are appended after the last
				// frame.
				int end = LameUtil.flush(data);
				if (end > 0) {
					audioFile.write(data, 0, end);
				}
			}


			// Reports the normal end of recording as state 0 to the manager.
			mAudioManager.setState(0);
		} catch (IOException e) {
			LogUtils.e(TAG, e.getMessage(), e);
			mAudioManager.setError(1);
		} finally {
			closeRecorder();//释放该资源
			StreamUtils.close(audioFile);//关闭文件
		}
	}

	public int getVolume() {
		return volume;
	}


}
