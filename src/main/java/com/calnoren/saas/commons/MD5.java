/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters.
 */
package com.calnoren.saas.commons;

import java.security.MessageDigest;

/**
 * MD5签名(小写十六进制)
 */
public class MD5 {

    public static String MD5Encode(String origin) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(origin.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff removes sign extension, so each byte gives exactly two digits; for
                // example, -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including null input, returns null.
            return null;
        }
    }
}
