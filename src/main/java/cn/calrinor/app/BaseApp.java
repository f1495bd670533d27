/*
 * Sets up process-wide state when the application starts. This covers the instance and context
 * statics, the Alibaba Baichuan IM SDK (main process only), a table of emoticon codes mapped to
 * drawable ids, and Universal Image Loader. Screen size and type statics start with defaults that
 * other code overwrites. Static helpers cover dialing, preferences, version lookup and a network
 * check. The version helpers rely on onCreate having already set instance.
 */
package cn.calrinor.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import cn.calrinor.app.utils.ScreenUtil;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.wxlib.util.SysUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApp extends BaseApplication {

    public static Context context;

    public SharedPreferences pref;
    public SharedPreferences.Editor editor;
    public static BaseApp instance;
    //车主应用appkey
    public final static String APP_KEY_FOR_CAR_OWNER = "YOUR_APP_KEY_FOR_CAR_OWNER";
    //行家应用appkey
    public final static String APP_KEY_FOR_TECH = "YOUR_APP_KEY_FOR_TECH";

    /**
     * 阿里百川IMCore实例
     */
    public static YWIMCore imCore;

    /**
     * 阿里百川IMKit
     */
    public static YWIMKit mIMKit;


    /**
     * Emoticon codes in insertion order, filled by initEmoticon. mEmoticonsId maps each code to
     * its drawable resource id.
     */
    public static List<String> mEmoticons = new ArrayList<String>();
    public static Map<String, Integer> mEmoticonsId = new HashMap<String, Integer>();

    /**
     * @return the instance
     */
    public static BaseApp getInstance() {
        return instance;
    }

    /**
     * Default pixel sizes. LaunchActivity replaces them with the measured screen height and width,
     * and derives screenTypes from those values.
     */
    public static int H = 800;
    public static int W = 480;
    public static ScreenUtil.ScreenTypes screenTypes = ScreenUtil.ScreenTypes.LEVEL_TWO;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any initialization below runs, so the statics are already valid during
        // it.
        instance = this;
        context = this;
        initAliIM();
        initEmoticon();
        initImageLoader(this);
    }


    /**
     * 初始化阿里百川
     */
    public void initAliIM() {
        SysUtil.setApplication(this);
        // 仅须在主进程初始化
        if (!SysUtil.isTCMSServiceProcess(this)) {
            YWAPI.init(this, APP_KEY_FOR_TECH);
            // Both handles are statics, so they stay null in the service process.
            mIMKit = (YWIMKit) YWAPI.getIMKitInstance();
            imCore = YWAPI.createIMCore();

            mIMKit.setEnableNotification(true); // 设置启用SDK默认的通知，false为禁止默认通知。

            // 设置通知中心的应用名称和图标
            mIMKit.setAppName(getResources().getString(R.string.app_name)); // 设置应用名称
            mIMKit.setResId(R.drawable.ic_launcher); // 设置应用图标
            YWAPI.enableSDKLogOutput(false); // 关闭SDK调试日志
        }
    }


    /**
     * Builds codes [f_001] through [f_104], padding the number to three digits. Each code maps to
     * the drawable with the same name minus the brackets: i=7 gives [f_007] and f_007, i=42 gives
     * [f_042], i=104 gives [f_104]. getIdentifier returns 0 when no such drawable exists, so that
     * code maps to 0.
     */
    private void initEmoticon() {
        for (int i = 1; i <= 104; i++) {
            String key = null;
            int id = 0;
            if (i < 10) {
                key = "[f_00" + i + "]";
            } else if (i < 100) {
                key = "[f_0" + i + "]";
            } else if (i < 1000) {
                key = "[f_" + i + "]";
            }

            if (i < 10) {
                id = this.getResources().getIdentifier("f_00" + i, "drawable", this.getPackageName());
            } else if (i < 100) {
                id = this.getResources().getIdentifier("f_0" + i, "drawable", this.getPackageName());
            } else if (i < 1000) {
                id = this.getResources().getIdentifier("f_" + i, "drawable", this.getPackageName());
            }
            mEmoticons.add(key);
            mEmoticonsId.put(key, id);
        }
    }
    

    /**
     * 拨打指定电话号码
     *
     * @param activity
     * @param phone
     */
    public static void call(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in. The user still has to press
        // call.
        Uri uri = Uri.parse("tel:" + phone);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        activity.startActivity(intent);
    }

    /**
     * NOTE: The preferences returned are not cached, so you need to hold on
     * to the reference (don't call getPreferences() repeatedly).
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static SharedPreferences getPreferences(String name) {
        return context().getSharedPreferences(
                name,
                Context.MODE_PRIVATE);
    }

    /**
     * Uses getInstance(), so it throws a NullPointerException if called before onCreate has run.
     */
    public static int getVersionCode() throws PackageManager.NameNotFoundException {
        PackageManager pm = getInstance().getPackageManager();
        PackageInfo pi = pm.getPackageInfo(getInstance().getPackageName(), 0);
        return pi.versionCode;
    }

    public static String getVersionName() throws PackageManager.NameNotFoundException {
        PackageManager pm = getInstance().getPackageManager();
        PackageInfo pi = pm.getPackageInfo(getInstance().getPackageName(), 0);
        return pi.versionName;
    }
    
	 public static void initImageLoader(Context context) {
			// Thread priority is NORM_PRIORITY - 2, i.e. 5 - 2 = 3. The disc cache is 20 * 1024 *
			// 1024 = 20,971,520 bytes, with MD5-hashed file names. LIFO loads the most recently
			// requested image first. init must run before any displayImage call.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY - 2)// 加载线程优先级
					.denyCacheImageMultipleSizesInMemory() // 避免缓存多套尺寸
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCacheSize(20 * 1024 * 1024)// 缓存空间20M
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			ImageLoader.getInstance().init(config);
		}
	 
	  /**
	   * Returns false for a null context or when there is no active network. Otherwise it returns
	   * the active network's isAvailable() result.
	   */
	  public static boolean isNetworkConnected(Context context) {
	        if (context != null) {
	            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	            if (mNetworkInfo != null) {
	                return mNetworkInfo.isAvailable();
	            }
	        }
	        return false;
	    }
}
