/*
 * Encrypts a UTF-8 string with AES in ECB mode with PKCS5 padding and returns the ciphertext as
 * one Base64 line with no line breaks.
 */
package com.evmevik.dataoffice1.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密：AES/ECB/PKCS5Padding，结果Base64编码。
 * 密钥取其UTF-8字节的前16位，不足16位时补0。
 */
public class AESUtil {

    public static String encrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Arrays.copyOf fixes the key at 16 bytes: longer keys are cut and shorter ones are
            // zero-filled, which always selects AES-128.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Crypto failures become unchecked, so callers need no try block. A null data or key
            // fails earlier with a NullPointerException.
            throw new IllegalStateException(e);
        }
    }
}
