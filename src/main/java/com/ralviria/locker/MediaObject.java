package com.ralviria.locker;

/**
 * A photo or video of the device's gallery; a list of them sorts newest first.
 */
public class MediaObject implements Comparable<MediaObject> {
    public int id;
    public String path;
    public MediaType mediaType;
    public long created;

    public MediaObject(int id, String path, MediaType mediaType, long created) {
        this.id = id;
        this.path = path;
        this.mediaType = mediaType;
        this.created = created;
    }

    @Override
    public int compareTo(MediaObject another) {
        return Long.compare(another.created, created);
    }
}
