/*
 * Encrypts bytes with AES in CBC mode with PKCS5 padding under a fixed key and IV, and returns the
 * ciphertext as Base64 on one line.
 */
package com.sy277.sdk.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加密，页面的服务器持有同样的 key 和 iv
 */
public class AESEncrypt {
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String KEY = "sy277sdkdatakey0";
    public static final String IV = "sy277sdkdataiv00";

    public static String encodeBytes(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Both strings are 16 UTF-8 bytes, which gives a 128-bit AES key and the 16-byte IV
            // that CBC needs.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            // Every cipher failure becomes an unchecked IllegalStateException, so callers need no
            // checked exception handling.
            throw new IllegalStateException(e);
        }
    }
}
