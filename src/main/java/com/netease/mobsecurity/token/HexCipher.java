/*
 * Turns a string into lowercase hex text and back with a byte-wise XOR and negation scheme.
 * encrypt takes the UTF-8 bytes, XORs each one with a key byte that cycles by index, negates the
 * result and hex-encodes it through toHex. decrypt parses the hex with hexToBytes and undoes the
 * same two steps in reverse order before decoding UTF-8. Both methods return "" for null input and
 * wrap any failure in a checked Exception.
 */
package com.netease.mobsecurity.token;

public class HexCipher {

    private static final char[] hexChars = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Maps one hex digit of either case to 0..15, so 'B' gives 10 + 1 = 11; any other character
     * reads as 0, so malformed hex decodes without an error.
     */
    private static int hexValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'A' && c <= 'F') {
            return 10 + (c - 'A');
        }
        if (c >= 'a' && c <= 'f') {
            return 10 + (c - 'a');
        }
        return 0;
    }

    public static String encrypt(String plaintext) throws Exception {
        if (plaintext == null) {
            return "";
        }
        String keyPhrase = "";
        try {
            byte[] keyBytes = keyPhrase.getBytes("utf-8");
            byte[] plainBytes = plaintext.getBytes("utf-8");
            byte[] buffer = new byte[plainBytes.length];

            for (int i = 0; i < plainBytes.length; ++i) {
                buffer[i] = (byte) (plainBytes[i] ^ keyBytes[i % keyBytes.length]);
                // Negation modulo 256 after the cast: 0x01 becomes 0xFF and 0x80 stays 0x80;
                // decrypt must negate before it XORs to reverse this step.
                buffer[i] = (byte) (0 - buffer[i]);
            }
            return toHex(buffer);
        } catch (Exception ex) {
            throw new Exception("Configuration encrypt error", ex);
        }
    }

    public static String toHex(byte[] data) {
        char[] hex = new char[data.length * 2];
        for (int i = 0; i < data.length; ++i) {
            // The byte is sign-extended before >>>, so the 0xF mask is what isolates the high
            // nibble; byte -1 (0xFF) gives 15 and 15, which is "ff".
            int high = (data[i] >>> 4) & 0xF;
            int low = data[i] & 0xF;
            hex[i * 2] = hexChars[high];
            hex[i * 2 + 1] = hexChars[low];
        }
        return new String(hex);
    }

    public static String decrypt(String encrypted) throws Exception {
        if (encrypted == null) {
            return "";
        }
        String keyPhrase = "";
        try {
            byte[] keyBytes = keyPhrase.getBytes("utf-8");
            byte[] encBytes = hexToBytes(encrypted);
            byte[] buffer = new byte[encBytes.length];

            for (int i = 0; i < encBytes.length; ++i) {
                // Reverse order of encrypt: undo the negation first, then the XOR with the same
                // cycling key byte.
                buffer[i] = (byte) (0 - encBytes[i]);
                buffer[i] = (byte) (buffer[i] ^ keyBytes[i % keyBytes.length]);
            }
            return new String(buffer, "utf-8");
        } catch (Exception ex) {
            throw new Exception("Configuration decrypt error", ex);
        }
    }

    private static byte[] hexToBytes(String hex) {
        int len = hex.length();
        // Rounds up, so a 5-character string yields 3 bytes, the first of them from the lone
        // leading digit.
        byte[] result = new byte[(len + 1) / 2];
        int pos = 0;
        int idx = 0;
        // An odd-length string starts with a single low nibble
        if (len % 2 == 1) {
            result[0] = (byte) hexValue(hex.charAt(0));
            pos = 1;
            idx = 1;
        }
        while (pos < len) {
            // Two digits make one byte, the first as the high nibble: "ab" gives (10 << 4) | 11 =
            // 171, stored as byte -85.
            result[idx] = (byte) ((hexValue(hex.charAt(pos++)) << 4) | hexValue(hex.charAt(pos++)));
            ++idx;
        }
        return result;
    }
}
