/*
 * Builds outgoing command frames in datS, splits them into transmit chunks, and parses a received
 * frame. A frame is a 10-byte header followed by the payload: 0x55, 0xAA, src, dst, cmd and len
 * little-endian, the checksum at byte 8 and a reserved byte at 9. Calls must run in this order:
 * addHead, write the payload, compute the checksum (which also sets size_total), generatePkgs,
 * then getTxPg repeatedly until it returns -1.
 */
package com.lorratix.lightstudio.Im;

public class cImPkg {
	public  static final int DATA_OFFSET		= 10;
	public  static final int	PKG_SIZE_MAX			= 128;

	public  byte[]			dat = new byte[1056];
	public  byte[]			datS = new byte[1056];

	//header 10Bytes
	public  byte				header55;		// 0x55
	public  byte				headerAA;		// 0xAA
	public  byte				src;
	public  byte				dst;
	public int				cmd;				// command
	public int				len;				// data len
	public  byte				cs;
	public  byte				reserved;
	
	public int pkg_slot_cur; //idx
	public int pkg_slot;
	
	public int pkg_size;
	public int size_total;

	public cImPkg(){}
	
	/**
	 * cmd and len are little-endian, so rx[4]=0x34 and rx[5]=0x12 give 0x1234. copy_len is capped
	 * by len, by datS and by the bytes rx actually has after the header, so a short frame copies
	 * less.
	 */
	public cImPkg(byte[] rx){
		header55	= rx[0];
		headerAA	= rx[1];
		src			= rx[2];
		dst			= rx[3];
		cmd			= ((rx[4+1]&0xff)<<8) + (rx[4+0]&0xff);
		len			= ((rx[6+1]&0xff)<<8) + (rx[6+0]&0xff);
		cs			= rx[8];
		reserved	= rx[9];
		int copy_len = Math.min(len, Math.min(datS.length, rx.length - DATA_OFFSET));
		for(int i=0; i<copy_len; i++){
			datS[i] = rx[DATA_OFFSET+i];
		}
	}
	
	private void addHead(int cmd_in, int len_in){
		header55	= (byte)0x55;
	  	datS[0]     = (byte)0x55;
		headerAA	= (byte)0xAA;
	  	datS[1] 	= (byte)0xAA;	
		src			= 1;
	  	datS[2]     = 1;
		dst			= 2;
	  	datS[3]     = 2;
	  	
	  	cmd         	= cmd_in;
	  	datS[4]     = (byte)((cmd_in>>0)&0xff);
	  	datS[5]     = (byte)((cmd_in>>8)&0xff);
	  	
	  	len             = len_in;
	  	datS[6]     = (byte)((len>>0)&0xff);
	  	datS[7]     = (byte)((len>>8)&0xff);

	  	datS[8]     = 0x00;
	  	datS[9]     = 0x00;
	}
	/**
	 * len bytes are copied from data, so data must hold at least len bytes and the header plus len
	 * must fit in datS.
	 */
	public int buildPkg(int cmd, byte[] data, int len){
		addHead(cmd, len);
		System.arraycopy(data, 0, datS, DATA_OFFSET, len);
		buildCS(len);
		return generatePkgs();
	}


	private void addCS(byte cs_in){
	  	cs = cs_in;
	  	datS[8] = cs_in;
	}
	/**
	 * Adds the payload bytes as signed values and keeps the low 8 bits. It also sets size_total,
	 * which generatePkgs depends on; for example a one-byte payload 0x01 gives cs 0x01 and
	 * size_total 11.
	 */
	private byte utCalCheckSum8(int size_data){
			size_total = size_data + DATA_OFFSET;
	  		int i;
	  		int cs_cal=0;
	  		for(i=0; i<(size_data); i++)
	  		{
	  			cs_cal += datS[i+DATA_OFFSET];
	  		}
	  		return (byte)(cs_cal&0xFF);
	}
	private void buildCS(int size_data){
		addCS(utCalCheckSum8(size_data));
	}
	public int generatePkgs(){
	  	// Ceiling division: a size_total of 300 gives (300+127)/128 = 3 slots.
	  	pkg_slot = (size_total+(PKG_SIZE_MAX-1))/PKG_SIZE_MAX;
		pkg_slot_cur = 0;
		return pkg_slot;
	}
	/**
	 * Each chunk is 0x55, the slot index little-endian, the payload length, then bytes from datS
	 * starting at slot*128. For size_total 300, slots 0 and 1 carry 128 bytes and the last carries
	 * 300-256 = 44. Returns 4 plus the payload length, or -1 once every slot has been sent.
	 */
	public int getTxPg(){
		int tx_size = -1;
		if(pkg_slot_cur < pkg_slot)
		{
			int tx_payload_slot = 0;
			if(pkg_slot_cur == (pkg_slot-1))
			{
				tx_payload_slot = size_total-(pkg_slot_cur*PKG_SIZE_MAX);
			}
			else
			{
				tx_payload_slot = PKG_SIZE_MAX;
			}
			dat[0] = 0x55;
			dat[1] = (byte)((pkg_slot_cur>>0)&0xff);
			dat[2] = (byte)((pkg_slot_cur>>8)&0xff);	
			dat[3] = (byte)tx_payload_slot;
			int i;
			for(i=0; i<tx_payload_slot; i++)
			{
				dat[4+i] = datS[i + (pkg_slot_cur*PKG_SIZE_MAX)];
			}
			pkg_slot_cur = pkg_slot_cur + 1;
			pkg_size = 4+tx_payload_slot;
			tx_size = pkg_size;
		}
		return tx_size;
	}


	public int Build(cImInstantShow data){		
		// The header len is fixed at 25, but the checksum covers the length that data.Build
		// returns.
		addHead(cImDef.IMLCMD_RF_INSTANT_SHOW, 25);
		int len = data.Build(DATA_OFFSET, datS);

	  	buildCS(len);
		return generatePkgs();
	}

	/**
	 * The payload is a single byte 0x01, so the checksum and size_total are computed over one
	 * byte.
	 */
	public int Build_GetPairInfo(){
		addHead(cImDef.IMLCMD_REMOTE_GET_CONNECT_INFO_BT, 1);
		datS[cImPkg.DATA_OFFSET] = 0x01;
	  	addCS(utCalCheckSum8(1));
		return generatePkgs();
	}
	
	public int Build_IMLCMD_RF_SET_DT(cImDateTime dt){
		addHead(cImDef.IMLCMD_RF_SET_DT, 8);
		int len = dt.Build(DATA_OFFSET, datS);
	  	buildCS(len);
		return generatePkgs();
	}
}
