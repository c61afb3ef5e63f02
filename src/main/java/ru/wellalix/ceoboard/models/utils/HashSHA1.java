package ru.wellalix.ceoboard.models.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a string, as the server expects it in passwords, auth tokens and push tokens.
 */
public class HashSHA1 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Hashes the UTF-8 bytes of text and returns the digest as 40 lower-case hex digits, e.g.
     * "abc" gives "a9993e364706816aba3e25717850c26c9cd0d89d".
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] digest = md.digest(text.getBytes("UTF-8"));
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(out);
    }
}
