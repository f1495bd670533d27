package cn.calrinor.app.utils;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Back on a top-level screen: the first press asks for a second one, a second press within two
 * seconds closes the screen.
 */
public class DoubleClickExitHelper {

    private static final long INTERVAL = 2000;

    private final Activity activity;
    private long lastBack;

    public DoubleClickExitHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastBack < INTERVAL) {
            activity.finish();
        } else {
            lastBack = now;
            ToastUtil.toastShort(activity, "再按一次退出");
        }
        return true;
    }
}
