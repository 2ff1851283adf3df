/*
 * Exercises the audio module as pages reach it through TestPage. Weex calls are answered through
 * page.last and page.callbacks, and web calls are answered as eeuiCallback scripts read from
 * page.scripts(). start() feeds the shadowed microphone a synthetic tone and gives every shadowed
 * media source a fixed duration, so recording and playback produce data without real hardware.
 * stop() ends any playback on the process-wide player so that the next test does not find it busy.
 * Tests that record or play call grant() first; the permission test deliberately skips it.
 */
package eeui.android.iflytekHyapp.module.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import app.jaltero.framework.TestPage;
import app.jaltero.framework.extend.utils.WebResourceUtil;

import com.alibaba.fastjson.JSON;

import eeui.android.iflytekHyapp.module.audio.handler.PlayerManager;
import eeui.android.iflytekHyapp.module.utils.PathUtil;
import eeui.android.iflytekHyapp.module.utils.WxSqliteUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.concurrent.TimeUnit;

/** Voice recording and playback, as pages call "AudioModule" and the web audio module. */
@RunWith(RobolectricTestRunner.class)
public class AudioModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestPage page;

    /** The microphone hears a 440 Hz tone. */
    @Before
    public void start() throws Exception {
        // The source fills each buffer Robolectric's recorder asks for, and the counter n keeps
        // running across reads so the waveform has no seams between buffers.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int n;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples, low byte first. With an odd size the last
                // byte is left untouched, and the method still reports that the whole size was
                // read.
                for (int i = offset; i + 1 < offset + size; i += 2, n++) {
                    // A 440 Hz sine at 16000 samples per second with amplitude 8000. For example,
                    // n = 9 gives 440·9/16000 = 0.2475 turns, sin(1.555 rad) ≈ 0.9999, so the
                    // sample is about 7999; n = 0 gives 0.
                    short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                    data[i] = (byte) sample;
                    data[i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
        // Every data source reports a 3000 ms duration with no preparation delay, which is where
        // the "duration" checked by the playback tests comes from.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        page = TestPage.start();
    }

    /** The players and recorder are process-wide; what one test starts must not stay busy for the next. */
    @After
    public void stop() {
        // Playback started in one test would otherwise still hold the shared PlayerManager and
        // make the next test's startRecord refuse.
        PlayerManager.getInstance().passiveStopPlay();
        TestPage.idle();
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void recordsEachFormatWithItsVolume() throws Exception {
        grant();
        // Each pair is an extension and the hex prefix that the first two bytes of the output must
        // start with. The empty prefix for pcm matches anything, so pcm is checked only by
        // extension and size.
        String[][] formats = {{"aac", "FFF1"}, {"mp3", "FFF3"}, {"wav", "5249"}, {"pcm", ""}};
        for (String[] format : formats) {
            page.callbacks.clear();
            page.weex("AudioModule", "startRecord", format[0], "", "start");
            page.weex("AudioModule", "recordListener", "listen");
            // The listener's content is a JSON string whose "message" is itself a JSON string,
            // hence the two parses. Waiting for a volume above zero proves the tone reached the
            // encoder before recording is stopped.
            TestPage.await(() -> page.last("listen") != null && JSON.parseObject(JSON.parseObject(page.last("listen").getString("content"))
                    .getString("message")).getIntValue("volume") > 0);
            page.weex("AudioModule", "stopRecord", "stop");
            TestPage.await(() -> page.last("stop") != null);
            // The stop answer nests the same way and carries the written file's path.
            String path = JSON.parseObject(JSON.parseObject(page.last("stop").getString("content")).getString("message")).getString("filePath");
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            assertTrue(path, path.endsWith("." + format[0]) && bytes.length > 1000);
            // %02X prints a signed byte as its unsigned value, so -1 prints as FF. When the first
            // byte is 0xFF the second is masked with 0xF7, which turns FB into F3 and F9 into F1,
            // so either variant of that frame header matches one prefix.
            assertTrue(format[0], String.format("%02X%02X", bytes[0], bytes[1] & (bytes[0] == -1 ? 0xF7 : 0xFF)).startsWith(format[1]));
        }
    }

    @Test
    public void playsWithProgressAndRefusesToRecordMeanwhile() throws Exception {
        grant();
        File voice = new File(app.getExternalFilesDir(null), "voice.wav");
        // The shadow player does not decode the file; its duration comes from the provider set in
        // start(), so zero bytes are enough.
        Files.write(voice.toPath(), new byte[2048]);
        page.weex("AudioModule", "playVoice", voice.getPath(), "play");
        page.weex("AudioModule", "playListener", voice.getPath(), "progress");
        // Advancing the main looper by a second lets the module's progress ticks run, and the
        // first tick answers the "progress" callback.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestPage.await(() -> page.last("progress") != null);
        assertTrue(page.last("play").toJSONString(), page.last("play").getString("content").contains("duration"));

        // While the player is busy, recording is refused synchronously, which is why no await is
        // needed before the assertions.
        page.weex("AudioModule", "startRecord", "wav", "", "refused");
        assertEquals("10002", page.last("refused").getString("statusCode"));
        assertEquals("正在播放，不能录音", page.last("refused").getString("content"));

        page.weex("AudioModule", "stopVoice", "stopped");
        TestPage.await(() -> page.last("stopped") != null);
        assertEquals("10001", page.last("stopped").getString("statusCode"));
        // An empty path is rejected at once with a parameter message rather than reaching the
        // player.
        page.weex("AudioModule", "playVoice", "", "empty");
        assertEquals("参数不能为空", page.last("empty").getString("content"));
    }

    @Test
    public void deniedPermissionAnswersItsCode() throws Exception {
        page.weex("AudioModule", "startRecordByCat", "mp3", "lesson1", "word", "start");
        // No grant() was made, so the module has asked for the permission; answering no yields the
        // code checked below.
        page.answerPermissions(false);
        assertEquals("60668", page.last("start").getString("content"));
    }

    @Test
    public void pcmToMp3AndSwitchFormat() throws Exception {
        File pcm = new File(app.getExternalFilesDir(null), "say.pcm");
        byte[] samples = new byte[32000];
        // Only the odd, high bytes are set: 40·sin(i/20) puts samples up to about ±10240 into
        // 16000 little-endian samples.
        for (int i = 0; i < samples.length; i += 2) {
            samples[i + 1] = (byte) (40 * Math.sin(i / 20.0));
        }
        Files.write(pcm.toPath(), samples);
        page.weex("AudioModule", "pcmToMp3", pcm.getPath(), "converted");
        assertEquals("10001", page.last("converted").getString("statusCode"));
        File converted = new File(pcm.getPath().replace(".pcm", ".mp3"));
        // The output is 44 bytes longer than the 32000-byte input, and the same length recurs for
        // every conversion of these samples below.
        assertEquals(32044, converted.length());
        assertTrue(converted.delete());
        // The web path is run after deleting the output, so the length check below proves the web
        // call recreated it.
        page.web("AudioModule", "pcmToMp3", pcm.getPath(), "web");
        TestPage.await(() -> page.scripts().stream().anyMatch(s -> s.startsWith("javascript:eeuiCallback(\"web\"") && s.contains("10001")));
        assertEquals(32044, converted.length());
        page.weex("AudioModule", "pcmToMp3", pcm.getPath() + ".missing", "missing");
        assertEquals("10002", page.last("missing").getString("statusCode"));
        File raw = new File(app.getExternalFilesDir(null), "raw");
        Files.write(raw.toPath(), samples);
        // Without a ".pcm" suffix there is nothing to replace, and the output name is the input
        // path with ".mp3" appended.
        page.weex("AudioModule", "pcmToMp3", raw.getPath(), "raw");
        assertEquals(32044, new File(raw.getPath() + ".mp3").length());
        page.web("AudioModule", "pcmToMp3", raw.getPath(), "webRaw");
        TestPage.await(() -> page.scripts().stream().anyMatch(s -> s.startsWith("javascript:eeuiCallback(\"webRaw\"")));
        // The input file keeps its 32000 bytes after conversion.
        assertEquals(32000, raw.length());

        // switchFormat writes say.mp3 beside the source and reports a text containing "转换成功". Its
        // output is checked only by its first byte.
        page.web("AudioModule", "switchFormat", pcm.getPath(), "mp3", "w");
        TestPage.await(() -> page.scripts().stream().anyMatch(s -> s.contains("转换成功")));
        byte[] mp3 = Files.readAllBytes(new File(app.getExternalFilesDir(null), "say.mp3").toPath());
        assertEquals(0xFF, mp3[0] & 0xFF);
        // An unsupported target format is answered on the web callback with the 10002 code.
        page.web("AudioModule", "switchFormat", pcm.getPath(), "flac", "w2");
        TestPage.await(() -> page.scripts().stream().anyMatch(s -> s.startsWith("javascript:eeuiCallback(\"w2\"") && s.contains("10002")));
    }

    @Test
    public void playsVoiceFromAnRpkFile() throws Exception {
        grant();
        File rpk = new File(PathUtil.getPath("") + "p9.rpk");
        rpk.getParentFile().mkdirs();
        // The database is encrypted with a key built from the same two strings the page later
        // passes, so the module can open it only if it derives the same key.
        try (Connection connection = WxSqliteUtil.getSQLite3Aes256cbcConnection(rpk.getPath(), WebResourceUtil.createSecretKey("P9", "t1"))) {
            connection.createStatement().execute("CREATE TABLE audio (id TEXT, Content BLOB)");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO audio VALUES ('a1', ?)");
            insert.setBytes(1, new byte[4096]);
            insert.execute();
        }
        // The arguments are the file name under PathUtil's root, the two key inputs and the query
        // whose first column holds the audio bytes.
        page.web("AudioModule", "playVoiceWithDbData", "p9.rpk", "P9", "t1", "SELECT Content FROM audio WHERE id = 'a1'", "db");
        TestPage.await(() -> page.scripts().stream().anyMatch(s -> s.startsWith("javascript:eeuiCallback(\"db\"")));
        assertTrue(page.scripts().toString(), page.scripts().get(0).contains("duration"));
        // The blob is written unchanged to the audio cache file before playing, so its length
        // equals the 4096 inserted bytes.
        assertEquals(4096, new File(PathUtil.getPath("audioCache/"), "audioCache.mp3").length());
    }
}
