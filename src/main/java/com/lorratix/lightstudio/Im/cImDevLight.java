/*
 * Holds a light mode byte and two weekly schedules of seven cImProgTime entries, and writes the
 * mode byte, then all seven MsWeek entries, then all seven SaWeek entries. The constructor fills
 * both arrays, so Build never meets a null entry. The dummy field is set to zero but is not
 * written by Build.
 */
package com.lorratix.lightstudio.Im;

public class cImDevLight {
    final static public int SIZE=9;
    final static public byte LIGHT_MODE_MASTER_SLAVE=0;
    final static public byte LIGHT_MODE_STAND_ALONE =1;
    public byte                    	    Mode;
    public cImProgTime[]            MsWeek=new cImProgTime[7];
    public cImProgTime[]  SaWeek=new cImProgTime[7];
    public byte 	                dummy;

    public cImDevLight(){
        for(int m=0;m<7;m++){
            MsWeek[m]=new cImProgTime();
            SaWeek[m]=new cImProgTime();
        }
        dummy=0;
    }

    public int Build(int offset,byte[] dat){
        int ts=0;
        int m,size;

        dat[offset+ts]=this.Mode;  ts+=1;
        for(m=0;m<7;m++){
            size=this.MsWeek[m].Build(offset+ts,dat);   ts+=size;
        }
        for(m=0;m<7;m++){
            size=this.SaWeek[m].Build(offset+ts,dat);   ts+=size;
        }
        return ts;
    }
}
