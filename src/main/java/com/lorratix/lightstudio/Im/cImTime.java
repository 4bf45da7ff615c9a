/*
 * Holds a time of day and writes it as three bytes in sec, min, hour order, returning 3.
 */
package com.lorratix.lightstudio.Im;

public class cImTime {
	public static final int SIZE = 3;
	public byte sec;
	public byte min;
	public byte hour;

	public int Build(int buf_off, byte[] stream){
		int off = 0;
		stream[buf_off+off] = sec;off++;
		stream[buf_off+off] = min;off++;
		stream[buf_off+off] = hour;off++;
		return off;
	}
}
