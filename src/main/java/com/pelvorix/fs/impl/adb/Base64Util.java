/*
 * Encodes a byte array to standard Base64 text using the A-Z, a-z, 0-9, '+', '/' alphabet and '='
 * padding.
 */
package com.pelvorix.fs.impl.adb;

public class Base64Util {
    public static String encodeBase64(byte[] bytes) {
        // A null array throws NullPointerException here, and an empty one yields an empty string.
        int length = bytes.length;
        if (length == 0)
            return "";
        // Exact output size: each group of 3 input bytes, or a final partial group, becomes 4
        // chars, so 5 bytes give 8.
        int capacity = 4 * (int) Math.ceil(length / 3.0);
        StringBuffer buffer = new StringBuffer(capacity);
        int remainder = length % 3;
        int fullLength = length - remainder;
        int index = 0;
        // index advances twice inside the body and once in the loop step, so each pass consumes
        // three bytes and the loop ends at fullLength.
        for (; index < fullLength; index++) {
            int triple = ((0xFF & bytes[(index++)]) << 16)
                    | ((0xFF & bytes[(index++)]) << 8)
                    | (0xFF & bytes[index]);
            // Splits the 24-bit group into four 6-bit indexes, so "Man" gives "TWFu".
            buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                            .charAt(triple >>> 18));
            buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                            .charAt(0x3F & triple >>> 12));
            buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                            .charAt(0x3F & triple >>> 6));
            buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                            .charAt(triple & 0x3F));
        }
        if (remainder == 0) {
            return buffer.toString();
        }

        if (remainder == 1) {
            // One leftover byte is shifted left 4 to make 12 bits, giving two chars plus "==";
            // 0x4D gives 1232, indexes 19 and 16, so the result is "TQ==".
            int bits = (0xFF & bytes[index]) << 4;
            buffer
                    .append(
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                                    .charAt(bits >>> 6))
                    .append(
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                                    .charAt(bits & 0x3F)).append("==");
        } else {
            int pair = ((0xFF & bytes[index]) << 8)
                    | (0xFF & bytes[(index + 1)]);
            // Two leftover bytes make 16 bits, shifted left 2 to 18 bits, giving three chars plus
            // "="; "Ma" gives "TWE=".
            int bits = pair << 2;
            buffer
                    .append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                            .charAt(bits >>> 12))
                    .append(
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                                    .charAt(0x3F & bits >>> 6))
                    .append(
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                                    .charAt(bits & 0x3F)).append("=");
        }
        return buffer.toString();

    }
}
