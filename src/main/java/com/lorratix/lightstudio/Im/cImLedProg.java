/*
 * Holds 24 hourly LED value sets plus a cs byte, and writes them as 24 blocks of 18 bytes followed
 * by cs, 433 bytes in all. cs is written as stored and is not computed here.
 */
package com.lorratix.lightstudio.Im;

public class cImLedProg {
    final static public int SIZE=8;
    public cImLedV[] hour=new cImLedV[24];
    public byte cs;

    public cImLedProg(){
        int m;
        for(m=0;m<24;m++){
            hour[m]=new cImLedV();
        }
    }

    public int Build(int offset,byte[] dat){
        int ts=0;
        int m,size;
        for(m=0;m<24;m++){
            size=this.hour[m].Build(offset+ts,dat);
            ts+=size;
        }
        dat[offset+ts]=this.cs;ts++;
        return ts;
    }
}
