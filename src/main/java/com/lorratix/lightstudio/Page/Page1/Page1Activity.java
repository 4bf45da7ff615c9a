/*
 * Shows a clock page for six devices, L01 to L06, with the current date and time, one time per
 * device, and a wheel for editing each device's hour, minute and second values held in
 * mBle.mUi.Clock_timeL0x. initBoundary turns design-space coordinates into screen rects. DrawView
 * paints into those rects, and the touch listener hit-tests the same rects to choose which value
 * the one shared wheel edits. curSelX, curSelY, specTimeSel and curSelRange carry that choice from
 * the tap to the wheel click that writes the new value back. A once-per-second ticker refreshes
 * the time text, and the Update button saves settings, sends a time-sync command and follows its
 * progress through mHandler.
 */
package com.lorratix.lightstudio.Page.Page1;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorratix.lightstudio.Im.cImDef;
import com.lorratix.lightstudio.Im.cImPkg;
import com.lorratix.lightstudio.Im.cImUi;
import com.lorratix.lightstudio.ImDialog;
import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.R;
import com.lorratix.lightstudio.ScrScale;
import com.lorratix.lightstudio.TransferListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Activity for the device clock page; all drawing and hit-testing depend on the rects built in
 * initBoundary during onCreate.
 */
public class Page1Activity extends Activity {
    private static final String TAG = Page1Activity.class.getSimpleName();
    private LightStudioApp mBle;

