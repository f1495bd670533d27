package cn.calrinor.app.utils;

import java.util.regex.Pattern;

/**
 * String checks.
 */
public class StringUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** An http or https address. */
    public static boolean isUrl(String text) {
        return text != null && text.matches("^https?://\\S+$");
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    /** Null, or nothing but blanks. */
    public static boolean empty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
