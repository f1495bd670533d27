package cn.calrinor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size, its class for the launch ad's image, and dip to pixels.
 */
public class ScreenUtil {

    /** Screen classes by width: up to 480 px, up to 720 px, wider. */
    public enum ScreenTypes {
        LEVEL_ONE, LEVEL_TWO, LEVEL_THREE
    }

    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    public static ScreenTypes getLevel(int width, int height) {
        if (width <= 480) {
            return ScreenTypes.LEVEL_ONE;
        } else if (width <= 720) {
            return ScreenTypes.LEVEL_TWO;
        }
        return ScreenTypes.LEVEL_THREE;
    }

    /** The ad image type the server keeps for a screen class: "1", "2" or "3". */
    public static String getAdImgType(ScreenTypes type) {
        return String.valueOf(type.ordinal() + 1);
    }

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
