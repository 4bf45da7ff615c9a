/*
 * Command codes grouped by high byte: 0x01 for pairing and connection, 0x02 for bypass, 0x03 for
 * external flash, 0x04 for instant, 0x05 for internal flash, 0x06 for control and 0xEF for test.
 * Wait-time, slot and retry constants follow. Several names share one value, so a switch over
 * these codes cannot list both names of such a pair as separate cases.
 */
package com.lorratix.lightstudio.Im;

public class cImRfd {
    public static final int RFD_ACK = 0x0010;

    /**
     * Request, ack and cancel use consecutive codes 0x0110 to 0x0112.
     */
    public static final int RFD_REQUEST_PAIR = 0x0110;
    public static final int RFD_REQUEST_PAIR_ACK = 0x0111;
    public static final int RFD_REQUEST_PAIR_CANCEL = 0x0112;

    public static final int RFD_ASSIGN_ADDR = 0x0120;
    public static final int RFD_ASSIGN_ADDR_ACK = 0x0130;

    public static final int RFD_CONNECT = 0x0140;
    public static final int RFD_CONNECT_ACK = 0x0150;

    public static final int RFD_SYNCTIME_SET = 0x0160;
    public static final int RFD_SYNCTIME_TICK =  0x0161;

    public static final int RFD_BY_PASS = 0x0200;

    /**
     * RFD_XFLASH and RFD_XFLASH_BUF_WR are both 0x0300. In this group each write code is even and
     * its matching read code is the next odd value, from 0x0300/0x0301 through 0x030A/0x030B.
     */
    public static final int RFD_XFLASH = 0x0300;
    public static final int RFD_XFLASH_BUF_WR = 0x0300;
    public static final int RFD_XFLASH_BUF_RD = 0x0301;
    public static final int RFD_XFLASH_DEV_LIGHT_WR = 0x0302;
    public static final int RFD_XFLASH_DEV_LIGHT_RD = 0x0303;
    public static final int RFD_XFLASH_PROG_IR_WR = 0x0304;
    public static final int RFD_XFLASH_PROG_IR_RD = 0x0305;
    public static final int RFD_XFLASH_PROG_RF_WR = 0x0306;
    public static final int RFD_XFLASH_PROG_RF_RD = 0x0307;

    public static final int RFD_XFLASH_WR = 0x0308;
    public static final int RFD_XFLASH_RD = 0x0309;

    public static final int RFD_XFLASH_DEV_DEF_WR = 0x030A;
    public static final int RFD_XFLASH_DEV_DEF_RD = 0x030B;

    /**
     * Same value as RFD_IFLASH, 0x0500.
     */
    public static final int RFD_IXFLASH_BUF_WR = 0x0500;


    /**
     * Follows the same low-byte layout as the external flash group, with even writes and odd reads
     * from 0x0501 through 0x0509.
     */
    public static final int RFD_IFLASH = 0x0500;
    public static final int RFD_IFLASH_BUF_RD = 0x0501;
    public static final int RFD_IFLASH_DEV_LIGHT_WR = 0x0502;
    public static final int RFD_IFLASH_DEV_LIGHT_RD = 0x0503;
    public static final int RFD_IFLASH_PROG_IR_WR = 0x0504;
    public static final int RFD_IFLASH_PROG_IR_RD = 0x0505;
    public static final int RFD_IFLASH_PROG_RF_WR = 0x0506;
    public static final int RFD_IFLASH_PROG_RF_RD = 0x0507;

    public static final int RFD_IFLASH_WR =  0x0508;
    public static final int RFD_IFLASH_RD =  0x0509;


    public static final int RFD_INSTANT = 0x0400;
    public static final int RFD_INSTANT_CLOUD = 0x0401;
    public static final int RFD_INSTANT_CLOUD_LOOP =  0x0402;
    public static final int RFD_INSTANT_LIGHTNING =  0x0403;

    public static final int RFD_CONTROL = 0x0600;
    public static final int RFD_CONTROL_SET_DT = 0x0601;
    public static final int RFD_CONTROL_GET_DT = 0x0602;
    public static final int RFD_CONTROL_GET_TEMPR =  0x0604;
    /**
     * Listed after 0x0604, but every control code from 0x0601 to 0x0609 is distinct.
     */
    public static final int RFD_CONTROL_SYS_RUN_STATE_WR =  0x0603;

    public static final int RFD_CONTROL_REBOOT =  0x0605;
    public static final int RFD_CONTROL_SET_FAN_TABLE =	    0x0606;
    public static final int RFD_CONTROL_GET_SETTING_CS =	    0x0607;
    public static final int RFD_CONTROL_RESET_AUTO =	    0x0608;
    public static final int RFD_CONTROL_GET_PRODUCT_INFO =   0x0609;

    /**
     * Equals RFD_CONTROL, 0x0600.
     */
    public static final int RFD_CONTROL_CHECK_CONNECT_ENA = 0x0600;


    //---test--------------
    public static final int RFD_TEST = 0xEF00;
    /**
     * RFD_TESTA shares 0xEF00 with RFD_TEST, and the B variants take the odd codes 0xEF01 and
     * 0xEF03.
     */
    public static final int RFD_TESTA = 0xEF00;
    public static final int RFD_TESTA2 = 0xEF02;

    public static final int RFD_TESTB = 0xEF01;
    public static final int RFD_TESTB2 = 0xEF03;

    /**
     * An alias, so RFD_INSTANT_SHOW and RFD_INSTANT always compare equal.
     */
    public static final int RFD_INSTANT_SHOW = RFD_INSTANT;
	
	public static final int WAIT_TIME_CMD_WR			= 300;
	public static final int WAIT_TIME_CMD_RD			= 300;
	public static final int WAIT_TIME_BUF_WR			= 100;
	public static final int WAIT_TIME_BUF_RD			= 100;
	/**
	 * The external flash waits are larger than the plain waits: 1000 instead of 300 for commands
	 * and 300 instead of 100 for buffers.
	 */
	public static final int XFLASH_WAIT_TIME_CMD_WR 	= 1000;
	public static final int XFLASH_WAIT_TIME_CMD_RD 	= 1000;
	public static final int XFLASH_WAIT_TIME_BUF_WR 	= 300;
	public static final int XFLASH_WAIT_TIME_BUF_RD 	= 300;
	
	public static final int WAIT_TIME_NORMAL			= 100;
	
	public static final int	SLOT_SIZE					= 100;
	public static final int	XFLASH_RETRY				= 10;
}
