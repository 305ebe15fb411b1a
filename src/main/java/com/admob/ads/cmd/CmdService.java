/*
 * Runs one command at a time through an FfCmd wrapper while the service stays in the foreground
 * with a progress notification. processCmd claims a static running flag under serviceLock, builds
 * the command and hands it to AsyncCmdExecutor. It then starts a main-looper refresh loop that
 * rebuilds the notification about once a second and reports the percentage to the static
 * EventListener. The executor callbacks, the "ffmpeg_excte" bus event and CLOSE_ACTION (from the
 * notification or the bus) all clear the flag, end the loop and call stop, which cancels any live
 * command, leaves the foreground and stops the service.
 */
package com.admob.ads.cmd;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.MainActivity;

import app.files.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.media.helpers.MediaUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class CmdService extends Service {
    //Key used to stop the service.
    public final static String CLOSE_ACTION = "service.action_close";
    /**
     * Every startForeground call uses this id, so each refresh replaces the one notification
     * instead of adding another.
     */
    public static final int ONGOING_NOTIFICATION_ID = 133;
    /**
     * Message code of the refresh loop; queueNextRefresh drops any queued message with this code
     * before posting, so at most one refresh is pending.
     */
    private static final int REFRESH = 9;
    private static final String TAG = "CmdService";
    /**
     * Static, so it is shared by every instance of the service; volatile because getProgress,
     * getProcessedTime and onUnbind read it without taking serviceLock.
     */
    private static volatile boolean isServiceRunning = false;
    /**
     * Listener notified of progress updates.
     */
    static EventListener mEventListener;
    /**
     * Id of the latest start request, used when stopping the service via stopSelf().
     */
    private int mServiceStartId = -1;
    private NotificationManager nManager;
    /**
     * Last percentage produced by getProgress; processCmd resets it to 1 for each new job.
     */
    private static int returnProgress = 1;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Makes the check-and-set of the running flag in processCmd atomic, so two concurrent calls
     * cannot both start a command.
     */
    private final Object serviceLock = new Object();
    private String outputFilePath = "";
    private final FfCmd videoKit = new FfCmd();
    private int totalDurationInSec = 0;
    private String inputFilePath = "";
    /**
     * Runs on the main thread: each REFRESH rebuilds the notification and queues the next one a
     * second later, so the loop continues until REFRESH messages are removed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    refreshNotification(CmdService.this);
                    scheduleNextRefresh(CmdService.this);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Percentage shown while the wrapper reports no processed time yet; getProgress advances it in
     * shrinking steps and caps it at 99.
     */
    private double fakeProgress = 1;
    /**
     * Time of the last fake step; together with the 4000 ms minimum it limits the fake value to
     * one step per four seconds.
     */
    private long lastProgressShownTime = 0;
    private final int minTimeMillsToIncreaseProgress = 4000;
    private final boolean forceStopCalled = false;

    /**
     * Posts the completion event.
     */
    @Keep
    public static void FFCMD_Finished(String outputPath) {
        try {
            EventBus.getDefault().post("ffmpeg_excte");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Handler getHandler(CmdService instance) {
        return instance.mHandler;
    }

    public static Object getServiceLock(CmdService instance) {
        return instance.serviceLock;
    }

    /**
     * Fixed one-second cadence used by the handler loop after each refresh.
     */
    public static void scheduleNextRefresh(CmdService instance) {
        instance.queueNextRefresh(1000);
    }

    /**
     * Creates the notification channel if it does not exist yet and returns its id.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        // The channel is created only once; low importance with lights, vibration, sound and badge
        // off keeps the per-second updates from alerting the user.
        if (nManager.getNotificationChannel("my_service") == null) {
            final NotificationChannel chan = new NotificationChannel("my_service", getString(R.string.appname), NotificationManager.IMPORTANCE_LOW);
            chan.enableLights(false);
            chan.enableVibration(false);
            chan.setSound(null, null);
            chan.setShowBadge(false);
            chan.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
            nManager.createNotificationChannel(chan);
        }
        return "my_service";
    }

    public static void refreshNotification(CmdService instance) {
        instance.updateNotification();
    }

    /**
     * Clears the running flag.
     */
    public static void clearRunningFlag() {
        // Does not lock by itself; the executor callbacks in processCmd wrap the call in
        // serviceLock.
        isServiceRunning = false;
    }

    private void queueNextRefresh(long delay) {
        Message msg = mHandler.obtainMessage(REFRESH);
        // Removing after obtaining is fine because removeMessages only affects messages already
        // queued, not the new one.
        mHandler.removeMessages(REFRESH);
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Builds a fresh notification on every call and passes it to startForeground, which both keeps
     * the service in the foreground and replaces the shown notification; failures are only logged,
     * so the loop keeps going.
     */
    private void updateNotification() {
        try {
            final String packageName = getPackageName();
            final RemoteViews bigViews;
            bigViews = new RemoteViews(packageName, R.layout.notification_ffmpeg);
            bigViews.setTextViewText(R.id.trackname, FileUtils.getFileName(inputFilePath));
            // With a total duration of 0 the progress line keeps its layout default and the
            // listener is not called.
            if (totalDurationInSec > 0) {
                final int progress = getProgress();
                if (mEventListener != null) {
                    mEventListener.onProgress(progress);
                }
                bigViews.setTextViewText(R.id.artistalbum, progress + "% " + getString(R.string.operation_progrs));
            }
            ComponentName cmdService = new ComponentName(this, CmdService.class);
            // The close button sends CLOSE_ACTION straight to this service, where onStartCommand
            // routes it to handleCommand.
            Intent closeIntent = new Intent(CmdService.CLOSE_ACTION);
            closeIntent.setComponent(cmdService);
            final int icon = R.drawable.widget_music_play;
            android.app.Notification.Builder status;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O on, a notification must name a channel.
                status = new android.app.Notification.Builder(this, createNotificationChannel());
            } else {
                status = new android.app.Notification.Builder(this);
            }
            status
                    .setSmallIcon(icon)
                    .setAutoCancel(false)
                    .setOngoing(true);
            // Apps targeting Android 12 or later must state whether a PendingIntent is mutable.
            int pendingFlags = PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingCancelIntent = PendingIntent.getService(
                    this, 0, closeIntent, pendingFlags);
            bigViews.setOnClickPendingIntent(R.id.close, pendingCancelIntent);
            // the PendingIntent to launch our activity if the user selects this
            // notification
            final PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            bigViews.setOnClickPendingIntent(R.id.content, contentIntent);
            status.setVisibility(android.app.Notification.VISIBILITY_PUBLIC);
            android.app.Notification notification = status.build();
            // The custom layout replaces the built content view after build, so the builder sets
            // no title or text.
            notification.contentView = bigViews;
            startForeground(ONGOING_NOTIFICATION_ID, notification);

        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getInputFilePath() {
        return inputFilePath;
    }

    public boolean getIsProcessRunning() {
        boolean returnVariable;
        synchronized (serviceLock) {
            returnVariable = isServiceRunning;
        }
        return returnVariable;
    }

    //Time in millis
    public int getProcessedTime() {
        // Yields 0 whenever no job is running, so getProgress never reads a stale value from the
        // wrapper.
        if (this.videoKit != null && isServiceRunning) return this.videoKit.getProgress();
        return 0;
    }

    public int getProgress() {
        int progress = 0;
        if (isServiceRunning && totalDurationInSec > 0) {
            // The integer division drops partial seconds before the ratio is taken. Example:
            // 45,500 ms processed and 90 s in total gives 45 / 90 * 100 = 50.
            progress = (int) (((float) (getProcessedTime() / 1000) / (float) totalDurationInSec) * 100);

            // Out-of-range values show 1 and leave fakeProgress untouched.
            if (progress > 100 || progress < 0) {
                progress = 1;
            } else if (progress > 0) {
                // Real progress is capped at 99, so 100 never appears before completion; copying
                // it into fakeProgress lets a later fake phase continue from there.
                progress = Math.min(progress, 99);
                returnProgress = progress;
                fakeProgress = progress;
            } else {
                // No real progress yet: slowly advance a fake value so the user sees movement
                long currentTime = System.currentTimeMillis();
                if (currentTime - minTimeMillsToIncreaseProgress > lastProgressShownTime) {
                    lastProgressShownTime = currentTime;
                    // Step sizes shrink as the value grows: 1 up to 10, then 0.9, 0.7, 0.5, 0.3
                    // and 0.1 above 50. From 1 it reaches 11 after ten steps, about 40 seconds.
                    double incr = fakeProgress > 50.0 ? 0.1 : fakeProgress > 40.0 ? 0.3 : fakeProgress > 30.0 ? 0.5 : fakeProgress > 20.0 ? 0.7 : fakeProgress > 10.0 ? 0.9 : 1;
                    fakeProgress = fakeProgress + incr;
                    fakeProgress = Math.min(fakeProgress, 99);
                }
                // The cast truncates, so a fake value of 20.7 is shown as 20.
                returnProgress = (int) fakeProgress;
                progress = returnProgress;
            }
        }
        return progress;
    }

    public void handleCommand(final String action) {
        // Only CLOSE_ACTION is handled; any other action is ignored.
        switch (action) {
            case CLOSE_ACTION:
                synchronized (this.serviceLock) {
                    isServiceRunning = false;
                }
                this.mHandler.removeMessages(REFRESH);
                boolean isRunning = this.videoKit != null && this.videoKit.isRunning();

                if (isRunning) this.videoKit.cancel();
                stop();
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here lets strings posted on the bus ("ffmpeg_excte", CLOSE_ACTION) reach
        // this instance until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        this.mHandler.removeMessages(REFRESH);
        boolean isRunning = this.videoKit != null && this.videoKit.isRunning();
        if (isRunning) this.videoKit.cancel();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread mode delivers the event on the main thread even when it is posted from the
     * executor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final String evntCode) {
        if (evntCode == null) {
            return;
        } else if (evntCode.equals(CLOSE_ACTION)) {
            synchronized (this.serviceLock) {
                isServiceRunning = false;
            }
            stop();
        } else if (evntCode.equals("ffmpeg_excte")) {
            synchronized (this.serviceLock) {
                isServiceRunning = false;
            }
            this.mHandler.removeMessages(REFRESH);
            // The scan runs only when an output path was set.
            if (this.outputFilePath != null && !this.outputFilePath.isEmpty()) {
                MediaUtils.scanFile(this.getApplicationContext(), new File(this.outputFilePath));
            }
            stop();
        }
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeping the latest start id means stopSelf(mServiceStartId) in stop does not stop the
        // service if a newer start request has arrived since.
        this.mServiceStartId = startId;
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) handleCommand(action);
        }
        return START_NOT_STICKY; //do not auto restart the service upon forced close.
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stop the service unless a command is still running.
        if (isServiceRunning) {
            // Returning true asks the system to call onRebind when clients bind again.
            return true;
        }
        this.stop();
        return true;
    }

    /**
     * Passes a command to our @var videoKit (which is basically
     * The wrapper over FFMPEG.
     *
     * @param inputs            input paths; the first one is shown in the notification
     * @param output            output file path
     * @param command           extra command arguments
     * @param summedLengthInsec total duration in seconds, used for the progress
     */
    public void processCmd(ArrayList<String> inputs, String output, String command, int summedLengthInsec) {
        // A second call while a job is running only shows a toast and returns.
        synchronized (this.serviceLock) {
            if (isServiceRunning) {
                Toast.makeText(this, R.string.operation_progrs, Toast.LENGTH_LONG).show();
                return;
            }
            isServiceRunning = true;
        }
        // With no inputs the flag is released again; nothing is executed and no notification is
        // posted.
        if (inputs == null || inputs.isEmpty()) {
            synchronized (this.serviceLock) {
                isServiceRunning = false;
            }
            return;
        }
        this.outputFilePath = output;
        this.totalDurationInSec = summedLengthInsec;
        this.inputFilePath = inputs.get(0);
        // Resetting lastProgressShownTime to 0 makes the first fake step happen on the first
        // refresh.
        returnProgress = 1;
        fakeProgress = 1.0;
        lastProgressShownTime = 0;
        final String inputPaths[] = inputs.toArray(new String[inputs.size()]);
        final cmd cmd = videoKit.createCommand()
                .inputPaths(inputPaths)
                .overwrite()
                .extraCommand(command)
                .outputPath(output)
                .build();
        // Both callbacks release the flag under the lock and end the refresh loop before stop; the
        // success callback also posts the bus event that triggers the media scan.
        new AsyncCmdExecutor(cmd, new cmdProcessListener() {
            @Override
            public void onSuccess(String message) {
                synchronized (CmdService.getServiceLock(CmdService.this)) {
                    CmdService.clearRunningFlag();
                }
                getHandler(CmdService.this).removeMessages(REFRESH);
                EventBus.getDefault().post("ffmpeg_excte");
                stop();
            }

            @Override
            public void onFailure(int error) {
                synchronized (CmdService.getServiceLock(CmdService.this)) {
                    CmdService.clearRunningFlag();
                }
                getHandler(CmdService.this).removeMessages(REFRESH);
                stop();
            }
        }).execute();
        // The first refresh comes after 200 ms and the loop then runs every second; the direct
        // updateNotification call puts the service into the foreground at once.
        queueNextRefresh(200);
        updateNotification();
    }

    public void setListener(EventListener listener) {
        // The listener is a static field, so setting it replaces the listener for every instance;
        // passing null turns progress callbacks off.
        mEventListener = listener;
    }

    /**
     * Interface definition for a callback to be invoked when a event is posted
     * from the service. This may be spammy.
     */
    public interface EventListener {
        void onProgress(int progress);
    }

    /**
     * Bound clients use getService to reach this instance and call processCmd, getProgress or
     * setListener on it.
     */
    public class LocalBinder extends android.os.Binder {
        public CmdService getService() {
            return CmdService.this;
        }
    }

    public void stop() {
        synchronized (this.serviceLock) {
            boolean isRunning = this.videoKit != null && this.videoKit.isRunning();
            if (isRunning) this.videoKit.cancel();
            isServiceRunning = false;
            this.mHandler.removeMessages(REFRESH);
            // Held under the lock so the flag, cancel and stop change together.
            // A bound service outlives stopSelf, so it leaves the foreground and drops its notification.
            stopForeground(true);
            // Uses the latest start id recorded in onStartCommand; before any start request it is
            // still -1.
            stopSelf(mServiceStartId);
        }
    }
}
