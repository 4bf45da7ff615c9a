/*
 * Drives page 1 against a RemoteStandIn. Touches set the clock mode, the debug time and one
 * light's time. Pressing update must save the config file, then send the time, each paired light's
 * definition and a reset in a fixed order, and then close the progress dialog. With the remote
 * silent, the dialog must end in an error that the user can dismiss.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.lorratix.lightstudio.ImDialog;
import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.Page.Page1.Page1Activity;
import com.lorratix.lightstudio.R;
import com.lorratix.lightstudio.stubs.RemoteStandIn;
import com.lorratix.lightstudio.stubs.RemoteStandIn.Frame;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Page1Test {
    private final LightStudioApp app = (LightStudioApp) RuntimeEnvironment.getApplication();
    private final RemoteStandIn remote = connectRemote(app);

    private Page1Activity open() throws Exception {
        Page1Activity page = openPage(openMain(app), 1);
        // Page 1 is ready once the second light is known to be paired.
        idleUntil(() -> app.mL0xExist[1], 5000);
        return page;
    }

    private ImDialog update(Page1Activity page) throws Exception {
        // Clears earlier frames so that only this update's frames are checked.
        remote.clearFrames();
        press(page, R.id.page1_btn_update);
        ImDialog dialog = (ImDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void updateInManualModeSendsTheDebugTimeThenEachPairedLightsDefinitionAndReset() throws Exception {
        Page1Activity page = open();
        tapBox(page, 53, 248, 41, 42);
        assertEquals(1, app.mUi.Clock_Mode);
        for (int m = 0; m < 3; m++) {
            // Three taps are needed to turn on the debug time.
            tapBox(page, 73, 822, 37, 47);
        }
        assertTrue(app.mUi.Clock_Debug);
        tapBox(page, 315, 713, 70, 37);
        pick(page, -9);
        assertEquals(9, app.mUi.Clock_DebugT[0]);
        tapBox(page, 199, 369, 70, 37);
        pick(page, -5);
        assertEquals(5, app.mUi.Clock_timeL0x[1][1]);

        ImDialog dialog = update(page);
        String cfg = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "LightStudio/LightStudio.cfg").toPath()));
        // The save happens as soon as update is pressed, before the sends finish. The clock
        // section starts with mode 1 and holds debug time 9 as its sixth value.
        assertTrue(cfg.startsWith("[UI-Clock]\n      1,  0,  0,  0,  0,  9,  0,  0,"));
        idleUntil(() -> !dialog.isShowing(), 10000);

        List<Frame> frames = remote.frames();
        int[] commands = frames.stream().mapToInt(f -> f.command).toArray();
        // Index 0 is command 786 and index 1 is the time. Indexes 2 and 4 are the definitions of
        // lights 0 and 1, each followed by command 778. Indexes 6 and 7 are the resets of lights 0
        // and 1.
        assertArrayEquals(new int[] {786, 1036, 768, 778, 768, 778, 1544, 1544}, commands);
        Calendar today = Calendar.getInstance();
        byte[] time = frames.get(1).payload;
        // Debug time 9 is in the third byte. Then come the weekday counted from Sunday as 0, the
        // day of the month, the month counted from 1, and the year, low byte first.
        assertArrayEquals(new byte[] {0, 0, 9, (byte) (today.get(Calendar.DAY_OF_WEEK) - 1),
                (byte) today.get(Calendar.DATE), (byte) (today.get(Calendar.MONTH) + 1),
                (byte) today.get(Calendar.YEAR), (byte) (today.get(Calendar.YEAR) >> 8)}, time);
        for (int light = 0; light < 2; light++) {
            Frame def = frames.get(2 + light * 2);
            assertEquals(light, def.light);
            byte[] built = new byte[99];
            assertEquals(99, app.mImDevDef[light].Build(0, built));
            // The payload's first two bytes come before the 99-byte definition that Build
            // produces.
            assertArrayEquals(built, Arrays.copyOfRange(def.payload, 2, def.payload.length));
            // SaWeek[0]: pid, sec, min, hour at byte 50 of the definition.
            assertEquals(light == 1 ? 5 : 0, def.payload[2 + 52]);
            assertEquals(light, frames.get(6 + light).light);
        }
    }

    @Test
    public void updateWithTheRemoteSilentShowsErrorAndCanBeDismissed() throws Exception {
        Page1Activity page = open();
        ImDialog first = update(page);
        idleUntil(() -> !first.isShowing(), 10000);

        remote.setSilent(true);
        ImDialog dialog = update(page);
        idleUntil(() -> "Error".equals(String.valueOf(shadowOf(dialog).getMessage())), 15000);
        // An error leaves the dialog cancelable, so the user can close it.
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.cancel();
        assertTrue(!dialog.isShowing());
    }
}
