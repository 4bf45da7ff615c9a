/*
 * Shows and edits a 24-hour, three-channel brightness program as a radar chart, with hours as
 * buttons on a circle and levels 0..20 as rings. The constructor copies the initial levels and
 * starts a 50 ms timer. The first onDraw computes all geometry once; later draws reuse it for the
 * buttons, rings and the outlines of each channel. A touch on an hour button or the center is
 * locked on press. The timer thread turns a held press into repeated steps, and clears the
 * selection after release, by posting messages to the Handler. setProgram and getProgram convert
 * levels to and from the bytes of cImLedProg.
 */
package com.lorratix.lightstudio.Page.Page3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorratix.lightstudio.Im.cImLedProg;
import com.lorratix.lightstudio.R;

import java.util.Timer;
import java.util.TimerTask;

class RadarGraphView extends View {
    private static final String TAG = RadarGraphView.class.getSimpleName();
    /**
     * One timer tick; the long-press delays and the selection timeout below are counted in these
     * ticks.
     */
    private final int TIMER_PERIOD_MS = 50;

    private int centerX;
    private int centerY;
    private Rect viewRect;
    private Rect rectCenter;
    private Rect hrRect;
    private Rect infoRect;
    private double radius;
    private int drawSize;

    /**
     * Radii of the outermost ring (level 20) and the inner edge (half of BTN_SIZE_INFO), set in
     * drawInit.
     */
    private int r_outer, r_inner;			// unit:pixel
    private int r_inc;						// unit:pixel
    /**
     * Levels 0..20; the center shows level*5 as a percent, so level 20 reads 100%.
     */
    final int LEVEL_NUM = 21;

    /**
     * Indexed by channel 0..2, the same index as editProgram's first dimension.
     */
    final int[] ch_line_color = {Color.rgb(248, 195, 0), Color.rgb(0, 147, 221), Color.rgb(109, 96, 158)};
    final int[] ch_color      = {Color.WHITE, Color.WHITE, Color.WHITE};

    /**
     * Starting levels for channel 0, one per hour; the constructor copies them into editProgram.
     */
    private int[] TestProg0 =
            {0 , 0 , 0 , 0 , 0 , 0,
                    1 , 1 , 1 , 1 , 1 , 1,
                    3 , 3 , 3 , 3 , 3 , 3,
                    5 , 5 , 5 , 5 , 5 , 5};

    private int[] TestProg1 =
            {2 , 2 , 2 , 2 , 2 , 2,
                    2 , 2 , 2 , 2 , 2 , 2,
                    2 , 2 , 2 , 2 , 2 , 2,
                    2 , 2 , 2 , 2 , 2 , 2};

    private int[] TestProg2 =
            {7 , 7 , 7 , 7 , 7 , 7,
                    7 , 7 , 7 , 7 , 7 , 7,
                    7 , 7 , 7 , 7 , 7 , 7,
                    7 , 7 , 7 , 7 , 7 , 7};

    /**
     * A daemon timer thread, so it does not keep the process alive.
     */
    private Timer timer = new Timer(true);
    private boolean initOk = false;
    private Rect[] rectBtnHr = new Rect[24];

    /**
     * Screen point of each hour and level, filled once by drawInit and used to draw the spokes.
     */
    private Point[][] ptGrid = new Point[24][21];
    private int[] radiusLevel = new int[21];
    /**
     * -1 means no hour is selected; otherwise 0..23.
     */
    private int hr_sel = -1;				//Current selected hour
    private int hr_act = -1;
    private int hr_sel_locked = -1;		    //Locked hour during press and hold
    private int hr_act_locked = -1;
    /**
     * 0 idle, 1 just pressed, 2 waiting for a long press, 3 repeating; advanced by MyTimerTask.
     */
    private int hr_press_state = 0;			//Records the press state
    /**
     * 0 means no clear is pending; release sets 100 ticks, about 5 s.
     */
    private int hr_continue_act = -1;		//Ticks left until the hour selection is cleared (checked by timer proc)
    private Bitmap[] mBmpCh = new Bitmap[3];
    private Bitmap mBmpHourSel;
    /**
     * Levels 0..20 indexed [channel][hour]; this is what drawing, touch and getProgram read.
     */
    private int[][] editProgram = new int[3][24];

