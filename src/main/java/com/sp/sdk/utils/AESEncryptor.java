/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, using key and IV strings
 * converted to UTF-8 bytes. Ciphertext travels as standard Base64 text. Any failure is rethrown as
 * IllegalArgumentException with the cause attached, whether it comes from a bad key length,
 * corrupt Base64 or wrong padding.
 */
package com.sp.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加解密,key 与 iv 为16位字符串,密文为 Base64
 */
public class AESEncryptor {

    public static String encrypt(String key, String iv, String text) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES: " + e.getMessage(), e);
        }
    }

    public static String decrypt(String key, String iv, String cipherText) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getDecoder().decode(cipherText));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES: " + e.getMessage(), e);
        }
    }

    /**
     * The key's UTF-8 byte count picks the AES size (16, 24 or 32 bytes), and the IV must be
     * exactly 16 bytes. A 16-character key with one two-byte character is 17 bytes, so init
     * throws. A new Cipher is made on every call because Cipher instances are not thread-safe.
     */
    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
