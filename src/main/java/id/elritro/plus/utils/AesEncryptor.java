/*
 * Encrypts UTF-8 text with AES in CBC mode and formats bytes as hex. The key and IV bytes are
 * derived again from their strings on every encrypt call, so the object keeps nothing but the two
 * strings.
 */
package id.elritro.plus.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding encryption with a key and an IV given as strings. The 16 key bytes and the
 * 16 IV bytes are the MD5 digests of the two strings, so strings of any length give a valid key.
 */
public class AesEncryptor {
    private final String key;
    private final String iv;

    public AesEncryptor(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(key), "AES"), new IvParameterSpec(md5(iv)));
        // PKCS5 padding rounds the output up to the next multiple of 16 bytes and adds a whole
        // block when the input already fills one: 10 bytes of text give 16, and 16 give 32.
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    /** Lower-case hex of the bytes. */
    public String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xff maps negative bytes to 0–255, so each byte gives exactly two
            // digits; for example -1 gives ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] md5(String s) throws Exception {
        return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
    }
}
