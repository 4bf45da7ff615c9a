/*
 * Gathers shared counts, command codes, HID state codes and packet address values for the light
 * protocol, plus helpers that widen bytes to chars and read little-endian integers from char or
 * byte arrays.
 */
package com.lorratix.lightstudio.Im;

public class cImDef {
    static final public int LIGHT_CHANNEL = 18;

    /**
     * Some of these counts match the serialized layouts: cImLedProg writes 24 hourly entries like
     * IM_CHTIME_MAX, cImDevProg writes 3 IR and 8 RF programs like IM_IR_PROGRAM_MAX and
     * IM_RF_PROGRAM_MAX, and cImLedV writes 18 values like LIGHT_CHANNEL.
     */
    static final public int IM_CHTIME_MAX = 24;
    static final public int IM_CH_MAX     = 3;
    static final public int IM_IR_PROGRAM_MAX  = 3;
    static final public int IM_RF_PROGRAM_MAX  = 8;
    static final public int IM_PROGRAM_MAX= 8;
    static final public int IM_MODULE_MAX= 6;
    static final public int IM_DEVICE_MAX= 6;
    static final public int IM_CURVE_GRIDX=10;
    static final public int IM_CURVE_GRIDY=5;
    static final public int IM_LED_LEVEL_MAX=20;

    /**
     * Command codes are grouped by their high byte, and the low byte picks the entry within a
     * group: names with the IFLASH prefix use 0x01, XFLASH 0x02, REMOTE 0x03, RF 0x04 and CTRL
     * 0x05.
     */
    static final public int IMLCMD_IDLE=0x00;
    static final public int IMLCMD_IFLASH =0x0100;
    static final public int IMLCMD_XFLASH =0x0200;
    /**
     * IMLCMD_XFLASH_LOCK has the same value 0x0200 as IMLCMD_XFLASH, and IMLCMD_REMOTE_DEF_HEAD_WR
     * has the same 0x300 as IMLCMD_REMOTE, so a code compared against either name of a pair
     * matches both.
     */
    static final public int IMLCMD_XFLASH_LOCK =0x0200;
    static final public int IMLCMD_XFLASH_UNLOCK =0x0201;
    static final public int IMLCMD_XFLASH_ERASE_CHIP =0x0202;
    static final public int IMLCMD_XFLASH_ERASE_B32K =0x0203;
    static final public int IMLCMD_XFLASH_ERASE_B4K =0x0204;
    static final public int IMLCMD_XFLASH_PAGE_WR =0x0205;
    static final public int IMLCMD_XFLASH_PAGE_RD =0x0206;
    static final public int IMLCMD_XFLASH_ID_RD =0x0207;
    static final public int IMLCMD_XFLASH_STATUS_RD =0x0208;
    static final public int IMLCMD_REMOTE =0x0300;
    static final public int IMLCMD_REMOTE_DEF_HEAD_WR =0x300;
    static final public int IMLCMD_REMOTE_DEF_HEAD_RD =0x301;
    static final public int IMLCMD_REMOTE_DEF_WR =0x302;
    static final public int IMLCMD_REMOTE_DEF_RD =0x303;
    static final public int IMLCMD_REMOTE_LIGHT_WR =0x304;
    static final public int IMLCMD_REMOTE_LIGHT_RD =0x305;
    static final public int IMLCMD_REMOTE_PROG_IR_WR =0x306;
    static final public int IMLCMD_REMOTE_PROG_IR_RD =0x307;
    static final public int IMLCMD_REMOTE_PROG_RF_WR =0x308;
    static final public int IMLCMD_REMOTE_PROG_RF_RD =0x309;
    static final public int IMLCMD_REMOTE_RF_PAIR_INFO_CLEAR =0x030A;
    static final public int IMLCMD_REMOTE_RF_PAIR_INFO_WR =0x030B;
    static final public int IMLCMD_REMOTE_RF_PAIR_INFO_RD =0x030C;
    static final public int IMLCMD_REMOTE_PROG_IR_TO_DEV =0x030D;
    static final public int IMLCMD_REMOTE_PROG_RF_TO_DEV =0x030E;
    static final public int IMLCMD_REMOTE_GET_CONNECT_INFO =0x030F;
    static final public int IMLCMD_REMOTE_REBOOT0=0x0310;
    static final public int IMLCMD_REMOTE_REBOOT=0x0311;
    static final public int IMLCMD_REMOTE_GET_CONNECT_INFO_BT =0x0312;
    static final public int IMLCMD_CTRL =0x0500;
    static final public int IMLCMD_CTRL_SEL_FLASH =IMLCMD_CTRL+0;
    /**
     * 1024 equals 0x0400, and the RF codes are offsets from it; the offsets skip 6, so
     * IMLCMD_RF_INSTANT_SHOW is 0x0407.
     */
    static final public int IMLCMD_RF                        =1024;
    static final public int IMLCMD_RF_BYPASS               =IMLCMD_RF+0;
    static final public int IMLCMD_RF_LED                  =IMLCMD_RF+1;
    static final public int IMLCMD_RF_TESTA                =IMLCMD_RF+2;
    static final public int IMLCMD_RF_TESTB                =IMLCMD_RF+3;
    static final public int IMLCMD_RF_TESTA2               =IMLCMD_RF+4;
    static final public int IMLCMD_RF_TESTB2               =IMLCMD_RF+5;
    static final public int IMLCMD_RF_INSTANT_SHOW         =IMLCMD_RF+7;
    static final public int IMLCMD_RF_CLOUD                =IMLCMD_RF+8;
    static final public int IMLCMD_RF_CLOUD_LOOP           =IMLCMD_RF+9;
    static final public int IMLCMD_RF_LIGHTNING            =IMLCMD_RF+10;
    static final public int IMLCMD_RF_CHKEK_CONNECT_ENA    =IMLCMD_RF+11;
    static final public int IMLCMD_RF_SET_DT               =IMLCMD_RF+12;
    static final public int IMLCMD_RF_GET_DT               =IMLCMD_RF+13;
    static final public int IMLCMD_RF_GET_TEMPR            =IMLCMD_RF+14;
    static final public int IMLCMD_RF_REBOOT               =IMLCMD_RF+15;
    static final public int IMLCMD_RF_GET_SETTING_CS       =IMLCMD_RF+16;
    static final public int IMLCMD_RF_GET_PRODUCT_INFO     =IMLCMD_RF+17;
    static final public int IMLCMD_RF_GET_REMOTE_INFO      =IMLCMD_RF+18;

