/*
 * Builds timestamped absolute paths for photos under a folder of the app's storage root, and
 * starts the system camera so that it writes a full-size image to such a path. A path from
 * getFileName can be passed to startCamera. The same path must be kept, because the result for
 * request code 1 is the only way back to the file.
 */
package cn.calrinor.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.calrinor.app.BaseApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraUtil {
	public static final String TAG="CameraUtil";
	// 用当前时间给取得的图片命名
	public final static String CAMERA_PRE="camera_";//拍摄的原始图片前缀
	public static final String COMPRESS_PRE="cops_";//压缩过后的图片额外前缀
	public static final String CROP_PRE="crop_";//裁剪过后的图片额外前缀
	public final static String IMAGE_SUFFIX=".jpg";
	/** 获取相机存储的目录 */
	public static String getCamerPath() {
		return FileUtil.FILE_ROOT+File.separator+"mypic"+File.separator;
	}
	

	/** 自动给一个文件名 (默认在存储目录) */
	public static String getFileName() {
		return getFileName(null);
	}
	
	/**
	 * A null directory falls back to getCamerPath. A given directory is used unchanged as a
	 * prefix, so it must end with a separator.
	 */
	public static String getFileName(String tmpImgDir) {
		String filename = null;
		if (tmpImgDir == null) {
			tmpImgDir = getCamerPath();
		}
		// 确保主目录存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(tmpImgDir);
			// Folders are only created when external storage is mounted; otherwise the returned
			// path may name a directory that does not exist.
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		if (StringUtil.empty(tmpImgDir)) {
			filename = null;
			ToastUtil.toastShort((Activity) BaseApp.context,"无法保存照片，请检查SD卡是否挂载");
		} else {
			// 拍照的时间
			SimpleDateFormat timeStampFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			// The stamp has a resolution of one second, so two calls within the same second return
			// the same file name.
			String timestamp = timeStampFormat.format(new Date());
			filename = CAMERA_PRE + timestamp + IMAGE_SUFFIX;
			Log.e(TAG, "当前文件名为："+tmpImgDir + filename);
			filename = tmpImgDir + filename;
		}
		return filename;
	}

	/**
	 * 启动相机
	 * 
	 * @param activity
	 *            从哪个Activity启动
	 * @param saveImgPath
	 *            图片保存路径(绝对路径)
	 */
	public static void startCamera(Activity activity, String saveImgPath) {
		Log.e(TAG, "启动相机  文件保存名为"+saveImgPath);
		Intent startCam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startCam.putExtra(MediaStore.EXTRA_OUTPUT, 
			Uri.fromFile(new File(saveImgPath)) );
		// Request code 1 is the value the calling activity's onActivityResult receives for this
		// capture.
		activity.startActivityForResult(startCam, 1);
	}
}
