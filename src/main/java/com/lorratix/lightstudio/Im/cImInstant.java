/*
 * Holds one device's instant setting, a selected byte and three channel bytes, and writes them as
 * four bytes in that order.
 */
package com.lorratix.lightstudio.Im;

class cImInstant {
    final static public int SIZE=4;
    public byte selected;
    public byte[] ch=new byte[3];

    public int Build(int offset,byte[] dat){
        int ts=0;
        dat[offset+ts]=this.selected;
        ts++;
        dat[offset+1]=this.ch[0];
        ts++;
        dat[offset+2]=this.ch[1];
        ts++;
        dat[offset+3]=this.ch[2];
        ts++;
        return ts;
    }
}
