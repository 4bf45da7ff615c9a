package kankan.wheel.widget;

import static com.lorratix.lightstudio.stubs.LightStudioStart.connectRemote;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openMain;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openPage;
import static com.lorratix.lightstudio.stubs.LightStudioStart.tap;
import static com.lorratix.lightstudio.stubs.LightStudioStart.touch;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.Page.Page2.Page2Activity;
import com.lorratix.lightstudio.Page.Page4.Page4Activity;
import com.lorratix.lightstudio.R;
import com.lorratix.lightstudio.ScrScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    /** Text size 24 plus the pages' expand size 30. */
    private static final int ROW = 54;
    private final LightStudioApp app = (LightStudioApp) RuntimeEnvironment.getApplication();

    /** Taps the centre of a box given on the 580 x 940 reference page. */
    static void tapBox(Activity page, int x, int y, int w, int h) {
        ScrScale scale = new ScrScale(page);
        scale.getDisplayArea();
        Rect r = scale.translatePoint(new int[] {x, y}, w, h);
        tap(page, r.centerX(), r.centerY());
    }

    /** Drags the wheel by rows (up when positive), then taps it. */
    static void pick(Activity page, int rows) {
        View wheel = page.findViewById(R.id.selWheel);
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        float x = at[0] + wheel.getWidth() / 2f;
        float y = at[1] + wheel.getHeight() / 2f;
        if (rows != 0) {
            touch(page, MotionEvent.ACTION_DOWN, x, y);
            touch(page, MotionEvent.ACTION_MOVE, x, y - rows * ROW);
            touch(page, MotionEvent.ACTION_UP, x, y - rows * ROW);
        }
        tap(page, x, y);
        assertEquals(View.GONE, wheel.getVisibility());
    }

    @Test
    public void aCyclicWheelMovesOneItemPerRowDragged_andWrapsPastItsEnds() throws Exception {
        connectRemote(app);
        Page4Activity page = openPage(openMain(app), 4);
        tapBox(page, 188, 402, 83, 37);
        pick(page, 1);
        assertEquals(1, app.mUi.ProgDisp_Prog);
        tapBox(page, 188, 402, 83, 37);
        pick(page, -2);
        assertEquals(7, app.mUi.ProgDisp_Prog);
        tapBox(page, 188, 402, 83, 37);
        pick(page, 1);
        assertEquals(0, app.mUi.ProgDisp_Prog);
    }

    @Test
    public void aNonCyclicWheelStopsAtItsEnds() throws Exception {
        connectRemote(app);
        Page2Activity page = openPage(openMain(app), 2);
        tapBox(page, 110, 547, 77, 33);
        pick(page, 10);
        assertEquals(7, app.mUi.Light_Prog[0][3]);
        tapBox(page, 110, 547, 77, 33);
        pick(page, -2);
        assertEquals(5, app.mUi.Light_Prog[0][3]);
        tapBox(page, 110, 547, 77, 33);
        pick(page, -9);
        assertEquals(0, app.mUi.Light_Prog[0][3]);
    }
}
