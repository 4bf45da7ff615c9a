/*
 * Writes the three LED bytes first and the group selection byte last, four bytes in all, so the
 * output order differs from the field order.
 */
package com.lorratix.lightstudio.Im;

public class cImIrManual {
    final static public int SIZE=4;
    public byte grp_sel;
    public byte[] led=new byte[3];

    public int Build(int offset,byte[] dat){
        int ts=0;
        int m;
        for(m=0;m<3;m++){
            dat[offset+ts+m]=this.led[m];
        }
        ts+=m;
        dat[offset+ts]=this.grp_sel;   ts++;
        return ts;
    }
}
