/*
 * Exposes audio recording, playback and a PCM-to-WAV conversion to Weex JavaScript, and sends each
 * RecordManager or PlayerManager event back to the JS callback saved by the matching entry method.
 * Start calls store their callback and refuse to run while the other device is not in state 0.
 * They then hand off to the RecordManager or PlayerManager singletons, which answer through
 * callback(action, ...). Recording first checks permissions; if any is missing, a local broadcast
 * receiver is registered and HydraProxyActivity is launched, and the result broadcast either
 * starts recording with the saved parent and file name or reports a denial code. The saved
 * callbacks and pending file name are shared state that every later call overwrites.
 */
package eeui.android.iflytekHyapp.module.audio;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.jaltero.framework.activity.HydraProxyActivity;
import app.jaltero.framework.message.JsResult;
import app.jaltero.framework.message.MessageCreater;
import app.jaltero.framework.message.bridge.ErrorMessage;

import com.iflytek.logcatView.LogUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import eeui.android.iflytekHyapp.module.audio.handler.PlayerManager;
import eeui.android.iflytekHyapp.module.audio.handler.RecordManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioModule extends WXModule implements AudioCallback {
    private static final String TAG = "AudioModule";

    /**
     * One saved callback per operation. Each entry method overwrites its own, and callback() and
     * the permission paths read them later, so a second call made before the first is answered
     * sends the replies to the newer JS callback.
     */
    private JSCallback mStartRecordJSCallback;
    private JSCallback mRecordListenerJSCallback;
    private JSCallback mStopRecordJSCallback;
    private JSCallback mStartPlayJSCallback;
    private JSCallback mPlayListenerJSCallback;
    private JSCallback mStopPlayJSCallback;

    /**
     * Target folder and name kept for a recording that has to wait for a permission result;
     * startRecord sets both to null so that startRecords then picks the default-location overload.
     */
    private String mParent;
    private String mFileName;

    /**
     * Replaced on every permission request, so onActivityDestroy only ever sees the manager and
     * receiver set most recently.
     */
    private LocalBroadcastManager localBroadcastManager;
    private MyBroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;


    /**
     * Records into parent/fileName; an empty format leaves RecordManager's current format as it
     * is. With permissions already granted, the start callback first gets the "60666" message and
     * then the EVENT_RECORD result from callback().
     */
    @JSMethod
    public void startRecordByCat(String audioFormat, String parent, String fileName, JSCallback jsCallback) {
        LogUtils.d(TAG, "startRecordByCat: audioFormat = " + audioFormat + ", parent = " + parent + ", fileName = " + fileName);
        mStartRecordJSCallback = jsCallback;
        // 播放器非空闲状态（0）时不能录音
        if (PlayerManager.getInstance().getState() != 0) {
            sendCallback(mStartRecordJSCallback, MessageCreater.createInvokeMessage("10002", "调用异常", mWXSDKInstance.getContext().getString(ErrorMessage.get(AudioSysCode.RECORD_FAIL_IN_PLAYING))));
            return;
        }
        // True means a permission request was started; recording then begins from the broadcast
        // receiver once the grant arrives. False has already sent a "60666" success message to the
        // start callback.
        // Format, parent and file name are kept first, so a recording that waits for a
        // permission starts with them too.
        if (!TextUtils.isEmpty(audioFormat)) {
            RecordManager.getInstance().setFormat(audioFormat);
        }
        mParent = parent;
        mFileName = fileName;
        if (requestRecordPermissionIfNeed(true)) {
            LogUtils.d("Need to request record permission");
            return;
        }
        RecordManager.getInstance().startRecord(this, parent, fileName);
    }

    /**
     * Same flow as startRecordByCat but clears the saved parent and name, so both the direct start
     * and a start after a broadcast grant use the startRecord(this) overload.
     */
    @JSMethod
    public void startRecord(String audioFormat, String fileName, JSCallback jsCallback) {
        LogUtils.d(TAG, "startRecordByCat: audioFormat = " + audioFormat + ", fileName = " + fileName);
        mStartRecordJSCallback = jsCallback;
        // 播放器非空闲状态（0）时不能录音
        if (PlayerManager.getInstance().getState() != 0) {
            sendCallback(mStartRecordJSCallback, MessageCreater.createInvokeMessage("10002", "调用异常", mWXSDKInstance.getContext().getString(ErrorMessage.get(AudioSysCode.RECORD_FAIL_IN_PLAYING))));
            return;
        }
        if (!TextUtils.isEmpty(audioFormat)) {
            RecordManager.getInstance().setFormat(audioFormat);
        }
        mParent = null;
        mFileName = null;
        if (requestRecordPermissionIfNeed(true)) {
            LogUtils.d("Need to request record permission");
            return;
        }
        RecordManager.getInstance().startRecord(this);
    }

    /**
     * No state check is made here; updates arrive as EVENT_RECORD_LISTEN through callback() and go
     * to the callback saved here.
     */
    @JSMethod
    public void recordListener(JSCallback jsCallback) {
        LogUtils.d(TAG, "recordListener: ");
        mRecordListenerJSCallback = jsCallback;
        RecordManager.getInstance().listenRecording(this);
    }

    @JSMethod
    public void stopRecord(JSCallback jsCallback) {
        LogUtils.d(TAG, "stopRecord: ");
        mStopRecordJSCallback = jsCallback;
        RecordManager.getInstance().stopRecord(this);
    }

    /**
     * Refuses playback while the recorder is not idle, and rejects a null or empty path with error
     * 20004 before PlayerManager is asked to play.
     */
    @JSMethod
    public void playVoice(String filePath, JSCallback jsCallback) {
        LogUtils.d(TAG, "playVoice: filePath = " + filePath);
        mStartPlayJSCallback = jsCallback;
        // 录音机非空闲状态（0）时不能播放
        if (RecordManager.getInstance().getState() != 0) {
            sendCallback(mStartPlayJSCallback, MessageCreater.createInvokeMessage("10002", "调用异常", mWXSDKInstance.getContext().getString(ErrorMessage.get(AudioSysCode.PLAY_FAIL_IN_RECORDING))));
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            sendCallback(mStartPlayJSCallback, MessageCreater.createInvokeMessage("10002", "调用异常", mWXSDKInstance.getContext().getString(ErrorMessage.get(20004))));
        } else {
            PlayerManager.getInstance().startPlay(this, filePath);
        }
    }

    /**
     * Only the callback is used; progress arrives as EVENT_PLAY_LISTEN and is sent to the callback
     * saved here.
     */
    @JSMethod
    public void playListener(String filePath, JSCallback jsCallback) {
        LogUtils.d(TAG, "playListener: ");
        mPlayListenerJSCallback = jsCallback;
        PlayerManager.getInstance().listenPlaying(this);
    }

    @JSMethod
    public void stopVoice(JSCallback jsCallback) {
        LogUtils.d(TAG, "stopVoice: ");
        mStopPlayJSCallback = jsCallback;
        PlayerManager.getInstance().stopPlay(this);
    }

    /**
     * Sends a stop only to a manager in its active state, so an idle player or recorder gets no
     * stop request.
     */
    private void destroyAudio() {
        // 6000：播放中
        if (PlayerManager.getInstance().getState() == PlayerManager.LISTEN_PLAYING) {
            PlayerManager.getInstance().stopPlay(this);
        }
        // 3000：录音中
        if (RecordManager.getInstance().getState() == RecordManager.LISTEN_RECORDING) {
            RecordManager.getInstance().stopRecord(this);
        }
    }

    /**
     * requestAudio true checks the microphone plus both storage permissions, and false checks
     * storage only. Both branches use request code 201, so the result handlers cannot tell them
     * apart. The check is all-or-nothing: one missing grant requests the whole list again.
     */
    private boolean requestRecordPermissionIfNeed(boolean requestAudio) {
        // 检查录音及存储权限，未授权时发起权限请求
        if (requestAudio) {
            boolean isAudioGranted = ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (!isAudioGranted) {
                requestPermissions(AudioSysCode.RECORD_PERMS_REQUEST_CODE, permissions);
                return true;
            }
        } else {
            boolean isAudioGranted = ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (!isAudioGranted) {
                requestPermissions(AudioSysCode.RECORD_PERMS_REQUEST_CODE, permissions);
                return true;
            }
        }
        // Reached only when every checked permission is already granted.
        sendCallback(mStartRecordJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功，权限已授权", "60666"));
        return false;
    }

    /**
     * Only the first grant entry decides here. A grant runs RecordManager.startRecord(this), a
     * denial sends a PERMISSION_DENIED error to the start callback, and request codes other than
     * 201 are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.d("onRequestPermissionResult: " + requestCode + " " + AudioSysCode.RECORD_PERMS_REQUEST_CODE);
        if (requestCode == AudioSysCode.RECORD_PERMS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                RecordManager.getInstance().startRecord(this);
            } else {
                sendCallback(mStartRecordJSCallback, MessageCreater.createInvokeMessage("10002", "调用异常", mWXSDKInstance.getContext().getString(ErrorMessage.get(ErrorMessage.PERMISSION_DENIED))));
            }
        }
    }


    /**
     * Single sink for manager events. Each action goes to the callback saved by its entry method
     * as a "10001" message whose data is the JSON string of a JsResult built from errCode, data
     * and state. An action that matches no case sends nothing, and sendCallback drops a null saved
     * callback.
     */
    @Override
    public void callback(int action, int errCode, String data, int state) {
        LogUtils.d(TAG, "callback: event = " + action + ", code = " + errCode + ", message = " + data + ", status = " + state);
        JsResult jsResult = new JsResult(errCode, data, state);
        switch (action) {
            // 录音开始
            case EVENT_RECORD:
                sendCallback(mStartRecordJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功", jsResult.toJSONStr()));
                break;
            // 录音监听
            case EVENT_RECORD_LISTEN:
                sendCallback(mRecordListenerJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功", jsResult.toJSONStr()));
                break;
            // 录音结束
            case EVENT_RECORD_STOP:
                sendCallback(mStopRecordJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功", jsResult.toJSONStr()));
                break;
            // 播放开始
            case EVENT_PLAY:
                sendCallback(mStartPlayJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功", jsResult.toJSONStr()));
                break;
            // 播放监听
            case EVENT_PLAY_LISTEN:
                sendCallback(mPlayListenerJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功", jsResult.toJSONStr()));
                break;
            // 播放结束
            case EVENT_PLAY_STOP:
                sendCallback(mStopPlayJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功", jsResult.toJSONStr()));

                break;
        }
    }

    /**
     * invokeAndKeepAlive leaves the callback usable, which the listener callbacks need for
     * repeated updates. If delivery throws, one fallback "10002" message with null data is tried;
     * an exception from that second call propagates to the caller.
     */
    private void sendCallback(JSCallback jsCallback, Map<String, Object> params) {
        if (jsCallback != null) {
            try {
                jsCallback.invokeAndKeepAlive(params);
            } catch (Exception e) {
                e.printStackTrace();
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用异常", null));
                }
            }
        }
    }

    /**
     * A new receiver is registered on every call; it unregisters itself when its result comes, and
     * onActivityDestroy unregisters the last one.
     */
    public void requestPermissions(final int requestCode, final String[] permissions) {
        // 创建本地广播管理者
        localBroadcastManager = LocalBroadcastManager.getInstance(mWXSDKInstance.getContext());
        // 创建广播接收者的对象
        broadcastReceiver = new MyBroadcastReceiver();
        // 创建广播的过滤条件
        intentFilter = new IntentFilter("hydra.action.permission.result");
        // 注册广播..
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        // 创建一个意图，交给 HydraProxyActivity 请求权限
        Intent intent = new Intent("hydra.action.permission.result");
        // 把接收到的请求码 和  权限集合存入intent中
        intent.putExtra("extra_request_code", requestCode);
        // The receiver reads the answer from a broadcast with this same action string and takes
        // the permission names from the "extra_permissions" extra.
        intent.putExtra("extra_permissions", permissions);
        // 设置为显式意图
        intent.setClass(mWXSDKInstance.getContext(), HydraProxyActivity.class);
        // If HydraProxyActivity is already running, no activity is started and the receiver just
        // registered waits for a result broadcast.
        if (!HydraProxyActivity.isRunning())
            mWXSDKInstance.getContext().startActivity(intent);

    }

    /**
     * Turns one permission-result broadcast into a start-callback message. It sends "60666" and
     * starts recording when every permission is granted, "60668" when one is denied and the
     * rationale flag is false, and "60667" otherwise. An empty result array sends nothing.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Unregistering first makes each receiver handle at most one result.
            localBroadcastManager.unregisterReceiver(this);
            //  授权结果的集合
            int[] grantResults = intent.getIntArrayExtra("extra_grant_results");
            String[] perms = intent.getStringArrayExtra("extra_permissions");
            // A missing rationale extra defaults to true, so such a denial reports 60667 rather
            // than 60668.
            boolean rationaleRequest = intent.getBooleanExtra("extra_rationale_permissions", true);

            // 获取授权结果
            if ("hydra.action.permission.result".equals(action)) {
                // 对请求结果进行遍历分析，如果用户拒绝授权 保存到一个新的集合中   拒绝授权的权限列表
                if (grantResults.length > 0) {
                    // 拒绝的权限列表
                    List<String> deniedPerms = new ArrayList<>();
                    // Results are paired by index with perms, and any nonzero value counts as
                    // denied. Example: results {0, -1, 0} for microphone, write, read give
                    // deniedPerms [WRITE_EXTERNAL_STORAGE].
                    for (int index = 0; index < grantResults.length; index++) {
                        if (grantResults[index] != 0) {
                            deniedPerms.add(perms[index]);
                        }
                    }
                    // 如果集合为空表明所有的权限已经授权
                    if (deniedPerms.isEmpty()) {
                        sendCallback(mStartRecordJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功，权限全部已经授权", "60666"));
                        startRecords();
                        return;
                    } else {
                        // 权限被拒绝且勾选了不再询问
                        if (!rationaleRequest) {
                            sendCallback(mStartRecordJSCallback, MessageCreater.createInvokeMessage("10002", "调用成功，有权限被拒绝并且勾选了不在询问", "60668"));
                            return;
                        }
                    }
                    sendCallback(mStartRecordJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功，有权限被拒绝", "60667"));
                }
            }


        }
    }

    /**
     * Unregisters only the most recently registered receiver; an earlier receiver is unregistered
     * only if its own result arrived.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Resumes a recording after a broadcast grant. It uses the parent-and-name overload only when
     * startRecordByCat left a file name.
     */
    private void startRecords() {
        if (mFileName != null) {
            RecordManager.getInstance().startRecord(this, mParent, mFileName);
        } else {
            RecordManager.getInstance().startRecord(this);
        }
    }

    /**
     * Writes a 44-byte RIFF/WAVE header followed by the raw PCM bytes. The output name swaps
     * ".pcm" for ".mp3", or adds ".mp3" when there is none, so the file is WAV data under an .mp3
     * name, and the input is assumed to be 16-bit mono PCM at 16000 Hz.
     */
    @JSMethod
    public void pcmToMp3(String pcmPath,JSCallback callback){
        try {
            FileInputStream fis = new FileInputStream(pcmPath);
            File pcmFile = new File(pcmPath);
            // Example: dir/a.pcm becomes dir/a.mp3 and dir/a.raw becomes dir/a.raw.mp3; replace()
            // swaps every ".pcm" in the name, not just the suffix.
            String wavPath = pcmFile.getParent()+"/"+(pcmFile.getName().contains(".pcm") ? pcmFile.getName().replace(".pcm",".mp3") : pcmFile.getName() + ".mp3");
            FileOutputStream fos = new FileOutputStream(wavPath);
            byte[] buf = new byte[4096];
            // The first pass only counts bytes, because the header written before the data needs
            // the total length.
            int size = fis.read(buf);
            int pcmAudioByteCount = 0;
            while(size != -1){
                pcmAudioByteCount += size;
                size = fis.read(buf);
            }
            fis.close();
            //填入参数，比特率等等。这里用的是16位单声道 16000 hz
            WaveHeader header = new WaveHeader();
            //长度字段 = 内容的大小（PCMSize) + 头部字段的大小(不包括前8字节的标识符和长度字段本身）
            header.fileLength = pcmAudioByteCount + (44 - 8);
            // 16 is the size of the fmt chunk body that getHeader writes: 2 + 2 + 4 + 4 + 2 + 2
            // bytes.
            header.FmtHdrLeth =16;
            header.BitsPerSample = 16;
            header.Channels = 1;
            // Format tag 1 is uncompressed PCM in the WAV format.
            header.FormatTag = 0x0001;
            header.SamplesPerSec = 16000;
            // BlockAlign = 1 * 16 / 8 = 2 bytes per frame and AvgBytesPerSec = 2 * 16000 = 32000.
            // One second of input is therefore 32000 bytes, giving fileLength 32036 and
            // DataHdrLeth 32000.
            header.BlockAlign = (short)(header.Channels * header.BitsPerSample / 8);
            header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
            header.DataHdrLeth = pcmAudioByteCount;
            byte[] h = header.getHeader();
            //write header
            fos.write(h,0,h.length);
            //write data
            fis = new FileInputStream(pcmPath);
            size =fis.read(buf);
            while(size!=-1){
                fos.write(buf,0,size);
                size =fis.read(buf);
            }
            fis.close();
            fos.close();
            if (callback !=null){
                callback.invoke( MessageCreater.createInvokeMessage("10001", "转换成功", wavPath));
            }
        } catch (Exception e) {
            if (callback !=null){
                callback.invoke( MessageCreater.createInvokeMessage("10002", "转换失败", "转换失败"));
            }
        }
    }

    /**
     * WAV格式的文件头信息
     */
    private class WaveHeader {

        /**
         * getHeader writes these fields in declaration order. The char arrays are four-letter
         * chunk tags and the numbers go out little-endian.
         */
        public final char fileID[] = {'R','I','F','F'};

        public int fileLength;

        public char wavTag[] = {'W','A','V','E'};

        public char FmtHdrID[] = {'f','m','t',' '};

        public int FmtHdrLeth;

        public short FormatTag;

        public short Channels;

        public int SamplesPerSec;

        public int AvgBytesPerSec;

        public short BlockAlign;

        public short BitsPerSample;

        public char DataHdrID[]={'d','a','t','a'};

        public int DataHdrLeth;

        public byte[] getHeader() throws IOException
        {
            // Builds the 44-byte header: 4 + 4 + 4 for the RIFF part, 4 + 4 + 16 for the fmt
            // chunk, and 4 + 4 for the data chunk header.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            WriteChar(bos, fileID);

            WriteInt(bos, fileLength);

            WriteChar(bos, wavTag);

            WriteChar(bos, FmtHdrID);
            WriteInt(bos, FmtHdrLeth);
            WriteShort(bos, FormatTag);
            WriteShort(bos, Channels);
            WriteInt(bos, SamplesPerSec);
            WriteInt(bos, AvgBytesPerSec);
            WriteShort(bos, BlockAlign);
            WriteShort(bos, BitsPerSample);
            WriteChar(bos, DataHdrID);
            WriteInt(bos, DataHdrLeth);
            bos.flush();
            byte[] r = bos.toByteArray();
            bos.close();
            return r;
        }

        /**
         * Writes the low 16 bits little-endian: (s << 16) >> 24 isolates bits 8 to 15 and (s <<
         * 24) >> 24 bits 0 to 7. For example, BlockAlign 2 becomes the bytes 02 00.
         */
        private void WriteShort(ByteArrayOutputStream bos, int s) throws IOException
        {
            byte[] mybyte = new byte[2];
            mybyte[1] =  (byte)( (s << 16) >> 24 );
            mybyte[0] =  (byte)( (s << 24) >> 24 );
            bos.write(mybyte);
        }

        /**
         * Writes all 32 bits little-endian, low byte first; 16000 (0x3E80) becomes 80 3E 00 00.
         */
        private void WriteInt(ByteArrayOutputStream bos, int n) throws IOException
        {
            byte[] buf = new byte[4];
            buf[3] =  (byte)( n >> 24 );
            buf[2] =  (byte)( (n << 8) >> 24 );
            buf[1] =  (byte)( (n << 16) >> 24 );
            buf[0] =  (byte)( (n << 24) >> 24 );
            bos.write(buf);
        }

        /**
         * ByteArrayOutputStream.write keeps only the low 8 bits of each char, so the tags become
         * their ASCII bytes.
         */
        private void WriteChar(ByteArrayOutputStream bos, char[] id)
        {
            for (int i=0; i<id.length; i++)
            {
                char c = id[i];
                bos.write(c);
            }
        }
    }

}
