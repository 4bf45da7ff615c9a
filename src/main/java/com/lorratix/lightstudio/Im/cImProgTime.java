/*
 * Writes the program id followed by a cImTime as four bytes and returns the number of bytes
 * written.
 */
package com.lorratix.lightstudio.Im;

public class cImProgTime {
	public static final int SIZE = 4;
	public byte pid;
	public cImTime time = new cImTime();

	public int Build(int buf_off, byte[] stream){
		int off = 0;
		stream[buf_off+off] = pid;off++;
		off += time.Build(buf_off+off, stream);
		return off;			
	}
}
