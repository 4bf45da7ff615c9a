/*
 * Runs the app under Robolectric against a RemoteStandIn reached through LightStudioStart. The
 * tests cover scanning and picking the remote, reading pairings on page 1, closing the link, the
 * main menu's hit areas, decoding of a reply frame, and giving up when the remote stays silent.
 * Each step of the link completes only after callbacks run, so waits go through idleUntil with a
 * time limit.
 */
package com.lorratix.lightstudio.BLE;

import static com.lorratix.lightstudio.stubs.LightStudioStart.ADDRESS;
import static com.lorratix.lightstudio.stubs.LightStudioStart.close;
import static com.lorratix.lightstudio.stubs.LightStudioStart.connectRemote;
import static com.lorratix.lightstudio.stubs.LightStudioStart.idleUntil;
import static com.lorratix.lightstudio.stubs.LightStudioStart.launch;
import static com.lorratix.lightstudio.stubs.LightStudioStart.launchNext;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openMain;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openPage;
import static com.lorratix.lightstudio.stubs.LightStudioStart.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.ListView;

import com.lorratix.lightstudio.Im.cImPkg;
import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.MainActivity;
import com.lorratix.lightstudio.ScrScale;
import com.lorratix.lightstudio.TransferListener;
import com.lorratix.lightstudio.stubs.RemoteStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleTest {
    private final LightStudioApp app = (LightStudioApp) RuntimeEnvironment.getApplication();
    private final RemoteStandIn remote = connectRemote(app);

    @Test
    public void thePickedDeviceOpensTheConnectedMainMenu_page1ReadsThePairing_andLeavingCloses() throws Exception {
        DeviceScanActivity scan = launch(new Intent(app, DeviceScanActivity.class));
        ListView list = scan.getListView();
        assertEquals(1, list.getCount());
        assertEquals("LightStudio Remote\n" + ADDRESS, list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        // peekNextStartedActivity reads the intent without removing it from the queue.
        Intent intent = shadowOf(scan).peekNextStartedActivity();
        assertEquals(ADDRESS, intent.getStringExtra("DEVICE_ADDRESS"));
        assertEquals("LightStudio Remote", intent.getStringExtra("DEVICE_NAME"));
        MainActivity main = launchNext(scan);
        // The connection is ready once the descriptor write has succeeded and set
        // ImUartAct_GattCharValid.
        idleUntil(() -> app.bleService != null && app.bleService.ImUartAct_GattCharValid, 5000);

        openPage(main, 1);
        idleUntil(() -> app.mL0xExist[0], 5000);
        // The first frame sent after opening page 1 carries command 786, and the remote reports
        // the first two of six entries as paired.
        assertEquals(786, remote.frames().get(0).cmd);
        assertArrayEquals(new boolean[] {true, true, false, false, false, false}, app.mL0xExist);

        UartBleService service = app.bleService;
        close(main);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        service.onUnbind(new Intent(app, UartBleService.class));
        assertTrue(shadowOf(remote.gatt()).isClosed());
        assertFalse(service.ImUartAct_GattCharValid);
    }

    /**
     * Maps a point in the units ScrScale.translateRect takes to screen pixels, adds the status bar
     * height and taps there. It returns the started activity's intent, or null when the tap
     * started none. getNextStartedActivity removes the intent, so each call sees only its own tap.
     */
    private Intent tapMenu(MainActivity main, int x, int y) {
        ScrScale scale = new ScrScale(main);
        scale.getDisplayArea();
        Rect r = scale.translateRect(x, y, x, y);
        tap(main, r.left, r.top + scale.status_bar_height);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachTileOpensItsPage_aGapOpensNothing_andTheBannerOpensTheVendorPage() throws Exception {
        MainActivity main = openMain(app);
        // Tile centres, two columns by three rows, in page order.
        int[][] centres = {{149, 218}, {434, 218}, {149, 502}, {434, 502}, {149, 785}, {434, 785}};
        for (int page = 1; page <= 6; page++) {
            Intent intent = tapMenu(main, centres[page - 1][0], centres[page - 1][1]);
            assertEquals("com.lorratix.lightstudio.Page.Page" + page + ".Page" + page + "Activity",
                    intent.getComponent().getClassName());
            assertEquals(ADDRESS, intent.getStringExtra("DEVICE_ADDRESS"));
            assertEquals("LightStudio Remote", intent.getStringExtra("DEVICE_NAME"));
        }
        // A point between the tiles.
        assertNull(tapMenu(main, 291, 360));
        Intent web = tapMenu(main, 290, 40);
        // The banner starts an ACTION_VIEW intent for a web page instead of a page activity.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor-site.example/", web.getDataString());
    }

    @Test
    public void aReplyReadsItsCommandAndLengthAsUnsigned() {
        // A 10-byte header followed by 200 data bytes.
        byte[] rx = new byte[10 + 200];
        rx[4] = (byte) 0x90;
        rx[5] = 0x03;
        rx[6] = (byte) 200;
        rx[10 + 199] = 7;
        cImPkg pkg = new cImPkg(rx);
        // Bytes 4 and 5 form the command, low byte first: 0x90 and 0x03 give 0x0390. That stays
        // positive even though (byte) 0x90 is -112.
        assertEquals(0x0390, pkg.cmd);
        // Byte 6 holds 200, stored as -56 but read back as 200.
        assertEquals(200, pkg.len);
        // datS[199] is read from rx[209], so the data starts at byte 10.
        assertEquals(7, pkg.datS[199]);
    }

    @Test
    public void withTheRemoteSilentACommandEndsInOnBleErrorAfterTheRetries() throws Exception {
        openMain(app);
        remote.setSilent(true);
        boolean[] error = {false};
        app.setOnBleListener(new TransferListener() {
            @Override
            public void onBleRx(int len, byte[] data) {
            }

            @Override
            public void OnBleError() {
                error[0] = true;
            }
        });
        app.getConnectInfo();
        idleUntil(() -> error[0], 15000);
        // Five frames reached the remote, the first send and its repeats, before OnBleError fired.
        assertEquals(5, remote.frames().size());
    }
}
