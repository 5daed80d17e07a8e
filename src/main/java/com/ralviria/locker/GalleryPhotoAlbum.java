/*
 * Holds one media bucket's id, name, item count and sample file path, and sorts buckets by name
 * ignoring case.
 */
package com.ralviria.locker;

public class GalleryPhotoAlbum implements Comparable<GalleryPhotoAlbum> {
    int count = 0;
    String data;
    String date;
    long bucketId;
    String bucket;

    @Override
    public int compareTo(GalleryPhotoAlbum another) {
        return this.bucket.compareToIgnoreCase(another.bucket);
    }
}
