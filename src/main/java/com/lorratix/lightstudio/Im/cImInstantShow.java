/*
 * Holds a device mask and six instant settings and writes them as 25 bytes: the mask first, then
 * each device's four bytes in index order.
 */
package com.lorratix.lightstudio.Im;

public class cImInstantShow {
    final static public int SIZE=25;

    public byte dev_mask;
    public cImInstant[] instant=new cImInstant[6];

    /**
     * Filling all six slots at construction lets Set and Build use the entries without null
     * checks.
     */
    public cImInstantShow(){
        int m;
        for(m=0;m<6;m++){
            instant[m]=new cImInstant();
        }
    }

    /**
     * Copies the fields instead of keeping instant_in, so later changes to instant_in do not reach
     * this object. idx must be 0..5, or the array access throws.
     */
    public void Set(byte idx,cImInstant instant_in){
        instant[idx].selected=instant_in.selected;
        instant[idx].ch[0]   =instant_in.ch[0];
        instant[idx].ch[1]   =instant_in.ch[1];
        instant[idx].ch[2]   =instant_in.ch[2];
    }

    public void Set(byte idx,byte selected,byte ch0,byte ch1,byte ch2){
        instant[idx].selected=selected;
        instant[idx].ch[0]   =ch0;
        instant[idx].ch[1]   =ch1;
        instant[idx].ch[2]   =ch2;
    }

    public int Build(int offset,byte[] dat){
        int ts=0;
        int m,size;

        dat[offset+ts]=this.dev_mask;
        ts++;
        for(m=0;m<6;m++){
            size=this.instant[m].Build(offset+ts,dat);  ts+=size;
        }
        return ts;
    }
}
