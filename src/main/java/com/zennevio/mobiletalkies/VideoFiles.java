package com.zennevio.mobiletalkies;

/**
 * One video of the device's media store. size is in bytes and duration in milliseconds, both as
 * the text the media store gives.
 */
public class VideoFiles {
    private final String path, title, size, duration;

    public VideoFiles(String id, String path, String title, String displayName, String size, String dateAdded, String duration) {
        this.path = path;
        this.title = title;
        this.size = size;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }
}
