/*
 * Turns a Base64 string of gzip bytes back into text: it decodes the Base64, inflates the bytes
 * through GZIPInputStream into a memory buffer, and builds a UTF-8 string.
 */
package com.calnoren.saas.service.sync.task;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * 解压服务器返回的 gzip 数据（Base64 编码的 gzip 字节）
 */
class GZipUtils {

    static String unCompress(String str) throws IOException {
        // Null and empty input are returned unchanged, without decoding.
        if (str == null || str.length() == 0) {
            return str;
        }
        byte[] data = Base64.decode(str, Base64.DEFAULT);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip stream is closed even when the bytes are not valid gzip; in that case the
        // IOException reaches the caller.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
