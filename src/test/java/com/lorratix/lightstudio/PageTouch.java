/*
 * Turns reference-page positions or view ids into screen taps, and drives the selection wheel.
 */
package com.lorratix.lightstudio;

import static com.lorratix.lightstudio.stubs.LightStudioStart.tap;
import static com.lorratix.lightstudio.stubs.LightStudioStart.touch;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/** Touches on a page, at places of the 580 x 940 reference page or of its views. */
public class PageTouch {
    /** Text size 24 sp (72 px at xxhdpi) plus the pages' expand size 30. */
    public static final int WHEEL_ROW = 102;

    /**
     * Scales the point (x, y), with size w x h, from the reference page to the screen, calling
     * getDisplayArea before translatePoint.
     */
    public static Rect box(Activity page, int x, int y, int w, int h) {
        ScrScale scale = new ScrScale(page);
        scale.getDisplayArea();
        return scale.translatePoint(new int[] {x, y}, w, h);
    }

    public static void tapBox(Activity page, int x, int y, int w, int h) {
        Rect r = box(page, x, y, w, h);
        tap(page, r.centerX(), r.centerY());
    }

    /**
     * Taps the centre of the view from its window location, so a view with that id must be present
     * and laid out on the page.
     */
    public static void press(Activity page, int id) {
        View view = page.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(page, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** Drags the open wheel by rows (up when positive), then taps it. */
    public static void pick(Activity page, int rows) {
        View wheel = page.findViewById(R.id.selWheel);
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        float x = at[0] + wheel.getWidth() / 2f;
        float y = at[1] + wheel.getHeight() / 2f;
        if (rows != 0) {
            touch(page, MotionEvent.ACTION_DOWN, x, y);
            // A positive rows value drags up rows * 102 px, for example 408 px for 4 rows; rows 0
            // only taps and keeps the row shown. The final tap must close the wheel.
            touch(page, MotionEvent.ACTION_MOVE, x, y - rows * WHEEL_ROW);
            touch(page, MotionEvent.ACTION_UP, x, y - rows * WHEEL_ROW);
        }
        tap(page, x, y);
        assertEquals(View.GONE, wheel.getVisibility());
    }
}
