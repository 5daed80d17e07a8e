/*
 * Loads the user data through Utils, starts the analytics agent at startup, and builds an
 * in-memory index of the device's photos and videos for the activities to read. loadMedia rebuilds
 * two shared structures: mPhotoAlbumsList, with one GalleryPhotoAlbum per bucket, and mPhotoMap,
 * from bucket display name to its MediaObjects. Photos are listed first, then videos, which are
 * merged into existing albums by bucket id and appended to existing map lists by display name.
 * Because of that merge, the photo steps must run before the video steps, and the album list is
 * sorted only once both are done.
 */
package com.ralviria.locker;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

    /**
     * The locked-item, image-map and album fields are package-visible, so other classes in the
     * package can read and replace them directly.
     */
    ArrayList<LockedItem> mLockedFolders = new ArrayList<LockedItem>();
    ArrayList<LockedItem> mLockedImages = new ArrayList<LockedItem>();
    ArrayList<LockedItem> mLockedItems;
    ArrayList<GalleryPhotoAlbum> mPhotoAlbumsList;
    HashMap<String, String> mImageMap;
    UserData mUserData;

    Map<String, List<MediaObject>> mPhotoMap;

    @Override
    public void onCreate() {
        super.onCreate();
        FlurryAgent.setLogEnabled(false);

        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    /**
     * Replaces any earlier UserData with whatever Utils.loadData returns.
     */
    public void loadUserData() {
        mUserData = Utils.loadData();
    }

    public void loadMedia() {
        // A new map is assigned on each reload rather than the old one being cleared, so a caller
        // still holding the previous map keeps its old contents.
        mPhotoMap = new HashMap<>();

        // The album list is cleared in place rather than replaced, so any reference to it held
        // elsewhere sees the reloaded albums.
        if(mPhotoAlbumsList!=null) {
            mPhotoAlbumsList.clear();
        }
        else {
            mPhotoAlbumsList = new ArrayList<>();
        }
        loadPhotoList();
        loadVideoList();
        // Sorting uses GalleryPhotoAlbum's own ordering and happens after the video merge, so
        // video-only albums are placed too.
        Collections.sort(mPhotoAlbumsList);
    }

    private void loadPhotoList() {
        getPhotoList();

        for(GalleryPhotoAlbum album: mPhotoAlbumsList) {
            initPhotoImages(album.bucket);
        }
    }

    private void loadVideoList() {
        getVideoList();

        // The list now also holds photo albums, so initVideoImages runs for every album. For a
        // photo-only bucket the video query finds no rows and the map is left unchanged.
        for(GalleryPhotoAlbum album: mPhotoAlbumsList) {
            initVideoImages(album.bucket);
        }
    }


        private void getPhotoList() {

        final String[] projection = {
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA
        };

        final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The selection closes the implicit WHERE parenthesis to group rows by bucket
        final Cursor cur = getContentResolver().query(contentUri,
                projection,
                "1) GROUP BY 1,(2",null,
                "MAX(" + MediaStore.Images.Media.DATE_TAKEN + ") DESC");

        // A null cursor adds no albums, so loadPhotoList then has nothing to iterate.
        if (cur != null) {
            if (cur.moveToFirst()) {
                int bucketColumn = cur.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                int dateTakenColumn = cur.getColumnIndex(
                        MediaStore.Images.Media.DATE_TAKEN);

                int dataColumnIndex = cur.getColumnIndex(
                        MediaStore.Images.Media.DATA);

                int bucketIdColumn = cur.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_ID);

                do {
                    // Get the field values
                    String bucket = cur.getString(bucketColumn);
                    String date_taken = cur.getString(dateTakenColumn);
                    String _data = cur.getString(dataColumnIndex);
                    // The bucket id is read with getInt and widened to long. getVideoList compares
                    // this value to merge videos into these albums.
                    long bucketId = cur.getInt(bucketIdColumn);

                    // Rows with a null or empty display name are dropped, so they get neither an
                    // album nor a map entry.
                    if(bucket!=null && bucket.length() > 0) {
                        GalleryPhotoAlbum a = new GalleryPhotoAlbum();
                        a.bucketId = bucketId;
                        a.bucket = bucket;
                        a.date = date_taken;
                        a.data = _data;
                        // This is one extra query per album, filtered only by display name. Two
                        // buckets that share a name both count every image with that name.
                        a.count = photoCountByAlbum(bucket);


                        mPhotoAlbumsList.add(a);

                        Utils.log("ListingImages", " bucket=" + bucket + "  date_taken=" + date_taken + "  _data=" + _data + " bucket_id="+bucketId +" count: "+a.count);
                    }
                } while (cur.moveToNext());
            }

            cur.close();
        }

    }

    private int photoCountByAlbum(String name) {
        int size = 0;
        try {

            String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";

            Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    where, new String[]{name}, MediaStore.Images.Media.DATE_TAKEN +" DESC");

            // With zero rows, size stays 0. A null cursor throws inside the try, which is caught,
            // so the method returns 0.
            if(imagecursor.getCount() > 0) {
                size = imagecursor.getCount();
            }

            imagecursor.close();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return size;
    }



    private void initPhotoImages(String name) {
        try {

            String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";

            Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    where, new String[]{name}, MediaStore.Images.Media.DATE_TAKEN +" DESC");

            // Only buckets with at least one image get a map entry, so mPhotoMap.get can return
            // null for a name.
            if(imagecursor.getCount() > 0) {
                List<MediaObject> list = new ArrayList<>();
                list.addAll(Utils.extractMediaList(imagecursor, MediaType.PHOTO));
                mPhotoMap.put(name, list);
            }

            imagecursor.close();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    private void getVideoList() {

        final String[] projection = {
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA
        };

        final Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The selection closes the implicit WHERE parenthesis to group rows by bucket
        Cursor cur = getContentResolver().query(contentUri,
                projection,
                "1) GROUP BY 1,(2", null,
                "MAX(" + MediaStore.Video.Media.DATE_TAKEN + ") DESC");

        // Logs the number of grouped rows, one per video bucket, before the rows are read.
        Log.v("ListingImages"," query count="+cur.getCount());

        if (cur.moveToFirst()) {

            int bucketColumn = cur.getColumnIndex(
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

            int dateTakenColumn = cur.getColumnIndex(
                    MediaStore.Video.Media.DATE_TAKEN);

            int dataColumnIndex = cur.getColumnIndex(
                    MediaStore.Video.Media.DATA);
            int bucketIdColumn = cur.getColumnIndex(
                    MediaStore.Video.Media.BUCKET_ID);


            do {
                // Get the field values
                String bucket = cur.getString(bucketColumn);
                String date_taken = cur.getString(dateTakenColumn);
                String _data = cur.getString(dataColumnIndex);
                long bucketId = cur.getInt(bucketIdColumn);

                if(bucket!=null && bucket.length() > 0) {
                    GalleryPhotoAlbum a = new GalleryPhotoAlbum();
                    a.bucketId = bucketId;
                    a.bucket = bucket;
                    a.date = date_taken;
                    a.data = _data;
                    a.count = videoCountByAlbum(bucket);

                    // Tracks whether a photo album already exists for this bucket id, which
                    // decides between merging and adding a new album.
                    boolean albumFound = false;

                    // Merge into an existing photo album of the same bucket, keeping the newest cover
                    for(Iterator<GalleryPhotoAlbum> iter = mPhotoAlbumsList.listIterator(); iter.hasNext(); ) {
                        GalleryPhotoAlbum album = iter.next();
                        if(album.bucketId == a.bucketId) {
                            albumFound = true;

                            // DATE_TAKEN strings are compared as numbers. For example, a photo
                            // cover dated 1000 and a video dated 2000 give 1000 < 2000, so the
                            // video's path and date become the album cover.
                            long date_photo = Long.parseLong(album.date);
                            long date_video = Long.parseLong(a.date);

                            if(date_photo < date_video) {
                                album.data = a.data;
                                album.date = a.date;
                            }
                            // Counts are added together whether or not the cover changes, e.g. 5
                            // photos and 3 videos give 8. The break stops at the first album with
                            // a matching id.
                            album.count += a.count;
                            break;
                        }
                    }

                    if(!albumFound) {
                        // A bucket that has only videos becomes its own album, built from the
                        // video row.
                        mPhotoAlbumsList.add(a);
                    }

                    Log.v("ListingImages", " bucket=" + bucket + "  date_taken=" + date_taken + "  _data=" + _data + " bucket_id="+bucketId);
                }
            } while (cur.moveToNext());
        }

        cur.close();
    }

    private int videoCountByAlbum(String name) {
        int size = 0;
        try {

            String where = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";

            Cursor imagecursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    where, new String[]{name}, MediaStore.Video.Media.DATE_TAKEN +" DESC");

            if(imagecursor.getCount() > 0) {
                size = imagecursor.getCount();
            }

            imagecursor.close();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return size;
    }



    private void initVideoImages(String name) {
        try {

            String where = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";

            Cursor videocursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    where, new String[]{name}, MediaStore.Video.Media.DATE_TAKEN +" DESC");

            if(videocursor.getCount() > 0) {
                List<MediaObject> list = new ArrayList<>();
                list.addAll(Utils.extractMediaList(videocursor, MediaType.VIDEO));

                // Photo and video lists are joined by display name. A new video-only entry is
                // sorted alone, while a combined list is sorted again as a whole, both by
                // MediaObject's own ordering.
                List<MediaObject> list_photos = mPhotoMap.get(name);

                if(list_photos==null) {
                    Collections.sort(list);
                    mPhotoMap.put(name, list);
                }
                else {
                    list_photos.addAll(list);
                    Collections.sort(list_photos);
                }

            }

            videocursor.close();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
