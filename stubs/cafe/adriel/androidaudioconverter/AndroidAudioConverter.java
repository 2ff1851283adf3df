/*
 * Stand-in for AndroidAudioConverter (an FFmpeg binary, not served). It converts 16-bit PCM WAV
 * files (or raw 16 kHz mono PCM) next to the source file: to WAV, and to MP3 through the served
 * jump3r encoder. The other formats need FFmpeg and fail.
 */
package cafe.adriel.androidaudioconverter;

import android.content.Context;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class AndroidAudioConverter {
    private File file;
    private AudioFormat format;
    private IConvertCallback callback;

    /**
     * Always reports success at once, with nothing loaded. The library loads its FFmpeg binary
     * first and can call onFailure on devices it does not support.
     */
    public static void load(Context context, ILoadCallback callback) {
        callback.onSuccess();
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File file) {
        this.file = file;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    public void convert() {
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            int rate = 16000;
            int channels = 1;
            byte[] pcm = data;
            if (data.length >= 44 && new String(data, 0, 4, "US-ASCII").equals("RIFF")) {
                channels = data[22];
                rate = (data[24] & 0xff) | (data[25] & 0xff) << 8 | (data[26] & 0xff) << 16 | (data[27] & 0xff) << 24;
                pcm = Arrays.copyOfRange(data, 44, data.length);
            }
            String name = file.getName();
            File target = new File(file.getParentFile(), (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + "." + format.getFormat());
            javax.sound.sampled.AudioFormat pcmFormat = new javax.sound.sampled.AudioFormat(rate, 16, channels, true, false);
            if (format == AudioFormat.MP3) {
                LameEncoder encoder = new LameEncoder(pcmFormat, 64,
                        channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
                ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
                byte[] buffer = new byte[encoder.getMP3BufferSize()];
                for (int offset = 0; offset < pcm.length; offset += encoder.getPCMBufferSize()) {
                    int count = encoder.encodeBuffer(pcm, offset, Math.min(encoder.getPCMBufferSize(), pcm.length - offset), buffer);
                    mp3.write(buffer, 0, count);
                }
                mp3.write(buffer, 0, encoder.encodeFinish(buffer));
                encoder.close();
                try (FileOutputStream stream = new FileOutputStream(target)) {
                    stream.write(mp3.toByteArray());
                }
            } else if (format == AudioFormat.WAV) {
                AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), pcmFormat, pcm.length / pcmFormat.getFrameSize()),
                        AudioFileFormat.Type.WAVE, target);
            } else {
                throw new UnsupportedOperationException(format + " needs FFmpeg, which this stand-in does not have");
            }
            // The callback runs on the calling thread before convert() returns. The library
            // reports back from FFmpeg's asynchronous run.
            callback.onSuccess(target);
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }
}
