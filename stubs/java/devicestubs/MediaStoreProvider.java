package devicestubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.net.URLConnection;

/**
 * Stand-in for the device's media store provider (authority "media"), which Robolectric, the
 * app's host here, does not have. Each query of MediaStore.Images.Media or MediaStore.Video.Media
 * EXTERNAL_CONTENT_URI scans external storage for image or video files at that moment (folders
 * holding .nomedia are skipped, as the media scanner does; a file's bucket is its folder) and runs
 * the query's own projection, selection, arguments and sort order on them through SQLite.
 * The launcher and the tests register it with Robolectric.setupContentProvider.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().contains("video") ? "video/" : "image/";
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER,"
                + " date_modified INTEGER, _size INTEGER)");
        scan(db, Environment.getExternalStorageDirectory(), kind);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        return new CursorWrapper(builder.query(db, projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    private void scan(SQLiteDatabase db, File folder, String kind) {
        File[] files = folder.listFiles();
        if (files == null || new File(folder, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(db, file, kind);
                continue;
            }
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            if (mimeType != null && mimeType.startsWith(kind)) {
                ContentValues values = new ContentValues();
                values.put("_data", file.getAbsolutePath());
                values.put("_display_name", file.getName());
                values.put("mime_type", mimeType);
                values.put("bucket_id", folder.getAbsolutePath().toLowerCase().hashCode());
                values.put("bucket_display_name", folder.getName());
                values.put("datetaken", file.lastModified());
                values.put("date_modified", file.lastModified() / 1000);
                values.put("_size", file.length());
                db.insert(TABLE, null, values);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
