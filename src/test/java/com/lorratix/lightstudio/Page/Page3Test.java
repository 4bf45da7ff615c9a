/*
 * Exercises the daily level graph of page 3: picking a program, module and channel, raising hour
 * levels by tapping buttons round the radar, holding a button to repeat, dragging one module onto
 * another to copy it, and Zero. Positions come from reference-page boxes through at() or from the
 * radar geometry through hour(). Results are read from app.mUi, app.mProg, the reloaded cfg file
 * and the frames the remote records during Update.
 */
package com.lorratix.lightstudio.Page;

import static com.lorratix.lightstudio.PageTouch.press;
import static com.lorratix.lightstudio.stubs.LightStudioStart.connectRemote;
import static com.lorratix.lightstudio.stubs.LightStudioStart.idleFor;
import static com.lorratix.lightstudio.stubs.LightStudioStart.idleUntil;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openMain;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openPage;
import static com.lorratix.lightstudio.stubs.LightStudioStart.tap;
import static com.lorratix.lightstudio.stubs.LightStudioStart.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorratix.lightstudio.Config.cImCfgFile;
import com.lorratix.lightstudio.Im.cImDevDef;
import com.lorratix.lightstudio.Im.cImDevProg;
import com.lorratix.lightstudio.Im.cImUi;
import com.lorratix.lightstudio.ImDialog;
import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.Page.Page3.Page3Activity;
import com.lorratix.lightstudio.R;
import com.lorratix.lightstudio.ScrScale;
import com.lorratix.lightstudio.stubs.RemoteStandIn;
import com.lorratix.lightstudio.stubs.RemoteStandIn.Frame;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Page3Test {
    private final LightStudioApp app = (LightStudioApp) RuntimeEnvironment.getApplication();
    private final RemoteStandIn remote = connectRemote(app);

    /** Centre of a {left, top, right, bottom} box of the reference page. */
    private static float[] at(Page3Activity page, int[] box) {
        // Scales the box to the screen through ScrScale, calling getDisplayArea before
        // translateRect as every helper here does.
        ScrScale scale = new ScrScale(page);
        scale.getDisplayArea();
        Rect r = scale.translateRect(box);
        return new float[] {r.centerX(), r.centerY()};
    }

    private static void tapAt(Page3Activity page, float[] p) {
        tap(page, p[0], p[1]);
    }

    /**
     * P03 selects program index 2, MODULE[m] selects module index m (top row left to right, bottom
     * row right to left), and CHANNEL_B is a zero-size box that selects channel index 1.
     */
    private static final int[] P03 = {36, 196, 110, 228};
    private static final int[][] MODULE = {{245, 116, 313, 184}, {333, 116, 401, 184}, {421, 116, 489, 184},
            {421, 196, 489, 264}, {333, 196, 401, 264}, {245, 196, 313, 264}};
    private static final int[] CHANNEL_B = {86, 852, 86, 852};

    /** Hour buttons sit round the radar's centre, hour 0 at the top; -1 is the centre. */
    private static float[] hour(Page3Activity page, int hr) {
        View radar = ((ViewGroup) page.findViewById(R.id.page3_graph_layout)).getChildAt(0);
        int[] at = new int[2];
        radar.getLocationInWindow(at);
        // The radius is half the radar's smaller side less 210 px, and each hour turns 15 degrees
        // clockwise, so 24 hours close the circle. For hour 6, sin is 1 and cos is 0, giving a
        // point radius px right of centre; dy is subtracted because screen y grows downward.
        int radius = (Math.min(radar.getWidth(), radar.getHeight()) - 100 - 110) / 2;
        double angle = Math.toRadians(15.0 * hr);
        int dx = hr < 0 ? 0 : (int) (Math.sin(angle) * radius);
        int dy = hr < 0 ? 0 : (int) (Math.cos(angle) * radius);
        return new float[] {at[0] + radar.getWidth() / 2 + dx, at[1] + radar.getHeight() / 2 - dy};
    }

    private Page3Activity open() throws Exception {
        return openPage(openMain(app), 3);
    }

    @Test
    public void levelsEditedOnTheGraphAreSavedAndUpdateSendsTheProgramToEachPairedLight() throws Exception {
        Page3Activity page = open();
        tapAt(page, at(page, P03));
        tapAt(page, at(page, MODULE[3]));
        tapAt(page, at(page, CHANNEL_B));
        // The selection is kept per program: index 2 here holds module 3 and channel 1.
        assertEquals(2, app.mUi.ProgTbl_Pid);
        assertEquals(3, app.mUi.ProgTbl_Mid[2]);
        assertEquals(1, app.mUi.ProgTbl_EditCh[2]);

        // Three taps on hour 7 raise module 3, channel 1 of program 2, which lives at v[3 * 3 + 1]
        // because each module has three channels.
        for (int m = 0; m < 3; m++) {
            tapAt(page, hour(page, 7));
        }
        tapAt(page, hour(page, -1));
        tapAt(page, at(page, MODULE[2]));
        tapAt(page, at(page, MODULE[3]));
        press(page, R.id.page3_save);
        assertEquals("Save Setting", ShadowToast.getTextOfLatestToast());
        assertEquals(12, app.mProg.RF[2].hour[7].v[3 * 3 + 1]);
        cImDevProg saved = new cImDevProg();
        cImDevDef[] def = new cImDevDef[6];
        for (int m = 0; m < 6; m++) {
            def[m] = new cImDevDef();
        }
        // Loads the file into a fresh cImDevProg, so the check reads the saved value and not
        // app.mProg.
        new cImCfgFile().LoadSetting("/LightStudio/LightStudio.cfg", def, saved, new cImUi());
        assertEquals(12, saved.RF[2].hour[7].v[3 * 3 + 1]);

        float[] h7 = hour(page, 7);
        // Holding hour 7 for 1500 ms repeats the raise, so the level must end above 25.5, more
        // than twice the saved 12.
        touch(page, MotionEvent.ACTION_DOWN, h7[0], h7[1]);
        idleFor(1500);
        touch(page, MotionEvent.ACTION_UP, h7[0], h7[1]);

        remote.clearFrames();
        press(page, R.id.page3_update);
        byte level = app.mProg.RF[2].hour[7].v[3 * 3 + 1];
        assertTrue(level > 2 * 12.75);
        ImDialog dialog = (ImDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idleUntil(() -> !dialog.isShowing(), 10000);

        List<Frame> frames = remote.frames();
        int[] commands = frames.stream().mapToInt(f -> f.command).toArray();
        // After one leading frame, each light gets five program chunks and then one frame carrying
        // {2}, the program index; two closing frames follow.
        assertArrayEquals(new int[] {786, 768, 768, 768, 768, 768, 774, 768, 768, 768, 768, 768, 774, 1544, 1544},
                commands);
        // The 433-byte program goes out in chunks of up to 100 bytes: four full chunks and a last
        // one of 33. Each payload starts with the chunk's offset, high byte first, so chunk 3
        // starts 0x01, 0x2C.
        byte[] program = new byte[433];
        app.mProg.RF[2].Build(0, program);
        for (int light = 0; light < 2; light++) {
            for (int chunk = 0; chunk < 5; chunk++) {
                Frame f = frames.get(1 + light * 6 + chunk);
                assertEquals(light, f.light);
                assertEquals(chunk * 100, ((f.payload[0] & 0xFF) << 8) | (f.payload[1] & 0xFF));
                for (int m = 2; m < f.payload.length; m++) {
                    assertEquals(program[chunk * 100 + m - 2], f.payload[m]);
                }
            }
            // With 18 bytes per hour (six modules of three channels), hour 7, value 10 sits at 126
            // + 10 = 136, which is payload index 38 of frames.get(2), light 0's second chunk.
            assertArrayEquals(new byte[] {2}, frames.get(6 + light * 6).payload);
        }
        // Hour 7, value 3 * 3 + 1, lies in the second chunk.
        assertEquals(level, frames.get(2).payload[2 + 7 * 18 + 10 - 100]);
    }

    @Test
    public void aModuleDraggedAfterALongPressIsCopiedOntoAnother_andZeroClearsAChannel() throws Exception {
        Page3Activity page = open();
        // Selects M02 (module index 1) and raises its channel at hour 3 with three taps, which
        // leaves 25.
        tapAt(page, at(page, MODULE[1]));
        for (int m = 0; m < 3; m++) {
            tapAt(page, hour(page, 3));
        }
        float[] from = at(page, MODULE[1]);
        float[] to = at(page, MODULE[4]);
        // A 1000 ms hold arms the drag, the 5 px move starts it, and release over M05 copies
        // module 1's three channels into module 4 for every hour, so v[3..5] equals v[12..14].
        touch(page, MotionEvent.ACTION_DOWN, from[0], from[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(page, MotionEvent.ACTION_MOVE, from[0] + 5, from[1]);
        touch(page, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(page, MotionEvent.ACTION_UP, to[0], to[1]);
        assertEquals("Copy M02 to M05", ShadowToast.getTextOfLatestToast());
        for (int hr = 0; hr < 24; hr++) {
            for (int ch = 0; ch < 3; ch++) {
                assertEquals(app.mProg.RF[0].hour[hr].v[3 + ch], app.mProg.RF[0].hour[hr].v[12 + ch]);
            }
        }
        assertEquals(25, app.mProg.RF[0].hour[3].v[12]);

        // Zero clears the edited channel, v[3], across all 24 hours.
        press(page, R.id.page3_zero);
        for (int hr = 0; hr < 24; hr++) {
            assertEquals(0, app.mProg.RF[0].hour[hr].v[3]);
        }
    }

    @Test
    public void aQuickTapArmsNoDragForTheNextPress_andACancelledHoldRepeatsNothing() throws Exception {
        Page3Activity page = open();
        float[] from = at(page, MODULE[1]);
        float[] to = at(page, MODULE[4]);
        // A quick tap, then a 600 ms idle, then a press held 500 ms and dragged: no new toast may
        // appear, so no copy runs.
        tapAt(page, from);
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(page, MotionEvent.ACTION_DOWN, from[0], from[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(page, MotionEvent.ACTION_MOVE, from[0] + 5, from[1]);
        touch(page, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(page, MotionEvent.ACTION_UP, to[0], to[1]);
        assertEquals(toasts, ShadowToast.shownToastCount());

        tapAt(page, hour(page, 5));
        press(page, R.id.page3_save);
        byte level = app.mProg.RF[0].hour[5].v[3];
        float[] h5 = hour(page, 5);
        // DOWN then CANCEL on hour 5; after 1500 ms the level saved before must be unchanged, so a
        // cancelled press leaves no repeat running.
        touch(page, MotionEvent.ACTION_DOWN, h5[0], h5[1]);
        touch(page, MotionEvent.ACTION_CANCEL, h5[0], h5[1]);
        idleFor(1500);
        press(page, R.id.page3_save);
        assertEquals(level, app.mProg.RF[0].hour[5].v[3]);
    }
}
