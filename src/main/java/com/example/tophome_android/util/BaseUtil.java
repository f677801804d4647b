package com.example.tophome_android.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.nio.charset.StandardCharsets;

public class BaseUtil {

    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The phone's WiFi MAC, as "AA:BB:CC:DD:EE:FF".
     */
    public static String getMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    /**
     * UTF-8 text to upper-case hex.
     */
    public static String str2HexStr(String str) {
        return byte2HexStr(str.getBytes(StandardCharsets.UTF_8)).replace(" ", "");
    }

    /**
     * Hex to UTF-8 text.
     */
    public static String hexStr2Str(String hexStr) {
        return new String(DataUtil.SendHexData(hexStr), StandardCharsets.UTF_8);
    }

    /**
     * Bytes as upper-case hex, one byte a pair, pairs split by a space: "AA BB".
     */
    public static String byte2HexStr(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The length field and check code of a frame, as hex: {length, check}. The length counts the
     * bytes from the source id through the check code (4 digits); the check is the low byte of the
     * sum of the bytes from the source id through the content (2 digits). isHex says that the
     * content is hex already; otherwise it is text and gets hex-encoded first.
     */
    public static String[] getLengthAndCheck(String target, String source, String order, String content, boolean isHex) {
        byte[] bytes = DataUtil.SendHexData(source + target + order + (isHex ? content : str2HexStr(content)));
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        return new String[]{String.format("%04X", bytes.length + 1), String.format("%02X", sum & 0xFF)};
    }
}
