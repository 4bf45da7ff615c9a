/*
 * Covers page 5, which shows levels on a light at once. The test chooses a light in the spinner,
 * toggles modules by tapping them and lets go of a slider; after that, one 25-byte frame with cmd
 * 1031 reaches the remote. The payload is a target byte followed by six 4-byte module entries,
 * built in the tests with concat. The tests also check that each spinner item keeps its own slider
 * values and module mask, and that closing the page sends two 1539 frames.
 */
package com.lorratix.lightstudio.Page;

import static com.lorratix.lightstudio.stubs.LightStudioStart.close;
import static com.lorratix.lightstudio.stubs.LightStudioStart.connectRemote;
import static com.lorratix.lightstudio.stubs.LightStudioStart.idle;
import static com.lorratix.lightstudio.stubs.LightStudioStart.idleUntil;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openMain;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openPage;
import static com.lorratix.lightstudio.stubs.LightStudioStart.tap;
import static com.lorratix.lightstudio.stubs.LightStudioStart.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.Page.Page5.Page5Activity;
import com.lorratix.lightstudio.R;
import com.lorratix.lightstudio.ScrScale;
import com.lorratix.lightstudio.stubs.RemoteStandIn;
import com.lorratix.lightstudio.stubs.RemoteStandIn.Frame;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Page5Test {
    private final LightStudioApp app = (LightStudioApp) RuntimeEnvironment.getApplication();
    private final RemoteStandIn remote = connectRemote(app);
    /**
     * Reference boxes of modules 1 to 6, top row left to right, then bottom row right to left;
     * module(page, m) counts m from 1.
     */
    private static final int[][] MODULE = {{124, 219, 216, 311}, {245, 219, 337, 311}, {365, 219, 457, 311},
            {365, 330, 457, 422}, {245, 330, 337, 422}, {124, 330, 216, 422}};

    private static Rect module(Page5Activity page, int m) {
        ScrScale scale = new ScrScale(page);
        scale.getDisplayArea();
        return scale.translateRect(MODULE[m - 1]);
    }

    private Page5Activity open() throws Exception {
        Page5Activity page = openPage(openMain(app), 5);
        Spinner lights = page.findViewById(R.id.page5_spinner_L0x);
        // Waits for the spinner to become visible, then requires item 2 enabled and item 3
        // disabled, since the tests choose item 2.
        idleUntil(() -> lights.getVisibility() == View.VISIBLE, 5000);
        assertTrue(((android.widget.ListAdapter) lights.getAdapter()).isEnabled(2));
        assertFalse(((android.widget.ListAdapter) lights.getAdapter()).isEnabled(3));
        return page;
    }

    private static void choose(Page5Activity page, int item) {
        ((Spinner) page.findViewById(R.id.page5_spinner_L0x)).setSelection(item);
        idle();
    }

    /** Lets go of the slider where it shows value. */
    private static void slide(Page5Activity page, int id, int value) {
        SeekBar bar = page.findViewById(id);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Maps 0..255 linearly onto the track between the paddings, so value 200 lands 200/255 of
        // the way along and the tap sets progress 200.
        float x = at[0] + bar.getPaddingLeft() + width * value / 255f;
        float y = at[1] + bar.getHeight() / 2f;
        tap(page, x, y);
    }

    private Frame instantShow() throws Exception {
        // Waits up to 5000 ms for a frame whose cmd is 1031, then takes and clears the list and
        // returns the first such frame.
        idleUntil(() -> remote.frames().stream().anyMatch(f -> f.cmd == 1031), 5000);
        List<Frame> frames = remote.frames();
        remote.clearFrames();
        return frames.stream().filter(f -> f.cmd == 1031).findFirst().get();
    }

    @Test
    public void aLightsModulesAndLevelsGoOutWhenASliderIsLetGo_andStayWithThatLight() throws Exception {
        Page5Activity page = open();
        choose(page, 2);
        assertEquals(2, app.mUi.InstantS_SelNo);
        tap(page, module(page, 1).centerX(), module(page, 1).centerY());
        tap(page, module(page, 3).centerX(), module(page, 3).centerY());
        // DOWN on module 4 and UP on module 5 toggle neither, so the mask keeps bits 0 and 2 from
        // modules 1 and 3.
        touch(page, MotionEvent.ACTION_DOWN, module(page, 4).centerX(), module(page, 4).centerY());
        touch(page, MotionEvent.ACTION_UP, module(page, 5).centerX(), module(page, 5).centerY());
        assertEquals(0b101, app.mUi.InstantS_MaskModule[2]);

        remote.clearFrames();
        slide(page, R.id.seekBar1, 200);
        // Progress 200 is stored as a signed byte: 200 - 256 = -56.
        assertEquals(-56, app.mUi.InstantS_ChValue[2][0]);
        byte[] a = {1, -56, 0, 0};
        byte[] none = {0, 0, 0, 0};
        // Item 2 sends target 0x02; modules 1 and 3 get {1, -56, 0, 0} and the other entries stay
        // zero.
        assertArrayEquals(concat(new byte[] {0x02}, a, none, a, none, none, none), instantShow().payload);

        choose(page, 0);
        // Item 0 shows its own slider value 0, and returning to item 2 restores 200 and the mask.
        assertEquals(0, ((SeekBar) page.findViewById(R.id.seekBar1)).getProgress());
        choose(page, 2);
        assertEquals(200, ((SeekBar) page.findViewById(R.id.seekBar1)).getProgress());
        assertEquals(0b101, app.mUi.InstantS_MaskModule[2]);

        remote.clearFrames();
        close(page);
        // Closing sends two 1539 frames, each with 16 in payload byte 1.
        idleUntil(() -> remote.frames().stream().filter(f -> f.command == 1539).count() == 2, 5000);
        for (Frame f : remote.frames()) {
            if (f.command == 1539) {
                assertEquals(16, f.payload[1]);
            }
        }
    }

    @Test
    public void withAllChosenTheFrameGoesToEveryLight() throws Exception {
        Page5Activity page = open();
        assertEquals(0, app.mUi.InstantS_SelNo);
        tap(page, module(page, 2).centerX(), module(page, 2).centerY());
        remote.clearFrames();
        slide(page, R.id.seekBar2, 100);
        byte[] none = {0, 0, 0, 0};
        // With item 0 chosen, the target byte is 0x3F, all six bits set, and seekBar2 writes its
        // level into the third byte of module 2's entry.
        assertArrayEquals(concat(new byte[] {0x3F}, none, new byte[] {1, 0, 100, 0}, none, none, none, none),
                instantShow().payload);
    }

    private static byte[] concat(byte[]... parts) {
        // Copies the parts in order into a fixed 25 bytes. Bytes not reached stay zero, and parts
        // longer than 25 bytes in total make arraycopy throw.
        byte[] all = new byte[25];
        int n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, n, p.length);
            n += p.length;
        }
        return all;
    }
}
