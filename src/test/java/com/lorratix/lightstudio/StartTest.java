/*
 * Checks the app's first start under Robolectric. The application is created before the test body
 * runs, so its own startup must already have copied the raw light_studio resource byte for byte to
 * LightStudio/LightStudio.cfg on external storage. That startup must also have toasted that
 * loading succeeded. Launching the launcher activity and tapping it must then start
 * DeviceScanActivity.
 */
package com.lorratix.lightstudio;

import static com.lorratix.lightstudio.stubs.LightStudioStart.launch;
import static com.lorratix.lightstudio.stubs.LightStudioStart.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.lorratix.lightstudio.BLE.DeviceScanActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartWritesTheDefaultCfgAndLoadsIt_andATapOnTheWelcomeScreenOpensTheScan() throws Exception {
        LightStudioApp app = (LightStudioApp) RuntimeEnvironment.getApplication();
        File cfg = new File(Environment.getExternalStorageDirectory(), "LightStudio/LightStudio.cfg");
        byte[] raw = app.getResources().openRawResource(R.raw.light_studio).readAllBytes();
        assertArrayEquals(raw, Files.readAllBytes(cfg.toPath()));
        assertEquals("LoadSetting Success !", ShadowToast.getTextOfLatestToast());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = launch(launcher);
        tap(welcome, 900, 1700);
        // getNextStartedActivity only returns the intent the tap started, so the scan activity
        // itself is never created here.
        assertEquals(DeviceScanActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
