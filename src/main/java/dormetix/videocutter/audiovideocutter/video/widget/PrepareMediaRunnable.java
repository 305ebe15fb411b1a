/*
 * Chooses how a newly created player receives the URI and reports the outcome as a runnable posted
 * through view.handler; every path posts exactly one. Content URIs use the abMediaPlayer
 * content-URI setter when the player has that type, falling back to the generic context setter.
 * Other URIs may use a file-backed source. A set source posts DeferredRunnable kind 1 with the
 * player. IOException posts ErrorCompletionRunnable, IllegalArgumentException posts TaskRunnable
 * kind 1, and anything else posts DeferredRunnable kind 2.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import dormetix.videocutter.audiovideocutter.R;

import com.admob.ads.media.player.abMediaPlayer;
import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;

import app.datasource.FileDataSource;
import deferred.DeferredRunnable;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Creates the player, sets its data source and posts the outcome to the view's handler; loadToken is
 * the load token that posted results compare with view.loadToken.
 */
public final class PrepareMediaRunnable implements Runnable {
    public final Object loadToken;
    public final Uri uri;
    public final Context context;
    public final ABVideoView view;

    public PrepareMediaRunnable(ABVideoView videoView, Uri uri, Context context, Object token) {
        view = videoView;
        this.uri = uri;
        this.context = context;
        loadToken = token;
    }

    @Override
    public final void run() {
        Uri uri = this.uri;
        ABVideoView view = this.view;
        Handler handler = view.handler;
        try {
            IntrfceMediaPlayer intrfceMediaPlayer = view.createPlayer();
            // Listeners are attached by attachListeners before any data source is set.
            ABVideoView.attachListeners(view, intrfceMediaPlayer);
            String scheme = uri.getScheme();
            Context context = this.context;
            // For non-content URIs, a FileDataSource is used only when the preference is on and
            // the scheme is empty or "file"; the URI's path is then opened as a file.
            if (scheme == null || !scheme.equalsIgnoreCase("content")) {
                MultiPurposeHolder playerSettings = view.holder;
                // The key text is read from resources through the holder's first element, and the
                // flag from its second element used as SharedPreferences; the flag defaults to
                // false.
                String key = ((Context) playerSettings.first).getString(R.string.pref_key_using_mediadatasource);
                if (((SharedPreferences) playerSettings.second).getBoolean(key, false)
                        && (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file"))) {
                    intrfceMediaPlayer.setDataSource(new FileDataSource(new File(uri.getPath())));
                } else {
                    intrfceMediaPlayer.setDataSource(context, uri, null);
                }
            } else if (intrfceMediaPlayer instanceof abMediaPlayer) {
                // If the content-URI setter throws IOException, the generic setter is tried; an
                // IOException from that retry reaches the outer catch.
                try {
                    ((abMediaPlayer) intrfceMediaPlayer).setDataSourceFromContentUri(context, uri);
                    Objects.toString(uri);
                } catch (IOException ex) {
                    intrfceMediaPlayer.setDataSource(context, uri, null);
                }
            } else {
                intrfceMediaPlayer.setDataSource(context, uri, null);
            }
            handler.post(new DeferredRunnable(this, intrfceMediaPlayer, 1, false));
        } catch (IOException ex) {
            handler.post(new ErrorCompletionRunnable(this, ex));
        } catch (IllegalArgumentException ex) {
            handler.post(new TaskRunnable(this, ex, 1));
        } catch (Throwable th2) {
            handler.post(new DeferredRunnable(this, th2, 2, false));
        }
    }
}