    /**
     * HID state codes are numbered apart from the command codes, and values repeat across the two
     * sets, for example IMHID_STATE_RF_PAIR_INFO_CLEAR is 0x0201 like IMLCMD_XFLASH_UNLOCK. A
     * value therefore only has meaning together with the set it was taken from.
     */
    static final public int IMHID_STATE_IDLE             = 0;
    static final public int IMHID_STATE_LOAD_ALL         = 1;
    static final public int IMHID_STATE_TEST_WR          = 3;
    static final public int IMHID_STATE_TEST_RD          = 4;
    static final public int IMHID_STATE_TIME_SYNC        = 5;
    static final public int IMHID_STATE_RECE_RUN         = 7;
    static final public int IMHID_STATE_UPDATE_COLOR     = 8;
    static final public int IMHID_STATE_EEPROM_WR        = 9;
    static final public int IMHID_STATE_EEPROM_RD        = 10;
    static final public int IMHID_STATE_SEND_IR_P0X      = 14;
    static final public int IMHID_STATE_IFLASH_WR        = 0x000F;
    static final public int IMHID_STATE_IFLASH_RD        = 0x0010;
    static final public int IMHID_STATE_TIME_SYNC_USER   = 26;
    static final public int IMHID_STATE_UPDATE_HOST_WEATHER = 25;
    static final public int IMHID_STATE_DEVSEL_FLASH     = 0x0204;
    static final public int IMHID_STATE_RF_PAIR_INFO_CLEAR   = 0x0201;
    static final public int IMHID_STATE_RF_PAIR_INFO_WR      = 0x0202;
    static final public int IMHID_STATE_RF_PAIR_INFO_RD      = 0x0203;
    static final public int IMHID_STATE_RF_READ_CONNECTION   = 0x0301;
    static final public int IMHID_STATE_INSTANT    					= 0x0302;
    static final public int IMHID_STATE_LIGHTNING  					= 0x0304;
    static final public int IMHID_STATE_CLOUD  					= 0x0303;
    static final public int IMHID_STATE_PROGRAM_WR = 0x0305;
    static final public int IMHID_STATE_PROGRAM_RD = 0x0306;
    static final public int IMHID_STATE_DEV_DEF_WR       = 0x0307;
    static final public int IMHID_STATE_DEV_DEF_RD       = 0x0308;
    static final public int IMHID_STATE_LIGHT_MODE_WR    = 0x0309;
    static final public int IMHID_STATE_LIGHT_MODE_RD    = 0x030A;
    static final public int IMHID_STATE_UPDATE_ALL       = 0x030B;
    static final public int IMHID_STATE_SEND_RUN       = 0x030C;
    static final public int IMHID_STATE_RECE_TEMPR=0x030D;
    static final public int IMHID_STATE_RF_READ_RTC=0x030E;
    static final public int IMHID_STATE_LMODE_DEVDEF_WR    = 0x030F;
    static final public int IMHID_STATE_RESET_AUTO=0x0310;
    static final public int IMHID_STATE_RF_GET_PRODUCT_INO=0x0311;
    static final public int IMHID_STATE_RF_TESTA =0x0105;
    static final public int IMHID_STATE_RF_TESTB =0x0106;
    static final public int IMHID_STATE_RF_TESTA2=0x0107;
    static final public int IMHID_STATE_RF_TESTB2=0x0108;
    static final public int IMHID_STATE_UPG_LIGHT_WR    = 0x0400;
    static final public int IMHID_STATE_UPG_LIGHT_RD    = 0x0401;
    static final public int IMHID_STATE_UPG_LIGHT_REBOOT= 0x0402;
    static final public int IMHID_STATE_UPG_LIGHT_ONE_KEY=0x0403;
    static final public int IMHID_STATE_UPG_REMOTE_WR=0x0404;
    static final public int IMHID_STATE_UPG_REMOTE_RD=0x0405;
    static final public int IMHID_STATE_UPG_REMOTE_REBOOT=0x0406;
    static final public int IMHID_STATE_UPG_REMOTE_ONE_KEY=0x0407;

