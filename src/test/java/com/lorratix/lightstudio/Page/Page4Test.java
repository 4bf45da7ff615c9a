/*
 * Checks page 4's play control. After a mode button is pressed and a program is picked on the
 * wheel, Play turns the icon to stop and sends both paired lights a run frame. A second Play and
 * closing the page each send 16. Both tests share playPlayAgainAndLeave, which differs only in the
 * mode button and its run-mode byte, and read frames through runModes.
 */
package com.lorratix.lightstudio.Page;

import static com.lorratix.lightstudio.PageTouch.pick;
import static com.lorratix.lightstudio.PageTouch.press;
import static com.lorratix.lightstudio.PageTouch.tapBox;
import static com.lorratix.lightstudio.stubs.LightStudioStart.close;
import static com.lorratix.lightstudio.stubs.LightStudioStart.connectRemote;
import static com.lorratix.lightstudio.stubs.LightStudioStart.idleUntil;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openMain;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.Page.Page4.Page4Activity;
import com.lorratix.lightstudio.R;
import com.lorratix.lightstudio.stubs.RemoteStandIn;
import com.lorratix.lightstudio.stubs.RemoteStandIn.Frame;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Page4Test {
    private final LightStudioApp app = (LightStudioApp) RuntimeEnvironment.getApplication();
    private final RemoteStandIn remote = connectRemote(app);

    /** The run modes the paired lights received since the last call. */
    private int[] runModes(int count) throws Exception {
        // Waits up to 5000 ms for count frames with command 1539, then takes and clears the whole
        // list, so each call sees only frames sent since the previous one. Every such payload must
        // be 16 bytes long with 1 first, and byte 1 is returned.
        idleUntil(() -> remote.frames().stream().filter(f -> f.command == 1539).count() >= count, 5000);
        List<Frame> frames = remote.frames();
        remote.clearFrames();
        return frames.stream().filter(f -> f.command == 1539).mapToInt(f -> {
            assertEquals(16, f.payload.length);
            assertEquals(1, f.payload[0]);
            return f.payload[1];
        }).toArray();
    }

    private void playPlayAgainAndLeave(int modeButton, int mode) throws Exception {
        Page4Activity page = openPage(openMain(app), 4);
        press(page, modeButton);
        // Opens the program wheel from its box at (188, 402) and turns it three rows, which must
        // leave ProgDisp_Prog at 3.
        tapBox(page, 188, 402, 83, 37);
        pick(page, 3);
        assertEquals(3, app.mUi.ProgDisp_Prog);

        ImageButton play = page.findViewById(R.id.page4_btn_play);
        press(page, R.id.page4_btn_play);
        assertEquals(R.drawable.stop_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
        idleUntil(() -> remote.frames().size() >= 3, 5000);
        List<Frame> frames = remote.frames();
        assertEquals(0, frames.get(1).light);
        assertEquals(1, frames.get(2).light);
        // Light 1's payload carries the mode byte and the picked program 3 at index 2.
        assertArrayEquals(new byte[] {1, (byte) mode, 3, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, frames.get(2).payload);
        assertArrayEquals(new int[] {mode, mode}, runModes(2));

        press(page, R.id.page4_btn_play);
        assertEquals(R.drawable.play_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
        // A second Play restores the play icon and sends 16 to both lights; closing the page sends
        // 16 again.
        assertArrayEquals(new int[] {16, 16}, runModes(2));

        close(page);
        assertArrayEquals(new int[] {16, 16}, runModes(2));
    }

    @Test
    public void playRunsTheProgramInCurrentSettingMode_playAgainAndLeavingPause() throws Exception {
        // Current setting sends run mode 49 and leaves ProgDisp_Mode at 0; all in, below, sends 50
        // and sets it to 1.
        playPlayAgainAndLeave(R.id.page4_btn_current_setting, 49);
        assertEquals(0, app.mUi.ProgDisp_Mode);
    }

    @Test
    public void playRunsTheProgramInAllInMode() throws Exception {
        playPlayAgainAndLeave(R.id.page4_btn_all_in, 50);
        assertEquals(1, app.mUi.ProgDisp_Mode);
    }
}
