/*
 * Checks page 6's weather effects. open() patches the cfg on external storage to a cloud period of
 * 300, reloads it, and turns on shifting cloud, lightning and cloud mode 2. Play must then send a
 * cloud frame and a lightning frame, and send nothing with both effects off. Update must put the
 * weather fields into each light's definition frame, and Save must write them back to the cfg
 * text.
 */
package com.lorratix.lightstudio.Page;

import static com.lorratix.lightstudio.PageTouch.press;
import static com.lorratix.lightstudio.stubs.LightStudioStart.connectRemote;
import static com.lorratix.lightstudio.stubs.LightStudioStart.idleFor;
import static com.lorratix.lightstudio.stubs.LightStudioStart.idleUntil;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openMain;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ImageButton;

import com.lorratix.lightstudio.ImDialog;
import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.Page.Page6.Page6Activity;
import com.lorratix.lightstudio.R;
import com.lorratix.lightstudio.stubs.RemoteStandIn;
import com.lorratix.lightstudio.stubs.RemoteStandIn.Frame;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Page6Test {
    private final LightStudioApp app = (LightStudioApp) RuntimeEnvironment.getApplication();
    private final RemoteStandIn remote = connectRemote(app);
    private final File cfg = new File(Environment.getExternalStorageDirectory(), "LightStudio/LightStudio.cfg");

    /** Page6 with a cloud period of 300 in the cfg, both effects on and cloud mode 2. */
    private Page6Activity open() throws Exception {
        // Sets the third field of the Mode, Cloud line to 300. If that exact text is not found,
        // the file stays as it was and the later period bytes no longer match.
        String text = new String(Files.readAllBytes(cfg.toPath()));
        Files.write(cfg.toPath(), text.replace("   0,   0,   0,              ; Mode, Cloud",
                "   0,   0, 300,              ; Mode, Cloud").getBytes());
        // Reloads the file so the page opens with the patched period.
        app.LoadSetting();
        Page6Activity page = openPage(openMain(app), 6);
        press(page, R.id.page6_btn_shifting_cloud);
        press(page, R.id.page6_btn_lightening);
        press(page, R.id.page6_btn_cloud_mode2);
        // Both effects on give Weather_Mode 3, and cloud mode 2 gives Weather_Cloud 1; turning
        // both off later brings the mode back to 0.
        assertEquals(3, app.mUi.Weather_Mode);
        assertEquals(1, app.mUi.Weather_Cloud);
        ImageButton lightning = page.findViewById(R.id.page6_btn_lightening);
        assertEquals(R.drawable.checkbox_yes, shadowOf(lightning.getDrawable()).getCreatedFromResId());
        return page;
    }

    @Test
    public void playSendsTheCloudThenTheLightning_andNothingWithBothOff() throws Exception {
        Page6Activity page = open();
        press(page, R.id.page6_btn_play);
        idleUntil(() -> remote.frames().size() >= 2, 5000);
        List<Frame> frames = remote.frames();
        assertEquals(1033, frames.get(0).cmd);
        // The cloud frame ends with the period high byte first: 0x01, 0x2C is 300.
        assertArrayEquals(new byte[] {1, 1, 0x01, 0x2C}, frames.get(0).payload);
        assertEquals(1034, frames.get(1).cmd);
        assertArrayEquals(new byte[] {(byte) 0xFF, 0x01, 0, 0}, frames.get(1).payload);

        press(page, R.id.page6_btn_shifting_cloud);
        press(page, R.id.page6_btn_lightening);
        assertEquals(0, app.mUi.Weather_Mode);
        remote.clearFrames();
        press(page, R.id.page6_btn_play);
        // Waits 300 ms and requires that nothing was sent while Weather_Mode is 0.
        idleFor(300);
        assertEquals(0, remote.frames().size());
    }

    @Test
    public void updateSendsEachPairedLightTheWeatherInItsDefinition_andSaveWritesIt() throws Exception {
        Page6Activity page = open();
        press(page, R.id.page6_btn_update);
        ImDialog dialog = (ImDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idleUntil(() -> !dialog.isShowing(), 10000);
        List<Frame> frames = remote.frames();
        int[] commands = frames.stream().mapToInt(f -> f.command).toArray();
        // Each light gets one 768 frame and then one 778 frame, between a leading 786 frame and
        // two closing 1544 frames; the frame at 1 + light * 2 carries the definition.
        assertArrayEquals(new int[] {786, 768, 778, 768, 778, 1544, 1544}, commands);
        for (int light = 0; light < 2; light++) {
            byte[] def = frames.get(1 + light * 2).payload;
            // Offset 78 is 1 + 20 + 57, and here the period appears as 0x2C, 0x01, the reverse of
            // the play frame's order.
            assertEquals(light, frames.get(1 + light * 2).light);
            // The weather part follows CheckSum, Info (20) and Light (57): mode, cloud, two
            // probabilities, then the period low byte first.
            assertArrayEquals(new byte[] {3, 1, 0, 0, 0, 0, 0x2C, 0x01},
                    java.util.Arrays.copyOfRange(def, 2 + 78, 2 + 86));
        }

        press(page, R.id.page6_btn_save);
        assertEquals("Save Setting", ShadowToast.getTextOfLatestToast());
        // Save writes mode 3, cloud 1, both probabilities 0 and period 300 under [UI-Weather].
        assertTrue(new String(Files.readAllBytes(cfg.toPath()))
                .contains("[UI-Weather]\n        3,  1,   0,   0, 300,"));
    }
}
