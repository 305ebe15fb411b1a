/*
 * Each CmdService test starts from the same setup. It encodes a six-second test video with audio,
 * runs MediaHost.install(null) so a created CmdService is ready to bind, binds as the screens do,
 * and registers for EventBus String events. A test hands the service a command through processCmd.
 * It then polls with waitFor, which idles the main looper between sleeps so posted callbacks and
 * events are delivered. The event "ffmpeg_excte" marks the end of a run.
 */
package com.admob.ads.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import dormetix.videocutter.audiovideocutter.MediaHost;

/** Issue 4: a screen binds CmdService and hands it its command; the job can be cancelled. */
@RunWith(RobolectricTestRunner.class)
public class CmdServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Synchronized because events can be added from another thread while waitFor reads the list on
     * the test thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private CmdService service;
    private File video;

    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        video = new File(tmp.getRoot(), "in.mp4");
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine=duration=6", "-c:v", "libx264", "-c:a", "aac", "-shortest", video.getPath())
                .inheritIO().start().waitFor();
        MediaHost.install(null);
        Application app = RuntimeEnvironment.getApplication();
        // As the screens do: bind, and take the service in onServiceConnected.
        ServiceUtils.bindToService(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((CmdService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // The bind callback is posted to the main looper. Without this idle, service would still
        // be null.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns on success or timeout without failing; callers assert afterwards, and waitFor(() ->
     * false, ms) simply waits ms while idling.
     */
    private void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void cutsTwoSecondsAndPostsCompletion() throws Exception {
        File out = new File(tmp.getRoot(), "cut.mp4");
        // The cutter's stream-copy command for the range 1 s - 3 s.
        service.processCmd(new ArrayList<>(List.of(video.getPath())), out.getPath(),
                "-vcodec libx264 -ss 00:01.000 -t 00:02.000 -vcodec copy -acodec copy ", 2);
        waitFor(() -> events.contains("ffmpeg_excte"), 20000);
        assertTrue(events.contains("ffmpeg_excte"));
        FFmpegMeta meta = new FFmpegMeta();
        meta.setDataSource(out.getPath());
        // The cut covers 1 s to 3 s, so the output must last 2000 ms within 100 ms.
        assertEquals(2000, Long.parseLong(meta.extractMeta("duration")), 100);
    }

    @Test
    public void finishedJobTakesItsNotificationAwayWhileStillBound() throws Exception {
        service.processCmd(new ArrayList<>(List.of(video.getPath())), new File(tmp.getRoot(), "one.mp4").getPath(), "-t 1 -an", 1);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // One notification is shown while the job runs. Once it ends, the foreground must stop and
        // the notification must go, even though the binding is kept.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        waitFor(() -> events.contains("ffmpeg_excte"), 20000);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void cancelledJobLeavesNoOutputAndPostsItsEnd() throws Exception {
        File out = new File(tmp.getRoot(), "slow.mp4");
        // -vf realtime paces encoding to playback speed, so the 5 s job is still running when it
        // is cancelled.
        service.processCmd(new ArrayList<>(List.of(video.getPath())), out.getPath(), "-t 5 -vf realtime -an", 5);
        // Progress above zero shows ffmpeg has really started, so the cancel hits a live process.
        waitFor(() -> service.getProcessedTime() > 0, 10000);
        assertTrue(service.getIsProcessRunning());
        // The notification's close button.
        Application app = RuntimeEnvironment.getApplication();
        // This goes to CmdService as a started intent, and MediaHost's startService shadow passes
        // it to onStartCommand.
        PendingIntent.getService(app, 0, new Intent(CmdService.CLOSE_ACTION)
                .setComponent(new ComponentName(app, CmdService.class)), PendingIntent.FLAG_IMMUTABLE).send();
        waitFor(() -> false, 1500);
        assertFalse(service.getIsProcessRunning());
        assertFalse(out.exists());
        // FFCMD_Finished: the screens hear that the run ended, so their progress goes.
        assertEquals(1, Collections.frequency(events, "ffmpeg_excte"));
    }
}
