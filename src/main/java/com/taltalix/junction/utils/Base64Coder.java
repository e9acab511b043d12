package com.taltalix.junction.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoding and decoding (RFC 2045 alphabet, with padding). Strings are taken as UTF-8.
 * Line breaks and other characters outside the alphabet are skipped when decoding.
 */
public class Base64Coder {

    private Base64Coder() {
    }

    public static char[] encode(byte[] in) {
        return Base64.getEncoder().encodeToString(in).toCharArray();
    }

    public static String encodeString(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decode(String s) {
        return Base64.getMimeDecoder().decode(s);
    }

    public static byte[] decode(char[] in) {
        return decode(new String(in));
    }

    public static String decodeString(String s) {
        return new String(decode(s), StandardCharsets.UTF_8);
    }
}
