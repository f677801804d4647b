package com.example.tophome_android.util;

public class DataUtil {

    /**
     * Hex digits to the bytes they spell, two digits a byte.
     */
    public static byte[] SendHexData(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
