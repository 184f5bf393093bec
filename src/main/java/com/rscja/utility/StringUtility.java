package com.rscja.utility;

public class StringUtility {
    /**
     * The first len bytes as upper-case hex pairs, e.g. {0x5d, 0x0a} gives "5D0A".
     */
    public static String bytesHexString(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder();
        // A len past the array's end is clamped to its length; zero or a negative len gives "".
        for (int i = 0; i < Math.min(len, bytes.length); i++) {
            sb.append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }
}
