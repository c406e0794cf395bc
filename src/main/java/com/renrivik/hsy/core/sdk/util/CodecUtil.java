package com.renrivik.hsy.core.sdk.util;

/**
 * DECLARATION: filled by issue 6.
 */
public final class CodecUtil {
    public static String encrypt(String text, int key1, int key2) {
        return text;
    }

    public static String decrypt(String text, int key1, int key2) {
        return text;
    }

    public static String digest(String text, int length) {
        return "";
    }

    public static byte[] compress(byte[] data) {
        return data;
    }

    public static byte[] encrypt(byte[] data) {
        return data;
    }

    public static byte[] decrypt(byte[] data) {
        return data;
    }
}
