package com.teldavio.utils;

/**
 * This class is responsible to call the native functions to decode the preprocessed data.
 *
 */
public class DataUtils {

    /**
     * XORs each byte from g1 with the g2 byte at the same index, wrapping around g2; with a 3-byte
     * key, data index 4 uses key index 1.
     */
    public static String decodeString() {
        byte[] data = g1();
        byte[] key = g2();

        int n = data.length;
        int m = key.length;

        // XOR the data with the repeating key
        for (int i = 0; i < n; i++) {
            // An empty key makes i % m throw ArithmeticException.
            data[i] ^= key[i % m];
        }

        return new String(data);
    }

    private static native byte[] g1();
    private static native byte[] g2();

    public static byte[] getKeyPartA() {
        // Placeholder key bytes
        return new byte[]{
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00
        };
    }

    public static byte[] getKeyPartB() {
        // Placeholder key bytes
        return new byte[]{
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00
        };
    }
}
