/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding, taking the key as a hex string and
 * returning the ciphertext as lowercase hex. hexToBytes turns the key text into raw bytes, toHex
 * and appendHex render the cipher output, and any checked exception is rethrown unchanged through
 * sneakyThrow.
 */
package com.netease.nis.quick_pass_libary.utils.urs;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    public static String encryptAes(String content, String aesKeyHex) {
        try {
            Cipher mCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            mCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexToBytes(aesKeyHex), "AES"));
            return toHex(mCipher.doFinal(content.getBytes()));
        } catch (Exception e) {
            throw AesUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    private static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        String HEX = "0123456789abcdef";
        // The shift sign-extends negative bytes, so the 0x0f mask keeps only the nibble; byte 0xAB
        // gives 'a' then 'b'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    public static byte[] hexToBytes(String hex) {
        int byteLen = hex.length() / 2; // 每两个字符描述一个字节
        byte[] ret = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            // An odd trailing character is dropped; "ff" parses to 255 and byteValue wraps it to
            // -1.
            ret[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return ret;
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
