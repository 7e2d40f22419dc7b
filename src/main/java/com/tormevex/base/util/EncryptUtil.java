package com.tormevex.base.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The chapter cipher: AES/ECB with a fixed key; the book server encrypts with the same.
 */
public class EncryptUtil {
    private static final byte[] KEY = "tbook-chapter-16".getBytes();

    public static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(data), "UTF-8");
    }
}
