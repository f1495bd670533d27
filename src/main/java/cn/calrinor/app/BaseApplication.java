package cn.calrinor.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application base: the app context and the one preference file that every screen reads and writes.
 */
public class BaseApplication extends Application {

    private static final String PREFS_NAME = "calrinor";

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    public static Context context() {
        return appContext;
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value of key, or defValue when none is stored. */
    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /** Stores value under key; null clears the key. */
    public static void set(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }
}
