/*
 * Keeps a SQLite table of path pairs: src is an item's original path and dest is where it is
 * stored now. When the table is first created, it is refilled from a backup database in
 * Utils.getConfigFolder() if that file exists. Every read and write holds the static mLock, opens
 * its own writable handle and closes it before returning. loadMappings returns the pairs keyed by
 * dest, and the update and delete methods find rows by their dest or src value.
 */
package com.ralviria.locker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class DBManager extends SQLiteOpenHelper {

    /**
     * The live database name. The backup is a separate file with the same table layout.
     */
    public static final String DB_NAME = "map2.db";
    public static final String DB_BACKUP_NAME = "map2-backup.db";
    public static final int VERSION = 1;
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SRC = "src";
    public static final String COLUMN_DEST = "dest";

    public static final String TABLE_MAP = "map";

    /**
     * No cursor factory is passed, and the schema is fixed at VERSION 1, whose upgrade hook does
     * nothing.
     */
    public DBManager(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " + TABLE_MAP +
                "(" + COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_SRC + " TEXT," + COLUMN_DEST + " TEXT)"
        );
        // The import runs on the handle still being created, so the backup is restored only when
        // the table is made fresh, not on later opens.
        importBackupDb(database);
    }

    /**
     * All backup rows are read into memory and the backup is closed before any insert. Any
     * exception is printed and swallowed, which leaves whatever rows were already inserted. A
     * missing file only logs.
     */
    public void importBackupDb(SQLiteDatabase database) {
        File backupFile = new File(Utils.getConfigFolder(), DB_BACKUP_NAME);
        try {
            if (backupFile.exists()) {
                SQLiteDatabase backupDb = SQLiteDatabase.openDatabase(backupFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                ArrayList<ImageMapping> list = new ArrayList<>();
                Cursor cursor = backupDb.query(DBManager.TABLE_MAP, null, null, null, null, null, null);
                // If the backup lacks either column, this throws, and the catch below ends the
                // import with no rows copied.
                int indexSrc = cursor.getColumnIndexOrThrow(DBManager.COLUMN_SRC);
                int indexDest = cursor.getColumnIndexOrThrow(DBManager.COLUMN_DEST);
                if (cursor.moveToFirst()) {
                    do {
                        ImageMapping mapping = new ImageMapping(cursor.getString(indexSrc), cursor.getString(indexDest));
                        list.add(mapping);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                backupDb.close();

                // restore backup
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ImageMapping mapping = list.get(i);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(COLUMN_SRC, mapping.originalFile);
                    contentValues.put(COLUMN_DEST, mapping.dest);
                    database.insert(DBManager.TABLE_MAP, null, contentValues);
                }
                Utils.log("IL", "imported backup db!!");
            } else {
                Utils.log("IL", "could not find backup");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addMapping(String src, String dest) {
        synchronized (mLock) {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_SRC, src);
            values.put(COLUMN_DEST, dest);
            db.insert(TABLE_MAP, null, values);
            db.close();
        }
    }

    /**
     * Each row is its own insert with no transaction around the batch, so an interruption can
     * leave part of the list written.
     */
    public void addMapping(ArrayList<ImageMapping> mappings) {
        synchronized (mLock) {
            int size = mappings.size();
            SQLiteDatabase db = getWritableDatabase();

            for (int i = 0; i < size; i++) {
                ImageMapping mapping = mappings.get(i);
                ContentValues values = new ContentValues();
                values.put(COLUMN_SRC, mapping.originalFile);
                values.put(COLUMN_DEST, mapping.dest);
                db.insert(TABLE_MAP, null, values);
            }
            db.close();
        }
    }


    /**
     * Rows come back as dest to src. If two rows share a dest, the one the cursor returns last
     * wins: with rows (a.jpg, x1) and then (b.jpg, x1), the result holds x1 mapped to b.jpg.
     */
    public HashMap<String, String> loadMappings(boolean encrypt) {
        HashMap<String, String> mappings = new HashMap<>();
        synchronized (mLock) {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.query(DBManager.TABLE_MAP, null, null, null, null, null, null);
            int indexSrc = cursor.getColumnIndexOrThrow(DBManager.COLUMN_SRC);
            int indexDest = cursor.getColumnIndexOrThrow(DBManager.COLUMN_DEST);
            if (cursor.moveToFirst()) {
                do {
                    mappings.put(cursor.getString(indexDest), cursor.getString(indexSrc));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        return mappings;

    }


    /**
     * Here src is matched against the dest column, so it must be the current stored path. Every
     * row with that path is moved to the new dest.
     */
    public void moveFile(String src, String dest) {
        synchronized (mLock) {
            SQLiteDatabase db = getWritableDatabase();
            String where = DBManager.COLUMN_DEST + " = ?";
            String[] whereArgs = {src};
            ContentValues values = new ContentValues();
            values.put(DBManager.COLUMN_DEST, dest);
            db.update(DBManager.TABLE_MAP, values, where, whereArgs);
            db.close();
        }
    }

    /**
     * Each item's originalFile field is used here as the current dest to match, not as the
     * original path.
     */
    public void updateMapping(ArrayList<ImageMapping> list) {
        synchronized (mLock) {
            SQLiteDatabase db = getWritableDatabase();
            for (ImageMapping item : list) {
                String where = DBManager.COLUMN_DEST + " = ?";
                String[] whereArgs = {item.originalFile};
                ContentValues values = new ContentValues();
                values.put(DBManager.COLUMN_DEST, item.dest);
                db.update(DBManager.TABLE_MAP, values, where, whereArgs);
            }
            db.close();
        }
    }

    /**
     * A static object, so all DBManager instances serialise on the same lock.
     */
    public static String mLock = "lock";
    /**
     * The keys are new dest paths and the values are src paths. Each entry rewrites the dest of
     * every row whose src equals the value.
     */
    public void updateMapping(HashMap<String, String> mappings) {
        synchronized (mLock) {
            SQLiteDatabase db = getWritableDatabase();
            Set<String> set = mappings.keySet();
            for (String item : set) {
                String where = DBManager.COLUMN_SRC + " = ?";
                String[] whereArgs = {mappings.get(item)};
                ContentValues values = new ContentValues();
                values.put(DBManager.COLUMN_DEST, item);
                db.update(DBManager.TABLE_MAP, values, where, whereArgs);
            }
            db.close();
        }
    }

    /**
     * Removes every row whose stored path equals the given path.
     */
    public void deleteFile(String path) {
        synchronized (mLock) {
            SQLiteDatabase db = getWritableDatabase();
            String selection = DBManager.COLUMN_DEST + " = ?";
            String[] selArgs = {path};
            db.delete(DBManager.TABLE_MAP, selection, selArgs);
            db.close();
        }
    }
}
