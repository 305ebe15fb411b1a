/*
 * Rebuilds MediaWrapper objects from a Parcel for Android's Parcelable machinery: createFromParcel
 * fills a new wrapper field by field, and newArray only allocates an empty array of the requested
 * length.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import dormetix.videocutter.audiovideocutter.video.objcts.MediaWrapper;

/**
 * MediaWrapper.CREATOR: reads the fields back in the order writeToParcel writes them (fileName,
 * path, uri, lastModified, size).
 */
public final class MediaWrapperCreator implements Parcelable.Creator<MediaWrapper> {
    public final int kind;

    public MediaWrapperCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public MediaWrapper createFromParcel(Parcel source) {
        MediaWrapper media = new MediaWrapper();
        // Each read must match the writer's order and type; two swapped strings land silently in
        // the wrong fields, and a misplaced long shifts every later read.
        media.fileName = source.readString();
        media.path = source.readString();
        media.uri = source.readString();
        media.lastModified = source.readLong();
        media.size = source.readLong();
        return media;
    }

    @Override
    public MediaWrapper[] newArray(int size) {
        return new MediaWrapper[size];
    }
}
