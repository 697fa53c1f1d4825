/*
 * Turns text into pinyin initials one character at a time. ASCII stays as it is; any other
 * character is encoded as GB2312, and its two-byte code is looked up in the ascending ranges of
 * CODES to pick a letter from LETTERS.
 */
package com.calnoren.saas.commons;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母(GB2312一级汉字按区位码查首字母), 其他字符原样保留
 */
public class PinYin2Abbreviation {

    private static final int[] CODES = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 48119, 49062,
            49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52698, 52698, 52980, 53689, 54481, 55290};
    private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o',
            'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

    public static String cn2py(String text) {
        // Null gives an empty string instead of throwing.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(firstLetter(c));
        }
        return sb.toString();
    }

    private static char firstLetter(char c) {
        if (c < 128) {
            return c;
        }
        byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (bytes.length < 2) {
            // A character that GB2312 cannot encode as two bytes is kept unchanged.
            return c;
        }
        // Joins the two bytes, read as unsigned values, into one code with the first byte high.
        int code = ((bytes[0] & 0xff) << 8) + (bytes[1] & 0xff);
        for (int i = 0; i < 26; i++) {
            // Range i is [CODES[i], CODES[i+1]); where two neighbouring entries are equal, that
            // range is empty and its letter is never chosen. A code outside every range keeps the
            // original character.
            if (code >= CODES[i] && code < CODES[i + 1]) {
                return LETTERS[i];
            }
        }
        return c;
    }
}
