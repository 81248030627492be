/*
 * Wraps AES encryption and decryption with a key built from the UTF-8 bytes of a string given at
 * construction, creating a fresh Cipher on each call. The String methods pair Base64 text with the
 * platform default charset, while the byte[] methods work on raw bytes. Decrypt failures surface
 * as IOException and encrypt failures as RuntimeException.
 */
package com.ralralor.appclones.classes.util;

import android.util.Base64;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypt {
    private String mKey;

    public SimpleCrypt(String key) {
        mKey = key;
    }

    private Cipher getCipher(int cipherMode) throws Exception {
        // AES init throws unless the key's UTF-8 bytes are 16, 24 or 32 long, and each public
        // method rethrows that failure.
        SecretKeySpec secretKeySpec = new SecretKeySpec(mKey.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(cipherMode, secretKeySpec);
        return cipher;
    }

    public String decrypt(String base64EncodedCipherText) throws IOException {
        try {
            byte[] decodedCipherText = android.util.Base64.decode(base64EncodedCipherText, Base64.DEFAULT);
            byte[] decryptedBytes = getCipher(Cipher.DECRYPT_MODE).doFinal(decodedCipherText);
            return new String(decryptedBytes);
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    public byte[] decrypt(byte[] bytes) throws IOException {
        try {
            return getCipher(Cipher.DECRYPT_MODE).doFinal(bytes);
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    public String encrypt(String plainText) {
        try {
            // Uses the platform default charset, matching the new String in decrypt, so both ends
            // must run with the same charset.
            byte[] encryptedBytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes());
            return android.util.Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] encrypt(byte[] bytes) {
        try {
            return getCipher(Cipher.ENCRYPT_MODE).doFinal(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
