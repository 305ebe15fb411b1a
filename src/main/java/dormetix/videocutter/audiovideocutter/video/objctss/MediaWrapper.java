/*
 * Describes one media file so it can be passed between components. The path constructor reads the
 * name, file URI, last-modified time and byte size from the file system. The Parcel constructor
 * restores the same five fields in the order writeToParcel writes them. The getters return the two
 * long values boxed as Long.
 */
package dormetix.videocutter.audiovideocutter.video.objctss;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

public class MediaWrapper implements Serializable, Parcelable {
    public String name;
    public String path;
    public Uri uri;
    public long modified = 0;
    public long size = 0;

    /**
     * Expects a file system path, not a URI string. A null path throws NullPointerException with
     * the given message, and a missing file gives modified and size of 0.
     */
    public MediaWrapper(String uri) {
        super();

        Objects.requireNonNull(uri, "uri was null");
        File file = new File(uri);
        this.uri = Uri.fromFile(file);
        name = file.getName();
        path = uri;
        modified = file.lastModified();
        size = file.length();
    }

    public Long getModified() {
        return modified;
    }

    public Long getSize() {
        return size;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is name, path, uri, modified, size, and the Parcel constructor reads in
        // exactly this order; uri must be non-null here.
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.uri.toString());
        dest.writeLong(this.modified);
        dest.writeLong(this.size);
    }

    public MediaWrapper(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.uri = Uri.parse(in.readString());
        this.modified = in.readLong();
        this.size = in.readLong();
    }

    /**
     * Android rebuilds Parcelable objects through this static CREATOR field, which delegates to
     * the Parcel constructor.
     */
    public static final Creator CREATOR =
            new Creator() {
                public MediaWrapper createFromParcel(Parcel source) {
                    return new MediaWrapper(source);
                }

                public MediaWrapper[] newArray(int size) {
                    return new MediaWrapper[size];
                }
            };
}
