/*
 * MediaScannerConnection client: connecting does nothing, and a finished scan only converts the
 * URI to a string and discards it.
 */
package app.files;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.Objects;

public final class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
	@Override
	public final void onMediaScannerConnected() {
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		Objects.toString(uri);
	}
}
