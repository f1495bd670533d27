/*
 * Acts as the device's picture store for the tests: a ContentProvider that answers MediaStore
 * queries and inserts from an in-memory SQLite table. install must run before add, because add
 * inserts its row through the application's ContentResolver and lands in insert here. Each added
 * picture is a copy of one PNG under the app's files directory, so pictures differ only in path,
 * album and date taken. query ignores the Uri, so every MediaStore Uri reads the same table.
 */
package cn.calrinor.app.pictures;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The device's MediaStore for the tests: a provider on authority "media" over an SQLite table
 * "images", filled with picture files copied from the stand-in server's images.
 */
public class DeviceGallery extends ContentProvider {

    /**
     * Exists only in memory, so the table starts empty each time a new provider instance runs
     * onCreate.
     */
    private SQLiteDatabase db;

    static void install() {
        Robolectric.setupContentProvider(DeviceGallery.class, MediaStore.AUTHORITY);
    }

    /** Adds a picture file to an album; returns its id. */
    static long add(String album, String name, long dateTaken) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // REPLACE_EXISTING lets a name be added again, or reused across tests, without failing on
        // the file left by an earlier run.
        Files.copy(new File("stubs/server/images/browse_engine.png").toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // The bucket id is derived from the album name's hash, so pictures added under one name
        // share one bucket, as all three "相机" pictures do.
        row.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(album.hashCode()));
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        row.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // insert appends the SQLite row id as the last path segment; a failed insert gives -1,
        // which would come back here as -1.
        return Long.parseLong(uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        // A null path asks SQLite for an in-memory database.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table images (_id integer primary key, _data text, bucket_id text,"
                + " bucket_display_name text, datetaken integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Selection, arguments and sort order pass straight to SQLite, so a caller's "datetaken
        // desc" orders rows by the datetaken column.
        return db.query("images", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
