/*
 * onCreate takes the path from the PATH_KEY extra or a file: URI, and closes at once if the file
 * is missing. Otherwise it starts a MediaStore query for the title and art and prepares a
 * PreparedListenerPlayer asynchronously. The player is its own OnPreparedListener and keeps this
 * activity in its player field. The play button and the display methods check both the null and
 * prepared states of mediaPlayer. The player is released in onDestroy, or when a "filedel" event
 * finds this file gone.
 */
package dormetix.videocutter.audiovideocutter.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

import app.media.helpers.AlbumArtQueryHandler;
import app.media.helpers.BackPressedHandler;
import app.media.helpers.MediaUtils;
import app.media.helpers.NoisyAudioReceiver;
import app.media.helpers.PlayerClickListener;
import app.media.helpers.PreparedListenerPlayer;
import app.storage.AppDirs;
import dormetix.videocutter.audiovideocutter.R;

/**
 * Plays one audio file (opened by MediaUtils.openInPlayer with its path under AppDirs.PATH_KEY):
 * title and album art from MediaStore, play/pause, close, edit in the audio editor, delete. It
 * pauses when headphones are unplugged.
 */
public class ActivityPreviewPlayer extends ActivityPermissionWithEventBus {
    public static final int REQUEST_CODE = 0;
    /** The MediaStore audio id of the file, set by AlbumArtQueryHandler; -1 while unknown. */
    public long trackId = -1;
    public ImageView albumArt;
    public TextView titleView;
    public TextView timeView;
    public Button playButton;
    /**
     * This is null until onCreate builds it and again after releasePlayer, so every use checks it
     * first.
     */
    public PreparedListenerPlayer mediaPlayer;
    public String filePath;
    public File file;
    public NoisyAudioReceiver noisyReceiver;

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.activity_preview_player);
        albumArt = findViewById(R.id.preview_art);
        titleView = findViewById(R.id.preview_title);
        timeView = findViewById(R.id.preview_time);
        playButton = findViewById(R.id.preview_play);
        // PlayerClickListener kinds 0, 1 and 3 serve the close, edit and delete buttons.
        findViewById(R.id.preview_close).setOnClickListener(new PlayerClickListener(this, 0));
        findViewById(R.id.preview_edit).setOnClickListener(new PlayerClickListener(this, 1));
        findViewById(R.id.preview_delete).setOnClickListener(new PlayerClickListener(this, 3));
        playButton.setOnClickListener(view -> {
            // Taps made before preparation finishes are ignored, because MediaPlayer may only
            // start or pause once prepared.
            if (mediaPlayer != null && mediaPlayer.prepared) {
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                else mediaPlayer.start();
                updatePlayState();
            }
        });
        getOnBackPressedDispatcher().addCallback(this, new BackPressedHandler(this, 0));
        noisyReceiver = new NoisyAudioReceiver(this, 0);
        // This broadcast arrives when audio output is about to move to the speaker, as when
        // headphones are unplugged. The receiver stays registered until onDestroy.
        ContextCompat.registerReceiver(this, noisyReceiver,
                new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), ContextCompat.RECEIVER_NOT_EXPORTED);

        Intent intent = getIntent();
        filePath = intent.getStringExtra(AppDirs.PATH_KEY);
        Uri data = intent.getData();
        // The extra takes priority. A file: URI is used only when there is no extra, and any other
        // URI scheme leads to the not-found branch below.
        if (filePath == null && data != null && "file".equals(data.getScheme())) {
            filePath = data.getPath();
        }
        // This returns before the player is built, so onDestroy finds mediaPlayer null and only
        // unregisters the receiver.
        if (filePath == null || !new File(filePath).exists()) {
            Toast.makeText(this, R.string.file_not_fou, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        file = new File(filePath);
        titleView.setText(file.getName());
        // The query matches the MediaStore row whose _data column equals this path, with token 0
        // and no sort order. AlbumArtQueryHandler handles the result.
        new AlbumArtQueryHandler(this, getContentResolver()).startQuery(0, null,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "artist", "_id", "_display_name", "album_id"},
                "_data=?", new String[]{filePath}, null);

        mediaPlayer = new PreparedListenerPlayer();
        // The listener reaches this activity through its player field.
        mediaPlayer.player = this;
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnPreparedListener(mediaPlayer);
            // prepareAsync keeps the main thread free. A bad path only prints the stack trace and
            // leaves the player unprepared, so the play button does nothing.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback starts as soon as preparation ends, and then the button and length are refreshed.
     */
    public void onPrepared(MediaPlayer player) {
        player.start();
        updatePlayState();
        updateInfo();
    }

    /** Shows the length of the file once the player knows it. */
    public void updateInfo() {
        if (mediaPlayer != null && mediaPlayer.prepared) {
            // getDuration is in milliseconds and the division truncates: 125400 ms shows as 125 s.
            timeView.setText(MediaUtils.formatDuration(this, mediaPlayer.getDuration() / 1000));
        }
    }

    public void updatePlayState() {
        // The button shows "play" whenever the player is missing, unprepared or paused.
        boolean playing = mediaPlayer != null && mediaPlayer.prepared && mediaPlayer.isPlaying();
        playButton.setText(playing ? R.string.preview_pause : R.string.preview_play);
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field makes later guards skip the released player and makes a second
            // call harmless.
            mediaPlayer = null;
        }
    }

    /** The file deleted through the delete button ("filedel"): nothing is left to play. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(String event) {
        // Any deletion posts "filedel", so the exists check lets only this file's own deletion
        // close the screen.
        if ("filedel".equals(event) && file != null && !file.exists()) {
            releasePlayer();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
        }
        releasePlayer();
        super.onDestroy();
    }
}
