/*
 * Captures 16-bit mono microphone PCM with AudioRecord on a background thread and writes it to a
 * file as AAC, MP3, WAV or raw data, chosen by the file name's suffix. start calls openRecorder on
 * the caller's thread. openRecorder tries the listed sample rates in order until a recorder starts
 * and a first read returns data, and only then is run launched. run encodes and writes each
 * buffer, updates the volume and reads the next buffer until stop clears the volatile isStart
 * flag. It then patches the WAV header or flushes the MP3 encoder, reports state 0 and closes
 * everything. Failures reach the owning AudioManager as error 1 for file I/O, 2 when no rate works
 * and 4 when a read returns no data.
 */
package com.iflytek.mobilex.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.czt.mp3recorder.util.LameUtil;
import com.iflytek.croods.AACEncoder;
import com.iflytek.logcatView.LogUtils;
import com.iflytek.mobilex.utils.StreamUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioTask implements Runnable {
    private AudioRecord recordInstance = null;
    /**
     * Native handle from aacEncoder.open, passed back to encode and close.
     */
    private long hAac = 0;
    private boolean isAac = false;
    private boolean isWav = false;
    private boolean isMp3 = false;
    private AudioManager mAudioManager = null;
    private AACEncoder aacEncoder;
    private String mFileName = null;
    private byte[] tempBuffer;
    /**
     * Bytes returned by the last read; openRecorder reads once ahead so that run starts with a
     * filled buffer.
     */
    private int bufferRead = -1;
    /**
     * Bytes one encoding step handles: one AAC input frame, the MP3 output buffer size, or the
     * whole read buffer for other formats.
     */
    private int bufferSize;
    private int minBufferSize;
    private static final String TAG = AudioTask.class.getSimpleName();
    private int mSampleRate = 16000;
    private volatile boolean isStart = false;
    /**
     * Because this array is static, sampleRateInHz changes the first rate tried by every later
     * task.
     */
    private static int[] sampleRates = {16000, 44100, 22050, 11025, 8000, 4000};
    private int volume = 0;


    private long mStartTime = 0; // 录音开始时间
    private long mVoicePosition = 0; // 动态时间

    public static final int DEFAULT_FRAME_COUNT = 160;
    public static final int DEFAULT_LAME_MP3_QUALITY = 7;
    public static final int DEFAULT_LAME_MP3_BIT_RATE = 32;

    public AudioTask(String fileName, AudioManager audioManager) {
        this.mAudioManager = audioManager;
        this.mFileName = fileName;
    }

    /**
     * 设置采样率
     */
    public AudioTask sampleRateInHz(int sampleRate) {
        AudioTask.sampleRates[0] = sampleRate;
        return this;
    }

    public boolean start() {
        bufferRead = -1;
        isStart = openRecorder();
        if (isStart) {
            new Thread(this).start();
        }
        return isStart;
    }

    /*设置的AudioRecord最小的缓冲区尺寸 ，AudioRecord对象内部可以封装一个FIFO采样缓冲区，录制数据会从录制缓冲区不断缓存到这个缓冲区，
    影响的录制的开销和延迟。此值越大同时录制的开销越大，延迟也会越大，但能很好的解决录制断续的问题。*/
    private boolean openRecorder() {
        // The suffix test relies on AudioManager naming files with the lowercase format name; pcm
        // files fall through to the raw branch.
        isAac = mFileName.endsWith("aac");
        isWav = mFileName.endsWith("wav");
        isMp3 = mFileName.endsWith("mp3");
        boolean isPrepared = false;
        for (int i = 0; i < sampleRates.length; i++) {
            try {
                minBufferSize = AudioRecord.getMinBufferSize(sampleRates[i],
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                if (isMp3) {
                    // 缓冲区按帧数对齐，并为lame的输出预留空间
                    int pcmRemnantAcc = minBufferSize / 2 % DEFAULT_FRAME_COUNT;
                    if (pcmRemnantAcc != 0) {
                        minBufferSize = (minBufferSize / 2 + (DEFAULT_FRAME_COUNT - pcmRemnantAcc)) * 2;
                    }
                    // Reserves room for the encoded output; e.g. 1280 bytes gives 1280*2*1.25+7200
                    // = 10400.
                    bufferSize = (int) (minBufferSize * 2 * 1.25 + 7200);
                    LameUtil.init(sampleRates[i], 1, sampleRates[i], DEFAULT_LAME_MP3_BIT_RATE, DEFAULT_LAME_MP3_QUALITY);
                } else if (isAac) {
                    if (minBufferSize < 1024 * 2) {
                        minBufferSize = 1024 * 2;
                    }
                    aacEncoder = new AACEncoder();
                    hAac = aacEncoder.open(sampleRates[i], 1);
                    // One encoder input frame in bytes at 16 bits per sample; e.g. if inputSamples
                    // is 1024, this is 2048 bytes.
                    bufferSize = (aacEncoder.inputSamples * 16) / 8;
                    // Rounds the read buffer up to whole frames so run can cut it evenly; e.g.
                    // 3000 bytes with 2048-byte frames becomes 4096.
                    minBufferSize = (minBufferSize + bufferSize - 1) / bufferSize * bufferSize;
                } else {
                    if (minBufferSize < 1024 * 2) {
                        minBufferSize = 1024 * 2;
                    }
                    bufferSize = minBufferSize;
                }
                tempBuffer = new byte[minBufferSize];
                recordInstance = new AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        sampleRates[i],
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        minBufferSize);
                recordInstance
                        .setPositionNotificationPeriod(DEFAULT_FRAME_COUNT);
                recordInstance.startRecording();
                isPrepared = true;
                mSampleRate = sampleRates[i];
                break;
            } catch (Exception e) {
                // Releases anything half-opened before the next rate is tried.
                closeRecorder();
            }
        }
        if (recordInstance == null || !isPrepared) {
            closeRecorder();
            mAudioManager.setError(2);
            return false;
        } else {// 首次读取到的数据长度可能为0
            // This read checks that the microphone actually delivers data, and its bytes are the
            // first ones run writes.
            bufferRead = recordInstance.read(tempBuffer, 0, minBufferSize);
            if (bufferRead <= 0) {
                closeRecorder();
                mAudioManager.setError(4);
                return false;
            }
        }
        return true;
    }

    public void stop() {
        isStart = false;
    }

    public long getCurrentPosition() {
        if (isStart) {
            // While recording, elapsed time is measured from the start of run; after stop, the
            // last value is kept.
            mVoicePosition = System.currentTimeMillis() - mStartTime;
        }
        return mVoicePosition;
    }

    /*
    关闭录音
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

    /*
    一直在录音
     */
    @Override
    public void run() {
        mStartTime = System.currentTimeMillis();
        mVoicePosition = 0;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(mFileName, "rw");
            if (isWav) {
                // A header with a zero data length reserves the first 44 bytes, which are
                // rewritten once the length is known.
                byte[] wavheader = AudioUtil.getWaveFileHeader(0, mSampleRate, 1, 16);
                randomAccessFile.write(wavheader);
            }
            while (isStart) {
                // A failed or empty read ends with error 4, and the finally block still closes the
                // recorder and the file.
                if (bufferRead <= 0) {
                    mAudioManager.setError(4);
                    return;
                }
                // For AAC, the read buffer is cut into whole encoder frames, as its size is a
                // multiple of the frame. Other formats run once.
                int bufferTimes = (minBufferSize / bufferSize);
                if (bufferTimes < 1) {
                    bufferTimes = 1;
                }
                for (int i = 0; i < bufferTimes; i++) {
                    if (isAac) {
                        byte[] tempAACBuffer = new byte[bufferSize];
                        System.arraycopy(tempBuffer, bufferSize * i, tempAACBuffer, 0, bufferSize);
                        byte[] aacBytes = aacEncoder.encode(hAac, tempAACBuffer, tempAACBuffer.length);
                        randomAccessFile.write(aacBytes);
                    } else if (isMp3) {
                        byte[] tempMP3Buffer = new byte[bufferSize];
                        // For MP3 only one pass runs, because bufferSize exceeds minBufferSize;
                        // the whole buffer becomes samples, passed as both left and right input.
                        short[] recordBuf = AudioUtil.bytesToShort(tempBuffer);
                        int bytesRead = LameUtil.encode(recordBuf, recordBuf, recordBuf.length, tempMP3Buffer);// 开始编码 
                        if (bytesRead > 0) {
                            randomAccessFile.write(tempMP3Buffer, 0, bytesRead);// write the byte[] to file
                        }
                    } else {
                        randomAccessFile.write(tempBuffer);
                    }
                }
                // A stop that arrives during encoding skips the next read and zeroes the volume
                // seen by getVoiceLevel.
                if (!isStart) {
                    volume = 0;
                    break;
                }
                // Volume is computed over the bytes actually read, not the whole buffer.
                volume = VolumeUtil.computeVolume(tempBuffer, bufferRead);
                bufferRead = recordInstance.read(tempBuffer, 0, minBufferSize);
            }
            //如果是wav，最后把文件头部写入数据字段
            if (isWav) {
                int fileLength = (int) randomAccessFile.length();
                // The data length excludes the 44-byte header; e.g. a 32044-byte file records
                // 32000 data bytes.
                fileLength -= 44;
                randomAccessFile.seek(0);
                byte[] wavheader = AudioUtil.getWaveFileHeader(fileLength, mSampleRate, 1, 16);
                randomAccessFile.write(wavheader);
            }
            if (isMp3) {
                byte[] tempMP3Buffer = new byte[bufferSize];
                // Flushing writes out the frames the encoder still holds.
                int outputBufferBytes = LameUtil.flush(tempMP3Buffer);
                if (outputBufferBytes > 0) {
                    randomAccessFile.write(tempMP3Buffer, 0, outputBufferBytes);
                }
            }
            // Reports normal completion; the read-error return above skips this line but still
            // runs the finally block.
            mAudioManager.setState(0);
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage(), e);
            mAudioManager.setError(1);
        } finally {
            closeRecorder();
            StreamUtils.close(randomAccessFile);
        }
    }

    public int getVolume() {
        return volume;
    }
}
