/*
 * Encodes SDK traffic with a reversible XOR mask driven by a 32-bit linear congruential generator.
 * The string helpers mask UTF-8 bytes and carry the result as Base64, and the byte helpers mask
 * raw data with KEY1 and KEY2. Because the mask only XORs, encrypt and decrypt with equal keys are
 * the same transform. compress gzips a body, digest gives a truncated MD5 hex string, and failures
 * surface as IllegalStateException.
 */
package com.renrivik.hsy.core.sdk.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

/**
 * The encoding of the SDK's requests and answers. Text is masked with a key stream drawn from the
 * two keys and carried as Base64; binary bodies are gzip-compressed and masked with the default
 * keys. Masking twice with the same keys gives back the original.
 */
public final class CodecUtil {
    public static final int KEY1 = 8389;
    public static final int KEY2 = 84322;

    public static String encrypt(String text, int key1, int key2) {
        try {
            // UTF-8 is a charset every Java platform supports, so the IOException branch is not
            // expected.
            return Base64.encodeToString(mask(text.getBytes("UTF-8"), key1, key2), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws IllegalArgumentException when the text is not Base64.
     */
    public static String decrypt(String text, int key1, int key2) {
        try {
            return new String(mask(Base64.decode(text, Base64.NO_WRAP), key1, key2), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first length hex digits of the text's MD5.
     */
    public static String digest(String text, int length) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff keeps a negative byte to two digits, so -1 gives "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            // MD5 gives 32 hex digits, so length 8 keeps the first 8; a length over 32 throws, and
            // the catch turns that into IllegalStateException.
            return hex.substring(0, length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] compress(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // Closing before toByteArray writes the gzip trailer into the output.
            gzip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encrypt(byte[] data) {
        return mask(data, KEY1, KEY2);
    }

    public static byte[] decrypt(byte[] data) {
        return mask(data, KEY1, KEY2);
    }

    /**
     * Each byte is XORed with the top 8 bits of a state k = k * key2 + 12345 that starts at key1
     * and wraps at 32 bits. With the default keys the first state is 8389 * 84322 + 12345 =
     * 707389603, whose top byte is 42, so the first byte is XORed with 42. The output is always as
     * long as the input.
     */
    private static byte[] mask(byte[] data, int key1, int key2) {
        byte[] out = new byte[data.length];
        int k = key1;
        for (int i = 0; i < data.length; i++) {
            k = k * key2 + 12345;
            out[i] = (byte) (data[i] ^ (k >>> 24));
        }
        return out;
    }
}
