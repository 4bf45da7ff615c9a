package kankan.wheel.widget;

import static com.lorratix.lightstudio.PageTouch.pick;
import static com.lorratix.lightstudio.PageTouch.tapBox;
import static com.lorratix.lightstudio.stubs.LightStudioStart.connectRemote;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openMain;
import static com.lorratix.lightstudio.stubs.LightStudioStart.openPage;
import static org.junit.Assert.assertEquals;

import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.Page.Page2.Page2Activity;
import com.lorratix.lightstudio.Page.Page4.Page4Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    private final LightStudioApp app = (LightStudioApp) RuntimeEnvironment.getApplication();

    @Test
    public void aCyclicWheelMovesOneItemPerRowDragged_andWrapsPastItsEnds() throws Exception {
        connectRemote(app);
        Page4Activity page = openPage(openMain(app), 4);
        tapBox(page, 188, 402, 83, 37);
        pick(page, 1);
        assertEquals(1, app.mUi.ProgDisp_Prog);
        tapBox(page, 188, 402, 83, 37);
        // From 1, two back gives 7, so this wheel wraps from 0 to 7 and holds eight items (0-7);
        // the next pick of one from 7 wraps forward to 0.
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
        // Ten forward stops at the last item, 7; then 7 - 2 gives 5; then 5 - 9 would be -4 and
        // stops at the first item, 0.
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
