/*
 * Holds three IR and eight RF hourly LED programs and writes all the IR programs before all the RF
 * ones. Each cImLedProg writes 24*18+1 = 433 bytes, so Build writes 11*433 = 4763 bytes.
 */
package com.lorratix.lightstudio.Im;

public class cImDevProg {
    final static public int SIZE=8;
    public cImLedProg[] IR=new cImLedProg[3];
    public cImLedProg[] RF=new cImLedProg[8];

    public cImDevProg(){
        int m;
        for(m=0;m<3;m++){
            IR[m]=new cImLedProg();
        }

        for(m=0;m<8;m++){
            RF[m]=new cImLedProg();
        }
    }

    public int Build(int offset,byte[] dat){
        int ts=0;
        int m,size;

        for(m=0;m<3;m++){
            size=IR[m].Build(offset+ts,dat);
            ts+=size;
        }

        for(m=0;m<8;m++){
            size=RF[m].Build(offset+ts,dat);
            ts+=size;
        }
        return ts;
    }
}