    /**
     * Channel being edited (0..2); touch steps and the button bitmaps use it.
     */
    public int ch_sel = 0;
    /**
     * When true, drawProgram outlines all three channels, not just ch_sel.
     */
    public boolean ch_check_all = false;
    public int BTN_SIZE_HR = 100;
    public int BTN_SIZE_INFO = 210;
    public boolean enable = true;

    private int downX;
    private int downY;

    /**
     * Reads a signed byte as 0..255, so (byte)-1 gives 255.
     */
    public int b2i (byte b){
        return b & 0xff;
    }

    public RadarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Starts ticking at once. The task only acts when a press or a pending clear has set
        // state.
        timer.schedule(new MyTimerTask(), 0, TIMER_PERIOD_MS);

        for (int hr=0;hr<24;hr++){
            editProgram[0][hr] = TestProg0[hr];
            editProgram[1][hr] = TestProg1[hr];
            editProgram[2][hr] = TestProg2[hr];
        }

        // Decoded once; drawHourBtn scales them into each button rect.
        mBmpHourSel = BitmapFactory.decodeResource(this.getResources(),R.drawable.page3_hour_sel);
        mBmpCh[0]  = BitmapFactory.decodeResource(this.getResources(),R.drawable.page3_hour_cha);
        mBmpCh[1]  = BitmapFactory.decodeResource(this.getResources(),R.drawable.page3_hour_chb);
        mBmpCh[2]  = BitmapFactory.decodeResource(this.getResources(),R.drawable.page3_hour_chc);
    };

    /**
     * Stops the tick thread. After this, held presses no longer repeat and the selection no longer
     * clears itself.
     */
    protected void onDestroy(){
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Sets all 24 hours of one channel to level 0. There is no redraw here, so the caller must
     * invalidate.
     */
    public void clrProgram(int ch) {
        for (int j = 0; j < 24; j++) {
            editProgram[ch][j] = 0;
        }
    }
    public void setProgram(cImLedProg prog, int selM0x) {
        for (int j = 0; j < 24; j++) {
            for (int i = 0; i < 3; i++){
                // Maps a byte 0..255 to the nearest level 0..20, so what getProgram wrote reads
                // back as the same level: 255 gives 20 and 127 gives 10. Each hour holds three
                // bytes per selM0x group.
                editProgram[i][j] = (int)((float) b2i(prog.hour[j].v[selM0x*3+i]) / 255.0 * 20.0 + 0.5);
            }

        }
    }
    /**
     * Level times 12.75 fills 0..255. Level 20 gives 255, which stores as byte -1 and b2i reads
     * back as 255.
     */
    public void getProgram(cImLedProg prog, int selM0x) {
        for (int j = 0; j < 24; j++) {
            for (int i = 0; i < 3; i++){
                prog.hour[j].v[selM0x*3+i] = (byte)(12.75 * editProgram[i][j]);
            }
        }
    }

    /**
     * Draws each shown channel as a closed loop through its 24 hour points, with a dot on each
     * point.
     */
    public void drawProgram(Canvas canvas, int prog_id, Paint paint){
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        paint.setColor(Color.RED);
        paint.setStrokeWidth(8);
        paint.setStyle(Paint.Style.STROKE);

        Point pt0 = new Point (0, 0);
        Point pt1 = new Point (0, 0);

        // Starts one channel after ch_sel, so the selected one is drawn last and stays on top.
        // With ch_sel=1, the order is 2, 0, 1.
        for (int i=0, ch = ch_sel+1 ; i<3; i++, ch++){
            int mch = ch % 3;
            if (ch_check_all || mch==ch_sel) {
                paint.setColor(ch_line_color[mch]);
                // k wraps 23 to 0, which closes the loop.
                for (int k, j=0; j<24; j++){
                    k = (j+1)%24;
                    getGridXY(j, editProgram[mch][j], pt0);
                    getGridXY(k, editProgram[mch][k], pt1);
                    canvas.drawLine(pt0.x, pt0.y, pt1.x, pt1.y, paint);

                    canvas.drawCircle(pt0.x, pt0.y, 5, paint);
                }
            }
        }
    }

    /**
     * Returns the index of the first hour button that holds the point. It returns 255 for the
     * center square and -1 for anywhere else.
     */
    private int checkHrSel (int x, int y) {
        int sel = -1;
        for (int i = 0; i < 24; i++) {
            if (rectBtnHr[i].contains(x, y)){
                sel = i;
                break;
            }
        }
        // The center counts only when no hour button holds the point.
        if (sel==-1 && rectCenter.contains(x, y))
            sel = 255;
        return sel;
    }

    /*
        Purpose: Handles touching events of hours

        arguments:
        sel local variable filled by the coordinate from event
        return:
            action to be done according to sel and hr_sel
            (previously selected hour), 1: increase 2: decrease
    */
    private int updateHrSel (int sel) {
        // Tapping a different hour only selects it and redraws. Tapping the selected hour again
        // asks for an increase.
        int act = 0;
        if ((sel>=0)&&(sel<=23)) {
            if (sel==hr_sel) {
                act = 1;
            }
            else
                invalidate();
            hr_sel = sel;
        }
        else
        if (sel==255) {
            act = 2;
        }

        return act;
    }
    /*
        Purpose: Increase or decrease the value of current selected hour(hr_sel)
        arguments:
        sel local variable, new selected hour index
        act decide what to do, 1: increase 2:decrease
    */
    private void  doIncDec (int sel, int act) {
        // An increase changes hour sel, while a decrease always changes hr_sel. Both stay within
        // 0..LEVEL_NUM-1, and there is no redraw at the limits.
        if (act == 1) {
            if ((sel>=0)&&(sel<=23)) {
                if (editProgram[ch_sel][sel] < (LEVEL_NUM - 1)) {
                    editProgram[ch_sel][sel]++;
                    invalidate();
                }
            }
        } else
        if (act == 2) {
            if (hr_sel>=0 && hr_sel<=23) {
                if (editProgram[ch_sel][hr_sel] > 0) {
                    editProgram[ch_sel][hr_sel]--;
                    invalidate();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        int sel = -1;
        int act = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!enable)
                    break;
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Only a press on an hour button or the center claims the gesture and arms the
                // timer. Setting hr_continue_act to 0 cancels any pending selection clear.
                sel = checkHrSel(downX, downY);
                if (sel >= 0) {
                    // 255 is locked as well, so holding the center repeats decreases on the
                    // selected hour.
                    hr_sel_locked = sel;
                    hr_press_state = 1;//update hour selection or change hour value
                    hr_continue_act = 0;
                    return true;
                }

                break;

            case MotionEvent.ACTION_UP:
                hr_press_state = 0;
                hr_continue_act = 100;
                // The press position, not the release position, decides the action, so a finger
                // that slides off still acts on the pressed button.
                sel = checkHrSel(downX, downY);
                act = updateHrSel(sel);
                // After updateHrSel, hr_sel already holds the tapped hour, so an increase lands on
                // it.
                doIncDec(hr_sel, act);

                break;

            case MotionEvent.ACTION_CANCEL:
                // The gesture ends without a release: stop the repeats, change nothing.
                hr_press_state = 0;
                hr_continue_act = 100;
                break;
        }

        return super.onTouchEvent(event);
    }



    public void drawInit(){
        if (!initOk) {
            // Computed only while initOk is false, so later size changes keep the first geometry.
            viewRect = new Rect(0, 0, getWidth(), getHeight());
            centerX = (viewRect.left + viewRect.right) / 2;
            centerY = (viewRect.top + viewRect.bottom) / 2;
            hrRect = new Rect(centerX-BTN_SIZE_HR/2, centerY-BTN_SIZE_HR/2,
                   centerX+BTN_SIZE_HR/2, centerY+BTN_SIZE_HR/2);
            infoRect = new Rect(centerX-BTN_SIZE_INFO/2, centerY-BTN_SIZE_INFO/2,
                    centerX+BTN_SIZE_INFO/2, centerY+BTN_SIZE_INFO/2);
            drawSize    = (viewRect.width()>viewRect.height())?viewRect.height():viewRect.width();
            drawSize = drawSize - 100;
            // For a 1080x1080 view: drawSize 980, radius (980-100-10)/2 = 435, r_outer 435-50-20 =
            // 365, r_inner 105.
            radius = (drawSize-BTN_SIZE_HR-10)/2;

            r_outer = (int)radius - BTN_SIZE_HR/2 - 20; //unit: pixel
            r_inner = BTN_SIZE_INFO/2;
            // The integer division here means the 21 rings fill slightly less than
            // r_outer-r_inner. With 260 px this gives 12 px, so level 0 sits at 365-20*12 = 125.
            r_inc   = (r_outer - r_inner)/LEVEL_NUM;       //unit: pixel

            for (int level = 0; level<LEVEL_NUM; level++)
                radiusLevel[level] = getGridRadius(level);

            // A square with half-side r_inner/2 around the center. It is the tap area for
            // decreasing, smaller than the drawn infoRect.
            rectCenter = new Rect(-r_inner/2, -r_inner/2, r_inner/2, r_inner/2);
            rectCenter.offset(centerX, centerY);

            for (int hr = 0; hr<24; hr++) {
                // Hour 0 is at the top and each hour turns 15 degrees clockwise, so hour 6 is at
                // the right.
                double angle = Math.toRadians(15.0 * hr);
                double x = Math.sin(angle) * radius;
                double y = Math.cos(angle) * radius;

                rectBtnHr[hr] = new Rect(hrRect);
                // Screen y grows downward, so the cosine is negated to put hour 0 above the
                // center.
                rectBtnHr[hr].offset((int) x, -(int) y);

                //Calculates grid position
                for (int level = 0; level<LEVEL_NUM; level++) {
                    ptGrid[hr][level] = new Point(0, 0);
                    getGridXY (hr, level, ptGrid[hr][level]);
                }
            }
            initOk = true;
        }
    }


    /*
        Purpose: Get the final coordinate of a grid
        argument:
        hr: the hour index of the grid
            from 0~23
        level: the level of the grid (from inner to outer : 0~LEVEL_NUM-1)
    */
    void getGridXY (int hr, int level, Point pt) {
        //Levels beyond the last one are clamped to the outermost ring
        if (level>=LEVEL_NUM)
            level=LEVEL_NUM - 1;

        double angleInRadian = Math.toRadians(15*hr);
        // Counts down from r_outer by r_inc per level below 20. With the example numbers, level 10
        // gives 365-10*12 = 245.
        double r = r_outer - (LEVEL_NUM - 1 - level) * r_inc;
        pt.x = (int)(Math.sin(angleInRadian) * r) + centerX;
        pt.y = (int)(-Math.cos(angleInRadian) * r) + centerY;
    }
    /*
        purpose: get radius (pixel) of the given level (0~LEVEL_NUM-1)
    */
    int getGridRadius (int level) {
        if (level>=LEVEL_NUM)
            level=LEVEL_NUM - 1;
        int r = r_outer - (LEVEL_NUM - 1 - level) * r_inc;
        return r;
    }

    void drawHourBtn(Canvas canvas, Paint paint) {
        int i, hr;

        int TEXT_HEIGHT = (int)(rectBtnHr[0].height()*0.4);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        paint.setTextSize(TEXT_HEIGHT);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(ch_color[ch_sel]);
        // ascent is negative, so subtracting this half-sum moves the baseline down and centers the
        // text vertically on the button.
        int TEXT_HEIGHT_OFFSET = (int)((paint.ascent()+paint.descent())/2);

        for (hr=0;hr<24;hr++) {

            if (hr == hr_sel)
                canvas.drawBitmap(mBmpHourSel, null, rectBtnHr[hr], paint);
            else
                canvas.drawBitmap(mBmpCh[ch_sel], null, rectBtnHr[hr], paint);

            //draw text (hour number)
            canvas.drawText(Integer.toString(hr),
                    (rectBtnHr[hr].left+rectBtnHr[hr].right)/2,
                    (rectBtnHr[hr].top+rectBtnHr[hr].bottom)/2  - TEXT_HEIGHT_OFFSET, paint);
        }

        int TEXT_HEIGHT_INFO = (int)(rectBtnHr[0].height()*0.6);
        //Draw the center button for hour-value setting
        paint.setTextSize(TEXT_HEIGHT_INFO);
        TEXT_HEIGHT_OFFSET = (int)((paint.ascent()+paint.descent())/2);
        if (hr_sel != -1) {
            canvas.drawBitmap(mBmpHourSel, null, infoRect, paint);
            // Shows the selected hour's level as a percent in steps of 5.
            canvas.drawText(Integer.toString(editProgram[ch_sel][hr_sel]*5) + "%",
                    (rectCenter.left + rectCenter.right) / 2,
                    (rectCenter.top + rectCenter.bottom) / 2 - TEXT_HEIGHT_OFFSET, paint);
        } else
            canvas.drawBitmap(mBmpCh[ch_sel], null, infoRect, paint);

        //Drawing grid
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);

        //Draw circles (levels)
        for (i=0;i<LEVEL_NUM;i++)
            canvas.drawCircle(centerX, centerY, radiusLevel[i], paint);

        //Draw lines connecting all levels of a hour
        for (hr=0; hr<24; hr++)
            canvas.drawLine(ptGrid[hr][0].x, ptGrid[hr][0].y, ptGrid[hr][LEVEL_NUM-1].x, ptGrid[hr][LEVEL_NUM-1].y, paint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When disabled nothing is drawn, and the first draw after enabling also runs drawInit.
        if (enable) {
            Paint paint = new Paint();

            drawInit();
            drawHourBtn(canvas, paint);
            drawProgram(canvas, 0, paint);
        }
    }

    public class  MyTimerTask extends TimerTask {
        private int cnt = 0;
        @Override
        public void run() {

            //Auto continuous moving
            switch (hr_press_state) {
                // Runs on the timer thread. State 1 restarts the counter so the long-press delay
                // is measured from the first tick after the press.
                case 1: //check if the press is valid
                    cnt = 0;
                    hr_press_state = 2;
                    break;
                case 2: //detect continue press
                    cnt++;
                    // After 19 ticks, about 0.95 s, the first repeat is sent and repeating begins.
                    if (cnt>18) {
                        cnt = 0;
                        hr_press_state = 3;

                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                    break;
                case 3: //detect continue press
                    cnt++;
                    // While repeating, a step is sent every second tick, about every 100 ms, until
                    // release sets the state back to 0.
                    if (cnt>1) {
                        cnt = 0;
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                    break;
            }

            // Counts down only while positive, so the clear fires once, on the tick that reaches
            // 0.
            if (hr_continue_act>0 && --hr_continue_act==0) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
                //end the press action
                hr_press_state = 0;
            }
        }
    }

    /**
     * Created with the thread that constructs the view, so steps and redraws posted by the timer
     * run there rather than on the timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // The selection timed out: no hour stays highlighted, and the center shows the
                // channel bitmap again.
                case 1:
                    hr_sel = -1;
                    invalidate();
                    break;
                // One repeat step, using the same select-then-increase or center-decrease logic as
                // a tap on the locked target.
                case 2:
                    int act = updateHrSel(hr_sel_locked);
                    doIncDec(hr_sel_locked, act);
                    break;
            }
        }
    };
}
