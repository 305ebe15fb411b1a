/*
 * Carries one media file's URI, name, path, last-modified time and size, filled from the file
 * system by the path constructor or left empty by the no-argument one. writeToParcel writes
 * fileName, path, uri, lastModified and size in that order, so the CREATOR must read them back in
 * the same order.
 */
package dormetix.videocutter.audiovideocutter.video.objcts;

import android.os.Parcel;
import android.os.Parcelable;

import models.MediaWrapperCreator;

import java.io.File;
import java.io.Serializable;

public class MediaWrapper implements Serializable, Parcelable {

    public long lastModified = 0;
    public long size = 0;
    public String uri, fileName, path;

    public MediaWrapper() {

    }

    /**
     * A null path fails at once. java.io.File reports 0 from lastModified and length for a file
     * that does not exist, so a missing file still builds, with both fields 0.
     */
    public MediaWrapper(String path) {
        if (path == null) {
            throw new NullPointerException("uri was null");
        }
        File file = new File(path);
        this.uri = file.toURI().toString();
        this.fileName = file.getName();
        this.path = path;
        this.lastModified = file.lastModified();
        this.size = file.length();
    }

    public static final Creator CREATOR = new MediaWrapperCreator(0);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(fileName);
        parcel.writeString(path);
        parcel.writeString(uri);
        parcel.writeLong(lastModified);
        parcel.writeLong(size);
    }
}
