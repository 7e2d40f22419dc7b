/*
 * Builds a request token by hashing value and salt together with MD5 and writing the digest as
 * lowercase hex.
 */
package com.tormevex.a;

import android.content.Context;

import java.security.MessageDigest;

/**
 * The request token: the MD5 hex of value + salt.
 */
public class TokenUtil {
    public static String getToken(Context context, String key, String value, String salt) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((value + salt).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so the 16 digest bytes always give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Failures return an empty string, not an exception.
            return "";
        }
    }
}
