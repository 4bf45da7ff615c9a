package com.lorratix.lightstudio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lorratix.lightstudio.BLE.UartBleService;
import com.lorratix.lightstudio.LightStudioApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        RemoteStandIn remote = new RemoteStandIn("LightStudio Remote", ADDRESS, 1, 2);
        remote.install(app);
        bindService(app);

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

    /** Hands the real service's binder to every bindService for it, as Android would. */
    public static UartBleService bindService(Application app) {
        Intent intent = new Intent(app, UartBleService.class);
        UartBleService service = Robolectric.setupService(UartBleService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, UartBleService.class), service.onBind(intent));
        return service;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    /** Runs the main looper until cond holds, as the app's worker thread gets on. */
    public static void idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Saves the activity's screen as target/screens/<name>.png and prints its name. */
    static void show(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
