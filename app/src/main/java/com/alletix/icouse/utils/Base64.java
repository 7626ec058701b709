/*
 * Decodes Base64 text with Android's decoder and its DEFAULT flags; text that is not valid Base64
 * makes it throw IllegalArgumentException.
 */
package com.alletix.icouse.utils;

/**
 * Base64 text to bytes.
 */
public class Base64 {
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
