/*
 * Holds 18 LED values, the same count as cImDef.LIGHT_CHANNEL, and writes them as 18 raw bytes in
 * index order.
 */
package com.lorratix.lightstudio.Im;

public class cImLedV {
    final static public int SIZE=8;
    public byte[] v=new byte[18];

    public int Build(int offset,byte[] dat){
        int ts=0;
        int m;
        for(m=0;m<18;m++){
            dat[offset+ts]=this.v[m];
            ts++;
        }
        return ts;
    }
}
