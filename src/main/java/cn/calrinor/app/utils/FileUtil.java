/*
 * Keeps the app's folders on external storage under one root, creates two of them when the class
 * loads, and offers recursive size and delete helpers plus path and network checks. getCacheNum
 * and deleteCacheFile work on the same two subfolders, car and business, so the reported cache
 * size covers exactly what clearing removes. GetFileLength and deleteFile both walk folders depth
 * first and treat a null or missing path as empty.
 */
package cn.calrinor.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {
	/** sd卡的根目录 */
    public static final String SDPATH = Environment.getExternalStorageDirectory() + File.separator;
    public static final String FILE_ROOT = SDPATH + "calrinor";
    public static final String FILE_BRAND_DIR = FILE_ROOT + "/car/brand";
    public static final String FILE_MY_DOWN_IMG = FILE_ROOT + "/img_download/";
	public static final String FILE_MY_DOWN_APK = FILE_ROOT + "/download/";
    
    static{
    	File f = new File(FileUtil.FILE_BRAND_DIR);
    	if (!f.exists()) {
			f.mkdirs();
		}
    	File fDown = new File(FileUtil.FILE_MY_DOWN_IMG);
    	if (!fDown.exists()) {
    		fDown.mkdirs();
		}
    }
    
    /**
     * Returns false for a null context or when there is no active network; otherwise the active
     * network's availability decides.
     */
    public static boolean isNetWorkConnected(Context context) {
		if (context != null) { 
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo(); 
			if (mNetworkInfo != null) { 
				return mNetworkInfo.isAvailable(); 
			}
		}
		return false; 
	}
    
    public static boolean isExitsSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
    
    /**
     * Bytes are divided by 1024 twice to get megabytes; values up to 1 use the 0.00 pattern to
     * keep the leading zero, e.g. 524288 bytes gives 0.50M, while 1572864 bytes goes through
     * ###.00 and gives 1.50M.
     */
    public static String getCacheNum() {
		Double carNum = (double) GetFileLength(new File((FileUtil.FILE_ROOT + "/car")));
		Double businessNum = (double) GetFileLength(new File((FileUtil.FILE_ROOT + "/business")));
		double nowRelNum = (carNum + businessNum) / 1024;
		double nowRigRelNum = nowRelNum / 1024;
		DecimalFormat df = new DecimalFormat("###.00");
		DecimalFormat dfM = new DecimalFormat("0.00");
		String curNum = "";
		if (nowRigRelNum <= 1) {
			curNum = dfM.format(nowRigRelNum);
		} else {
			curNum = df.format(nowRigRelNum);
		}
		return curNum + "M";
	}
    
    /**
     * Sums sizes recursively; a null or missing path counts as 0, and a folder whose listing comes
     * back null adds nothing.
     */
    public static long GetFileLength(File file) {
		long size = 0;
		if (file != null && file.exists()) {
			if (file.isFile()) {
				size = file.length();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					size = size + GetFileLength(files[i]);
				}
			}
		}
		return size;
	}
    
    public static void deleteCacheFile() {
		deleteFile(new File(FileUtil.FILE_ROOT + "/car"));
		deleteFile(new File(FileUtil.FILE_ROOT + "/business"));
	}
    
	/**
	 * Child folders are deleted with everything in them, then this folder.
	 */
	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					deleteFile(files[i]);
				}
				// The folder is deleted only after its contents, since File.delete does not remove
				// a non-empty directory.
				file.delete();
			}
		}
	}
	
	/**
	 * 删除文件夹下的所有文件
	 * @param file
	 */
	public static void deleteSubFiles(File file) {
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				// Only direct children are deleted; a child folder that still holds files stays,
				// because File.delete does not recurse.
				File[] files = file.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					files[i].delete();
				}
			}
		}
	}
    
    /**
	 * 获取文件类型的字符串
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getFileFormat(String fileName) {
		if (StringUtil.empty(fileName)) {
			return "";
		}
		// With no dot, lastIndexOf gives -1 and the whole name is returned; for a.tar.gz the
		// result is gz.
		int point = fileName.lastIndexOf('.');
		return fileName.substring(point + 1);
	}
	
	/**
	 * 获取文件名
	 * @param path
	 * @return
	 */
	public static String getFileName(String path){
		if (StringUtil.empty(path)) {
			return "";
		}else {
			// Without a separator, lastIndexOf gives -1 and the whole path is returned.
			return path.substring(path.lastIndexOf(File.separator)+1);
		}
	}
	
	/**
	 * Creates the voiceTweet folder on demand and returns its absolute path, or null when external
	 * storage is not mounted.
	 */
	public static String getRecorderPath() {
		if (isExitsSdcard()) {
			String dir = FILE_ROOT + File.separator + "voiceTweet" + File.separator;
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdirs();
			}
			return f.getAbsolutePath();
		}
		return null;
	}

}
