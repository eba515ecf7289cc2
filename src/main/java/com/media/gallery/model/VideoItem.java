/*
 * Carries one gallery video's path, thumbnail and selection flag. It flattens them into a Parcel
 * so that lists of them can be passed between components. CREATOR rebuilds each item through the
 * Parcel constructor, in the field order that writeToParcel uses.
 */
package com.media.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video file from the device gallery. Parcelable because the picked videos travel as a
 * parcelable list extra.
 */
public class VideoItem implements Parcelable {

    private String path;
    private String thumbnail;
    private boolean selected;

    public VideoItem() {
    }

    /**
     * The fields must be read in the order writeToParcel writes them (path, thumbnail, then
     * selected as a byte); changing one side without the other would put each value into the wrong
     * field.
     */
    protected VideoItem(Parcel in) {
        path = in.readString();
        thumbnail = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        selected = in.readByte() != 0;
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(thumbnail);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public String getPath() {
        return path;
    }

    public String getVideoPath() {
        return path;
    }

    public String getFilePath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The file name at the end of the path. */
    public String getName() {
        // For "/sdcard/DCIM/a.mp4" the last '/' is at index 12, so substring(13) gives "a.mp4"; a
        // path with no '/' gives -1 + 1 = 0, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
