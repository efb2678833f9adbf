/*
 * Robolectric tests of the device features the activity offers to scripts: image resizing, voice
 * recording and playback, location, network changes, memory and storage figures, and the version
 * code. Each test launches a fresh activity through Launch and calls the static AppActivity or
 * VoiceManager methods. It then advances the main looper with Launch.idle and reads the engine
 * log, where each native call appears as name[args]. Two nested shadows stand in for a failing
 * microphone and for the process memory query, and only the tests that name them in @Config use
 * them.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test
    public void imageResizeCoversBothSides() throws Exception {
        AppActivity app = Launch.app();
        File image = Launch.writeImage(new File(app.getFilesDir(), "wide.png"), 1000, 500);
        // The resize keeps the aspect ratio and covers the 200 by 200 box: 1000 by 500 scaled by
        // 200/500 gives 400 by 200. The output lands in the files directory under the last path
        // segment only, so "dir/small.png" is read back as small.png.
        assertTrue(AppActivity.ImageResize(image.getPath(), "dir/small.png", 200, 200));
        Bitmap small = BitmapFactory.decodeFile(new File(app.getFilesDir(), "small.png").getPath());
        assertEquals(List.of(400, 200), List.of(small.getWidth(), small.getHeight()));
        // A source that does not exist makes the call return false rather than throw.
        assertFalse(AppActivity.ImageResize(new File(app.getFilesDir(), "none.png").getPath(), "x.png", 200, 200));
    }

    @Test
    public void recordingIsCopiedOrTooShort() throws Exception {
        AppActivity app = Launch.app();
        File target = new File(app.getFilesDir(), "voice.amr");
        File recording = new File(app.getFilesDir(), "tmp/audio/audio_recorder.amr");
        byte[] sound = {1, 2, 3, 4};
        // startRecording must already have created files/tmp/audio, because Files.write does not
        // create parent folders; these bytes are what the test expects to be copied to target.
        VoiceManager.startRecording(target.getPath());
        Files.write(recording.toPath(), sound);
        // One second of looper time passes the minimum length and yields at least ten volume
        // reports, all at level 0 here.
        Launch.idle(1000);
        VoiceManager.stopRecording();
        List<String> calls = Launch.engine();
        assertTrue(Collections.frequency(calls, "setVolumnProgress[0]") >= 10);
        // The last engine call names the target, and the target then holds exactly the recorded
        // bytes.
        assertEquals("onAudioFinished[" + target + "]", calls.get(calls.size() - 1));
        assertArrayEquals(sound, Files.readAllBytes(target.toPath()));

        VoiceManager.startRecording(target.getPath());
        // Half a second is too short, so the minimum length lies between 500 and 1000 ms.
        Launch.idle(500);
        VoiceManager.stopRecording();
        assertEquals("onAudioFailed[voice time is too short]", Launch.engine().get(Launch.engine().size() - 1));
    }

    /** A microphone that another app holds: the device's recorder fails to start. */
    @Implements(MediaRecorder.class)
    public static class ShadowBusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // Every start on MediaRecorder throws, as a platform failure would.
            throw new RuntimeException("start failed.");
        }
    }

    @Test
    @Config(shadows = ShadowBusyMicrophone.class)
    public void recordingThatCannotStartFails() throws Exception {
        AppActivity app = Launch.app();
        VoiceManager.startRecording(new File(app.getFilesDir(), "voice.amr").getPath());
        VoiceManager.stopRecording();
        // Only the failure is reported: stopRecording after a failed start adds no engine call.
        assertEquals(List.of("onAudioFailed[error when start recording]"), Launch.engine());
    }

    @Test
    public void playAudioPrefersTheLocalFile() throws Exception {
        AppActivity app = Launch.app();
        // audioPlayer is a private static field, so reflection reads the one player VoiceManager
        // plays through, to check isPlaying.
        Field player = VoiceManager.class.getDeclaredField("audioPlayer");
        player.setAccessible(true);
        MediaPlayer audioPlayer = (MediaPlayer) player.get(null);
        String url = "https://voice.test/a.amr";
        // Every data source reports a length of 1000 ms and prepares with no delay, and the URL
        // throws on setDataSource, so any sound that plays must come from the local file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        File local = new File(app.getFilesDir(), "a.amr");
        Files.write(local.toPath(), new byte[] {1});

        VoiceManager.playAudio(local.getPath(), url);
        // 10 ms lets the prepared player start; the next 1000 ms reach the end of its length, and
        // completion reports onPlayAudioFinished[].
        Launch.idle(10);
        assertTrue(audioPlayer.isPlaying());
        Launch.idle(1000);
        assertEquals(List.of("onPlayAudioFinished[]"), Launch.engine());

        VoiceManager.playAudio(local.getPath(), url);
        Launch.idle(10);
        // stopAudio halts playback without a finished report, so the list below still holds only
        // two entries.
        VoiceManager.stopAudio();
        assertFalse(audioPlayer.isPlaying());

        // With no local file and an unreachable URL, the finish is reported at once, with no
        // looper time.
        VoiceManager.playAudio(new File(app.getFilesDir(), "none.amr").getPath(), url);
        assertEquals(List.of("onPlayAudioFinished[]", "onPlayAudioFinished[]"), Launch.engine());
    }

    @Test
    public void locationReachesScripts() throws Exception {
        AppActivity app = Launch.app();
        AppActivity.requestLocation();
        // Without a fix, a request reports nothing.
        assertTrue(Launch.engine().isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(120.5);
        fix.setLatitude(30.25);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        Launch.idle(10);
        AppActivity.requestLocation();
        // Once a fix exists, two identical callbacks are expected, longitude first and then
        // latitude.
        assertEquals(List.of("nativeLocationCallback[120.5, 30.25]", "nativeLocationCallback[120.5, 30.25]"), Launch.engine());
    }

    @Test
    public void wifiDisconnectReachesScripts() throws Exception {
        AppActivity app = Launch.app();
        // Both a Wi-Fi and a mobile disconnect are broadcast, but only the Wi-Fi one reaches
        // scripts, as wifi with argument 0.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false,
                    NetworkInfo.State.DISCONNECTED);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            Launch.idle(10);
        }
        assertEquals(List.of("nativeNetworkChangedCallback[wifi, 0]"), Launch.engine());
    }

    /** Robolectric's Android has no process memory figures: one, empty, as the device has. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            return new Debug.MemoryInfo[] {new Debug.MemoryInfo()};
        }
    }

    @Test
    @Config(shadows = ShadowProcessMemory.class)
    public void memoryWarningsAndFigures() throws Exception {
        AppActivity app = Launch.app();
        // 15 is ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL and passes through unchanged;
        // onLowMemory is reported as 80, the value of TRIM_MEMORY_COMPLETE.
        app.onTrimMemory(15);
        app.onLowMemory();
        assertEquals(List.of("onNativeLowMemoryWarning[15]", "onNativeLowMemoryWarning[80]"), Launch.engine());

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Sizes are given in bytes as megabytes shifted left by 20, so 1536L << 20 reads back as
        // 1536.
        info.availMem = 1536L << 20;
        info.totalMem = 4096L << 20;
        info.threshold = 256L << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        // getTotalMem and getFreeMemSize both report availMem in megabytes here, one as the text
        // 1536M and the other as a number.
        assertEquals("1536M", AppActivity.getTotalMem());
        assertEquals(1536, AppActivity.getFreeMemSize());
        // Only the start is checked, because the text ends with the test process's pid.
        assertTrue(AppActivity.getBriefMemoryInfo().startsWith(
                "meminfo availmem: 1536M\nislowmemory: false\nthreshold: 256M\ntotalmem: 4096M\npid: "));
        String[] memTotal;
        // The expected total comes from the host machine's /proc/meminfo, whose first line holds
        // MemTotal and a size in kB, so this test needs a Linux host.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            memTotal = reader.readLine().split("\\s+");
        }
        // kB divided by 1024 gives megabytes: a whole number for getTotalMemSize, and a fraction
        // with an M suffix for getSysTotalMem. For example, 8000000 kB gives 7812 and 7812.5M.
        assertEquals(Integer.parseInt(memTotal[1]) / 1024, AppActivity.getTotalMemSize());
        assertEquals(Integer.parseInt(memTotal[1]) / 1024.0 + "M", AppActivity.getSysTotalMem());
    }

    @Test
    public void storageFollowsExternalState() throws Exception {
        AppActivity app = Launch.app();
        File external = Environment.getExternalStorageDirectory();
        // registerStats takes total, free and available blocks, and ShadowStatFs uses 4096-byte
        // blocks, so free space is available blocks times 4096.
        ShadowStatFs.registerStats(external, 100, 20, 10);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 30);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // While external storage is mounted, its 10 available blocks count (40960 bytes), and the
        // external files directory and storage root are reported.
        assertEquals(10 * 4096, AppActivity.getFreeDisksSpace());
        assertEquals(app.getExternalFilesDir(null).getPath(), AppActivity.nativeGetExternalCacheDirectory());
        assertEquals(external.getAbsolutePath(), AppActivity.getExternalSdCardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // When unmounted, the data directory's 30 available blocks count instead (122880 bytes);
        // the cache directory becomes an empty string and the card path becomes null.
        assertEquals(30 * 4096, AppActivity.getFreeDisksSpace());
        assertEquals(30 * 4096, AppActivity.getDataFreeSpace());
        assertEquals("", AppActivity.nativeGetExternalCacheDirectory());
        assertNull(AppActivity.getExternalSdCardPath());
    }

    @Test
    public void versionCodeIsTheManifests() throws Exception {
        Launch.app();
        // The versionCode from the test manifest is expected, as text.
        assertEquals("1", AppActivity.nativeGetPackageVersionCode());
    }
}
