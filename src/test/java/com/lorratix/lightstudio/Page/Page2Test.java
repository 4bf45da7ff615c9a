/*
 * Drives the weekly program page through touches and checks two paths. Update must send both
 * paired lights a fixed sequence of frames. Switching between master-slave and stand-alone must
 * keep each mode's picks apart, and Save must write both to the cfg file. Each test opens page 2
 * through open(), picks cells with pickProgram, then reads app.mUi, app.mImDevDef and the frames
 * the remote recorded.
 */
package com.lorratix.lightstudio.Page;

import static com.lorratix.lightstudio.PageTouch.pick;
import static com.lorratix.lightstudio.PageTouch.press;
import static com.lorratix.lightstudio.PageTouch.tapBox;
import static com.lorratix.lightstudio.stubs.LightStudioStart.connectRemote;
import static com.lorratix.lightstudio.stubs.LightStudioStart.idleUntil;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openMain;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorratix.lightstudio.Config.cImCfgFile;
import com.lorratix.lightstudio.Im.cImDevDef;
import com.lorratix.lightstudio.Im.cImDevProg;
import com.lorratix.lightstudio.Im.cImUi;
import com.lorratix.lightstudio.ImDialog;
import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.Page.Page2.Page2Activity;
import com.lorratix.lightstudio.R;
import com.lorratix.lightstudio.stubs.RemoteStandIn;
import com.lorratix.lightstudio.stubs.RemoteStandIn.Frame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Page2Test {
    private final LightStudioApp app = (LightStudioApp) RuntimeEnvironment.getApplication();
    private final RemoteStandIn remote = connectRemote(app);

    /**
     * Waits up to 5000 ms for app.mL0xExist[1] so the second light is present before the tests
     * expect frames for lights 0 and 1.
     */
    private Page2Activity open() throws Exception {
        Page2Activity page = openPage(openMain(app), 2);
        idleUntil(() -> app.mL0xExist[1], 5000);
        return page;
    }

    /** The weekday cell of a light's column: weekday w is the row at index w + 3. */
    private static void pickProgram(Page2Activity page, int light, int week, int rows) {
        // Column x per light (six) and row y per weekday (seven), in reference-page coordinates.
        // For example, light 1, weekday 5 taps the 77 x 33 box at (185, 655), and rows 4 then
        // leaves program 4, as the test below asserts.
        int[] x = {110, 185, 261, 337, 413, 489};
        int[] y = {386, 440, 493, 547, 601, 655, 708};
        tapBox(page, x[light], y[week], 77, 33);
        pick(page, rows);
    }

    @Test
    public void updateSendsEachPairedLightTheProgramsPickedThenItsDefinitionAndReset() throws Exception {
        Page2Activity page = open();
        // Stand-alone comes first so the pick lands in the table whose bytes the definition frames
        // are checked against.
        press(page, R.id.page2_btn_stand_alone);
        pickProgram(page, 1, 5, 4);
        assertEquals(4, app.mUi.Light_Prog[1][5]);

        // Cleared after the picks so the recorded list starts with the first frame Update sends.
        remote.clearFrames();
        press(page, R.id.page2_btn_update);
        ImDialog dialog = (ImDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idleUntil(() -> !dialog.isShowing(), 10000);

        List<Frame> frames = remote.frames();
        int[] commands = frames.stream().mapToInt(f -> f.command).toArray();
        // Eleven frames in this exact order; only the frame at index 1 + light * 2 has its payload
        // checked below, and the rest are matched by command alone.
        assertArrayEquals(new int[] {786, 768, 770, 768, 770, 768, 778, 768, 778, 1544, 1544}, commands);
        for (int light = 0; light < 2; light++) {
            byte[] sent = frames.get(1 + light * 2).payload;
            assertEquals(light, frames.get(1 + light * 2).light);
            byte[] built = new byte[57];
            assertEquals(57, app.mImDevDef[light].Light.Build(0, built));
            // The payload is two leading bytes followed by the 57 bytes Light.Build writes for
            // that light.
            assertArrayEquals(built, Arrays.copyOfRange(sent, 2, sent.length));
            // Byte 2 is 1 after the stand-alone press. The offset below, 2 + 1 + 28 + 20 = 51,
            // assumes 4 bytes per week entry: seven MsWeek entries plus SaWeek[0] to SaWeek[4].
            // Only light 1 had program 4 picked, so light 0 reads 0.
            assertEquals(1, sent[2]);
            // SaWeek[5].pid follows Mode and the seven MsWeek entries.
            assertEquals(light == 1 ? 4 : 0, sent[2 + 1 + 28 + 20]);
        }
    }

    @Test
    public void eachModeKeepsItsOwnPrograms_andSaveWritesBoth() throws Exception {
        Page2Activity page = open();
        pickProgram(page, 0, 2, 2);
        assertEquals(2, app.mUi.Light_Prog[0][2]);
        assertTrue(app.mUi.Light_MsProgModified[2]);

        press(page, R.id.page2_btn_stand_alone);
        // Switching to stand-alone moves the pick into Light_MsStartTime[2].pid and shows the
        // stand-alone value 0 in its place. Switching back stores light 1's pick in SaWeek[5].pid
        // and shows 2 again.
        assertEquals(2, app.mUi.Light_MsStartTime[2].pid);
        assertEquals(0, app.mUi.Light_Prog[0][2]);
        pickProgram(page, 1, 5, 4);

        press(page, R.id.page2_btn_master_slave);
        assertEquals(4, app.mImDevDef[1].Light.SaWeek[5].pid);
        assertEquals(2, app.mUi.Light_Prog[0][2]);

        press(page, R.id.page2_btn_save);
        assertEquals("Save Setting", ShadowToast.getTextOfLatestToast());
        assertFalse(app.mUi.Light_MsProgModified[2]);
        assertFalse(app.mUi.Light_SaProgModified[1][5]);
        cImUi ui = new cImUi();
        cImDevDef[] def = new cImDevDef[6];
        for (int m = 0; m < 6; m++) {
            def[m] = new cImDevDef();
        }
        // Loads the saved file into fresh objects, so these checks read what Save wrote rather
        // than the live app state.
        new cImCfgFile().LoadSetting("/LightStudio/LightStudio.cfg", def, new cImDevProg(), ui);
        assertEquals(0, ui.Light_Mode);
        assertEquals(2, ui.Light_MsStartTime[2].pid);
        assertEquals(4, def[1].Light.SaWeek[5].pid);
    }
}
