/*
 * Service, both bound and started, that keeps the list of files named in a move or copy request.
 * onStartCommand remembers the latest start id, and both the close action and onUnbind stop the
 * service with that id; stopSelf(int) stops it only when that id is still the most recent start.
 * MOVE and COPY are handled the same way here: each replaces copiedFiles with File objects built
 * from the path strings in the FILES extra.
 */
package dormetix.videocutter.audiovideocutter.FileOperation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

import timedtext.TimedTextListener;

public class CopyService extends Service {
    /**
     * The same binder object is returned from onBind to every client.
     */
    public final TimedTextListener binder = new TimedTextListener();
    public ArrayList copiedFiles;
    /**
     * Holds the most recent start id, which the stop calls pass so that they refer to the latest
     * request.
     */
    public int lastStartId = -1;

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Stored before the action is checked, so null intents and unrecognised actions still
        // update the id that later stop calls use.
        this.lastStartId = startId;
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "video.player.music.action_close":
                        synchronized (this) {
                            stopSelf(this.lastStartId);
                            break;
                        }
                    case "com.uplayer.action.MOVE": {
                        new File(intent.getData().getPath());
                        // The FILES extra must be present; the loop below walks it without a null
                        // check.
                        ArrayList<String> paths =
                                intent.getStringArrayListExtra("com.uplayer.action.FILES");
                        // A new list each time, so a second request discards the files of the
                        // first instead of adding to them.
                        this.copiedFiles = new ArrayList();
                        for (String path : paths) {
                            this.copiedFiles.add(new File(path));
                        }
                        break;
                    }
                    case "com.uplayer.action.COPY": {
                        new File(intent.getData().getPath());
                        ArrayList<String> paths =
                                intent.getStringArrayListExtra("com.uplayer.action.FILES");
                        this.copiedFiles = new ArrayList();
                        for (String path : paths) {
                            this.copiedFiles.add(new File(path));
                        }
                        break;
                    }
                }
            }
            // START_NOT_STICKY: after being killed, the service is not recreated with a null
            // intent.
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        synchronized (this) {
            stopSelf(this.lastStartId);
        }
        // Returning true asks the system to call onRebind when clients bind again after all had
        // unbound.
        return true;
    }

    @Override
    public final void onRebind(Intent intent) {
    }
}
