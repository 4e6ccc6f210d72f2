/*
 * Turns a cache key into a file name: the MD5 digest of its UTF-8 bytes in hex, each byte masked
 * to 0..255 and padded to two digits, so 0x0a gives "0a".
 */
package com.cyroto.imagecache.cache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 以key的MD5值(32位小写十六进制)作为文件名
 */
public class MD5FileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Fallback: the key's decimal hashCode.
            return String.valueOf(key.hashCode());
        }
    }
}
