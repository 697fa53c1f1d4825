/*
 * Signs data with HMAC-SHA1, keyed by the UTF-8 bytes of key, and returns the Base64 MAC on one
 * line.
 */
package com.calnoren.saas.commons;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HmacSHA1签名(Base64)
 */
public class HMACSHA1 {

    public static String hmacSHA1EncryptStr(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
