/*
 * Shows and edits a weekly lighting program grid with a column for each of up to six lights (L01
 * to L06) and one cell for each weekday, drawn over a background image by an inner DrawView.
 * Touching a cell positions a numeric WheelView over it, and clicking a wheel item writes the
 * chosen program number into mBle.mUi.Light_Prog and marks it modified. updateVar loads Light_Prog
 * from the master-slave or stand-alone store for the current mode, and updateVarBack writes it
 * back; this runs on pause, on saving and before every mode switch. Update saves the settings,
 * then sends a write command over BLE while mHandler drives a progress dialog; a one-second ticker
 * keeps redrawing so device online state received from BLE appears.
 */
package com.lorratix.lightstudio.Page.Page2;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorratix.lightstudio.Im.cImDef;
import com.lorratix.lightstudio.Im.cImDevLight;
import com.lorratix.lightstudio.Im.cImPkg;
import com.lorratix.lightstudio.ImDialog;
import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.R;
import com.lorratix.lightstudio.ScrScale;
import com.lorratix.lightstudio.TransferListener;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelDoubleClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class Page2Activity extends Activity {
	private static final String TAG = Page2Activity.class.getSimpleName();
	private LightStudioApp mBle;

	/**
	 * Reference-layout size of each grid cell, passed to translatePoint together with each point
	 * of _PosL0x.
	 */
	final int BOX_WIDTH = 77, BOX_HEIGHT = 33;

	private AbsoluteLayout mLayout;
	private DrawView mView;
	private Paint paint;
	private ImageView page2;
	private ImageButton BtnReturn;
	private ImageButton BtnUpdate;
	private ImageButton BtnSave;
	private ImageButton BtnStandalone;
	private ImageButton BtnMasterslave;
	private Bitmap bmpIconStyle;
	private ImDialog dlgProgress;
	
	/**
	 * Selected cell packed as (device << 8) + weekday, or -1 when none; for example device 2,
	 * weekday 4 gives 516, and 516 >> 8 = 2, 516 & 0xff = 4.
	 */
	private int curSel = -1;
	/**
	 * Online flag for each of the six lights, filled by getOnlineL0x when connect info arrives;
	 * onDraw uses it to pick colours and the icon or N/A.
	 */
	private boolean[] onL0x={false,false,false,false,false,false};
	private boolean mL0xUpdated = false;

	private ScrScale mScale;

	/**
	 * Reference-layout rectangles as {left, top, right, bottom}, turned into screen rectangles in
	 * initBoundary.
	 */
	private int[] _PosBtn_Standalone = {44, 200, 80, 236};
	private int[] _PosBtn_Masterslave = {278,200,353,236};
	private int[] _PosBtn_Update = {316, 859, 418, 898};
	private int[] _PosBtn_Save = {435, 859, 539, 898};
	/**
	 * One row of ten reference points per light: index 0 positions the L0n label, index 1 the
	 * device icon, and indices 3 to 9 the seven weekday cells (weekday w uses index w + 3).
	 */
	private int[][][] _PosL0x = {
		{ {110,281}, {110,330},{110,371},{110,386},{110,440},{110,493},{110,547},{110,601},{110,655},{110,708} },
		{ {185,281}, {185,330},{185,371},{185,386},{185,440},{185,493},{185,547},{185,601},{185,655},{185,708} },
		{ {261,281}, {261,330},{261,371},{261,386},{261,440},{261,493},{261,547},{261,601},{261,655},{261,708} },
		{ {337,281}, {337,330},{337,371},{337,386},{337,440},{337,493},{337,547},{337,601},{337,655},{337,708} },
		{ {413,281}, {413,330},{413,371},{413,386},{413,440},{413,493},{413,547},{413,601},{413,655},{413,708} },
		{ {489,281}, {489,330},{489,371},{489,386},{489,440},{489,493},{489,547},{489,601},{489,655},{489,708} }
	};

	private Rect rectBtn_Standalone;
	private Rect rectBtn_Masterslave;
	private Rect rectBtn_Update;
	private Rect rectBtn_Save;
	private Rect[][] RectL0x=new Rect[6][10];

	/**
	 * Must run before any touch or draw, since onTouch and onDraw index RectL0x and the button
	 * rectangles it fills.
	 */
	void initBoundary(){
		mScale = new ScrScale(this);
		mScale.getDisplayArea();
		
		rectBtn_Standalone=mScale.translateRect(_PosBtn_Standalone);
		rectBtn_Masterslave=mScale.translateRect(_PosBtn_Masterslave);
		rectBtn_Update = mScale.translateRect(_PosBtn_Update);
		rectBtn_Save = mScale.translateRect(_PosBtn_Save);

		// Converts all 60 reference points into scaled screen boxes.
		for(int m=0;m<6;m++){
			for(int n=0;n<10;n++){
				RectL0x[m][n]= mScale.translatePoint(_PosL0x[m][n], BOX_WIDTH, BOX_HEIGHT);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page2);

		mLayout=(AbsoluteLayout) findViewById(R.id.page2_layout);
		mView = new DrawView(this);
		mLayout.addView(mView);
		mView.setOnTouchListener(viewObjListener);
		
		page2 = (ImageView) findViewById(R.id.page2);
		page2.setImageResource(R.drawable.page2);
		mBle = (LightStudioApp) this.getApplication();
		BtnUpdate = (ImageButton) findViewById(R.id.page2_btn_update);
		BtnSave = (ImageButton) findViewById(R.id.page2_btn_save);
		BtnStandalone = (ImageButton) findViewById(R.id.page2_btn_stand_alone);
		BtnMasterslave = (ImageButton) findViewById(R.id.page2_btn_master_slave);
		bmpIconStyle = BitmapFactory.decodeResource(getResources(),R.drawable.page2_device_style);
		
		// Called after the buttons are found and before the ticker starts drawing, so every
		// RectL0x entry exists by the first onDraw.
		initBoundary();

		// The wheel starts with a 0 to 59 range; onTouch switches the adapter to the program range
		// each time a cell is touched.
		selWheel = (WheelView) findViewById(R.id.selWheel);
        // create adapter
        numWheelAdapter = new NumericWheelAdapter(this, 0, 59,"%02d");
        selWheel.setViewAdapter(numWheelAdapter);
        // set widget to be non-cyclic
        selWheel.setCyclic(false);
        // set widget extension
        selWheel.setExpandSize(40,30);
        // set wheel text size
        numWheelAdapter.setTextSize(24);
        // set wheel shadow and text color
        selWheel.setShadowColor(0, 0, 0);
        numWheelAdapter.setTextColor(0xFF0000FF);
        // set wheel backgrounds
        selWheel.setWheelBackground(R.drawable.wheel_bg);
        selWheel.setWheelForeground(R.drawable.wheel_val);
        selWheel.addClickingListener(onWheelClickedListener);
        selWheel.addScrollingListener(onWheelScrollListener); 

		// Requests connect info; the reply is handled in the onBleRx listener that
		// addListenerOnButton registers.
		mBle.getConnectInfo();
		addListenerOnButton();
		paint = new Paint();

		// Starts the repeating redraw; removed again in onDestroy.
		mPeriodHandler = new Handler();
		mPeriodHandler.post(mSecondTicker);
		
		// Loads the grid from the stored settings and sets the mode checkboxes to match
		// Light_Mode.
		updateVar();
	}
	/**
	 * In master-slave mode one shared weekly program applies, so all six rows get the same
	 * Light_MsStartTime values; in stand-alone mode each row comes from that device's own SaWeek
	 * entries.
	 */
	private void updateVar(){
		if (mBle.mUi.Light_Mode == cImDevLight.LIGHT_MODE_MASTER_SLAVE){
			BtnMasterslave.setImageResource(R.drawable.checkbox_yes);
			BtnStandalone.setImageResource(R.drawable.checkbox_no);
			for(int did=0;did<6;did++)
				for(int week=0;week<7;week++){
					mBle.mUi.Light_Prog[did][week]=mBle.mUi.Light_MsStartTime[week].pid;
				}
		}else{
			BtnMasterslave.setImageResource(R.drawable.checkbox_no);
			BtnStandalone.setImageResource(R.drawable.checkbox_yes);
			for(int did=0;did<6;did++)
				for(int week=0;week<7;week++){
					mBle.mUi.Light_Prog[did][week]=mBle.mImDevDef[did].Light.SaWeek[week].pid;
				}
		}
	}
	/**
	 * Inverse of updateVar; in master-slave mode only row 0 is written back, because that is the
	 * only row the touch handler and onDraw expose.
	 */
	private void updateVarBack(){
		if (mBle.mUi.Light_Mode == cImDevLight.LIGHT_MODE_MASTER_SLAVE){
			for(int did=0;did<1;did++)
				for(int week=0;week<7;week++){
					mBle.mUi.Light_MsStartTime[week].pid=mBle.mUi.Light_Prog[did][week];
				}
		}else{
			for(int did=0;did<6;did++)
				for(int week=0;week<7;week++){
					mBle.mImDevDef[did].Light.SaWeek[week].pid=mBle.mUi.Light_Prog[did][week];
				}
		}
	}
	/**
	 * Clears both stand-alone and master-slave modified flags so onDraw stops painting cells red
	 * once the values have been saved.
	 */
	public void clearModifyRedMark(){
		for(int week=0;week<7;week++){
			for(int dev=0;dev<6;dev++){
				mBle.mUi.Light_SaProgModified[dev][week] = false;
			}
			mBle.mUi.Light_MsProgModified[week] = false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Commits any wheel edits into the mode-specific store whenever the screen leaves the
		// foreground.
		updateVarBack();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBle.clr_bar1_handle();
		if (dlgProgress != null) dlgProgress.dismiss();
		selWheel.removeClickingListener(onWheelClickedListener);
		selWheel.removeScrollingListener(onWheelScrollListener); 
		mBle.removeOnBleListener();
		mPeriodHandler.removeCallbacks(mSecondTicker);
	}
	/**
	 * Non-cancelable, so until an error message makes it cancelable the Cancel button is the only
	 * way to react; it only sets mStopTransfer and leaves closing the dialog to the stop message
	 * handled in mHandler.
	 */
	public void set_progressDialog() {
		dlgProgress = new ImDialog(this);
		dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgProgress.setMessage("");
		dlgProgress.setIndeterminate(false);
		dlgProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlgProgress.setCancelable(false);
		dlgProgress.setMax(100);
		dlgProgress.setProgress(0);
		dlgProgress.setSecondaryProgress(0);
		dlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mBle.mStopTransfer = true;
			}
		});
		dlgProgress.show();
	}
	
	/**
	 * Draws bmp_in inside rect_in inset by 10 pixels per side, scaled to the inset width with
	 * aspect kept and centred vertically.
	 */
	private void bmpElastic(Canvas canvas,Bitmap bmp_in,Rect rect_in,Paint paint){
		Rect rect = new Rect();
		rect.left=rect_in.left+10;
		rect.top=rect_in.top+10;
		rect.right=rect_in.right-10;
		rect.bottom=rect_in.bottom-10;
		
		Paint p = new Paint();
        Bitmap bmpT = Bitmap.createBitmap(bmp_in.getWidth(), bmp_in.getHeight(), bmp_in.getConfig());  
        Canvas canT = new Canvas(bmpT);

		Matrix matrix = new Matrix();
		// Fit-to-width factor; for an inset box 100 wide and 60 high and a 200x80 bitmap, scale is
		// 0.5, giving 100x40 with xoff 0 and yoff 10.
		float scale = (float)rect.width()/(float)bmp_in.getWidth();
		int x = (int)((float)bmp_in.getWidth()*scale);
		int xoff = (rect.width() - x)/2;
		int y = (int)((float)bmp_in.getHeight()*scale);
		// Negative when the scaled bitmap is taller than the box, in which case it overflows the
		// box equally above and below.
		int yoff = (rect.height() - y)/2;
		
        canT.drawBitmap(bmp_in, 0, 0, p);  
		matrix.postScale(scale, scale); //長和寬放大縮小的比例  
		p.setStyle(Paint.Style.FILL);
		Bitmap bmpDst = Bitmap.createBitmap(bmpT, 0, 0, bmpT.getWidth(), bmpT.getHeight(), matrix, true);
        canvas.drawBitmap(bmpDst, rect.left+xoff, rect.top+yoff, paint);
		
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Any focus change hides an open wheel; curSel is left as it was.
		selWheel.setVisibility(View.GONE);
		
		// Button placement waits for focus so the layout exists; each button is handed to
		// mScale.reLayout with its scaled rectangle.
		if (hasFocus) {
			mScale.reLayout(BtnUpdate, rectBtn_Update);
			mScale.reLayout(BtnSave, rectBtn_Save);
			mScale.reLayout(BtnStandalone, rectBtn_Standalone);
			mScale.reLayout(BtnMasterslave, rectBtn_Masterslave);
		}
	}
	OnWheelClickedListener onWheelClickedListener =  new OnWheelClickedListener(){
		@Override
		public void onItemClicked(WheelView wheel, int value) {
			Log.i(TAG, "click sel ="+value);
			selWheel.setVisibility(View.GONE);
			// Ignores clicks when no cell is selected; otherwise unpacks device and weekday from
			// curSel.
			if(curSel >=0){
				int devIdx = curSel >> 8;
				int weekIdx = curSel & 0x0ff;
				int tempv;

				tempv=mBle.mUi.Light_Prog[devIdx][weekIdx];
				// A cell is marked modified only if the value actually changes, in the flag set
				// for the current mode.
				if  (tempv != value) {
					if (mBle.mUi.Light_Mode == cImDevLight.LIGHT_MODE_STAND_ALONE)	mBle.mUi.Light_SaProgModified[devIdx][weekIdx]=true;
					else mBle.mUi.Light_MsProgModified[weekIdx]=true;
					mBle.mUi.Light_Prog[devIdx][weekIdx] = (byte)value;
				}
				// Clearing the selection and redrawing removes the grey highlight onDraw gives the
				// selected cell.
				curSel=-1;
				mView.invalidate();
			}
		}
	};
    OnWheelDoubleClickedListener  onWheelDoubleClickedListener = new OnWheelDoubleClickedListener(){
		@Override
		public void onItemDoubleClicked(WheelView wheel, int selv) {
			Log.i(TAG, "double click sel ="+selv);
		}
	};
	OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener(){
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}
		@Override
		public void onScrollingFinished(WheelView wheel) {
			int id = wheel.getCurrentItem();
			Log.i("SEL", "sel="+id);
		}
		
	};
	/**
	 * Centres the wheel on the stored value and places it 10 pixels up and left of the cell, 10
	 * pixels wider and taller than it.
	 */
	void setWheelRect(Rect rect, int value){
        selWheel.setCurrentItem(value);
        selWheel.invalidateWheel(true);
        selWheel.setVisibility(View.VISIBLE);
        selWheel.bringToFront();
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) selWheel.getLayoutParams();
        params.x=rect.left-10;
        params.y=rect.top-10;
        params.width=rect.width()+10;
        params.height=rect.height()+10;
        selWheel.setLayoutParams(params);
	}
	/**
	 * Only ACTION_DOWN is handled; returning true on a hit consumes the gesture, while a miss
	 * clears the selection and hides the wheel.
	 */
	private View.OnTouchListener viewObjListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			boolean ret=false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int dev_show_cnt;

				// Master-slave mode exposes only row 0, matching the single row onDraw paints.
				if(mBle.mUi.Light_Mode==cImDevLight.LIGHT_MODE_MASTER_SLAVE)
					dev_show_cnt=1;
				else
					dev_show_cnt=6;
				boolean flag=false;
				for(int dev=0;dev<dev_show_cnt;dev++)
					for(int week=0;week<7;week++){
						if (RectL0x[dev][week+3].contains(x, y)){
							// Example: touching light 1's Tuesday cell (weekday 2, box
							// RectL0x[1][5]) gives curSel 258.
							curSel = (dev << 8) + week;
							// Reconfigures the adapter with the range 1 to 8 and format P%02d
							// before the wheel is shown, so its labels use the same P-number style
							// as the grid.
							numWheelAdapter.setValue(1, 8, "P%02d");
							setWheelRect(RectL0x[dev][week+3], mBle.mUi.Light_Prog[dev][week]);
							mView.invalidate();
							flag=true;
							ret=true;
							break;
						}
					}

				if (!flag) {
					curSel = -1;
					selWheel.setVisibility(View.GONE);
					mView.invalidate();
					ret = false;
				}
			default:
				break;
			}
			return ret;
		}
	};
	private Handler mPeriodHandler;
	private NumericWheelAdapter numWheelAdapter;
	private WheelView selWheel;
	// redraws the view once per second
	private final Runnable mSecondTicker = new Runnable() {

		@Override
		public void run() {
			// Periodic redraw is what makes online flags set from BLE callbacks appear, since
			// onBleRx itself never invalidates.
			mView.invalidate();
			mPeriodHandler.postDelayed(mSecondTicker, 1000);
			}
		};

	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			// Progress messages from the transfer; the Bundle carries msg, total, now and stop,
			// and dlgProgress must already exist, which the Update button ensures by calling
			// set_progressDialog before sending the command.
			case 170:
				Bundle bundle = m.getData();
				String msgText=bundle.getString("msg");
				int total_step=bundle.getInt("total");
				int now_step=bundle.getInt("now");
				int stop=bundle.getInt("stop");

				// stop 1 ends the transfer, closing the dialog and detaching this handler from
				// mBle.
				if(stop==1){
					dlgProgress.dismiss();
					mBle.clr_bar1_handle();
				}
				else if(stop==2){ // on error
					dlgProgress.setMessage("Error");
					// On error the dialog stays open showing Error, and becoming cancelable lets
					// the user dismiss it.
					dlgProgress.setCancelable(true);
					mBle.clr_bar1_handle();
				}
				else{
					dlgProgress.setMessage(msgText);
					dlgProgress.setMax(total_step);
					dlgProgress.setProgress(now_step);
				}
				break;
			}
		}
	};
	
	private class DrawView extends View{

		public DrawView(Context context) {
			super(context);
		}

		/**
		 * The paint object is shared with the activity and each draw call resets its colour and
		 * size before use.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			
			paint.setColor(Color.LTGRAY);
	        paint.setTextSize(55);
	        paint.setTextAlign(Paint.Align.CENTER);
	        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	        paint.setAlpha(255);

	        
	        int dev_show_cnt;
			if(mBle.mUi.Light_Mode==cImDevLight.LIGHT_MODE_MASTER_SLAVE)
				dev_show_cnt=1;
			else
	        	dev_show_cnt=6;
			
	        for(int dev=0;dev<dev_show_cnt;dev++){
	        	int color=Color.LTGRAY;
	        	// Label is black for an online light and light grey otherwise.
	        	if(onL0x[dev]) color=Color.BLACK;
	        	paint.setColor(color);
		        paint.setTextSize(55);
	        	// Text is centred horizontally; the baseline is (top + bottom + 27) / 2 + 10, so a
	        	// box from 100 to 133 puts text at y 140.
	        	canvas.drawText("L0"+(dev+1), (RectL0x[dev][0].left+RectL0x[dev][0].right)/2,(RectL0x[dev][0].top+RectL0x[dev][0].bottom+27)/2+10, paint);
	        	
	        	// Offline lights show N/A in the icon slot; online ones get the scaled device
	        	// icon.
	        	if(!onL0x[dev]) canvas.drawText("N/A", (RectL0x[dev][1].left+RectL0x[dev][1].right)/2, (RectL0x[dev][1].top+RectL0x[dev][1].bottom+27)/2+10, paint);
	        	else{
	            	bmpElastic(canvas, bmpIconStyle, RectL0x[dev][1], paint);
	        		paint.setStrokeWidth(5.0f);
	        		paint.setTextSize(40);
	        	}
	        	
	        	int dev_sel,week_sel;
	        	if(curSel==-1)dev_sel=-1;
	        	else dev_sel= curSel >> 8;
	        	if(curSel==-1)week_sel=-1;
	        	else week_sel= curSel & 0x0ff;
	        	
		        for(int week=0;week<7;week++){
		        	
		        	// Cell colour priority: selected cell light grey; online light black, or red
		        	// if modified; offline light grey, or translucent red (alpha 64) if modified.
		        	if(dev_sel==dev && week_sel==week)color=Color.LTGRAY;
		        	else if(onL0x[dev]){                 
			        	color=Color.BLACK;
			        	
			        	if(mBle.mUi.Light_Mode==cImDevLight.LIGHT_MODE_STAND_ALONE){
				        	if(mBle.mUi.Light_SaProgModified[dev][week])color=Color.RED;
			        	}
			        	else {
				        	if(mBle.mUi.Light_MsProgModified[week])color=Color.RED;
			        	}
		        	}
		        	else{
		        		color=Color.LTGRAY;
			        	if(mBle.mUi.Light_Mode==cImDevLight.LIGHT_MODE_STAND_ALONE){
				        	if(mBle.mUi.Light_SaProgModified[dev][week])
				        		color=Color.argb(64, 255, 0, 0);
			        	}
			        	else {
				        	if(mBle.mUi.Light_MsProgModified[week])
				        		color=Color.argb(64, 255, 0, 0);
			        	}
		        	}
		        		
		    		paint.setColor(color);
		    		paint.setTextSize(55);
		        	// Stored program values start at 0, so value 0 is drawn as P01.
		        	canvas.drawText("P0"+(mBle.mUi.Light_Prog[dev][week]+1), (RectL0x[dev][week+3].left+RectL0x[dev][week+3].right)/2,(RectL0x[dev][week+3].top+RectL0x[dev][week+3].bottom+27)/2+10, paint);
		        }
	        }
		}
	}
	public void addListenerOnButton() {
		mBle.setOnBleListener(new TransferListener() {
			@Override
			public void OnBleError() {
			}

			@Override
			public void onBleRx(int size, byte[] value) {
				byte[] pkg;
				Log.d(TAG, "onBleRx : callback");
				mBle.bleService.dumpRx(TAG, size, value);
				pkg = value;
				cImPkg ImPkg = new cImPkg(pkg);
				switch (ImPkg.cmd) {
				// Only connect-info replies are acted on; they refresh onL0x, and the ticker's
				// next redraw shows the change.
				case cImDef.IMLCMD_REMOTE_GET_CONNECT_INFO_BT:
					mBle.getOnlineL0x(onL0x);
					mL0xUpdated = true;
					break;
				}
			}
		});
		

		BtnReturn = (ImageButton) findViewById(R.id.page2_btn_return);
		BtnUpdate = (ImageButton) findViewById(R.id.page2_btn_update);
		BtnSave = (ImageButton) findViewById(R.id.page2_btn_save);
		BtnMasterslave = (ImageButton) findViewById(R.id.page2_btn_master_slave);
		BtnStandalone = (ImageButton) findViewById(R.id.page2_btn_stand_alone);

		BtnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Order matters: edits are written back and saved first, then mHandler is registered and
		// the dialog created so progress messages arriving after exe_Cmd have a dialog to update.
		BtnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				byte[] param = new byte[2];

				updateVarBack();
				clearModifyRedMark();
				mBle.SaveSetting();
				
				// update bar start
				mBle.set_bar1_handle(mHandler);
				set_progressDialog();
				
				param[0] = 0;
				// Starts the device-definition write with a two-byte parameter whose first byte is
				// 0.
				mBle.exe_Cmd(cImDef.IMHID_STATE_LMODE_DEVDEF_WR, param);
				mView.invalidate();
			}
		});
		// Same commit as Update but only saves locally, with no BLE transfer.
		BtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateVarBack();
				clearModifyRedMark();
				mBle.SaveSetting();
				Toast.makeText(Page2Activity.this, "Save Setting", Toast.LENGTH_SHORT).show();
			}
		});
		BtnMasterslave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Edits are written back under the old mode before Light_Mode changes, so they
				// land in the old mode's store; updateVar then loads the new mode's values.
				updateVarBack();
				mBle.mUi.Light_Mode = cImDevLight.LIGHT_MODE_MASTER_SLAVE;

				updateVar();
				BtnMasterslave.setImageResource(R.drawable.checkbox_yes);
				BtnStandalone.setImageResource(R.drawable.checkbox_no);
				mView.invalidate();
			}
		});
		BtnStandalone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same order as the master-slave switch, in the other direction.
				updateVarBack();
				mBle.mUi.Light_Mode = cImDevLight.LIGHT_MODE_STAND_ALONE;

				updateVar();
				BtnMasterslave.setImageResource(R.drawable.checkbox_no);
				BtnStandalone.setImageResource(R.drawable.checkbox_yes);
				mView.invalidate();
			}
		});
	}
}
