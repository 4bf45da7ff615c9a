/*
 * Copies raw bytes and packs or unpacks 16- and 32-bit integers in little-endian order between
 * Java values and a byte array at a given offset. Every method returns the number of bytes it
 * wrote or read, so a caller can add the result to its running offset and chain calls. No method
 * checks bounds, so the caller must size the array, and an out-of-range index throws
 * ArrayIndexOutOfBoundsException.
 */
package com.lorratix.lightstudio.Im;

public class cIm {

    static public int build_u8_to_buf(int offset, byte[] dat, byte value) {
        dat[offset] = value;
        return 1;
    }

    /**
     * Copies all of value starting at dat[offset]; an empty value writes nothing and returns 0.
     */
    static public int build_u8_to_buf(int offset, byte[] dat, byte[] value) {
        int m;
        for (m = 0; m < value.length; m++) {
            dat[offset + m] = value[m];
        }
        return m;
    }

    /**
     * Works in the reverse direction, filling value from dat starting at offset, so the length of
     * value decides how many bytes are read.
     */
    static public int build_buf_to_u8(byte[] value, int offset, byte[] dat) {
        int m;
        for (m = 0; m < value.length; m++) {
            value[m] = dat[offset + m];
        }
        return m;
    }


    /**
     * Only the low 16 bits are kept; for example 0x1234 gives dat[offset]=0x34 and
     * dat[offset+1]=0x12.
     */
    static public int build_u16_to_buf(int offset, byte[] dat, int value) {
        dat[offset + 0] = (byte) ((value >>> 0) & 0xFF);
        dat[offset + 1] = (byte) ((value >>> 8) & 0xFF);
        return 2;
    }

    static public int build_u16_to_buf(int offset, byte[] dat, int[] value) {
        int m;
        for (m = 0; m < value.length; m++) {
            int v = value[m];
            dat[m * 2 + offset + 0] = (byte) ((v >>> 0) & 0xFF);
            dat[m * 2 + offset + 1] = (byte) ((v >>> 8) & 0xFF);
        }
        return m * 2;
    }

    /**
     * Masking each byte with 0xFF stops sign extension, so every result is in 0..65535; for
     * example bytes 0x34,0x12 give 0x1234.
     */
    static public int build_buf_to_u16(int[] value, int  offset, byte[] dat) {
        int m,v;
        for (m = 0; m < value.length; m++) {
            v = (dat[m * 2 + offset + 1] & 0xFF)<<8;
            v += dat[m * 2 + offset + 0] & 0xFF;
            value[m] = v;
        }
        return m * 2;
    }

    static public int build_u32_to_buf(int offset, byte[] dat, int value) {
        dat[offset + 0] = (byte) ((value >>> 0) & 0xFF);
        dat[offset + 1] = (byte) ((value >>> 8) & 0xFF);
        dat[offset + 2] = (byte) ((value >>> 16) & 0xFF);
        dat[offset + 3] = (byte) ((value >>> 24) & 0xFF);
        return 4;
    }

    /**
     * Element m occupies offset+4*m through offset+4*m+3, so n elements take 4*n bytes, which is
     * what is returned.
     */
    static public int build_u32_to_buf(int offset, byte[] dat, int[] value) {
        int m;
        for (m = 0; m < value.length; m++) {
            int v = value[m];

            dat[m * 4 + offset + 0] = (byte) ((v >>> 0) & 0xFF);
            dat[m * 4 + offset + 1] = (byte) ((v >>> 8) & 0xFF);
            dat[m * 4 + offset + 2] = (byte) ((v >>> 16) & 0xFF);
            dat[m * 4 + offset + 3] = (byte) ((v >>> 24) & 0xFF);
        }
        return m * 4;
    }

    /**
     * The top byte is not masked, but shifting it left by 24 drops its sign-extended bits, so
     * bytes 0x00,0x00,0x00,0x80 give 0x80000000, a negative int.
     */
    static public int build_buf_to_u32(int[] value, int offset, byte[] dat) {
        int m,v;
        for (m = 0; m < value.length; m++) {
            v =(dat[m * 4 + offset + 3]<<24);
            v+=((dat[m * 4 + offset + 2] & 0xFF)<<16);
            v+=((dat[m * 4 + offset + 1] & 0xFF)<<8);
            v+=((dat[m * 4 + offset + 0] & 0xFF)<<0);
            value[m] = v;
        }
        return m * 4;
    }

}
