/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as hex.
 */
package com.veldavio.campus.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * MD5 摘要, 32 位小写十六进制
     */
    public static String encrypt(String text) {
        // Null input returns null, not a hash.
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives a value from 0 to 255 and %02x pads it to two digits, so
                // byte 0x0a becomes 0a and the 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
