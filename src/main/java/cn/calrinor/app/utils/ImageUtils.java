package cn.calrinor.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.calrinor.app.model.ImageInfo;

/**
 * Picture files: the temp folder, thumbnails for upload and for full-screen viewing.
 */
public class ImageUtils {

    private static final int BROWSE_MAX_SIDE = 1280;

    /** The temp folder of pictures, with a trailing separator; made when missing. */
    public static String getTmpImgPath() {
        File dir = new File(FileUtil.FILE_ROOT + "/tmp/");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /** The largest power of two that brings both sides of the picture within maxSide. */
    private static int sampleSize(String path, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(path, maxSide);
        return BitmapFactory.decodeFile(path, options);
    }

    /** Writes srcPath to dstPath as a JPEG of the given quality whose sides are at most maxSide. */
    public static void createImageThumbnail(Context context, String srcPath, String dstPath, int maxSide, int quality)
            throws IOException {
        Bitmap bitmap = decode(srcPath, maxSide);
        if (bitmap == null) {
            throw new IOException("not a picture: " + srcPath);
        }
        FileOutputStream out = new FileOutputStream(dstPath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }

    /**
     * A JPEG copy of src for upload, named by index in the temp folder, halved until it is at most
     * n hundred KB.
     */
    public static File getUploadThumbFileForCertificate(Context context, File src, int index, int n) throws IOException {
        File thumb = new File(getTmpImgPath() + "cert_" + index + "_" + System.currentTimeMillis() + ".jpg");
        int maxSide = 1440;
        do {
            createImageThumbnail(context, src.getPath(), thumb.getPath(), maxSide, 80);
            maxSide /= 2;
        } while (thumb.length() > n * 100 * 1024L && maxSide >= 90);
        return thumb;
    }

    /** The device picture scaled for full-screen viewing, or null when it can't be read. */
    public static Bitmap getBrowseBitmap(ImageInfo info) {
        return info.getData() == null ? null : decode(info.getData(), BROWSE_MAX_SIDE);
    }

    public static void deleteFile(File file) {
        if (file != null) {
            file.delete();
        }
    }
}
