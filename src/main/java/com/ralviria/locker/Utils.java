/*
 * Static helpers for a media locker app that keeps its files under a fixed folder on external
 * storage. There it stores a Base64-encoded JSON user config, a hidden ".lock" folder for media,
 * and a ".thumb" subfolder for thumbnails. loadData and saveData round-trip UserData through
 * "config.lck". The extension helpers reverse or replace the text after a file's last dot, and the
 * media helpers build MediaObject lists from a cursor and read video duration or a frame with a
 * caller-supplied MediaMetadataRetriever. All debug output goes through log, which stays silent
 * until LOG_ENABLED is set to true.
 */
package com.ralviria.locker;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static final String URL_BASE = "http://www.apps.example/";
    public static final String URL_FORGOT_PWD = URL_BASE + "webserver/pvl_pinmailer.php?command=forgotPassword&email=%s&key=%s";
    /**
     * Defaults to false, so log prints nothing unless some caller turns it on.
     */
    public static boolean LOG_ENABLED;
    public static final String FOLDER_NAME = "Photo_Video_Locker";
    public static final String FOLDER_NAME_LOCK = ".lock";
    public static final String BANNER_ADMOB_ID_AM = "<ADMOB_BANNER_ID_AM>";
    public static final String BANNER_ADMOB_ID_GP = "<ADMOB_BANNER_ID_GP>";
    public static final String BANNER_ADMOB_ID_OTHERS = "<ADMOB_BANNER_ID_OTHERS>";
    public static final String INTER_GP = "<ADMOB_INTERSTITIAL_ID_GP>";
    public static final String FOLDER_NAME_THUMBNAIL = ".thumb";
    public static final String STORE_CODE = "gp";
    public static final String FLURRY_ID = "<FLURRY_API_KEY>";
    public static final String PREFS_FILE = "prefs";
    public static final String PREFS_FIRST_LAUNCH = "first_launch";
    public static final String PREFS_CURRENT_VERSION = "version";
    public static final String PREFS_RATED = "rated";
    public static final String PREFS_RATING_REM = "rating_reminder";
    static MimeTypeMap MIME_MAP = MimeTypeMap.getSingleton();
    public static final String FOLDER_NAME_CONFIG = "config";
    /**
     * Both day constants equal 86,400,000 ms, which still fits in int arithmetic before widening
     * to long.
     */
    public static final long RATING_REMINDER_GAP = 24 * 60 * 60 * 1000;
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * Looks up the MIME type from the path's extension; the map returns null for an unknown or
     * missing extension.
     */
    public static String getMimeType(String path) {
        return MIME_MAP.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
    }

    /**
     * STORE_CODE is the constant "gp", so this currently always returns BANNER_ADMOB_ID_GP.
     */
    public static String getBannerId() {
        if (STORE_CODE.equals("am"))
            return BANNER_ADMOB_ID_AM;

        if (STORE_CODE.equals("gp"))
            return BANNER_ADMOB_ID_GP;

        return BANNER_ADMOB_ID_OTHERS;
    }

    /**
     * Writes UserData as JSON, Base64-encoded, to config.lck in the config folder, replacing any
     * existing file; any exception is only printed and never reported to the caller.
     */
    public static void saveData(UserData data) {
        String content = data.toJSON().toString();
        File file = new File(getConfigFolder(), "config.lck");
        OutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(Base64.encode(content.getBytes(), Base64.DEFAULT));
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes any plain config.json first, then decodes config.lck back into UserData. If the file
     * is missing or any read or parse step throws, the fresh default UserData is returned instead.
     */
    public static UserData loadData() {
        File oldConfigFile = new File(getConfigFolder(), "config.json");
        if (oldConfigFile.exists())
            oldConfigFile.delete();
        File file = new File(getConfigFolder(), "config.lck");
        UserData data = new UserData();
        if (file.exists()) {
            InputStream inputStream;
            try {
                inputStream = new FileInputStream(file);
                byte[] buffer = new byte[500];
                int bytes;
                StringBuilder s = new StringBuilder();

                bytes = inputStream.read(buffer, 0, 500);

                while (bytes > 0) {
                    // Each chunk of up to 500 encoded bytes is decoded on its own and appended as
                    // text.
                    s.append(new String(Base64.decode(buffer, 0, bytes, Base64.DEFAULT)));
                    bytes = inputStream.read(buffer, 0, 500);
                }
                inputStream.close();
                String content = s.toString();
                data = UserData.fromJSON(new JSONObject(content));
            } catch (FileNotFoundException e) {
                log("ABCD", "FNE : " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                log("ABCD", "IOE : " + e.getMessage());
                e.printStackTrace();
            } catch (JSONException e) {
                log("ABCD", "IOE : " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            log("ABCD", "File not found : " + file.getAbsolutePath());
        }
        return data;
    }

    /**
     * Returns the characters after the last dot in reverse order, for example "a/photo.jpg" gives
     * "gpj". With no dot, the whole string comes back reversed, and an empty string gives "".
     */
    public static String getReversedFileExtension(String url) {

        int length = url.length();
        String dotExt = "";

        if (length > 0) {
            for(int i = length - 1; i > -1; i--) {
                String s = "" + url.charAt(i);
                if (TextUtils.equals(s, ".")) {
                    return dotExt;
                } else {
                    dotExt = dotExt + s;
                }
            }
        }

        return dotExt;
    }

    /**
     * Reverses the extension in place, so "photo.jpg" becomes "photo.gpj". Applying it again
     * restores "photo.jpg".
     */
    public static String reverseFileExtension(String url) {

        int length = url.length();
        String dotExt = "";
        String s;
        int i;

        if (length > 0) {
            for(i = length - 1; i > -1; i--) {
                s = "" + url.charAt(i);
                if (TextUtils.equals(s, ".")) {
                    break;
                } else {
                    dotExt = dotExt + s;
                }
            }

            // i is -1 when no dot was found and 0 when the only dot is the first character; both
            // cases return the input unchanged.
            if (i > 0) {
                return url.substring(0, i) + "." + dotExt;
            }
        }
        return url;
    }

    /**
     * Replaces the extension after the last dot with ext, so "x.jpg" with "png" gives "x.png".
     */
    public static String changeFileExtension(String url, String ext) {

        int length = url.length();
        int i;

        if (length > 0) {
            for(i = length - 1; i > -1; i--) {
                String s = "" + url.charAt(i);
                // Stopping at a separator means a dot in a folder name is ignored, so
                // "dir/a.b/file" with "mp4" gives "dir/a.b/file.mp4".
                if (TextUtils.equals(s, ".") || TextUtils.equals(s, File.separator)) {
                    break;
                }
            }

            return (i < 0 || url.charAt(i) != '.' ? url : url.substring(0, i)) + "." + ext;
        }
        return url;
    }

    /**
     * Builds one MediaObject per row, tagged with the given type. A null cursor yields an empty
     * list.
     */
    public static List<MediaObject> extractMediaList(Cursor cursor, MediaType type) {
        List<MediaObject> paths = new ArrayList<MediaObject>();
        if(cursor == null)
            return paths;
        if (cursor.moveToFirst()) {

            do {
                // Column 0 holds the media ID, column 1 its file path
                int orderColumnIndex = 0;
                int dataColumnIndex = 1;

                String dataUrl = cursor.getString(dataColumnIndex);
                // A creation time is taken from the file itself rather than the cursor.
                long created = getCreationDate(dataUrl);

                paths.add(new MediaObject(cursor.getInt(orderColumnIndex), dataUrl, type, created));

                log("ABCD", "IOE : " + dataUrl);
            } while (cursor.moveToNext());
            // The cursor is closed here only when it had at least one row.
            cursor.close();
        }
        return paths;
    }

    /**
     * Uses the file's last-modified time, which File reports as 0 when the path does not exist.
     */
    private static long getCreationDate(String url) {
        File file = new File(url);

        return file.lastModified();
    }

    /**
     * Resolves to Photo_Video_Locker/config under external storage, creating it on first use.
     */
    public static File getConfigFolder() {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, FOLDER_NAME);
        folder = new File(folder,FOLDER_NAME_CONFIG);
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }

    /**
     * Returns Photo_Video_Locker/.lock and adds a .nomedia marker so media scanners skip it. The
     * marker is created only in the call that first creates the folder.
     */
    public static File getImageFolder() {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, FOLDER_NAME);
        folder = new File(folder, FOLDER_NAME_LOCK);
        if(!folder.exists()) {
            folder.mkdirs();
            File nomedia = new File(folder, ".nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return folder;
    }

    /**
     * Returns .lock/.thumb with its own .nomedia marker. When this call is the one that creates
     * .lock, it adds no marker there, and getImageFolder later skips the marker because the folder
     * already exists.
     */
    public static File getThumbFolder() {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, FOLDER_NAME);
        folder = new File(folder, FOLDER_NAME_LOCK);
        if(!folder.exists()) {
            folder.mkdirs();
        }

        File thumbFolder = new File(folder, FOLDER_NAME_THUMBNAIL);
        if(!thumbFolder.exists()) {
            thumbFolder.mkdir();

            File nomedia = new File(thumbFolder, ".nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return thumbFolder;
    }

    /**
     * Copies src to destFile, creating parent folders and overwriting any existing destination.
     * Returns false when a file cannot be opened or an I/O error occurs; an empty source yields an
     * empty destination and true.
     */
    public static boolean copyFile(File src, File destFile) {
        File parentFolder = destFile.getParentFile();
        if(!parentFolder.exists()) {
            parentFolder.mkdirs();
        }
        boolean success = true;

        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(destFile);

            // Transfer bytes from in to out
            byte[] buffer = new byte[2000];
            int len;

            len = in.read(buffer, 0, 2000);
            while (len > 0) {
                out.write(buffer, 0, len);
                len = in.read(buffer, 0, 2000);
            }
            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            log("ABCD", "FILE " + e.getMessage());
            success = false;
            e.printStackTrace();
        } catch (IOException e) {
            success = false;
            log("ABCD", "IO " + e.getMessage());
            e.printStackTrace();
        }
        return success;
    }

    public static void log(String tag, String message) {
        if(LOG_ENABLED)
            Log.d(tag, message);
    }

    /**
     * Formats a media file's duration as [h:]mm:ss; hours appear unpadded and only when nonzero.
     * It returns "?:??" if the source cannot be opened, and these log calls bypass LOG_ENABLED.
     */
    public static String getDurationMark(String path, MediaMetadataRetriever retriever) {
        try {
            retriever.setDataSource(path);
        } catch (Exception e) {
            Log.e("getDurationMark", e.toString());
            return "?:??";
        }
        int seconds = 0;


        String duration = null;

        try {
            Log.e("file", path);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        }catch(Exception ex) {
            Log.e("getDurationMark", ex.toString());
        }

        // A missing or empty duration counts as 0, giving "00:00".
        seconds = Integer.parseInt(duration == null || duration.isEmpty() ? "0" : duration)  / 1000;

        // For example, 3,725,000 ms gives 3,725 s, which splits into 1 h, 2 min and 5 s and
        // formats as "1:02:05", while 65,000 ms gives "01:05".
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;    // (3600 seconds = 1 hour)
        seconds = seconds % 60;

        StringBuilder sb = new StringBuilder();
        if(hours > 0) {
            sb.append(hours);
            sb.append(":");
        }
        if(minutes < 10) {
            sb.append("0");
            sb.append(minutes);
        }
        else {
            sb.append(minutes);
        }
        sb.append(":");
        if(seconds < 10) {
            sb.append("0");
            sb.append(seconds);
        }
        else{
            sb.append(seconds);
        }
        return sb.toString();
    }

    /**
     * Returns a representative frame of the video, or null if opening or decoding fails. Because
     * setDataSource is called each time, the caller can reuse one retriever across paths.
     */
    public static Bitmap getVideoFrame(String path, MediaMetadataRetriever retriever) {
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            Log.e("getVideoFrame", e.toString());
            return null;
        }
    }
}
