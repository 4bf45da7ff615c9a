/*
 * Saves and restores UI state, IR and RF hour programs and six device definitions as a text file
 * under external storage. SaveSetting writes bracketed sections of comma-terminated numbers with
 * ';' comments through bufWriter. LoadSetting opens bufReader, lets a StrParser pull lines through
 * onStrParserInput, and for each section name reads back values in the same order. The writer and
 * reader fields are shared state, so OpenWrFile or OpenRdFile must run before saving or loading,
 * with the matching close after. Each section's value count as written must equal the count read,
 * or every later value shifts.
 */
package com.lorratix.lightstudio.Config;

import android.os.Environment;

import com.lorratix.lightstudio.Im.cImDevDef;
import com.lorratix.lightstudio.Im.cImDevProg;
import com.lorratix.lightstudio.Im.cImUi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class cImCfgFile
{
    private static final String TAG = cImCfgFile.class.getSimpleName();
    public cImCfgFile()
    {

    }

    private FileOutputStream outStream;
    private OutputStreamWriter outWriter;
    private BufferedWriter bufWriter;

    /**
     * Set by OpenRdFile; bufReader wraps inStream and is the reader onStrParserInput pulls lines
     * from.
     */
    private FileInputStream inStream;
    private InputStreamReader inpReader;
    private BufferedReader bufReader;

    /**
     * path_file is appended directly to the external storage directory string, so it needs a
     * leading '/'. The FileWriter opens with append false, which truncates an existing file. Any
     * exception, such as a missing folder, gives false.
     */
    public boolean OpenWrFile(String path_file)
    {
        try
        {
            bufWriter = new BufferedWriter(new FileWriter(Environment.getExternalStorageDirectory() + path_file, false));
            if (bufWriter != null)
                return true;
        }
        catch(Exception e)
        {
        }
        return false;
    }

    /**
     * Closing the BufferedWriter also flushes and closes the FileWriter beneath it; the null check
     * makes a second call do nothing.
     */
    public void CloseWrFile()
    {
        try
        {
            if (bufWriter == null)
                return ;
            bufWriter.close();
            bufWriter = null;
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Builds the path the same way as OpenWrFile; a missing file makes FileInputStream throw,
     * which is caught and gives false.
     */
    public boolean OpenRdFile(String path_file)
    {
        try
        {
            inStream = new FileInputStream(Environment.getExternalStorageDirectory() + path_file);
            if (inStream != null)
            {
                inpReader = new InputStreamReader(inStream);
                bufReader = new BufferedReader(inpReader);
                return true;
            }
        }
        catch(Exception e)
        {
        }
        return false;
    }

    /**
     * Clears inStream after closing so a repeat call returns early.
     */
    public void CloseRdFile()
    {
        try
        {
            if (inStream == null)
                return ;
            inStream.close();
            inStream = null;
        }
        catch(Exception e)
        {
        }
    }


    /**
     * Writes the sections in a fixed order: UI-Clock, UI-LightMode, UI-ProgramSetting,
     * UI-ProgramDisplay, UI-InstantShow, UI-Weather, LED-Program, LED-Dev. def must hold at least
     * six entries, and chip at least 3 IR and 8 RF programs of 24 hours by 18 values. A false
     * return only means the open failed; exceptions while writing are caught, then the file is
     * closed and true is returned.
     */
    public boolean SaveSetting(String path_file, cImDevDef[] def, cImDevProg chip, cImUi ui)
    {
        int i, j, m;

        if (OpenWrFile(path_file) == false)
            return false;

        try
        {
            bufWriter.write("[UI-Clock]\n");
            // Year, month, day and week are written as 0 so the line keeps eight fields;
            // LoadSetting reads and discards them.
            bufWriter.write(String.format("    %3d,%3d,%3d,%3d,%3d,%3d,%3d,%3d,       ; Mode, year, month, day, week, hour, min, sec\n",
                    ui.Clock_Mode, 0, 0, 0, 0,
                    ui.Clock_DebugT[0],ui.Clock_DebugT[1],ui.Clock_DebugT[2]
                        ));
            bufWriter.write("\n[UI-LightMode]\n");
            bufWriter.write(String.format("    %3d,                                    ; Mode\n",
                    ui.Light_Mode
                    ));

            bufWriter.write(String.format("    %3d,                                    ; MsWeekSel\n",
                    ui.Light_MsWeekSel
                    ));
            bufWriter.write(String.format("    %3d,                                    ; MsPidSel\n",
                    ui.Light_MsPidSel
                    ));
            bufWriter.write(String.format("    %3d,                                    ; SaDidSel\n",
                    ui.Light_SaDidSel
                    ));
            bufWriter.write(String.format("    %3d,                                    ; SaWeekSel\n",
                    ui.Light_SaWeekSel
                    ));

            // Seven rows of four values, one per start time; only the first row carries the
            // trailing comment.
            for (i = 0; i < 7; i++)
            {
                bufWriter.write(String.format("    %3d,%3d,%3d,%3d,",
                        ui.Light_MsStartTime[i].pid,
                        ui.Light_MsStartTime[i].time.hour,
                        ui.Light_MsStartTime[i].time.min,
                        ui.Light_MsStartTime[i].time.sec
                        ));
                if (i == 0)
                    bufWriter.write(String.format("                        ; MsStartTime<pid,hour,min,sec>"));
                bufWriter.write("\n");
                bufWriter.flush();
            }

            // =======  begin of Program Setting

            bufWriter.write("\n[UI-ProgramSetting]\n");
            // Pid and eight module values on one line, then four more rows of eight, 41 values
            // read back in this order.
            bufWriter.write(String.format("    %3d,", ui.ProgTbl_Pid));
            for (i = 0; i < 8; i++)
                bufWriter.write(String.format("%3d,", ui.ProgTbl_Mid[i]));
            bufWriter.write(String.format("   ; M0x[]\n"));
            bufWriter.write(String.format("        "));
            for (i = 0; i < 8; i++)
                bufWriter.write(String.format("%3d,", ui.ProgTbl_RefMid[i]));
            bufWriter.write(String.format("   ; reference M0x[]\n"));
            bufWriter.write(String.format("        "));
            for (i = 0; i < 8; i++)
                bufWriter.write(String.format("%3d,", ui.ProgTbl_RefCheck[i]));
            bufWriter.write(String.format("   ; reference Check M0x[]\n"));
            bufWriter.write(String.format("        "));
            for (i = 0; i < 8; i++)
                bufWriter.write(String.format("%3d,", ui.ProgTbl_AllCh[i]));
            bufWriter.write(String.format("   ; AllCh[]\n"));
            bufWriter.write(String.format("        "));
            for (i = 0; i < 8; i++)
                bufWriter.write(String.format("%3d,", ui.ProgTbl_EditCh[i]));
            bufWriter.write(String.format("   ; EditCh[]\n"));
            bufWriter.flush();

            // =======  begin of Program Display
            bufWriter.write("\n[UI-ProgramDisplay]\n");
            // The middle field is written as 0 and skipped on load, so only Mode and Prog are
            // restored.
            bufWriter.write(String.format("    %3d,%3d,%3d,                            ; Mode, Pid, Hour\n",
                    ui.ProgDisp_Mode, 0, ui.ProgDisp_Prog
            ));

            // =======  begin of Instant Show
            bufWriter.write("\n[UI-InstantShow]\n");
            bufWriter.write(String.format("    %3d,                                    ; SelNo\n",
                    ui.InstantS_SelNo
                    ));
            for (i = 0; i < 7; i++)
            {
                // Masking with 0xFF writes a byte as 0..255. For example, byte -56 is written as
                // 200, and the (byte) cast in LoadSetting turns 200 back into -56.
                bufWriter.write(String.format("    %3d,%3d,%3d,%3d,",
                        ui.InstantS_MaskModule[i]&0xFF,
                        ui.InstantS_ChValue[i][0]&0xFF,
                        ui.InstantS_ChValue[i][1]&0xFF,
                        ui.InstantS_ChValue[i][2]&0xFF
                        ));
                if (i == 0)
                    bufWriter.write(String.format("                        ; MaskModule, ch0, ch1, ch2"));
                bufWriter.write("\n");
                bufWriter.flush();
            }

            // =======  begin of Weather
            bufWriter.write("\n[UI-Weather]\n");
            // The three numbers after Cloud are written without the byte mask and are read back as
            // plain ints.
            bufWriter.write(String.format("      %3d,%3d,%4d,%4d,%4d,              ; Mode, Cloud\n",
                    ui.Weather_Mode, ui.Weather_Cloud, ui.Weather_Probability_Cloud,
                    ui.Weather_Probability_Lightning, ui.Weather_CloudPeriod
                    ));
            
            // =======  begin of Chip Program
            bufWriter.write("\n[LED-Program]\n");
            // Header row of eight zeros that LoadSetting reads and discards before the IR data.
            bufWriter.write(String.format("      0,  0,  0,  0,  0,  0,  0,  0,\n"));
            //================= begin Program IR
            for (i = 0; i < 3; i++)
            {
                bufWriter.write(String.format("\n"));
                // Each hour is one line of 18 values, so one IR program is 24 lines and the three
                // together hold 1296 values.
                for (j = 0; j < 24; j++)
                {
                    bufWriter.write(String.format("    "));
                    for (m = 0; m < 18; m++)
                        bufWriter.write(String.format("%3d,", chip.IR[i].hour[j].v[m] & 0xFF));
                    
                    if (j == 0)
                        bufWriter.write(String.format("   ; IrProgram[%d]", i)  );
                    
                    bufWriter.write(String.format("\n"));
                }
                bufWriter.flush();
            }
            
            //================= begin Program RF
            for (i = 0; i < 8; i++)
            {
                bufWriter.write(String.format("\n"));
                // RF programs use the same 24 by 18 layout, eight of them, 3456 values in all.
                for (j = 0; j < 24; j++)
                {
                    bufWriter.write(String.format("    "));
                    for (m = 0; m < 18; m++)
                        bufWriter.write(String.format("%3d,", chip.RF[i].hour[j].v[m] & 0xFF));
                    
                    if (j == 0)
                        bufWriter.write(String.format("   ; RfProgram[%d]", i)  );
                    
                    bufWriter.write(String.format("\n"));
                }
                bufWriter.flush();
            }
            
            bufWriter.write("\n[LED-Dev]\n"); 
            // Each of the six devices writes 80 values: checksum, 7 run fields, mode, 28 MsWeek,
            // 28 SaWeek, 5 weather fields, 8 weather params and 2 sensor values, matching the read
            // order in LoadSetting.
            for (i = 0; i < 6; i++)
            {
                // The dashed separator starts with ';', so the parser treats the whole line as a
                // comment.
                bufWriter.write(String.format("    ;---------------------------------------------------------------------------\n"));
                bufWriter.write(String.format("    %3d,                            ; Device %d\n", def[i].CheckSum, i));
                bufWriter.write(String.format("    %3d,%3d,%3d,%3d,%3d,%3d,%3d,    ; Run\n",
                        def[i].Info.Run.mode&0xFF, def[i].Info.Run.ir_rf&0xFF, def[i].Info.Run.param[0]&0xFF,
                        def[i].Info.IrManual.grp_sel&0xFF, def[i].Info.IrManual.led[0]&0xFF, def[i].Info.IrManual.led[1]&0xFF, def[i].Info.IrManual.led[2]&0xFF
                        ));
                bufWriter.write(String.format("    %3d,                            ; Mode\n", def[i].Light.Mode
                        ));
                for (j = 0; j < 7; j++)
                {
                    bufWriter.write(String.format("    %3d,%3d,%3d,%3d,",
                            def[i].Light.MsWeek[j].pid&0xFF, def[i].Light.MsWeek[j].time.hour&0xFF, def[i].Light.MsWeek[j].time.min&0xFF, def[i].Light.MsWeek[j].time.sec&0xFF
                            ));
                    if (j == 0)
                        bufWriter.write(String.format("                ; MsWeek"));
                    bufWriter.write(String.format("\n"));
                }
                for (j = 0; j < 7; j++)
                {
                    bufWriter.write(String.format("    %3d,%3d,%3d,%3d,",
                            def[i].Light.SaWeek[j].pid&0xFF, def[i].Light.SaWeek[j].time.hour&0xFF, def[i].Light.SaWeek[j].time.min&0xFF, def[i].Light.SaWeek[j].time.sec&0xFF
                            ));
                    if (j == 0)
                        bufWriter.write(String.format("                ; SaWeek"));
                    bufWriter.write(String.format("\n"));
                }

                // Weather fields and the eight params share one line, ended by a ';Weather'
                // comment right after the last comma.
                bufWriter.write(String.format("    %3d,%3d,%3d,%3d,%3d,", 
                        def[i].Weather.Mode&0xFF, def[i].Weather.Cloud&0xFF, 
                        def[i].Weather.Probability_Cloud, def[i].Weather.Probability_Lightning, 
                        def[i].Weather.CloudPeriod ));
                for (m = 0; m < 8; m++)
                    bufWriter.write(String.format("%3d,", def[i].Weather.Param[m]&0xFF) );
                bufWriter.write(String.format(";Weather\n"));

                // FanSpeed and Tempr are written unmasked and read back as plain ints.
                bufWriter.write(String.format("         %3d,     %3d,              ; Sensor\n", 
                        def[i].Sensor.FanSpeed, def[i].Sensor.Tempr
                ));
                
                
                bufWriter.flush();
            }
        }
        catch(Exception e)
        {
        }
        // Flushes again outside the first try, so text buffered before a failed write still
        // reaches the file.
        try
        {
            bufWriter.flush();
        }
        catch(Exception e)
        {
        }
        // Runs whether or not a write threw, so the file is closed on every path after a
        // successful open.
        CloseWrFile();
        return true;
    }

    /**
     * Reads section names with getTokenSE and, for each known name, pulls a fixed count of
     * integers with getInt into the passed objects. Unknown names are skipped, because the loop
     * just looks for the next bracketed name. Sections may come in any order; a missing one leaves
     * its fields unchanged. Returns true whenever the file opened and false only when it could not
     * be opened.
     */
    public boolean LoadSetting(String path_file, cImDevDef[] def, cImDevProg chip, cImUi ui)
    {
        String str;
        if (OpenRdFile(path_file) == true)
        {
            // A fresh parser for each load; its listener reads from the bufReader that OpenRdFile
            // has just set.
            StrParser parser = new StrParser();
            parser.setInputListener(onStrParserInput);
            
            int i, j, m ;
            while(true)
            {
                str = parser.getTokenSE("[]");
                // getTokenSE returns "" at end of input, so mEof, not the string, ends the loop.
                if (parser.mEof)
                    break;

                if (str.equals("UI-Clock"))
                {
                    // Values must come in the exact order SaveSetting wrote them; getInt crosses
                    // line ends, so only the count matters, not the row layout.
                    ui.Clock_Mode = (byte)parser.getInt();
                    // year, month, day, week are not restored
                    parser.getInt();
                    parser.getInt();
                    parser.getInt();
                    parser.getInt();
                    ui.Clock_DebugT[0] = (byte)parser.getInt();
                    ui.Clock_DebugT[1] = (byte)parser.getInt();
                    ui.Clock_DebugT[2] = (byte)parser.getInt();
                    continue;
                }

                if (str.equals("UI-LightMode"))
                {
                    ui.Light_Mode = (byte)parser.getInt();
                    ui.Light_MsWeekSel = (byte)parser.getInt();
                    ui.Light_MsPidSel = (byte)parser.getInt();
                    ui.Light_SaDidSel = (byte)parser.getInt();
                    ui.Light_SaWeekSel = (byte)parser.getInt();

                    for (i = 0; i < 7; i++)
                    {
                        ui.Light_MsStartTime[i].pid = (byte)parser.getInt();
                        ui.Light_MsStartTime[i].time.hour = (byte)parser.getInt();
                        ui.Light_MsStartTime[i].time.min = (byte)parser.getInt();
                        ui.Light_MsStartTime[i].time.sec = (byte)parser.getInt();
                    }
                    continue;
                }

                if (str.equals("UI-ProgramSetting"))
                {
                    ui.ProgTbl_Pid = (byte)parser.getInt();
                    for (i = 0; i < 8; i++)
                        ui.ProgTbl_Mid[i] = (byte)parser.getInt();
                    for (i = 0; i < 8; i++)
                        ui.ProgTbl_RefMid[i] = (byte)parser.getInt();
                    for (i = 0; i < 8; i++)
                        ui.ProgTbl_RefCheck[i] = (byte)parser.getInt();
                    for (i = 0; i < 8; i++)
                        ui.ProgTbl_AllCh[i] = (byte)parser.getInt();
                    for (i = 0; i < 8; i++)
                        ui.ProgTbl_EditCh[i] = (byte)parser.getInt();
                    continue;
                }

                if (str.equals("UI-ProgramDisplay"))
                {
                    ui.ProgDisp_Mode = (byte)parser.getInt();
                    parser.getInt();
                    ui.ProgDisp_Prog = (byte)parser.getInt();
                    continue;
                }

                if (str.equals("UI-InstantShow"))
                {
                    ui.InstantS_SelNo = (byte)parser.getInt();
                    for (i = 0; i < 7; i++)
                    {
                        ui.InstantS_MaskModule[i] = (byte)parser.getInt();
                        ui.InstantS_ChValue[i][0] = (byte)parser.getInt();
                        ui.InstantS_ChValue[i][1] = (byte)parser.getInt();
                        ui.InstantS_ChValue[i][2] = (byte)parser.getInt();
                    }
                    continue;
                }

                if (str.equals("UI-Weather"))
                {
                    ui.Weather_Mode = (byte)parser.getInt();
                    ui.Weather_Cloud = (byte)parser.getInt();
                    ui.Weather_Probability_Cloud = parser.getInt();
                    ui.Weather_Probability_Lightning = parser.getInt();
                    ui.Weather_CloudPeriod = parser.getInt();
                    continue;
                }

                if (str.equals("LED-Program"))
                {
                    // skip the header row
                    for (m = 0; m < 8; m++)
                        parser.getInt();

                    for (i = 0; i < 3; i++)
                    {
                        for (j = 0; j < 24; j++)
                        {
                            for (m = 0; m < 18; m++)
                                chip.IR[i].hour[j].v[m] = (byte)parser.getInt();
                        }
                    }
                    for (i = 0; i < 8; i++)
                    {
                        for (j = 0; j < 24; j++)
                        {
                            for (m = 0; m < 18; m++)
                                chip.RF[i].hour[j].v[m] = (byte)parser.getInt();
                        }
                    }
                    continue;
                }

                // LED-Dev is the last branch, so no continue is needed; control goes back to the
                // loop to look for another section name.
                if (str.equals("LED-Dev"))
                {
                    for (i = 0; i < 6; i++)
                    {
                        // CheckSum is restored from the file like any other value; nothing here
                        // recomputes or checks it.
                        def[i].CheckSum = (byte)parser.getInt();
                        def[i].Info.Run.mode = (byte)parser.getInt();
                        def[i].Info.Run.ir_rf = (byte)parser.getInt();
                        def[i].Info.Run.param[0] = (byte)parser.getInt();
                        def[i].Info.IrManual.grp_sel = (byte)parser.getInt();
                        def[i].Info.IrManual.led[0] = (byte)parser.getInt();
                        def[i].Info.IrManual.led[1] = (byte)parser.getInt();
                        def[i].Info.IrManual.led[2] = (byte)parser.getInt();

                        def[i].Light.Mode = (byte)parser.getInt();
                        for (j = 0; j < 7; j++)
                        {
                            def[i].Light.MsWeek[j].pid = (byte)parser.getInt();
                            def[i].Light.MsWeek[j].time.hour = (byte)parser.getInt();
                            def[i].Light.MsWeek[j].time.min = (byte)parser.getInt();
                            def[i].Light.MsWeek[j].time.sec = (byte)parser.getInt();
                        }
                        for (j = 0; j < 7; j++)
                        {
                            def[i].Light.SaWeek[j].pid = (byte)parser.getInt();
                            def[i].Light.SaWeek[j].time.hour = (byte)parser.getInt();
                            def[i].Light.SaWeek[j].time.min = (byte)parser.getInt();
                            def[i].Light.SaWeek[j].time.sec = (byte)parser.getInt();
                        }

                        def[i].Weather.Mode = (byte)parser.getInt();
                        def[i].Weather.Cloud = (byte)parser.getInt();
                        def[i].Weather.Probability_Cloud = parser.getInt();
                        def[i].Weather.Probability_Lightning = parser.getInt();
                        def[i].Weather.CloudPeriod = parser.getInt();

                        for (m = 0; m < 8; m++)
                            def[i].Weather.Param[m] = (byte)parser.getInt();

                        def[i].Sensor.FanSpeed = parser.getInt();
                        def[i].Sensor.Tempr = parser.getInt();
                    }
                }
            }
            // A truncated file still ends here with true, since every getInt after the end of
            // input returns 0 and those fields become 0.
            CloseRdFile();
            return true;
        }
        return false;
    }

    /**
     * Bridges bufReader to StrParser: each readLine is copied into the parser's buffer and its
     * length returned, with 0 for a blank line, which fetch_line skips. When readLine returns null
     * at end of file, str.length() throws and the catch returns -1, which is how end of input
     * reaches the parser. A read error, or a line longer than the buffer, takes the same path.
     */
    StrParserInputListener onStrParserInput = new StrParserInputListener()
    {
        @Override
        public int OnFetchLine(char[] pline)
        {
            try
            {
                String str = bufReader.readLine();
                int ret = str.length();
                int m;

                for (m = 0; m < ret; m++)
                    pline[m] = str.charAt(m);
                return ret;
            }
            catch(Exception e)
            {
                return -1;
            }
        }
    };

    void dummy()
    {
    }
}
