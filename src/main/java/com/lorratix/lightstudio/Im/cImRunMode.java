/*
 * The high nibble of a run mode (MASK_RUN_MODE) picks its family (idle, auto, instant or fast) and
 * the low nibble picks the variant, so 0x13 & 0xF0 = 0x10 is the auto family. Build writes ir_rf,
 * then mode, then the 14 param bytes, 16 bytes in all.
 */
package com.lorratix.lightstudio.Im;

public class cImRunMode {
	public static final int	MASK_RUN_MODE			= 0xF0;
	public static final int	RUN_MODE_IDLE 			= 0x00;
	public static final int	RUN_MODE_INSTANT		= 0x20;	
	public static final int	RUN_MODE_INSTANT_TYPE1	= 0x21;
	public static final int	RUN_MODE_INSTANT_TYPE2	= 0x22;
	public static final int	RUN_MODE_INSTANT_TYPE3	= 0x23;
	public static final int	RUN_MODE_AUTO			= 0x10;	
	public static final int	RUN_MODE_AUTO_CLOUD_M1 	= 0x11;
	public static final int	RUN_MODE_AUTO_CLOUD_M2 	= 0x12;
	public static final int	RUN_MODE_AUTO_LIGHTNING	= 0x13;
	public static final int	RUN_MODE_FAST			= 0x30;
	
	public static final int	RUN_MODE_FAST_CURRENT	= 0x31;
	public static final int	RUN_MODE_FAST_ALL		= 0x32;
	public static final int	RUN_MODE_FAST_PAUSE		= 0x33;
	
	public static final int  RUN_STATE_IR                    = 0x00;
	public static final int  RUN_STATE_RF                    = 0x01;

	public static final int SIZE 			= 16;
	public byte mode;
	public byte ir_rf;
	public byte[] param = new byte[14]; 
	
	/**
	 * ir_rf comes first in the stream even though mode is declared first. Offsets 1 and 2+i are
	 * fixed, and the result is 2+param.length = 16, which matches SIZE.
	 */
	public int Build(int buf_off, byte[] stream){
		int off = 0;
		stream[buf_off+off] = ir_rf;off++;
		stream[buf_off+1] = mode;off++;
		for(int i=0; i<param.length; i++)
			stream[buf_off+2+i] = param[i];

		off += param.length;
		return off;
	}

}
