/*
 * Writes the run-mode block followed by the manual IR block, chaining offsets through the byte
 * count each Build returns, and returns their sum.
 */
package com.lorratix.lightstudio.Im;

public class cImDevInfo {
    final static public int SIZE=20;
    public cImRunMode    Run=new cImRunMode();
    public cImIrManual   IrManual=new cImIrManual();

    public int Build(int offset,byte[] dat){
        int ts=0;
        int size;

        size=this.Run.Build(offset+ts,dat);           ts+=size;
        size=this.IrManual.Build(offset+ts,dat);      ts+=size;
        return ts;
    }
}