    static final public int IMLIGHT_PKG_ADDR_PC    =0;
    static final public int IMLIGHT_PKG_ADDR_BT    =1;
    static final public int IMLIGHT_PKG_ADDR_REMOTE=2;
    static final public int IMLIGHT_PKG_ADDR_LED   =3;

    /**
     * Widens each byte to a char in a fresh 512-entry array, and positions past byteData.length
     * stay '\0'. A negative byte becomes a char in 0xFF80..0xFFFF because the cast sign-extends,
     * and CharToInt undoes that by masking with 0xFF. More than 512 input bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    static public char[] ByteToChar(byte[] byteData) {
        int i = 0;
        char padata[]= new char[512];
        for ( byte byteChar : byteData) {
            padata[i++] = (char)byteChar;
        }
        return padata;
    }

    /**
     * Reads len entries from start as a little-endian integer by walking from the highest index
     * down and shifting left 8 bits each step; for example entries 0x34,0x12 with len 2 give
     * 0x1234. Only the low byte of each char counts, and when len is above 4 the bytes shifted in
     * first fall off the top of the int.
     */
    static public int CharToInt(char b[], int start, int len) {
        int n = 0;
        for (int i = len - 1; i >= 0; i--) {
            n <<= 8;
            int temp = b[i + start] & 0xff;
            n |= temp;
        }
        return n;
    }

    /**
     * Does the same little-endian read over a byte array, where the 0xFF mask keeps negative bytes
     * from spreading sign bits, so bytes 0xFF,0x00 give 255.
     */
    static public int CharToInt(byte b[], int start, int len) {
        int n = 0;
        for (int i = len - 1; i >= 0; i--) {
            n <<= 8;
            int temp = b[i + start] & 0xff;
            n |= temp;
        }
        return n;
    }
}