    private ImDialog dlgProgress;
    private AbsoluteLayout mLayout;
    private DrawView mView;
    private ImageView page1;
    private ImageButton BtnReturn, BtnSyncByPc, BtnSyncByManual, BtnUpdate;
    private ArrayWheelAdapter arrayWheel;
    private WheelView selWheel;
    private ScrScale mScale;
    /**
     * 24-hour pattern for the current-time line, e.g. "14:05:09".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    private Calendar mTime;
    /**
     * Index 0 is blank because Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so
     * weekday 2 picks "MON".
     */
    final String[] strWeek = new String[]{"   ", "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    private String mStrTimeNow;
    private Handler handler;

    /**
     * One flag per device, filled by getOnlineL0x when a connect-info reply arrives; 0 draws that
     * row light gray, any other value draws it black.
     */
    private int[] onL0x = new int[]{0, 0, 0, 0, 0, 0};

    /**
     * curSelY is the device row (0..5) and curSelX the field (0 hour, 1 minute, 2 second) being
     * edited, both -1 when none is; curSelRange is the largest value that field allows.
     */
    private int curSelX = -1, curSelY = -1, curSelRange = 0;
    /**
     * Largest value per field, indexed like curSelX: hour 23, minute 59, second 59.
     */
    private final int[] SEL_RANGE = {23, 59, 59};
    /**
     * Box sizes in design space; translatePoint scales them together with each left-top point.
     */
    final int BOX_WIDTH = 70, BOX_HEIGHT = 37, BOX_WIDTH_L0x = 42;

    /**
     * specTimeSel is the debug-time field (0..2) being edited, or -1; cntSpecTimeHit counts
     * consecutive taps inside rectSpecTimeHit, up to 3.
     */
    private int specTimeSel = -1, cntSpecTimeHit = 0;

    /**
     * Left-top points in design space, one row per device; the rows are 46 apart, and the same y
     * values are reused by the hour, minute, second and time columns below.
     */
    private int[][] _posL0x = { // XY {L01}, {L02}, ..., {L06}
            {45, 323},        // Start Left_Top
            {45, 369},        // Start Left_Top
            {45, 415},        // Start Left_Top
            {45, 461},        // Start Left_Top
            {45, 507},        // Start Left_Top
            {45, 553},        // Start Left_Top
    };
    private int[][] _posHr = {  // XY {L01}, {L02}, ..., {L06}
            {111, 323},       // Start Left_Top
            {111, 369},       // Start Left_Top
            {111, 415},       // Start Left_Top
            {111, 461},       // Start Left_Top
            {111, 507},       // Start Left_Top
            {111, 553},       // Start Left_Top
    };
    private int[][] _posMin = {  // XY {L01}, {L02}, ..., {L06}
            {199, 323},       // Start Left_Top
            {199, 369},       // Start Left_Top
            {199, 415},       // Start Left_Top
            {199, 461},       // Start Left_Top
            {199, 507},       // Start Left_Top
            {199, 553},       // Start Left_Top
    };
    private int[][] _posSec = {  // XY {L01}, {L02}, ..., {L06}
            {287, 323},       // Start Left_Top
            {287, 369},       // Start Left_Top
            {287, 415},       // Start Left_Top
            {287, 461},       // Start Left_Top
            {287, 507},       // Start Left_Top
            {287, 553},       // Start Left_Top
    };
    private int[][] _posTime = {  // XY {L01}, {L02}, ..., {L06}
            {400, 323},       // Start Left_Top
            {400, 369},       // Start Left_Top
            {400, 415},       // Start Left_Top
            {400, 461},       // Start Left_Top
            {400, 507},       // Start Left_Top
            {400, 553},       // Start Left_Top
    };
    /**
     * Given as left, top, right, bottom, so these go through translateRect rather than
     * translatePoint.
     */
    private int[] _posSync = {53, 115, 94, 157};                // Left_Top, Right_Bottom
    private int[] _posManual = {53, 248, 94, 290};             // Left_Top, Right_Bottom
    private int[] _posTimeNow = {273, 155, 499, 200};        // Left_Top, Right_Bottom
    private int[] _pos_SpecTimeHit = {73, 822, 110, 869};               // Left_Top, Right_Bottom
    /**
     * Left-top points of the hour, minute and second fields of the debug time, 88 apart in x.
     */
    private int[][] _pos_SpecTime = {  // XY {Start Left_Top} {hr}, {min}, {sec}
            {315, 713},                                            // Start Left_Top
            {403, 713},                                            // Start Left_Top
            {491, 713}                                            // Start Left_Top
    };

    /**
     * Screen-space rects filled by initBoundary; they stay null until it runs, so drawing and
     * touch handling must come after it.
     */
    private Rect[] rectSpecTime = new Rect[3];
    private Rect rectSync, rectManual, rectTimeNow, rectSpecTimeHit, rectBmpSpecTime;
    private Rect[] rectL0x = new Rect[6];
    private Rect[][] rectSel = new Rect[6][3];    // L01~L06 {hr,min,sec}
    private Rect[] rectTime = new Rect[6];
    private Bitmap bmpSpecTime;

    /**
     * Builds every screen rect from the design tables through ScrScale, after getDisplayArea has
     * measured the display.
     */
    void initBoundary() {
        mScale = new ScrScale(this);
        int m;

        mScale.getDisplayArea();
        for (m = 0; m < 6; m++) {
            rectL0x[m] = mScale.translatePoint(_posL0x[m], BOX_WIDTH_L0x, BOX_HEIGHT);

            rectSel[m][0] = mScale.translatePoint(_posHr[m], BOX_WIDTH, BOX_HEIGHT);
            rectSel[m][1] = mScale.translatePoint(_posMin[m], BOX_WIDTH, BOX_HEIGHT);
            rectSel[m][2] = mScale.translatePoint(_posSec[m], BOX_WIDTH, BOX_HEIGHT);

            rectTime[m] = mScale.translatePoint(_posTime[m], BOX_WIDTH, BOX_HEIGHT);
        }
        rectSync = mScale.translateRect(_posSync);
        rectManual = mScale.translateRect(_posManual);
        rectTimeNow = mScale.translateRect(_posTimeNow);
        rectSpecTimeHit = mScale.translateRect(_pos_SpecTimeHit);
        for (m = 0; m < 3; m++) {
            rectSpecTime[m] = mScale.translatePoint(_pos_SpecTime[m], BOX_WIDTH, BOX_HEIGHT);
        }
        // Spans from the hour field's left-top to the second field's right-bottom: design x 315 to
        // 491+70=561, y 713 to 713+37=750; the debug bitmap is scaled to this width.
        rectBmpSpecTime = mScale.translateRect(_pos_SpecTime[0][0], _pos_SpecTime[0][1],
                _pos_SpecTime[2][0] + BOX_WIDTH, _pos_SpecTime[2][1] + BOX_HEIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page1);

        mLayout = (AbsoluteLayout) findViewById(R.id.page1_layout);
        // DrawView is added on top of the layout and takes all touches for the field rects.
        mView = new DrawView(this);
        mLayout.addView(mView);
        mView.setOnTouchListener(viewObjListener);
        page1 = (ImageView) findViewById(R.id.page1);
        page1.setImageResource(R.drawable.page1);

        mBle = (LightStudioApp) getApplication();
        BtnUpdate = (ImageButton) findViewById(R.id.page1_btn_update);
        initBoundary();

        selWheel = (WheelView) findViewById(R.id.selWheel);
        // Placeholder items ("05" down to "-5"); each field hit replaces them through AssignItem
        // with a list sized for that field.
        arrayWheel = new ArrayWheelAdapter<String>(this, initWheelItemText_2way(5));
        arrayWheel.setTextColor(Color.BLUE);
        arrayWheel.setTextSize(24);
        selWheel.setViewAdapter(arrayWheel);
        selWheel.setCyclic(false);
        selWheel.setExpandSize(40, 30);
        selWheel.setShadowColor(0x00000000, 0x00000000, 0x00000000);
        selWheel.setWheelBackground(R.drawable.wheel_bg);
        selWheel.setWheelForeground(R.drawable.wheel_val);
        selWheel.addClickingListener(onWheelClickedListener);
        selWheel.addScrollingListener(onWheelScrollListener);

        // addListener looks up BtnSyncByPc and BtnSyncByManual, so it has to run before the
        // Clock_Mode block below uses them.
        addListener();
        cntSpecTimeHit = 0;
        bmpSpecTime = BitmapFactory.decodeResource(getResources(), R.drawable.page1_spec_time);

        mTime = Calendar.getInstance();
        handler = new Handler();
        // Posts the first tick, which then reschedules itself each second until onDestroy removes
        // it.
        handler.post(mSecondTicker);

            // 设置悬浮按钮状态
        if(mBle.mUi.Clock_Mode == cImUi.SYNC_BY_PC) {
            BtnSyncByPc.setImageResource(R.drawable.checkbox_yes);
            BtnSyncByManual.setImageResource(R.drawable.checkbox_no);
        } else {
            BtnSyncByPc.setImageResource(R.drawable.checkbox_no);
            BtnSyncByManual.setImageResource(R.drawable.checkbox_yes);
        }
        // A reply with IMLCMD_REMOTE_GET_CONNECT_INFO_BT is handled by the listener set in
        // addListener, which fills onL0x.
        mBle.getConnectInfo();
    }


    /**
     * Reuses mTime and builds, for example, "MON  14:05:09" (weekday, two spaces, time), then asks
     * DrawView to repaint.
     */
    private void onTimeChanged() {
        int weekday;
        mTime.setTimeInMillis(System.currentTimeMillis());
        String time = dateFormat.format(mTime.getTime());
        weekday = mTime.get(Calendar.DAY_OF_WEEK);
        mStrTimeNow = strWeek[weekday] + "  " + time;
        mView.invalidate();
    }

    /**
     * Full-screen overlay that paints the current time, each device's time and fields, and the
     * optional debug-time panel.
     */
    private class DrawView extends View {
        public DrawView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            int color, need_gray_x;
            int[] offs;
            long millisec;
            paint.setTextSize(60);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

            Calendar c = Calendar.getInstance();
            paint.setColor(Color.rgb(248, 140, 0));
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mStrTimeNow, rectTimeNow.left, rectTimeNow.top + 60, paint);
            c.setTimeInMillis(System.currentTimeMillis());
            // One base time for the whole frame, which depends on Clock_Debug; each device row
            // below derives its shown time from it with tmSetOffset and that row's Clock_timeL0x
            // values.
            millisec = mBle.tmGetMs(mBle.mUi.Clock_Debug, c);
            for (int dev = 0; dev < 6; dev++) {
                //Background_Color
                if (onL0x[dev] == 0)
                    color = Color.LTGRAY;
                else {
                    paint.setColor(Color.BLACK);
                    color = Color.BLACK;
                }
                paint.setColor(color);
                //ClockTime
                paint.setTextAlign(Paint.Align.LEFT);
                offs = mBle.mUi.Clock_timeL0x[dev];
                mBle.tmSetOffset(c, millisec, offs);
                String str_time = df.format(c.getTime());
                canvas.drawText(str_time, rectTime[dev].left, rectTime[dev].top + 60, paint);
                //Device Name
                canvas.drawText(String.format("L0%d",dev+1), rectL0x[dev].left, rectL0x[dev].top + 60, paint);

                // Only the selected row gets a gray field, so the field under the open wheel is
                // drawn light gray and the rest use the row colour.
                need_gray_x = (dev == curSelY) ? curSelX : -1;
                paint.setTextAlign(Paint.Align.CENTER);
                for (int n = 0; n < 3; n++) {
                    paint.setColor((need_gray_x == n) ? Color.LTGRAY : color);
                    // Vertical position is ((top + bottom + 30) / 2) + BOX_HEIGHT/4 in integer
                    // math; for a rect from 323 to 360 that gives 356 + 9 = 365 as the baseline.
                    canvas.drawText(String.format("%02d", mBle.mUi.Clock_timeL0x[dev][n]),
                            (rectSel[dev][n].left + rectSel[dev][n].right) / 2,
                            (rectSel[dev][n].top + rectSel[dev][n].bottom + 30) / 2 + BOX_HEIGHT/4, paint);
                }

            }
            // The debug panel is drawn only while Clock_Debug is on; three taps in rectSpecTimeHit
            // toggle it in checkSpecTimeHit.
            if (mBle.mUi.Clock_Debug) {
                Bitmap bmpT, bmpDst;
                Paint p = new Paint();
                Matrix matrix = new Matrix();
                bmpT = Bitmap.createBitmap(bmpSpecTime.getWidth(), bmpSpecTime.getHeight(), bmpSpecTime.getConfig());
                Canvas canT = new Canvas(bmpT);

                // Uniform scale from bitmap width to rect width; a 200-pixel-wide bitmap into a
                // 400-pixel rect gives 2.0 on both axes, keeping the aspect ratio.
                float scale = (float)rectBmpSpecTime.width()/(float)bmpSpecTime.getWidth();
                canT.drawBitmap(bmpSpecTime, 0, 0, p);

                matrix.postScale(scale, scale);
                p.setStyle(Paint.Style.FILL);
                bmpDst = Bitmap.createBitmap(bmpT, 0, 0, bmpT.getWidth(), bmpT.getHeight(), matrix, true);
                canvas.drawBitmap(bmpDst, rectBmpSpecTime.left, rectBmpSpecTime.top, paint);
                for (int n = 0; n < 3; n++) {
                    paint.setColor(((specTimeSel == n) ? Color.LTGRAY : Color.BLACK));
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(String.format("%02d", mBle.mUi.Clock_DebugT[n]),
                            (rectSpecTime[n].left + rectSpecTime[n].right) / 2,
                            (rectSpecTime[n].top + rectSpecTime[n].bottom + 30) / 2 + BOX_HEIGHT/4, paint);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the progress handler registered by the Update button, so later progress messages
        // are not routed to this page.
        mBle.clr_bar1_handle();
        if (dlgProgress != null) dlgProgress.dismiss();
        // Stops the ticker; without this it keeps posting itself and invalidating a destroyed
        // view.
        handler.removeCallbacks(mSecondTicker);
        selWheel.removeClickingListener(onWheelClickedListener);
        selWheel.removeScrollingListener(onWheelScrollListener);
        // Drops the BLE listener registered in addListener.
        mBle.removeOnBleListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any focus change closes the wheel, but the selection fields are left as they are.
        selWheel.setVisibility(View.GONE);
        if (hasFocus) {
            // Buttons are placed here because view sizes are known only after layout: Update sits
            // 30 pixels from the right edge and 1 from the bottom, and the two checkboxes go over
            // their scaled rects.
            mScale.reLayout(BtnUpdate,
                    mView.getRight() - BtnUpdate.getWidth() - 30,
                    mView.getBottom() - BtnUpdate.getHeight() - 1);
            mScale.reLayout(BtnSyncByPc, rectSync);
            mScale.reLayout(BtnSyncByManual, rectManual);
        }
    }


    /**
     * Opens a progress dialog for a transfer; its Cancel button only sets mStopTransfer, and the
     * dialog is closed by mHandler.
     */
    public void set_progressDialog() {
        dlgProgress = new ImDialog(this);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setMessage("");
        dlgProgress.setIndeterminate(false);

        dlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                mBle.mStopTransfer = true;
            }
        });
        dlgProgress.show();
    }


    private final Runnable mSecondTicker = new Runnable() {
        @Override
        public void run() {
            onTimeChanged();
            long now = SystemClock.uptimeMillis();
            // Aligns the next tick to the next whole second of uptime: now 12345 gives 12345 + 655
            // = 13000; when now is already a multiple of 1000, a full 1000 is added.
            long next = now + (1000 - now % 1000);

            handler.postAtTime(mSecondTicker, next);
        }
    };

    /**
     * Receives progress messages (what 170) once set_bar1_handle has registered it; stop 1 closes
     * the dialog, stop 2 shows "Error" and lets the user cancel it, and any other value leaves the
     * dialog as it is.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 170:
                    Bundle bundle = msg.getData();
                    bundle.getString("msg");
                    bundle.getInt("total");
                    bundle.getInt("now");
                    int stop = bundle.getInt("stop");
                    if (stop == 1) {

                        dlgProgress.dismiss();
                        mBle.clr_bar1_handle();
                    } else if (stop == 2) {
                        dlgProgress.setMessage("Error");
                        dlgProgress.setCancelable(true);
                        mBle.clr_bar1_handle();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds 2*range+1 items from range down to -range; range 23 gives 47 items "23" ... "00" ...
     * "-23", so index i shows range - i.
     */
    String[] initWheelItemText_2way(int range) {

        int m, n;
        String[] item = new String[range * 2 + 1];
        for (m = 0, n = range; m < item.length; m++, n--)
            item[m] = String.format("%02d", n);
        return item;
    }

    /**
     * Builds range+1 items from range down to 0, so values picked from it are never negative;
     * index i again shows range - i.
     */
    String[] initWheelItemText_1way(int range) {

        int m, n;
        String[] item = new String[range * 1 + 1];
        for (m = 0, n = range; m < item.length; m++, n--)
            item[m] = String.format("%02d", n);
        return item;
    }

    /**
     * Selects item offs and then moves and sizes the wheel to cover src, 2 pixels taller, through
     * its AbsoluteLayout parameters.
     */
    void setWheelRect(Rect src, int offs) {

        selWheel.setCurrentItem(offs);
        selWheel.invalidateWheel(true);
        selWheel.setVisibility(View.VISIBLE);
        selWheel.bringToFront();

        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) selWheel.getLayoutParams();
        layoutParams.x = src.left;
        layoutParams.y = src.top;
        layoutParams.width = src.width();
        layoutParams.height = src.height() + 2;
        selWheel.setLayoutParams(layoutParams);
    }



    /**
     * Scans all 18 field rects row by row, and the first one containing the point wins; it records
     * the selection, cancels any debug-field selection and opens the wheel on the current value.
     */
    private boolean checkRectSelHit(int x, int y) {
        int sx, sy;
        for (sy = 0; sy < 6; sy++) {
            for (sx = 0; sx < 3; sx++) {
                if (rectSel[sy][sx].contains(x, y)) {
                    // found a match collider
                    curSelX = sx;
                    curSelY = sy;
                    curSelRange = SEL_RANGE[sx];
                    specTimeSel = -1;
                    arrayWheel.AssignItem(initWheelItemText_2way(curSelRange));
                    // The start index is range minus value, so minute 15 with range 59 opens at
                    // index 44, which shows "15".
                    setWheelRect(rectSel[curSelY][curSelX], curSelRange - mBle.mUi.Clock_timeL0x[sy][sx]);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts every tap that reaches it, which is every ACTION_DOWN outside the device fields; a
     * tap outside rectSpecTimeHit resets the count, so three taps in a row inside it toggle
     * Clock_Debug and reset the count.
     */
    private boolean checkSpecTimeHit(int x, int y) {
        int sx;
        cntSpecTimeHit++;
        if(cntSpecTimeHit >= 3)
            cntSpecTimeHit = 3;
        if( !rectSpecTimeHit.contains(x, y))
            cntSpecTimeHit = 0;
        if(cntSpecTimeHit == 3) {
            mBle.mUi.Clock_Debug = !mBle.mUi.Clock_Debug;
            cntSpecTimeHit = 0;
            mView.invalidate();
        }
        // Debug fields can be hit only while the panel is shown; they use the one-way list, so
        // values run from range down to 0.
        if(mBle.mUi.Clock_Debug) {
            for (sx = 0; sx < 3; sx++) {
                if (rectSpecTime[sx].contains(x, y)) {
                    // found a match collider
                    curSelX = -1;
                    curSelY = -1;
                    curSelRange = SEL_RANGE[sx];
                    specTimeSel = sx;
                    arrayWheel.AssignItem(initWheelItemText_1way(curSelRange));
                    setWheelRect(rectSpecTime[sx], curSelRange - mBle.mUi.Clock_DebugT[sx]);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On ACTION_DOWN, device fields are tested first and then the debug area; the do/while(false)
     * lets a hit break out to return true, while a miss closes any open selection and returns
     * false.
     */
    private View.OnTouchListener viewObjListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            boolean flag;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    do {
                        if (checkRectSelHit(x, y)) {
                            mView.invalidate();
                            break;
                        }
                        flag = checkSpecTimeHit(x, y);
                        if (flag) {
                            mView.invalidate();
                            break;
                        }
                        // Closes the wheel only when something was selected, avoiding a repaint on
                        // empty taps.
                        if ((curSelX >= 0) || (curSelY >= 0) || (specTimeSel >= 0)) {
                            selWheel.setVisibility(View.GONE);
                            curSelX = -1;
                            curSelY = -1;
                            specTimeSel = -1;
                            mView.invalidate();
                        }
                        return false;
                    } while (false);
                    return true;
            }
            return false;
        }
    };

    /**
     * Turns the clicked index back into a value as curSelRange - sel, e.g. range 59 and index 44
     * give 15; the first branch clears specTimeSel, so one click writes at most one value.
     */
    OnWheelClickedListener onWheelClickedListener = new OnWheelClickedListener() {
        @Override
        public void onItemClicked(WheelView wheel, int sel) {
            Log.i(TAG, "click sel =" + sel);
            selWheel.setVisibility(View.GONE);
            if (curSelX >= 0) {
                mBle.mUi.Clock_timeL0x[curSelY][curSelX] = curSelRange - sel;
                curSelX = -1;
                curSelY = -1;
                specTimeSel = -1;
                mView.invalidate();
            }
            if (specTimeSel >= 0) {
                // Debug values are at most 59, so the byte cast keeps them unchanged.
                mBle.mUi.Clock_DebugT[specTimeSel] = (byte)(curSelRange - sel);
                curSelX = -1;
                curSelY = -1;
                specTimeSel = -1;
                mView.invalidate();
            }
        }
    };

    OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        public void onScrollingFinished(WheelView wheel) {
            wheel.getCurrentItem();
        }
    };

    public void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    private void test() {
    }


    public void addListener() {
        // Registers the BLE receive callback; onDestroy removes it again.
        mBle.setOnBleListener(new TransferListener() {

            // implement the interface function to get the callback
            // !!!!!! should set the handler to NULL after leave activity to avoid the system crash
            @Override
            public void onBleRx(int len, byte[] data) {
                Log.d(TAG, "onBleRx : callback");
                cImPkg rpkg = new cImPkg(data);
                switch (rpkg.cmd) {
                    case cImDef.IMLCMD_REMOTE_GET_CONNECT_INFO_BT:
                        // Refreshes which devices are online; the next repaint reads onL0x for the
                        // row colours.
                        mBle.getOnlineL0x(onL0x);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void OnBleError() {
            }
        });
        BtnSyncByPc = (ImageButton) findViewById(R.id.page1_check_sync);
        BtnSyncByManual = (ImageButton) findViewById(R.id.page1_check_manual);
        BtnUpdate = (ImageButton) findViewById(R.id.page1_btn_update);
        BtnReturn = (ImageButton) findViewById(R.id.page1_return);


        BtnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        BtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings are saved and mHandler is registered before the command is sent, so
                // progress messages for this sync reach the dialog.
                mBle.SaveSetting();
                mBle.set_bar1_handle(mHandler);
                set_progressDialog();
                byte[] wr_time = new byte[2];
                // The first byte tells the device whether debug time is in use: 1 when Clock_Debug
                // is on, else 0.
                wr_time[0] = (byte) ( !mBle.mUi.Clock_Debug ? 0: 1);
                mBle.exe_Cmd(cImDef.IMHID_STATE_TIME_SYNC, wr_time);
            }
        });

        BtnSyncByPc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two checkboxes act as a radio pair: each click sets Clock_Mode and swaps
                // both images, and the same images are restored from Clock_Mode in onCreate.
                mBle.mUi.Clock_Mode  = cImUi.SYNC_BY_PC;
                BtnSyncByPc.setImageResource(R.drawable.checkbox_yes);
                BtnSyncByManual.setImageResource(R.drawable.checkbox_no);
            }
        });

        BtnSyncByManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBle.mUi.Clock_Mode  = cImUi.SYNC_BY_MANUAL;
                BtnSyncByPc.setImageResource(R.drawable.checkbox_no);
                BtnSyncByManual.setImageResource(R.drawable.checkbox_yes);
            }
        });
    }
}
