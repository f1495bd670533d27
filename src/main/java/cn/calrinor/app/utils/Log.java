package cn.calrinor.app.utils;

import java.util.Map;

/**
 * The app's log: android.util.Log that accepts null messages, and the full link of a request.
 */
public class Log {

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, text(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, text(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, text(msg));
    }

    /** Logs the request as one link: url, its parameters (passwords hidden) and the signature. */
    public static void getRequestLink(String tag, String url, Map<String, String> params, String sign) {
        StringBuilder link = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            link.append(entry.getKey()).append('=').append(entry.getKey().contains("password") ? "***" : entry.getValue()).append('&');
        }
        i(tag, link.append("sign=").append(sign).toString());
    }
}
