/*
 * Hashes text with MD5 and spells the 16-byte digest as 32 hex digits.
 */
package com.cybetix.common.util;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5Util {
    /**
     * 文字(UTF-8)的MD5, 小写十六进制
     */
    public static String GetMD5Code(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // OR-ing in 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // byte 0x0a becomes "0a".
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
