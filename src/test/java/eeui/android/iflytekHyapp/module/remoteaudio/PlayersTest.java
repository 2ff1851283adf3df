/*
 * Plays audio through LocalAudio, RemotePlayerModule and EncryptAudioModule and checks the
 * statuses and events they send back. start hooks Robolectric's MediaPlayer: every file descriptor
 * given to a player is read whole into played. The media-info provider grants a 3000 ms duration
 * only to the source built from the latest played entry, and only when it begins with ID3; any
 * other source has no media info. Each created player's shadow is kept in players, so playing can
 * count those in STARTED. A LocalServer serves remote files and is stopped after each test.
 */
package eeui.android.iflytekHyapp.module.remoteaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.jaltero.framework.TestPage;

import com.alibaba.fastjson.JSON;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The audio players: "LocalAudio", "RemotePlayerModule" and "EncryptAudioModule". Robolectric's
 * MediaPlayer plays any source that starts as an MP3 does ("ID3") for 3 s; what the app hands it is
 * recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so the test's iteration is unaffected by adds made from other threads.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private final List<String> played = new CopyOnWriteArrayList<>();
    private LocalServer server;
    private TestPage page;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                // ISO-8859-1 maps each byte to one char, so played holds the exact bytes, and the
                // same string is returned as the data source.
                played.add(new String(new FileInputStream(fd).readAllBytes(), StandardCharsets.ISO_8859_1));
                return played.get(played.size() - 1);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Only the most recent played entry is compared, so an older descriptor prepared after a
        // newer one was read gets no media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(played.get(played.size() - 1)))
                && played.get(played.size() - 1).startsWith("ID3") ? new ShadowMediaPlayer.MediaInfo(3000, 0) : null);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        page = TestPage.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private File audio(String name, String text) throws Exception {
        File file = new File(app.getExternalFilesDir("audio"), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /** The statuses LocalAudio and EncryptAudioModule sent to a callback, in order. */
    private List<String> statuses(String id) {
        // Each callback line is id=JSON. Its content field is a JSON string whose result is the
        // status, so the list keeps the order in which statuses were sent.
        return page.callbacks.stream().filter(c -> c.startsWith(id + "="))
                .map(c -> JSON.parseObject(JSON.parseObject(c.substring(id.length() + 1)).getString("content")).getString("result"))
                .collect(Collectors.toList());
    }

    /** What RemotePlayerModule sent to a callback, the last first. */
    private List<String> events(String id) {
        // Content stays a raw string; the list is reversed so index 0 is the latest event.
        List<String> events = page.callbacks.stream().filter(c -> c.startsWith(id + "="))
                .map(c -> JSON.parseObject(c.substring(id.length() + 1)).getString("content")).collect(Collectors.toList());
        java.util.Collections.reverse(events);
        return events;
    }

    private long playing() {
        return players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).count();
    }

    @Test
    public void twoLoopedLocalPlayersThenStopOneAndAll() throws Exception {
        File a = audio("a.mp3", "ID3 a");
        File b = audio("b.mp3", "ID3 b");
        page.weex("LocalAudio", "playLocalAudio", a.getPath(), 2, "a");
        page.weex("LocalAudio", "playAudio", b.getPath(), 1, "b");
        // Both must report status 1 before both players count as started.
        TestPage.await(() -> statuses("a").contains("1") && statuses("b").contains("1"));
        assertEquals(2, playing());

        // 3.5 s passes one 3 s play. b, given 1, ends with the sequence 5, 1, 3 and its player
        // stops, while a, given 2, keeps playing and has no 3 yet; a completion broadcast is also
        // sent.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals("[5, 1, 3]", statuses("b").toString());
        assertFalse(statuses("a").contains("3"));
        assertEquals(1, playing());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.iflytek.action_PLAY_MUSIC_COMPLETE".equals(i.getAction())));

        // Stopping by path stops a, and 5 s more still produce no 3 for it, so a stopped player
        // sends no later status.
        page.weex("LocalAudio", "stop", a.getPath());
        assertEquals(0, playing());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(statuses("a").contains("3"));

        page.weex("LocalAudio", "playLocalAudio", a.getPath(), 3, "a2");
        page.weex("LocalAudio", "playLocalAudio", b.getPath(), 3, "b2");
        TestPage.await(() -> playing() == 2);
        // stopRepeat stops both playing players at once.
        page.weex("LocalAudio", "stopRepeat");
        assertEquals(0, playing());

        // The same path played twice and then stopped once by that path leaves no player started.
        page.weex("LocalAudio", "playLocalAudio", a.getPath(), 3, "a3");
        page.weex("LocalAudio", "playLocalAudio", a.getPath(), 3, "a4");
        TestPage.await(() -> statuses("a4").contains("1"));
        page.weex("LocalAudio", "stop", a.getPath());
        assertEquals(0, playing());
    }

    @Test
    public void remoteFilePlaysPausesFromTheNotificationSeeksAndEnds() throws Exception {
        // Only s1.mp3 is served; none.mp3 is asked for first to get the error event.
        server.files.put("/stories/s1.mp3", "ID3 story".getBytes(StandardCharsets.ISO_8859_1));
        page.weex("globalEvent", "addEventListener", "storyPlayStatusPause", "pause");
        page.weex("globalEvent", "addEventListener", "storyPlayStatusPlay", "play");
        page.weex("globalEvent", "addEventListener", "storyPlayEnd", "end");
        page.weex("RemotePlayerModule", "playNetMusic", server.url("/qm-nllp-svc/stories/none.mp3"), "missing");
        TestPage.await(() -> !events("missing").isEmpty());
        // events puts the latest first, so index 0 is the last thing sent.
        assertEquals("{\"status\":\"error\"}", events("missing").get(0));

        page.weex("RemotePlayerModule", "playNetMusic", server.url("/qm-nllp-svc/stories/s1.mp3"), "remote");
        TestPage.await(() -> events("remote").stream().anyMatch(e -> e.contains("progress")));
        assertTrue(events("remote").toString(), events("remote").contains("{\"status\":\"start\"}"));
        // The 3000 comes from the media-info provider set in start.
        assertTrue(events("remote").get(0).contains("\"duration\":3000"));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // FLAG_NO_CREATE returns the PendingIntent the player already made for request code 1 and
        // action.play, or null if none exists; sending it acts as pressing the notification
        // button.
        PendingIntent button = PendingIntent.getBroadcast(app, 1, new Intent("action.play").setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        button.send();
        TestPage.idle();
        // The first press is answered on the pause listener, and the second on the play listener.
        assertEquals("1", page.last("pause").getString("content"));
        page.weex("RemotePlayerModule", "pausePlay");
        page.weex("RemotePlayerModule", "seekTo", 2000);
        page.weex("RemotePlayerModule", "getPlayInfo", "info");
        // While paused, a seek to 2000 ms must show up in getPlayInfo as that position with
        // isPlaying false.
        assertEquals(2000, JSON.parseObject(page.last("info").getString("content")).getIntValue("position"));
        assertFalse(JSON.parseObject(page.last("info").getString("content")).getBooleanValue("isPlaying"));

        button.send();
        TestPage.idle();
        assertEquals("2", page.last("play").getString("content"));
        page.weex("RemotePlayerModule", "startPlay");
        // From 2000 ms of a 3000 ms source, 1.5 s of looper time reaches the end, giving both the
        // complete event and storyPlayEnd.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("{\"status\":\"complete\"}", events("remote").get(0));
        assertEquals("1", page.last("end").getString("content"));
    }

    @Test
    public void encryptedFilePlaysDecrypted() throws Exception {
        byte[] story = "ID3 secret story".getBytes(StandardCharsets.ISO_8859_1);
        // Each byte is XORed with 0x03. played records the descriptor's bytes, so the module must
        // undo that XOR for the text to read back starting with ID3.
        for (int i = 0; i < story.length; i++) {
            story[i] ^= 0x03;
        }
        File encrypted = new File(app.getExternalFilesDir("audio"), "story.enc");
        Files.write(encrypted.toPath(), story);
        page.weex("EncryptAudioModule", "play", encrypted.getPath(), "enc");
        TestPage.await(() -> statuses("enc").contains("1"));
        assertEquals("ID3 secret story", played.get(played.size() - 1));
        assertEquals(1, playing());
        page.weex("EncryptAudioModule", "stop");
        assertEquals(0, playing());
    }

    /** The remote player's missing file is in its own test: its player and notification are process-wide. */
    @Test
    public void missingFilesAnswerTheirErrorStatus() throws Exception {
        // Neither path exists; both modules must answer status 4, and no MediaPlayer may ever be
        // created.
        page.weex("LocalAudio", "playLocalAudio", "/nowhere/a.mp3", 1, "local");
        page.weex("EncryptAudioModule", "play", "/nowhere/a.enc", "enc");
        TestPage.await(() -> statuses("local").contains("4") && statuses("enc").contains("4"));
        assertEquals(0, players.size());
    }
}
