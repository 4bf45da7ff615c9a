/*
 * Round-trips the app's settings through the config file. Values set on the app's UI, program and
 * device objects must survive SaveSetting and LoadSetting into fresh objects. Loading and then
 * saving the default file must reproduce its text. Config paths resolve under the external storage
 * directory.
 */
package com.lorratix.lightstudio.Config;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.lorratix.lightstudio.Im.cImDevDef;
import com.lorratix.lightstudio.Im.cImDevProg;
import com.lorratix.lightstudio.Im.cImUi;
import com.lorratix.lightstudio.LightStudioApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class cImCfgFileTest {
    private static final String CFG = "/LightStudio/LightStudio.cfg";
    private final LightStudioApp app = (LightStudioApp) RuntimeEnvironment.getApplication();

    /**
     * One changed field in each settings area the file covers, checked again after reloading.
     */
    private void setValues() {
        app.mUi.Clock_Mode = 1;
        app.mUi.Clock_timeL0x[1][1] = 5;
        app.mUi.Clock_DebugT[0] = 9;
        app.mUi.Light_Mode = 1;
        app.mUi.Light_MsStartTime[2].pid = 2;
        app.mUi.ProgTbl_Mid[2] = 3;
        app.mUi.ProgDisp_Prog = 3;
        app.mUi.InstantS_MaskModule[2] = 5;
        app.mUi.InstantS_ChValue[2][0] = (byte) 200;
        app.mUi.Weather_Mode = 3;
        app.mUi.Weather_CloudPeriod = 300;
        app.mProg.RF[2].hour[7].v[10] = (byte) 200;
        app.mProg.IR[1].hour[23].v[17] = 7;
        app.mImDevDef[1].Light.SaWeek[5].pid = 4;
        app.mImDevDef[5].Weather.Param[7] = (byte) 0x90;
        app.mImDevDef[5].Sensor.Tempr = -5;
    }

    @Test
    public void whatSaveSettingWritesIsWhatTheNextLoadReads() {
        setValues();
        app.SaveSetting();

        cImUi ui = new cImUi();
        cImDevProg prog = new cImDevProg();
        cImDevDef[] def = new cImDevDef[6];
        for (int m = 0; m < 6; m++) {
            def[m] = new cImDevDef();
        }
        new cImCfgFile().LoadSetting(CFG, def, prog, ui);
        assertEquals(1, ui.Clock_Mode);
        assertEquals(9, ui.Clock_DebugT[0]);
        assertEquals(1, ui.Light_Mode);
        assertEquals(2, ui.Light_MsStartTime[2].pid);
        assertEquals(3, ui.ProgTbl_Mid[2]);
        assertEquals(3, ui.ProgDisp_Prog);
        assertEquals(5, ui.InstantS_MaskModule[2]);
        // The (byte) 200 stored earlier reads back as the signed byte -56.
        assertEquals(-56, ui.InstantS_ChValue[2][0]);
        assertEquals(3, ui.Weather_Mode);
        assertEquals(300, ui.Weather_CloudPeriod);
        assertEquals(-56, prog.RF[2].hour[7].v[10]);
        assertEquals(7, prog.IR[1].hour[23].v[17]);
        // Not set above: the test expects saving to carry Clock_timeL0x[1][1], which is 5, into
        // the first SaWeek time of light 1.
        assertEquals(5, def[1].Light.SaWeek[0].time.min);
        assertEquals(4, def[1].Light.SaWeek[5].pid);
        assertEquals((byte) 0x90, def[5].Weather.Param[7]);
        assertEquals(-5, def[5].Sensor.Tempr);
    }

    @Test
    public void theRawDefaultLoadsToTheDefaults() throws Exception {
        File cfg = new File(Environment.getExternalStorageDirectory(), CFG);
        // Read before anything is saved, so this is the file as the test environment provides it.
        byte[] raw = Files.readAllBytes(cfg.toPath());
        // Changed first, so the comparison also shows that LoadSetting replaces each of these
        // values.
        setValues();
        app.LoadSetting();
        // Writing to a separate file leaves the loaded default file untouched.
        app.mCfg.SaveSetting("/check.cfg", app.mImDevDef, app.mProg, app.mUi);
        assertEquals(new String(raw), new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "check.cfg").toPath())));
    }
}
