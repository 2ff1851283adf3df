/*
 * Bridges JavaScript calls to the app's audio layer: recording, playback, format conversion,
 * playing an audio blob stored in an encrypted SQLite file, and wrapping raw PCM in a WAV header.
 * One shared instance keeps one JSCallback per operation. The start methods first require the
 * other manager's state to be 0, then request runtime permissions, then hand this instance to
 * RecordManager or PlayerManager as the AudioCallback. Those managers report back through
 * callback(), which routes each event to its stored JSCallback as "10001", while failures go out
 * as "10002". Because callbacks live in fields, a new call of the same kind replaces the earlier
 * caller's callback.
 */
package eeui.android.iflytekHyapp.module.web.prewebmodule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.jaltero.framework.extend.module.utilcode.util.PermissionUtils;
import app.jaltero.framework.message.JsResult;
import app.jaltero.framework.message.MessageCreater;
import app.jaltero.framework.message.bridge.ErrorMessage;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import cn.hutool.core.util.StrUtil;

import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.module.audio.AudioCallback;
import eeui.android.iflytekHyapp.module.audio.AudioSysCode;
import eeui.android.iflytekHyapp.module.audio.handler.PlayerManager;
import eeui.android.iflytekHyapp.module.audio.handler.RecordManager;
import eeui.android.iflytekHyapp.module.utils.MD5Util;
import eeui.android.iflytekHyapp.module.utils.PathUtil;
import eeui.android.iflytekHyapp.module.utils.WxSqliteUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

/**
 * Implements AudioCallback so that RecordManager and PlayerManager can report to it; every manager
 * call below passes this instance.
 */
public class AudioWebModule implements AudioCallback {

    private static AudioWebModule sInstance;
    /**
     * Six callback slots, one per event kind routed in callback(). Each is overwritten by the
     * method that starts its operation and stays usable for repeated messages, since delivery uses
     * invokeAndKeepAlive.
     */
    private JSCallback mPlayListenerJSCallback;
    private JSCallback mStartRecordJSCallback;
    private JSCallback mRecordListenerJSCallback;
    private JSCallback mStopRecordJSCallback;
    private JSCallback mStartPlayJSCallback;
    private JSCallback mStopPlayJSCallback;
    private String mParent;//暂存，超过权限后，利用改值进行录音
    private String mFileName;//暂存，超过权限后，利用改值进行录音

    private AudioWebModule() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; with the private
     * constructor this is the only way to get one, so all JS callers share the callback fields.
     */
    public static AudioWebModule getInstance() {
        if (sInstance == null) {
            sInstance = new AudioWebModule();
        }
        return sInstance;
    }

    @SuppressLint("WrongConstant")
    public void startRecord(String format, String parent, final String fileName, JSCallback callback, Context context) {
        mStartRecordJSCallback = callback;
        // Any player state other than 0 blocks recording; the caller gets RECORD_FAIL_IN_PLAYING
        // as a "10002" message and no permission is requested.
        if (PlayerManager.getInstance().getState() != 0) {
            sendCallback(mStartRecordJSCallback, MessageCreater.createInvokeMessage("10002", "调用异常", context.getString(ErrorMessage.get(AudioSysCode.RECORD_FAIL_IN_PLAYING))));
            return;
        }
        if (!TextUtils.isEmpty(format)) RecordManager.getInstance().setFormat(format);
        // The grant handler reads these fields rather than the parameters, so a second startRecord
        // before the first grant arrives changes what the first one records.
        this.mParent = parent;
        this.mFileName = fileName;
        //申请权限
        PermissionUtils.permission("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .rationale(shouldRequest -> PermissionUtils.showRationaleDialog(context, shouldRequest, "录音/存储/读写"))
                .callback(new PermissionUtils.FullCallback() {
                    //申请权限成功后的回调
                    public void onGranted(List<String> permissionsGranted) {
                        // Runs only after all three permissions are granted; RecordManager's
                        // events then come back through callback().
                        RecordManager.getInstance().startRecord(AudioWebModule.this, mParent, mFileName);
                    }

                    //申请权限失败后的回调
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        //勾选了不再提示的
                        if (!permissionsDeniedForever.isEmpty()) {
                            PermissionUtils.showOpenAppSettingDialog(context, "录音/存储/读写");
                        }
                        sendCallback(mStartRecordJSCallback, MessageCreater.createInvokeMessage("10002", "调用异常", context.getString(ErrorMessage.get(60001))));
                    }
                })
                .request();

    }

