package com.zj.lib.tts;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a long text, such as a coach tip, into a short file name: the 32 hex digits of its MD5.
 * TtsUtils.listCacheFiles recognises these names by their length of 32 with no spaces.
 */
public class FileNameEncoder {
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
