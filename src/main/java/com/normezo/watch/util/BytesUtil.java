/*
 * Converts between byte arrays and hexadecimal text, and formats byte arrays into a multi-line
 * dump for logging. toHex and fromHex are inverses for even-length input. log builds its own row
 * layout, using DecimalFormat for the padding.
 */
package com.normezo.watch.util;

import java.text.DecimalFormat;

public class BytesUtil {

    /**
     * Converts byte array to hex string.
     *
     * @param data
     *            the data bytes.
     * @return hex string.
     */
    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        // Each byte takes two characters, so an empty array gives "".
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking turns the signed byte into 0–255, so -91 becomes 165. Without it, >>> 4 on a
            // negative int would give an index far past 15. Continuing the trace, 165 >>> 4 = 10
            // gives 'A' and 165 & 0x0f = 5 gives '5', so the output is upper case.
            int by = (0xff & data[i]);
            chars[i * 2] = hexDigits[by >>> 4];
            chars[i * 2 + 1] = hexDigits[by & 0x0f];
        }
        return new String(chars);
    }

    /**
     * Converts long to hex string.
     *
     * @param value
     *            the value.
     * @return hex string.
     */
    public static String toHex(long value) {
        // Output is lower case with no leading zeros. Negative values print as unsigned two's
        // complement, so -1 gives sixteen 'f's.
        return Long.toHexString(value);
    }

    /**
     * Converts hex string to byte array.
     *
     * @param hex
     *            the hex string.
     * @return byte array.
     */
    public static byte[] fromHex(String hex) {
        if (hex == null) {
            return null;
        }
        int len = hex.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("HexBinary needs to be even-length: " + hex);
        }
        byte[] out = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Character.digit accepts both cases and returns -1 for any other character. Example:
            // "a5" gives 10*16 + 5 = 165, which casts to byte -91.
            int h = Character.digit(hex.charAt(i), 16);
            int l = Character.digit(hex.charAt(i + 1), 16);
            if (h == -1 || l == -1) {
                throw new IllegalArgumentException("Contains illegal character for hexBinary: " + hex);
            }
            out[i / 2] = (byte) (h * 16 + l);
        }
        return out;
    }

    public final static char[] hexDigits = "0123456789ABCDEF".toCharArray();

    // region Log
    public static String log(byte[] bytes) {
        return log(bytes, true);
    }

    public static String log(byte[] bytes, boolean isHex) {
        if (bytes == null) {
            return "null";
        } else {
            int iMax = bytes.length - 1;
            if (iMax == -1) {
                return "[]";
            } else {
                StringBuilder b = new StringBuilder();
                DecimalFormat formatNumber = (DecimalFormat) DecimalFormat.getInstance();
                formatNumber.applyPattern("0000");
                DecimalFormat formatNumber3 = (DecimalFormat) DecimalFormat.getInstance();
                formatNumber3.applyPattern("000");
                // bytes.toString() prints the array's type and identity hash, not its contents.
                b.append("<L : ").append(bytes.length)
                        .append(", ")
                        .append(bytes.toString());
                for (int i = 0; ; i++) {
                    // Each row holds 24 bytes and starts with a four-digit row number. (i + 1) /
                    // 24 + 1 gives 1 at i = 0 and 2 at i = 24. Within a row, the 13th byte gets an
                    // extra tab.
                    if (i % 24 == 0) {
                        b.append("\n\t").append(formatNumber.format((i + 1) / 24 + 1)).append("\t");
                    } else {
                        b.append(' ');
                        if (i % 12 == 0) b.append('\t');
                    }
                    if (isHex) {
                        // Hex mode pads to two lower-case digits, and decimal mode pads to three
                        // digits. Both work on the unsigned value 0–255.
                        String hex = Integer.toHexString(bytes[i] & 0xFF);
                        if (hex.length() == 1) b.append('0');
                        b.append(hex);
                    } else {
                        b.append(formatNumber3.format((bytes[i] & 0xFF)));
                    }
                    // The loop has no condition and ends only here, after the last byte. The
                    // empty-array check above guarantees that a last byte exists.
                    if (i == iMax) return b.append('>').toString();
                }
            }
        }
    }
    // endregion
}
