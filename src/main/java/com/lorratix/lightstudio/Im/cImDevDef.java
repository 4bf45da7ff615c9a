/*
 * Assembles the device settings record by writing CheckSum, then the Info, Light, Weather and
 * Sensor parts, then cs, with each part starting where the previous one ended.
 */
package com.lorratix.lightstudio.Im;

public class cImDevDef {
    final static public int SIZE=51;
    public byte CheckSum;
    public byte   cs;

    public cImDevInfo Info=new cImDevInfo();
    public cImDevLight Light=new cImDevLight();
    public cImDevWeather Weather=new cImDevWeather();
    public cImDevSensor Sensor=new cImDevSensor();

    /**
     * Each child Build returns its byte count, which advances ts, and the result is the total
     * number of bytes written from offset. Neither checksum byte is computed here; both are
     * written as stored, so the caller must set them first.
     */
    public int Build(int offset,byte[] dat){
        int ts=0;
        int size;

        dat[offset+ts]=CheckSum;    ts+=1;
        size=this.Info.Build(offset+ts,dat);ts+=size;
        size=this.Light.Build(offset+ts,dat);ts+=size;
        size=this.Weather.Build(offset+ts,dat);ts+=size;
        size=this.Sensor.Build(offset+ts,dat);ts+=size;
        dat[offset+ts]=cs;  ts+=1;
        return ts;
    }
}
