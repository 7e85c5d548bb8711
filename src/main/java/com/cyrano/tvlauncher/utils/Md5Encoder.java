/*
 * Hex MD5 digest of text, used to derive cipher keys and IVs and to build request signatures.
 */
package com.cyrano.tvlauncher.utils;

import java.security.MessageDigest;

public class Md5Encoder {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, always 32 characters.
     */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so %02x always gives two digits;
                // byte -1 gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
