/*
 * Holds one pairing record and converts it between fields and bytes. The constructor reads the
 * fields in a fixed order starting at buf_off, and Build writes them back in the same order. Each
 * cIm helper returns how many bytes it handled, and that count is added to off so the next field
 * starts right after the previous one. getL0xExist reads a separate table of two-byte entries in
 * the same stream.
 */
package com.lorratix.lightstudio.Im;

public class cImPairInfo {
	public static final int SIZE 					= 16;
	public  byte	used;					
	public  byte	connected;				
	public  byte	ch;					
	public  byte	res;					
	public int		addr16;					
	public int		muid;					
	public int[]				ss = new int[2];
	public int[]				aux32 = new int[2];
	public byte[]				res8 = new byte[3];
	public byte 	cs;					
	
	public cImPairInfo(){}
	
	/**
	 * The one-element arrays act as out-parameters that the cIm readers fill before each value is
	 * copied into its field.
	 */
	public cImPairInfo(int buf_off, byte[] stream){
		int off = 0;
		byte[] buf_8 = new byte[1];
		int[] buf_16 = new int[1];
		int[] buf_32 = new int[1];

		off += cIm.build_buf_to_u8(buf_8, buf_off+off, stream);
		used = buf_8[0];
		
		off += cIm.build_buf_to_u8(buf_8, buf_off+off, stream);
		connected = buf_8[0];
		
		off += cIm.build_buf_to_u8(buf_8, buf_off+off, stream);
		ch = buf_8[0];
		
		off += cIm.build_buf_to_u8(buf_8, buf_off+off, stream);
		res = buf_8[0];
		
		off += cIm.build_buf_to_u16(buf_16, buf_off+off, stream);
		addr16 = buf_16[0];
		
		off += cIm.build_buf_to_u32(buf_32, buf_off+off, stream);
		muid = buf_32[0];
		
		off += cIm.build_buf_to_u32(ss, buf_off+off, stream);
		off += cIm.build_buf_to_u32(aux32, buf_off+off, stream);
		off += cIm.build_buf_to_u8(res8, buf_off+off, stream);
		// The count from the last read is not added because off is not used afterwards.
		cIm.build_buf_to_u8(buf_8, buf_off+off, stream);
		cs = buf_8[0];
	}

	/**
	 * exist[i] is true only when both bytes at buf_off+2i and buf_off+2i+1 are nonzero, so bytes
	 * 0x05,0x00 give false. The stream must hold buf_off+2*exist.length bytes.
	 */
	public static void getL0xExist(int buf_off, byte[] stream, boolean[] exist){
		for(int i=0; i<exist.length; i++){
			if(stream[buf_off+i*2] == 0 || stream[buf_off+i*2+1] == 0)
				exist[i] = false;
			else
				exist[i] = true;
		}
	}
	/**
	 * Must keep the constructor's field order so that a parsed record writes back to the same
	 * layout. Returns the total bytes written.
	 */
	public int Build(int buf_off, byte[] stream){
		int off = 0;
		off += cIm.build_u8_to_buf(buf_off+off, stream, used);
		off += cIm.build_u8_to_buf(buf_off+off, stream, connected);
		off += cIm.build_u8_to_buf(buf_off+off, stream, ch);
		off += cIm.build_u8_to_buf(buf_off+off, stream, res);
		off += cIm.build_u16_to_buf(buf_off+off, stream, addr16);
		off += cIm.build_u32_to_buf(buf_off+off, stream, muid);
		off += cIm.build_u32_to_buf(buf_off+off, stream, ss);
		off += cIm.build_u32_to_buf(buf_off+off, stream, aux32);
		off += cIm.build_u8_to_buf(buf_off+off, stream, res8);
		off += cIm.build_u8_to_buf(buf_off+off, stream, cs);
		return off;
	}
}
