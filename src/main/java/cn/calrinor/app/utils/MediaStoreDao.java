/*
 * Reads the device's pictures through a ContentResolver query and turns each row into an ImageInfo
 * holding the id and file path. queryCoverInfo folds the rows into one CoverInfo per bucket, while
 * queryImageInfo keeps every row. Both return an empty list when the query gives no cursor. The
 * projection passed in must hold the columns each method reads, as COVER_INFO and IMAGE_INFO do,
 * or getColumnIndexOrThrow throws.
 */
package cn.calrinor.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.calrinor.app.model.CoverInfo;
import cn.calrinor.app.model.ImageInfo;

/**
 * The device's pictures from the MediaStore: the albums (buckets) and the pictures of one album.
 */
public class MediaStoreDao {

    public static final String[] COVER_INFO = { MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
    public static final String[] IMAGE_INFO = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };

    /** One album a bucket, in the order of the rows: the bucket's picture count, its first row the cover. */
    public static List<CoverInfo> queryCoverInfo(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // LinkedHashMap keeps albums in the order their first row arrives, so sortOrder decides
        // both the album order and which picture becomes each album's cover.
        Map<String, CoverInfo> albums = new LinkedHashMap<String, CoverInfo>();
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucket = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                CoverInfo album = albums.get(bucket);
                if (album == null) {
                    album = new CoverInfo();
                    album.setId(bucket);
                    album.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                    album.setImageInfo(imageInfo(cursor));
                    albums.put(bucket, album);
                }
                // Runs for every row, the first one included, so a bucket of three rows adds three
                // to the album's size.
                album.setSize(album.getSize() + 1);
            }
            cursor.close();
        }
        return new ArrayList<CoverInfo>(albums.values());
    }

    public static List<ImageInfo> queryImageInfo(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        List<ImageInfo> images = new ArrayList<ImageInfo>();
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(imageInfo(cursor));
            }
            cursor.close();
        }
        return images;
    }

    private static ImageInfo imageInfo(Cursor cursor) {
        ImageInfo info = new ImageInfo();
        // Both columns are looked up by name on each call, so the order of the projection does not
        // matter, only that _ID and DATA are present.
        info.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
        info.setData(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
        return info;
    }
}
