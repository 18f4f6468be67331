package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 and AES helpers. The AES IV and the default key are the values Application stores in the
 * preferences under SP_CRPTO_IV and SP_CRPTO_KEY.
 */
public final class Crpto {

    /**
     * CBC with PKCS5 padding. cipher.init rejects an IV whose UTF-8 bytes are not 16 long, and the
     * callers then return null.
     */
    private static final String AES_MODE = "AES/CBC/PKCS5Padding";

    private Crpto() {
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // UTF-8 whatever the device charset is, so the same text always gives the same hash.
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // & 0xff drops the sign extension and %02x keeps leading zeros, so the result is
                // always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e("Crpto", e.toString());
            // If MD5 is unavailable, callers get null rather than an exception.
            return null;
        }
    }

    /**
     * Encrypts with the key stored under SP_CRPTO_KEY, as sent to the server at login.
     */
    public static String encryptAES(String plain, Context context) {
        String key = ZyoSharePrefence.getStringValue(context, ZyoSharePrefence.SP_CRPTO_KEY);
        return encryptAES(key, plain, context);
    }

    /**
     * Returns the Base64 (NO_WRAP) cipher text, or null when encryption fails.
     */
    public static String encryptAES(String key, String plain, Context context) {
        try {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, context);
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP leaves out line breaks, so decryptAES must decode with the same flag.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("Crpto", e.toString());
            return null;
        }
    }

    /**
     * Returns null when cipherText is null (nothing stored) or cannot be decrypted.
     */
    public static String decryptAES(String key, String cipherText, Context context) {
        if (cipherText == null) {
            return null;
        }
        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, context);
            byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            // A wrong key or IV usually fails the padding check and gives null, but it can also
            // yield unreadable text.
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("Crpto", e.toString());
            return null;
        }
    }

    private static Cipher getCipher(int mode, String key, Context context) throws Exception {
        // Read on every call, so the IV stored in preferences at that moment is the one used.
        String iv = ZyoSharePrefence.getStringValue(context, ZyoSharePrefence.SP_CRPTO_IV);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // Keys that are not 16, 24 or 32 bytes long (like the stored placeholders) are zero-padded or cut to 16 bytes.
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
            // For example, a 10-byte key gets six zero bytes added, and a 20-byte key keeps its
            // first 16.
            keyBytes = Arrays.copyOf(keyBytes, 16);
        }
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
