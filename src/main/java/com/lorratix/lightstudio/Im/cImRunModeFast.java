/*
 * Writes the fast run mode settings: pid and hour as single bytes, then cnt and period through the
 * 16-bit helper, advancing by each helper's return to SIZE bytes.
 */
package com.lorratix.lightstudio.Im;

public class cImRunModeFast {
	public static final int SIZE 	= 6;
	public byte pid; 
	public byte hour;
	public int cnt;
	public int period;
	
	public int Build(int buf_off, byte[] stream){
		int off = 0;
		off += cIm.build_u8_to_buf(buf_off+off, stream, pid);
		off += cIm.build_u8_to_buf(buf_off+off, stream, hour);
		off += cIm.build_u16_to_buf(buf_off+off, stream, cnt);
		off += cIm.build_u16_to_buf(buf_off+off, stream, period);
		return off;
	}
}
