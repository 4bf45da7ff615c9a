/*
 * Writes the weather settings as one block: Mode, Cloud, three 16-bit little-endian values for the
 * cloud probability, lightning probability and cloud period, then the raw Param bytes. With the
 * default 8-byte Param, the block is 16 bytes.
 */
package com.lorratix.lightstudio.Im;

public class cImDevWeather {
    final public static int SIZE=16;
    final public static int SHIFTING_CLOUDS_MODE1 =0;
    final public static int SHIFTING_CLOUDS_MODE2 =1;
    final public static int WEATHER_SHIFTING_CLOUDS = 1;
    final public static int WEATHER_LIGHTNING = 2;

    public byte Mode;
    public byte Cloud;
    public int Probability_Cloud;
    public int Probability_Lightning;
    public int CloudPeriod;
    public byte[] Param=new byte[8];

    public int Build(int offset,byte[] dat){
        int m;
        int ts=0;

        dat[offset+ts]=this.Mode;  ts+=1;
        dat[offset+1]=this.Cloud;  ts+=1;
        dat[offset+2]=(byte)(this.Probability_Cloud&0xFF);  ts+=1;
        dat[offset+3]=(byte)(this.Probability_Cloud>>8);  ts+=1;
        dat[offset+4]=(byte)(this.Probability_Lightning&0xFF);  ts+=1;
        dat[offset+5]=(byte)(this.Probability_Lightning>>8);  ts+=1;
        dat[offset+6]=(byte)(this.CloudPeriod&0xFF);  ts+=1;
        dat[offset+7]=(byte)(this.CloudPeriod>>8);  ts+=1;
        // Param is copied from offset+8 for its full length, and ts grows by that length.
        // Replacing Param with an array of another size therefore changes the block size and moves
        // everything written after it.
        for(m=0;m<this.Param.length;m++){
            dat[offset+8+m]=this.Param[m];
        }
        ts+=m;
        return ts;
    }
}
