/*
 * Hashes text to the 32-character lower-case hex MD5 of its UTF-8 bytes.
 */
package cn.calrinor.app.utils;

import java.security.MessageDigest;

/**
 * Digests.
 */
public class DigitalUtil {

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 bytes, masked to 0–255, becomes two hex digits: 10 gives 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
