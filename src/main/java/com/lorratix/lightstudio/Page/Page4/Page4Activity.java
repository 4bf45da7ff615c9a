/*
 * Runs a screen for choosing a program number, picking a display mode and starting or stopping
 * playback, with the shared UI state kept in the application object mBle.mUi. onCreate resolves
 * the hit rectangles, configures the wheel picker and the buttons, then syncs the checkbox and
 * play icons with that state. Touching the program box opens the wheel over it, and clicking a
 * wheel item writes ProgDisp_Prog and closes the wheel. DrawView then redraws the program label
 * from that value. The play button sends the stored program through SetRunFastMode, and onDestroy
 * sends a final run-mode command.
 */
package com.lorratix.lightstudio.Page.Page4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorratix.lightstudio.Im.cImRunMode;
import com.lorratix.lightstudio.Im.cImUi;
import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.R;
import com.lorratix.lightstudio.ScrScale;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelDoubleClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class Page4Activity extends Activity {
	private static final String TAG = Page4Activity.class.getSimpleName();
	private DrawView mView;
	private AbsoluteLayout mLayout;
	private Paint paint;
	private LightStudioApp mBle;
	private WheelView selWheel;
	private ImageView page4;
	/**
	 * -1 means no picker is open and 0 means the program picker is open; onDraw greys the label
	 * while it is not -1.
	 */
	private int curSel = -1;
	private Rect rectProgram, rectBtn_Play, rectBtn_CurrentSetting,
			rectBtn_AllIn, rectBtn_Indicate;

	private ImageButton BtnReturn, BtnPlay, BtnCurrentSetting, BtnAllIn;
	private NumericWheelAdapter numWheelAdapter;
	private int mPlayStatus = cImUi.PDISPLAY_STOP;
	private ScrScale mScale;

	/**
	 * Layout coordinates as {x1, y1, x2, y2}, turned into Rects by initBoundary through mScale.
	 */
	private int[] _PosBtn_Play = { 435, 867, 538, 905 }; //x1, y1, x2, y2
	private int[] _PosBtn_CurrentSetting = { 42, 118, 82, 162 };
	private int[] _PosBtn_AllIn = { 42, 397, 82, 439 };
	private int[] _PosBtn_Program = { 188, 402, 271, 439 };
	private int[] _PosBtn_Indicate = { 230, 692, 334, 740 };

	
	OnWheelClickedListener onWheelClickedListener = new OnWheelClickedListener() {
		public void onItemClicked(WheelView wheel, int value) {
			Log.i(TAG, "click sel =" + value);
			selWheel.setVisibility(View.GONE);
			// Only applies the value when a picker was opened by the touch listener, so a stray
			// click on a hidden wheel changes nothing.
			if (curSel >= 0) {
				mBle.mUi.ProgDisp_Prog = (byte) value;
				curSel = -1;
				mView.invalidate();
			}
		}
	};

	OnWheelDoubleClickedListener onWheelDoubleClickedListener = new OnWheelDoubleClickedListener() {
		public void onItemDoubleClicked(WheelView wheel, int value) {
			Log.i(TAG, "double click sel =" + value);
		}
	};
	// Wheel scrolled listener
	OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		// Only logs the settled item; the program value is written only on click.
		public void onScrollingFinished(WheelView wheel) {
			int id = wheel.getCurrentItem();
			Log.i("SEL", "sel=" + id);
		}
	};

	/**
	 * Reacts to ACTION_DOWN only. Inside rectProgram it opens the wheel and returns true, and
	 * anywhere else it closes the wheel and returns false.
	 */
	private View.OnTouchListener viewObjListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				boolean hd = false;
				if (rectProgram.contains(x, y)) {
					curSel = 0;
					numWheelAdapter.setValue(1, 8, "P%02d");
					setWheelRect(rectProgram, mBle.mUi.ProgDisp_Prog);
					mView.invalidate();
					hd = true;
				}
				// A touch outside every hit box dismisses an open picker and restores the black
				// label.
				if (hd == false) {
					curSel = -1;
					selWheel.setVisibility(View.GONE);
					mView.invalidate();
				} else {
					return true;
				}
			}
			return false;
		}
	};

    /**
     * Must run before the touch listener or onDraw use the Rects, because both read rectProgram
     * without a null check.
     */
    void initBoundary() {
        mScale = new ScrScale(this);
        mScale.getDisplayArea();

        rectProgram = mScale.translateRect(_PosBtn_Program);
        rectBtn_Play = mScale.translateRect(_PosBtn_Play);
    	rectBtn_CurrentSetting = mScale.translateRect(_PosBtn_CurrentSetting);
    	rectBtn_AllIn = mScale.translateRect(_PosBtn_AllIn);
    	rectBtn_Indicate = mScale.translateRect(_PosBtn_Indicate);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requesting the no-title feature has to come before setContentView, because Android
		// rejects feature requests after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page4);
		mLayout = (AbsoluteLayout) findViewById(R.id.page4_layout);
		mView = new DrawView(this);
		mLayout.addView(mView);
		mView.setOnTouchListener(viewObjListener);
		page4 = (ImageView) findViewById(R.id.page4);
		page4.setImageResource(R.drawable.page4);
		mBle = (LightStudioApp) getApplication();
        initBoundary();
		selWheel = (WheelView) findViewById(R.id.selWheel);
		// Starts as a 0 to 59 two-digit wheel, and the touch listener later calls setValue with
		// the program range and format.
		numWheelAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		selWheel.setViewAdapter(numWheelAdapter);

		selWheel.setCyclic(true);
		selWheel.setExpandSize(40, 30); // extra hight for more click area
		numWheelAdapter.setTextSize(24);
		selWheel.setShadowColor(0, 0, 0);
		numWheelAdapter.setTextColor(Color.BLUE);
		selWheel.setWheelBackground(R.drawable.wheel_bg);
		selWheel.setWheelForeground(R.drawable.wheel_val);
		selWheel.addClickingListener(onWheelClickedListener);
		selWheel.addScrollingListener(onWheelScrollListener);
		// Assigns the button fields, so it must precede the checkbox and play icon updates below.
		addListenerOnButton();
		paint = new Paint();
		// Any mode other than PDISPLAY_CURRENT_SETTING is shown with the All-in box checked.
		if (mBle.mUi.ProgDisp_Mode == cImUi.PDISPLAY_CURRENT_SETTING) {
			BtnCurrentSetting.setImageResource(R.drawable.checkbox_yes);
			BtnAllIn.setImageResource(R.drawable.checkbox_no);
		} else {
			BtnCurrentSetting.setImageResource(R.drawable.checkbox_no);
			BtnAllIn.setImageResource(R.drawable.checkbox_yes);
		}
		// Playback state is local and always starts stopped, whatever the device was doing.
		mPlayStatus = cImUi.PDISPLAY_STOP;
		setPlayStatusIcon();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The double-click listener is never registered, so only these two need removing.
		selWheel.removeClickingListener(onWheelClickedListener);
		selWheel.removeScrollingListener(onWheelScrollListener);
		// Leaving the screen always sends run state RF with auto mode, with no extra data (null
		// buffer, length 0).
		mBle.setDevRunMode((byte) cImRunMode.RUN_STATE_RF, (byte) cImRunMode.RUN_MODE_AUTO, null, 0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Any focus change also hides an open wheel, while curSel keeps its value until the next
        // touch.
        selWheel.setVisibility(View.GONE);
        mScale.reLayout(BtnPlay, rectBtn_Play);
        mScale.reLayout(BtnCurrentSetting, rectBtn_CurrentSetting);
        mScale.reLayout(BtnAllIn, rectBtn_AllIn);
	}
	/**
	 * Moves the wheel over r with initSel preselected; height is r's plus 2 pixels, so a 40 pixel
	 * box gives a 42 pixel wheel.
	 */
	void setWheelRect(Rect r, int initSel) {

		selWheel.setCurrentItem(initSel);
		selWheel.invalidateWheel(true);
		selWheel.setVisibility(View.VISIBLE);
		selWheel.bringToFront();
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) selWheel
				.getLayoutParams();
		lp.x = r.left;
		lp.y = r.top;
		lp.width = r.width();
		lp.height = r.height() + 2;
		selWheel.setLayoutParams(lp);
	}

	/**
	 * Chooses the icon for the current state: stopped shows play and playing shows stop. Pause,
	 * and any unknown value, shows the pause icon.
	 */
	private void setPlayStatusIcon() {
		switch (mPlayStatus) {
		case cImUi.PDISPLAY_STOP:
			BtnPlay.setImageResource(R.drawable.play_icon);
			break;
		case cImUi.PDISPLAY_PLAY:
			BtnPlay.setImageResource(R.drawable.stop_icon);
			break;
		case cImUi.PDISPLAY_PAUSE:
		default:
			BtnPlay.setImageResource(R.drawable.pause_icon);
		}
	}

	public void addListenerOnButton() {

		BtnReturn = (ImageButton) findViewById(R.id.page4_btn_return);
		BtnPlay = (ImageButton) findViewById(R.id.page4_btn_play);
		BtnCurrentSetting = (ImageButton) findViewById(R.id.page4_btn_current_setting);
		BtnAllIn = (ImageButton) findViewById(R.id.page4_btn_all_in);

		BtnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		BtnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// These fast-mode fields are reset on every press, so a start always uses the
				// currently shown program from hour 0.
				mBle.mUi.RunFastMode.pid = mBle.mUi.ProgDisp_Prog;
				mBle.mUi.RunFastMode.hour = 0;
				mBle.mUi.RunFastMode.cnt = 0;
				mBle.mUi.RunFastMode.period = 1;
				// SetRunFastMode receives the target state first and the previous state second,
				// before mPlayStatus is updated. Pause resumes to play, and stop and play toggle
				// each other.
				if (mPlayStatus == cImUi.PDISPLAY_STOP) {
					mBle.SetRunFastMode(cImUi.PDISPLAY_PLAY, mPlayStatus);
					mPlayStatus = cImUi.PDISPLAY_PLAY;
					setPlayStatusIcon();
				} else if (mPlayStatus == cImUi.PDISPLAY_PLAY) {
					mBle.SetRunFastMode(cImUi.PDISPLAY_STOP, mPlayStatus);
					mPlayStatus = cImUi.PDISPLAY_STOP;
					setPlayStatusIcon();

				} else if (mPlayStatus == cImUi.PDISPLAY_PAUSE) {
					mBle.SetRunFastMode(cImUi.PDISPLAY_PLAY, mPlayStatus);
					mPlayStatus = cImUi.PDISPLAY_PLAY;
					setPlayStatusIcon();
				}
			}
		});

		// The two mode buttons act as a radio pair: each writes ProgDisp_Mode and sets both
		// checkbox images.
		BtnCurrentSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mBle.mUi.ProgDisp_Mode = cImUi.PDISPLAY_CURRENT_SETTING;
				BtnCurrentSetting.setImageResource(R.drawable.checkbox_yes);
				BtnAllIn.setImageResource(R.drawable.checkbox_no);
			}
		});

		BtnAllIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mBle.mUi.ProgDisp_Mode = cImUi.PDISPLAY_ALL_IN;
				BtnCurrentSetting.setImageResource(R.drawable.checkbox_no);
				BtnAllIn.setImageResource(R.drawable.checkbox_yes);
			}
		});
	}

	/* 繪圖切換層 */
	private class DrawView extends View {

		/* 建構子 */

		public DrawView(Context context) {

			super(context);
		}

		/* 畫圖設定 */

		@Override
		protected void onDraw(Canvas canvas) {
            int PROGRAM_COLOR;
            PROGRAM_COLOR=(curSel!=-1)?Color.LTGRAY:Color.BLACK;
            // Text is 65% of the box height, so a 40 pixel box gives a text size of 26.
            final int TEXT_HEIGHT=(int)(rectProgram.height() * 0.65);
            paint.setTextSize(TEXT_HEIGHT);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            paint.setAlpha(255);
			// (ascent + descent) / 2 is negative, so subtracting it lowers the baseline to center
			// the glyphs. For example, ascent -24 and descent 6 give -9, putting the baseline 9
			// pixels below the box center.
			final int TEXT_HEIGHT_OFFSET=(int)((paint.ascent()+paint.descent()) / 2);
			paint.setColor(PROGRAM_COLOR);
            // The stored program is zero-based and shown one-based, so ProgDisp_Prog 2 is drawn as
            // "P03", centered horizontally by the CENTER alignment.
            canvas.drawText("P0"+(mBle.mUi.ProgDisp_Prog + 1), (rectProgram.left + rectProgram.right)/2, (rectProgram.top + rectProgram.bottom)/2 - TEXT_HEIGHT_OFFSET, paint);
		}
	}
}