    @SuppressLint("WrongConstant")
    public void startRecord(String format, final String fileName, JSCallback callback, Context context) {
        mStartRecordJSCallback = callback;
        if (PlayerManager.getInstance().getState() != 0) {
            sendCallback(mStartRecordJSCallback, MessageCreater.createInvokeMessage("10002", "调用异常", context.getString(ErrorMessage.get(AudioSysCode.RECORD_FAIL_IN_PLAYING))));
            return;
        }
        if (!TextUtils.isEmpty(format)) RecordManager.getInstance().setFormat(format);
        this.mFileName = fileName;
        //申请权限
        PermissionUtils.permission("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .rationale(shouldRequest -> PermissionUtils.showRationaleDialog(context, shouldRequest, "录音/存储/读写"))
                .callback(new PermissionUtils.FullCallback() {
                    //申请权限成功后的回调
                    public void onGranted(List<String> permissionsGranted) {
                        RecordManager.getInstance().startRecord(AudioWebModule.this, mFileName);
                    }

                    //申请权限失败后的回调
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        //勾选了不再提示的
                        if (!permissionsDeniedForever.isEmpty()) {
                            PermissionUtils.showOpenAppSettingDialog(context, "录音/存储/读写");
                        }
                        sendCallback(mStartRecordJSCallback, MessageCreater.createInvokeMessage("10002", "调用异常", context.getString(ErrorMessage.get(60001))));
                    }
                }).request();
    }


    /**
     * Only stores the callback and registers this module; RecordManager's progress reaches
     * JavaScript through callback(), and a second call replaces the earlier listener callback.
     */
    public void recordListener(JSCallback callback) {
        mRecordListenerJSCallback = callback;
        RecordManager.getInstance().listenRecording(this);
    }

    /**
     * The stop result arrives later through callback(), not from this method.
     */
    public void stopRecord(JSCallback callback) {
        mStopRecordJSCallback = callback;
        RecordManager.getInstance().stopRecord(this);
    }

