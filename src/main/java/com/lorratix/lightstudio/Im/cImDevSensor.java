/*
 * Writes fan speed and temperature as two 16-bit little-endian values, four bytes in all.
 */
package com.lorratix.lightstudio.Im;

public class cImDevSensor {
    final public static int SIZE=4;
    public int FanSpeed;
    public int Tempr;

    public int Build(int offset,byte[] dat){
        int ts=0;
        // Only bits 0..15 survive the byte casts, so a Tempr of -1 is written as 0xFF,0xFF and
        // higher bits are lost.
        dat[offset+ts]=(byte)(this.FanSpeed&0xFF);   ts+=1;
        dat[offset+1]=(byte)(this.FanSpeed>>8);      ts+=1;
        dat[offset+2]=(byte)(this.Tempr&0xFF);   ts+=1;
        dat[offset+3]=(byte)(this.Tempr>>8);      ts+=1;
        return ts;
    }
}
