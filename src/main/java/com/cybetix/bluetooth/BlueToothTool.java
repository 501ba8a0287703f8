package com.cybetix.bluetooth;

/**
 * 体温计数据转换
 */
public class BlueToothTool {
    /**
     * 字节转小写十六进制文字, two digits a byte; null or no bytes give null.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }

    /**
     * 温度(℃): the first two bytes, little-endian, in hundredths of a degree ("7c0e" gives 37.08).
     */
    public static double GetTemperature(String hex) {
        return Integer.parseInt(hex.substring(2, 4) + hex.substring(0, 2), 16) / 100.0;
    }
}
