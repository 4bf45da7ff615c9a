/*
 * Holds a date and time taken from a Calendar and writes it as an 8-byte record: second, minute,
 * hour, weekday, day, month, then the year as low byte and high byte. Call set before Build,
 * because otherwise every field is zero.
 */
package com.lorratix.lightstudio.Im;

import java.util.Calendar;

public class cImDateTime {
    final static public int SIZE=8;

    public int year;
    public byte month;
    public byte day;
    public byte week;
    public byte hour;
    public byte min;
    public byte sec;

    public void set(Calendar c){
        year=c.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added to give 1..12.
        month=(byte)(c.get(Calendar.MONTH)+1);
        day=(byte)c.get(Calendar.DATE);

        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 maps Sunday..Saturday to 0..6.
        week=(byte)(c.get(Calendar.DAY_OF_WEEK)-1);
        hour=(byte)c.get(Calendar.HOUR_OF_DAY);
        min=(byte)c.get(Calendar.MINUTE);
        sec=(byte)c.get(Calendar.SECOND);
    }

    /**
     * ts counts the bytes, but the writes use fixed indexes, so the result is always 8, equal to
     * SIZE.
     */
    public int Build(int offset,byte[] dat){
        int ts=0;
        dat[offset+ts]=this.sec;
        ts+=1;
        dat[offset+1]=this.min;
        ts+=1;
        dat[offset+2]=this.hour;
        ts+=1;
        dat[offset+3]=this.week;
        ts+=1;
        dat[offset+4]=this.day;
        ts+=1;
        dat[offset+5]=this.month;
        ts+=1;
        dat[offset+6]=(byte)(this.year&0xFF);
        ts+=1;
        dat[offset+7]=(byte)(this.year>>8);
        ts+=1;
        return ts;
    }
}