    @SuppressLint("WrongConstant")
    public void playVoice(final String filePath, JSCallback callback, Context context) {
        mStartPlayJSCallback = callback;
        //判断当前录音状态
        if (RecordManager.getInstance().getState() != 0) {
            sendCallback(mStartPlayJSCallback, MessageCreater.createInvokeMessage("10002", "调用异常", context.getString(ErrorMessage.get(AudioSysCode.PLAY_FAIL_IN_RECORDING))));
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            sendCallback(mStartPlayJSCallback, MessageCreater.createInvokeMessage("10002", "调用异常", context.getString(ErrorMessage.get(20004))));
            return;
        }
        //申请权限
        PermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE")
                .rationale(shouldRequest -> PermissionUtils.showRationaleDialog(context, shouldRequest, "读写"))
                .callback(new PermissionUtils.FullCallback() {
                    //申请权限成功后的回调
                    public void onGranted(List<String> permissionsGranted) {
                        // PlayerManager reports through callback(), so playback results go to
                        // mStartPlayJSCallback or the listener slots.
                        PlayerManager.getInstance().startPlay(AudioWebModule.this, filePath);
                    }

                    //申请权限失败后的回调
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        //勾选了不再提示的
                        if (!permissionsDeniedForever.isEmpty()) {
                            PermissionUtils.showOpenAppSettingDialog(context, "读写");
                        }
                        sendCallback(mStartPlayJSCallback, MessageCreater.createInvokeMessage("10002", "调用异常", context.getString(ErrorMessage.get(60001))));
                    }
                }).request();
    }

    @SuppressLint("WrongConstant")
    public void playVoiceWithDbData(String dbPath, String paperCode, String tpId, String sql, Context context, JSCallback callback) {
        //申请权限
        PermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE")
                .rationale(shouldRequest -> PermissionUtils.showRationaleDialog(context, shouldRequest, "读写"))
                .callback(new PermissionUtils.FullCallback() {
                    //申请权限成功后的回调
                    public void onGranted(List<String> permissionsGranted) {
                        Connection connection = null;
                        Statement statement = null;
                        ResultSet resultSet = null;
                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        try {
                            // dbPath is appended directly to the storage root returned by
                            // PathUtil, with no separator added here.
                            String filePath = PathUtil.getPath("") + dbPath;
                            //新建保存音频文件的目录和文件
                            String cachePath = PathUtil.getPath("audioCache/");
                            File cacheDir = new File(cachePath);
                            if (!cacheDir.exists()) {
                                cacheDir.mkdirs();
                            }
                            // The cache file name is fixed, so each call discards whatever audio
                            // the previous call wrote there before writing the new blob.
                            File cacheFile = new File(cachePath, "audioCache.mp3");
                            if (cacheFile.exists()) {
                                cacheFile.delete();
                                cacheFile.createNewFile();
                            } else {
                                cacheFile.createNewFile();
                            }
                            //加密密钥（paperCode+tpId 组成）
                            String encryptSecret = createSecretKey(paperCode, tpId);
                            // The key is deterministic: the same paperCode and tpId give the same
                            // string. createSecretKey returns null on an encoding failure, and
                            // that null is passed on here as is.
                            connection = WxSqliteUtil.getSQLite3Aes256cbcConnection(filePath, encryptSecret);
                            statement = connection.createStatement();
                            //设置超时时间为30s
                            statement.setQueryTimeout(30);
                            // Only the first row is read; when the query returns no row, the
                            // method ends without invoking callback at all.
                            resultSet = statement.executeQuery(sql);
                            if (resultSet.next()) {
                                //获取文件流
                                inputStream = resultSet.getBinaryStream("Content");
                                // Copies in 4096-byte chunks; read returns -1 at end of stream,
                                // and only len bytes of each read are written, so a short last
                                // chunk is not padded.
                                byte[] buffer = new byte[4096];
                                int len = 0;

                                outputStream = new FileOutputStream(cacheFile);
                                while ((len = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, len);
                                    outputStream.flush();
                                }
                                //调native播放音频
                                playVoice(cacheFile.getAbsolutePath(), callback, context);
                            }
                        } catch (Exception e) {
                            // Any failure from cache-file setup through the copy is sent once as
                            // "10002" "获取失败", carrying the exception message.
                            e.printStackTrace();
                            if (callback != null) {
                                callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "获取失败", e.getMessage()));
                            }
                        } finally {
                            // Close errors are reported as well, so callback can receive a second
                            // failure message after the one from the catch block.
                            try {
                                if (connection != null)
                                    connection.close();
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (Exception e) {
                                if (callback != null) {
                                    callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "获取失败", e.getMessage()));
                                }
                            }
                        }
                    }

                    //申请权限失败后的回调
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        //勾选了不再提示的
                        if (!permissionsDeniedForever.isEmpty()) {
                            PermissionUtils.showOpenAppSettingDialog(context, "读写");
                        }
                        sendCallback(callback, MessageCreater.createInvokeMessage("10002", "调用异常", context.getString(ErrorMessage.get(60001))));
                    }
                }).request();
    }

    /**
     * Builds the key in four steps: MD5 of paperCode + "_" + tpId; that string reversed; the
     * reversed string Base64-encoded from its UTF-8 bytes; then characters 2 and 7 swapped and
     * characters 6 and 12 swapped. trim drops the line break that Base64.DEFAULT appends. Returns
     * null if UTF-8 is unsupported.
     */
    private String createSecretKey(String paperCode, String tpId) {
        String encryptSecret = null;
        try {
            encryptSecret = MD5Util.md5(paperCode + "_" + tpId);
            encryptSecret = Base64.encodeToString(StrUtil.reverse(encryptSecret).getBytes("UTF-8"), Base64.DEFAULT);
            char[] chars = encryptSecret.toCharArray();
            // The swaps index up to 12, so the encoded string needs at least 13 characters.
            // Example: "ABCDEFGHIJKLM" becomes "ABHDEFGCIJKLM" after the first swap and
            // "ABHDEFMCIJKLG" after the second.
            char temp = chars[2];
            chars[2] = chars[7];
            chars[7] = temp;
            temp = chars[6];
            chars[6] = chars[12];
            chars[12] = temp;
            encryptSecret = String.valueOf(chars).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return encryptSecret;
    }

    /**
     * Stores the listener callback and registers this module with PlayerManager; progress then
     * arrives through callback().
     */
    public void playListener(String name, JSCallback callback) {
        mPlayListenerJSCallback = callback;
        PlayerManager.getInstance().listenPlaying(this);
    }

    /**
     * The stop result is delivered later to mStopPlayJSCallback through callback().
     */
    public void stopVoice(JSCallback callback) {
        mStopPlayJSCallback = callback;
        PlayerManager.getInstance().stopPlay(this);
    }


    /**
     * Stops playback only while the player is in LISTEN_PLAYING and recording only while the
     * recorder is in LISTEN_RECORDING; any other state is left alone.
     */
    private void destroyAudio() {
        if (PlayerManager.getInstance().getState() == PlayerManager.LISTEN_PLAYING) {
            PlayerManager.getInstance().stopPlay(this);
        }
        if (RecordManager.getInstance().getState() == RecordManager.LISTEN_RECORDING) {
            RecordManager.getInstance().stopRecord(this);
        }
    }

    @Override
    public void callback(int state, int code, String msg, int percent) {
        JsResult jsResult = new JsResult(code, msg, percent);
        switch (state) {
            case EVENT_PLAY:
                sendCallback(mStartPlayJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功", jsResult.toJSONStr()));
                break;
            case EVENT_PLAY_LISTEN:
                sendCallback(mPlayListenerJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功", jsResult.toJSONStr()));
                break;
            case EVENT_PLAY_STOP:
                sendCallback(mStopPlayJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功", jsResult.toJSONStr()));
                break;
            case EVENT_RECORD:
                sendCallback(mStartRecordJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功", jsResult.toJSONStr()));
                break;
            case EVENT_RECORD_LISTEN:
                sendCallback(mRecordListenerJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功", jsResult.toJSONStr()));
                break;
            case EVENT_RECORD_STOP:
                sendCallback(mStopRecordJSCallback, MessageCreater.createInvokeMessage("10001", "调用成功", jsResult.toJSONStr()));
                break;
            default:
                break;
        }
    }


    /**
     * Null callbacks are skipped silently. If delivering map throws, one plain "10002" message
     * with null data is tried instead; an exception from that second attempt is not caught here.
     */
    private void sendCallback(JSCallback jsCallback, Map<String, Object> map) {
        if (jsCallback != null) {
            try {
                jsCallback.invokeAndKeepAlive(map);
            } catch (Exception e) {
                e.printStackTrace();
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用异常", null));
                }
            }
        }
    }

    /**
     * Converts in two asynchronous steps: load the converter library, then convert sFile to the
     * requested format. jsCallback gets "10001" with the converted file's path, or "10002" with
     * the error text. format must be non-null, because getAudioFormat upper-cases it.
     */
    public void switchFormat(String filePath,String format, JSCallback jsCallback, Context context) {
        File sFile = new File(filePath);
        IConvertCallback callback = new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "转换成功", convertedFile.getAbsolutePath()));
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "转换失败", error.toString()));
                }
            }
        };
        AndroidAudioConverter.load(context, new ILoadCallback() {
            @Override
            public void onSuccess() {
                AndroidAudioConverter.with(context)
                        .setFile(sFile)
                        .setFormat(getAudioFormat(format))
                        .setCallback(callback)
                        .convert();
            }
            // A load failure ends here without notifying jsCallback, so the caller gets no reply
            // in that case.
            @Override
            public void onFailure(Exception error) {
                return;
            }
        });
    }

    /**
     * Case-insensitive: "mp3" and "Mp3" both give MP3, and any name not listed, for example "ogg",
     * falls back to WAV.
     */
    private AudioFormat getAudioFormat(String format) {
        AudioFormat audioFormat;
        switch (format.toUpperCase()) {
            case "MP3":
                audioFormat = AudioFormat.MP3;
                break;
            case "AAC":
                audioFormat = AudioFormat.AAC;
                break;
            case "M4A":
                audioFormat = AudioFormat.M4A;
                break;
            case "WMA":
                audioFormat = AudioFormat.WMA;
                break;
            case "WAV":
                audioFormat = AudioFormat.WAV;
                break;
            case "FLAC":
                audioFormat = AudioFormat.FLAC;
                break;
            default:
                audioFormat = AudioFormat.WAV;
                break;
        }
        return audioFormat;
    }

    /**
     * Wraps a raw PCM file in a 44-byte RIFF/WAVE header and writes the result beside the input
     * under an .mp3 name; the samples are copied unchanged. The input is read twice: first to
     * count its bytes, because the header's size fields precede the data, then to copy it. The
     * header always declares 16-bit mono at 16000 Hz, so the input must already have that layout
     * to play correctly.
     */
    public void pcmToMp3(String pcmFilePath,JSCallback jsCallback) {


        try {
            FileInputStream fis = new FileInputStream(pcmFilePath);
            File sFile = new File(pcmFilePath);
            // A name without ".pcm" gets ".mp3" added, so the output never overwrites the input.
            String mp3FilePath = sFile.getParent()+ "/" +(sFile.getName().contains(".pcm") ? sFile.getName().replace(".pcm",".mp3") : sFile.getName() + ".mp3");
            // For /x/rec.pcm the output is /x/rec.mp3. replace swaps every ".pcm" in the name, not
            // only a suffix, and an existing file at that path is truncated.
            FileOutputStream fos = new FileOutputStream(mp3FilePath);
            byte[] buf = new byte[1024*4];
            int size = 0;
            int pcmAudioByteCount = 0;//计算pcm文件总大小

            // This first pass only counts bytes; the buffer contents are discarded.
            size = fis.read(buf);
            while (size != -1){
                pcmAudioByteCount += size;//计算pcm文件总大小
                size = fis.read(buf);
            }
            fis.close();
            //TODO 估计只做声道是1 采样频率是16000 三五个数
            WaveHeader header = new WaveHeader();
            //长度字段 = 内容的大小（pcmAudioByteCount) + 头部字段的大小(不包括前8字节的应用  由于这几个参数是需要知道的，所以是首先需要计算的)
            header.fileLength = pcmAudioByteCount  + (44  -8 );
            // 16 is the size of the fmt chunk body: FormatTag, Channels, BlockAlign and
            // BitsPerSample at 2 bytes each, plus SamplesPerSec and AvgBytesPerSec at 4 bytes
            // each.
            header.FmtHdrLeth =  16;
            header.BitsPerSample = 16;
            header.Channels = 1;
            // In the WAVE format, format tag 1 marks uncompressed PCM samples.
            header.FormatTag = 0x0001;
            header.SamplesPerSec = 16000;
            // BlockAlign is bytes per sample frame: 1 × 16 / 8 = 2, and AvgBytesPerSec = 2 × 16000
            // = 32000. A one-second input of 32000 bytes gives fileLength 32000 + 36 = 32036 and
            // DataHdrLeth 32000.
            header. BlockAlign = (short)(header.Channels * header.BitsPerSample / 8);
            header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
            header.DataHdrLeth = pcmAudioByteCount;

            // The header bytes must be written before the data, since a WAVE reader expects them
            // at the start of the file.
            byte[] h = header.getHeader();

            //write header
            fos.write(h, 0, h.length);
            //write data stream
            fis = new FileInputStream(pcmFilePath);
            size = fis.read(buf);
            while (size != -1){
                fos.write(buf,0,size);
                size = fis.read(buf);
            }
            fis.close();
            fos.close();
            // On success the reply carries the output path, not the input path.
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "转换成功", mp3FilePath));
            }
        } catch (Exception e) {
            // Any I/O error, including a missing input file, yields "10002" without the exception
            // detail.
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "转换失败", "转换失败"));
            }
        }
    }
    /**
     * Holds the RIFF/WAVE header fields in the order getHeader writes them. Numbers are written
     * little-endian and tags as one byte per character, for 44 bytes in all.
     */
    private class WaveHeader {
        public final char fileID[] = { 'R', 'I', 'F', 'F' };
        public int fileLength;
        public char wavTag[] = { 'W', 'A', 'V', 'E' };
        public char FmtHdrID[] = { 'f', 'm', 't', ' ' };
        public int FmtHdrLeth ;
        public short FormatTag ;
        public short Channels ;
        public int SamplesPerSec ;
        public int AvgBytesPerSec;
        public short BlockAlign ;
        public short BitsPerSample;
        public char DataHdrID[] = {'d','a','t','a' };
        public int DataHdrLeth ;
        public byte[] getHeader() throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();  //缓存的方式写入
            // The call order is the header's byte layout; reordering these writes would put fields
            // at the wrong offsets.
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
         * Writes the low 16 bits little-endian: (s << 24) >> 24 isolates bits 0–7 and (s << 16) >>
         * 24 isolates bits 8–15. The byte cast keeps only the low 8 bits, so sign extension has no
         * effect. For 16 the bytes are 0x10, 0x00.
         */
        private void WriteShort(ByteArrayOutputStream bos, int s) throws IOException {
            byte[] mybyte = new byte[2];
            mybyte[1]=(byte)( (s << 16) >> 24 );
            mybyte[0]=(byte)( (s << 24) >> 24 );
            bos.write(mybyte);
        }

        /**
         * Little-endian, least significant byte first: 0x12345678 becomes 0x78, 0x56, 0x34, 0x12,
         * and 32036 (0x7D24) becomes 0x24, 0x7D, 0x00, 0x00.
         */
        private void WriteInt(ByteArrayOutputStream bos, int n) throws IOException {
            byte[] buf = new byte[4];
            buf[3]=(byte)( n >> 24 );
            buf[2]=(byte)( (n << 8) >> 24 );
            buf[1]=(byte)( (n << 16) >> 24 );
            buf[0]=(byte)( (n << 24) >> 24 );
            bos.write(buf);
        }

        /**
         * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each ASCII tag character
         * becomes one byte and "RIFF" takes 4 bytes.
         */
        private void WriteChar(ByteArrayOutputStream bos, char[] id) {
            for (char c : id){
                bos.write(c);
            }
        }
    }
}
