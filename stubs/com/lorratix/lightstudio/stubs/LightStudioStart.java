// STAND-IN for Android, the host that runs the app under Robolectric: see the class comment and README.md.
package com.lorratix.lightstudio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lorratix.lightstudio.BLE.UartBleService;
import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.MainActivity;
import com.lorratix.lightstudio.ScrScale;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * STAND-IN for Android itself: starts LightStudio under Robolectric with the remote's stand-in
 * in range (L01 and L02 paired), hands bindService the real UartBleService, launches the
 * launcher activity and each activity the app starts, taps the welcome screen, picks the remote
 * from the scan, waits for the connected main menu, and saves each screen as a PNG under
 * target/screens. Run by `mvn test -Pstart`; its static helpers serve the tests the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightStudioStart {
    public static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void start() throws Exception {
        LightStudioApp app = (LightStudioApp) RuntimeEnvironment.getApplication();
        RemoteStandIn remote = connectRemote(app);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = launch(launcher);
        show(welcome);
        tap(welcome, 100, 200);
        Activity scan = launchNext(welcome);
        show(scan);
        ListView list = scan.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(0);
        Activity main = launchNext(scan);
        idleUntil(() -> app.bleService != null && app.bleService.ImUartAct_GattCharValid, 5000);
        show(main);
        System.out.println("main menu connected to " + app.deviceName + " (" + app.deviceAddress + "): "
                + app.bleService.ImUartAct_GattCharValid);
        System.out.println("remote received " + remote.frames().size() + " frames: " + remote.frames());
    }

    /** The remote in range with L01 and L02 paired, and the real service bound to the app. */
    public static RemoteStandIn connectRemote(LightStudioApp app) {
        RemoteStandIn remote = new RemoteStandIn("LightStudio Remote", ADDRESS, 1, 2);
        remote.install(app);
        bindService(app);
        return remote;
    }

    /** The main menu for the remote, as the scan opens it, once its UART is ready. */
    public static MainActivity openMain(LightStudioApp app) throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("DEVICE_NAME", "LightStudio Remote");
        intent.putExtra("DEVICE_ADDRESS", ADDRESS);
        MainActivity main = launch(intent);
        idleUntil(() -> app.bleService != null && app.bleService.ImUartAct_GattCharValid, 5000);
        return main;
    }

    /** Taps the centre of tile page (1-6) on the main menu and launches the page it starts. */
    public static <T extends Activity> T openPage(MainActivity main, int page) throws Exception {
        int[][] tiles = {{19, 89, 279, 347}, {304, 89, 564, 347}, {19, 373, 279, 631},
                {304, 373, 564, 631}, {19, 656, 279, 914}, {304, 656, 564, 914}};
        ScrScale scale = new ScrScale(main);
        scale.getDisplayArea();
        Rect tile = scale.translateRect(tiles[page - 1]);
        tap(main, tile.centerX(), tile.centerY() + scale.status_bar_height);
        return launchNext(main);
    }

    /** Hands the real service's binder to every bindService for it, as Android would. */
    public static UartBleService bindService(Application app) {
        Intent intent = new Intent(app, UartBleService.class);
        UartBleService service = Robolectric.setupService(UartBleService.class);
        // Every bind for this intent gets the binder from this one onBind call, made here before
        // any client binds, whereas Android calls onBind itself when the first client binds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, UartBleService.class), service.onBind(intent));
        return service;
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Creates, shows, focuses and draws the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        idle();
        controllers.put(controller.get(), controller);
        draw(controller.get());
        return controller.get();
    }

    /** Closes the activity as Android does when the user leaves it. */
    public static void close(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
        idle();
    }

    /** Runs what is due on the main looper, layout passes included. */
    public static void idle() {
        // Each call moves the main looper's clock 20 ms and runs only what falls due within that
        // span, whereas Android's looper keeps running on its own; later work waits for later
        // calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Launches the activity that from started last. */
    public static <T extends Activity> T launchNext(Activity from) throws ClassNotFoundException {
        return launch(shadowOf(from).getNextStartedActivity());
    }

    public static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    public static void tap(Activity activity, float x, float y) {
        // The up follows the down after the 20 ms that touch's idle moves the clock, a fixed hold
        // unlike a real finger's.
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    /** Runs the main looper for ms of real time, as a user holding a finger down. */
    public static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Each pass sleeps at least 10 ms of real time yet moves the looper clock 20 ms, so the
        // app can see up to about twice ms go by, not the ms a device would show.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Runs the main looper until cond holds, as the app's worker thread gets on. */
    public static void idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /** Draws the activity's window, as Android does when it shows it. */
    public static Bitmap draw(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the activity's screen as target/screens/<name>.png and prints its name. */
    static void show(Activity activity) throws Exception {
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
