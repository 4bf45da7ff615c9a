/*
 * Lets the user pick a target (ALL or one of six L0x units) and edit, for that target, a six-bit
 * module mask and three 0–255 channel values, all kept in the app-wide mBle.mUi arrays indexed by
 * InstantS_SelNo. The spinner picks the index, updateVar copies that slot's mask and values into
 * the widgets, and DrawView paints the mask as six toggle buttons that touches flip. Each seek bar
 * writes its value into the slot on every move and sends IMHID_STATE_INSTANT when the finger
 * lifts. A BLE reply carrying connect info sets a flag that the one-second ticker picks up to
 * reveal the spinner, and onDestroy detaches the listener, stops the ticker and sets run mode
 * RF/AUTO.
 */
package com.lorratix.lightstudio.Page.Page5;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorratix.lightstudio.Im.cImDef;
import com.lorratix.lightstudio.Im.cImPkg;
import com.lorratix.lightstudio.Im.cImRunMode;
import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.R;
import com.lorratix.lightstudio.ScrScale;
import com.lorratix.lightstudio.TransferListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Layout rectangles come from fixed design coordinates scaled by ScrScale, so initBoundary must
 * run before focus layout, touch tests or drawing use them.
 */
public class Page5Activity extends Activity {
	private final static String TAG = Page5Activity.class.getSimpleName();

	private AbsoluteLayout mLayout;
	private DrawView 		mView;
	public  ImageButton 	BtnReturn;

	private ImageView page5;

	private Bitmap bmpMSel_yes;
	private Bitmap bmpMSel_no;
	private Handler  	mPeriodHandler;
	private LightStudioApp  	mBle;
	private Spinner 	spinnerL0x;
	/**
	 * Spinner position equals InstantS_SelNo: index 0 is ALL and index n is unit L0n, which is why
	 * the adapter checks mL0xExist[n-1].
	 */
	private String[]	strItem= {"ALL", "L01", "L02", "L03", "L04", "L05", "L06"};

	public SeekBar[]  mSBar = new SeekBar[3];
	private Bitmap[] bmpSBar= new Bitmap[3];

	/**
	 * Index of the module button under the last ACTION_DOWN, or -1, so that a toggle happens only
	 * when the finger also lifts on that same button.
	 */
	private int selM = -1;

	/**
	 * Filled by getOnlineL0x when the connect-info reply arrives.
	 */
	private boolean  onL0x[] = {false, false, false, false, false, false};
	/**
	 * Raised by the BLE callback and cleared by mSecondTicker once it has shown the spinner.
	 */
	private boolean mL0xUpdated = false;

	private Rect rectBtnM0x[];
	private Rect rectBtnSelL0x, rectScrollA, rectScrollB, rectScrollC;
	private int[] posTextShow;
	private ScrScale mScale;
	

	/**
	 * Four design values per button; the top row holds modules 0,1,2 left to right and the bottom
	 * row holds 3,4,5 right to left, so the six buttons run round a loop.
	 */
	private final int[][] _posBtnM0x= {{124, 219, 216, 311},
									   {245, 219, 337, 311},
									   {365, 219, 457, 311},
									   {365, 330, 457, 422},
									   {245, 330, 337, 422},
									   {124, 330, 216, 422}	};
	private final int[] _posBtnSelL0x= {175, 500, 299, 552};
	/**
	 * All three slider strips are 74 units tall (660-586, 749-675, 838-764), so the height of
	 * strip A stands for all of them.
	 */
	private final int[] _posScrollA= { 62, 586, 517, 660};
	private final int[] _posScrollB= { 62, 675, 517, 749};
	private final int[] _posScrollC= { 62, 764, 517, 838};
	private final int[] _posTextShow= {125, 500};

	void initBoundary(){
		rectBtnM0x= new Rect[6];
		posTextShow= new int[2];
		mScale= new ScrScale(this);
		mScale.getDisplayArea();
		
		// rectBtnM0x[m] is the hit and draw area of the module whose mask bit is 1<<m.
		for(int m=0; m<6; m++){
			rectBtnM0x[m]= mScale.translateRect(_posBtnM0x[m]);
		}
		rectBtnSelL0x= mScale.translateRect(_posBtnSelL0x);
		rectScrollA= mScale.translateRect(_posScrollA);
		rectScrollB= mScale.translateRect(_posScrollB);
		rectScrollC= mScale.translateRect(_posScrollC);
		mScale.translatePoint(_posTextShow, posTextShow);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page5);
        
        mLayout = (AbsoluteLayout) findViewById(R.id.page5_layout);
        mView   = new DrawView(this);
        mLayout.addView(mView);
        mView.setOnTouchListener(viewObjListener);

        page5=(ImageView)findViewById(R.id.page5);
        page5.setImageResource(R.drawable.page5);

        mBle  = (LightStudioApp) this.getApplication();
        mSBar = new SeekBar[3];
 
        initBoundary();
        addListener();

		List<String> l0xList = new ArrayList<String>(Arrays.asList(strItem));
	    ArrayAdapter<String> spinnerL0xAdapter = new ArrayAdapter<String>(
	    		this, R.layout.page5_spinner, l0xList){
			@Override
			public boolean isEnabled(int position){
				// ALL is always selectable; position p is enabled only if mL0xExist[p-1] is true,
				// so with three entries in mL0xExist, position 3 reads mL0xExist[2] and positions
				// 4 to 6 are disabled.
				return (position==0) ? true : (position<=mBle.mL0xExist.length)? mBle.mL0xExist[position-1]:false ;
			}
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				TextView tv    = (TextView) view;
				// Disabled units are shown grey in the drop-down list instead of being removed, so
				// positions still match InstantS_SelNo.
				if(isEnabled(position)){
				    tv.setTextColor(Color.BLACK);
				}
				else {
				    tv.setTextColor(Color.GRAY);
				}
				return view;
		    }
	    };
		spinnerL0x= (Spinner)findViewById(R.id.page5_spinner_L0x);
	    
	    spinnerL0x.setAdapter(spinnerL0xAdapter);

	    spinnerL0x.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	// Switching the target reloads that slot's mask and channel values into the
		    	// buttons and seek bars through updateVar.
		    	mBle.mUi.InstantS_SelNo = (byte) position;
		    	mView.invalidate();
		    	updateVar();
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
	    });
	    // Kept hidden until the connect-info reply has filled mL0xExist, so the enabled state
	    // shown is up to date.
	    spinnerL0x.setVisibility(View.GONE);

		bmpMSel_yes= BitmapFactory.decodeResource(this.getResources(), R.drawable.pagex_msel_yes);
		bmpMSel_no = BitmapFactory.decodeResource(this.getResources(), R.drawable.pagex_msel_no);
	    
		mSBar[0]= (SeekBar)findViewById(R.id.seekBar1);
		mSBar[1]= (SeekBar)findViewById(R.id.seekBar2);
		mSBar[2]= (SeekBar)findViewById(R.id.seekBar3);
		
		bmpSBar[0]= BitmapFactory.decodeResource(getResources(), R.drawable.page5_btn_ch_a);
		bmpSBar[1]= BitmapFactory.decodeResource(getResources(), R.drawable.page5_btn_ch_b);
		bmpSBar[2]= BitmapFactory.decodeResource(getResources(), R.drawable.page5_btn_ch_c);

		
		mSBar[0].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onStopTrackingTouch(SeekBar seekBar) {
                // Values reach the device only on release; dragging just updates the stored slot
                // and the thumb label.
                TxDatas();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar b, int progress, boolean arg2) {
				setLedV(0, progress);
			    SetSeekBarValue(0, progress, 0);
			}
		});
		mSBar[1].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onStopTrackingTouch(SeekBar seekBar) {
                TxDatas();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar b, int progress, boolean arg2) {
				setLedV(1, progress);
			    SetSeekBarValue(1, progress, 0);
			}
		});
		mSBar[2].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onStopTrackingTouch(SeekBar seekBar) {
                TxDatas();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar b, int progress, boolean arg2) {
				setLedV(2, progress);
			    SetSeekBarValue(2, progress, 0);
			}
		});
		
		// Set for the life of this screen and cleared again in onDestroy.
		mBle.mSkipWait= true;
		mL0xUpdated= false;
		mBle.getConnectInfo();
		mPeriodHandler = new Handler();
		// Starts a tick that posts itself again every second until onDestroy removes it.
		mPeriodHandler.post(mSecondTicker);
		updateVar();
	}
    /**
     * Pushes the selected slot's stored state into the UI: the mask bits into the buttons, the
     * spinner position, and the three channel values into the bars and thumb labels.
     */
    private void updateVar() {
    	int sel_no = mBle.mUi.InstantS_SelNo;
    	int mask_module= mBle.mUi.InstantS_MaskModule[sel_no];
    	for(int m=0; m<6; m++){
    		BtnM0x_setCheck(m, ((1<<m)&mask_module)!=0);
    	}
    	spinnerL0x.setSelection(sel_no);
    	// Values are stored as signed bytes, so &0xff restores the 0–255 range; a stored (byte)-56
    	// becomes 200.
    	int va = mBle.mUi.InstantS_ChValue[sel_no][0]&0xff;
    	int vb = mBle.mUi.InstantS_ChValue[sel_no][1]&0xff;
    	int vc = mBle.mUi.InstantS_ChValue[sel_no][2]&0xff;
    	
    	mSBar[0].setProgress(va); setLedV(0, va); SetSeekBarValue(0, va, 0);
    	mSBar[1].setProgress(vb); setLedV(1, vb); SetSeekBarValue(1, vb, 0);
    	mSBar[2].setProgress(vc); setLedV(2, vc); SetSeekBarValue(2, vc, 0);
    }
	private boolean BtnM0x_getCheck(int m0x){
		// Reads bit m0x of the mask for the current selection; module 2 is checked when bit value
		// 4 is set.
		return (mBle.mUi.InstantS_MaskModule[mBle.mUi.InstantS_SelNo]& (1<<m0x))!=0;
	}
	private void BtnM0x_setCheck(int m0x, boolean check){
		int sel_no = mBle.mUi.InstantS_SelNo;
		
		// Clears or sets only bit m0x and leaves the other five module bits unchanged.
		if(!check) mBle.mUi.InstantS_MaskModule[sel_no]&= ~(1<<m0x);
		else mBle.mUi.InstantS_MaskModule[sel_no]|= (1<<m0x);
	}
    
	private void setLedV(int ch, int value){
		// The cast keeps the low eight bits, so progress 200 is stored as -56 and read back as 200
		// through &0xff.
		mBle.mUi.InstantS_ChValue[mBle.mUi.InstantS_SelNo][ch]= (byte)value;
	}
	private byte[] getLedV(){
		return mBle.mUi.InstantS_ChValue[mBle.mUi.InstantS_SelNo];
	}

	private int inside_M0x(int px, int py){
		
		for(int m=0; m<6; m++){
			if(rectBtnM0x[m].contains(px, py))return m;
			   
		}
		
		return -1;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			
			// Seek bars and spinner are placed here rather than in onCreate; each seek bar gets
			// its scaled strip and half of strip A's height.
			mScale.reLayout(mSBar[0], rectScrollA, rectScrollA.height()/2);
			mScale.reLayout(mSBar[1], rectScrollB, rectScrollA.height()/2);
			mScale.reLayout(mSBar[2], rectScrollC, rectScrollA.height()/2);
			mScale.reLayout(spinnerL0x, rectBtnSelL0x);
			
		}
	}

	public void addListener(){
		mBle.setOnBleListener(new TransferListener(){
		public void onBleRx(int len, byte[] buf) {
			Log.d(TAG, "onBleRx : callback");
			mBle.bleService.dumpRx(TAG, len, buf);
			
			// Only the connect-info reply is handled; every other command is ignored.
			cImPkg pkg= new cImPkg(buf);
			switch(pkg.cmd){
			case cImDef.IMLCMD_REMOTE_GET_CONNECT_INFO_BT:
        		mBle.getOnlineL0x(onL0x);
        		mL0xUpdated= true;
				break;
			}
		}
		@Override
		public void OnBleError() {
		}
		});
		
		
	    
		BtnReturn = (ImageButton)findViewById(R.id.page5_return);
		BtnReturn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Page5Activity.this.finish();
			}
		});
	}
	// Shows the L0x selector once the online-module list has arrived
	private final Runnable mSecondTicker = new Runnable(){

		@Override
		public void run() {
			// Reveals the spinner at most once per reply, because the flag is cleared at once.
			if(mL0xUpdated){
				spinnerL0x.setVisibility(View.VISIBLE);
				mL0xUpdated= false;
			}
			mPeriodHandler.postDelayed(mSecondTicker, 1000);
		}
	};
	
	
	/**
	 * Builds a new thumb image: a copy of the channel's bitmap with the value drawn near its
	 * bottom, scaled so its height matches a slider strip.
	 */
	void SetSeekBarValue(int id, int value, int tx){
	    	Paint p = new Paint();
	    	String text=Integer.toString(value);

    		Bitmap bmpT = Bitmap.createBitmap(bmpSBar[id].getWidth(), bmpSBar[id].getHeight(), bmpSBar[id].getConfig());
    		Canvas canT = new Canvas(bmpT);
        
    		Matrix matrix = new Matrix();
    		// Example: a 120-pixel-high thumb bitmap and a 60-pixel strip give scale 0.5, halving
    		// both sides of the thumb.
    		float scale = (float) rectScrollA.height() / bmpSBar[id].getHeight();

    		int width = (int) p.measureText(text);
        
    		canT.drawBitmap(bmpSBar[id], 0, 0, p);

    		matrix.postScale(scale, scale);
        
    		p.setStyle(Paint.Style.FILL);
    		p.setTextSize(bmpSBar[id].getHeight()/4);
    		// Channel A's label is black and the other two are white, to contrast with each
    		// channel's own thumb art.
    		p.setColor((id==0)? Color.BLACK : Color.WHITE);
    		p.setTextAlign(Paint.Align.CENTER);

    		// The baseline sits one sixth of the bitmap height above its bottom edge.
    		canT.drawText(text, ((bmpT.getWidth()-width)/2)+10, canT.getHeight()-((bmpT.getHeight()/6)), p);
        
    		Bitmap bmpDst = Bitmap.createBitmap(bmpT, 0, 0, bmpT.getWidth(), bmpT.getHeight(), matrix, true);
	    	mSBar[id].setThumb(new BitmapDrawable(getResources(), bmpDst));
	    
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
		// Undoes the settings from onCreate, and switches the device to RF run mode with AUTO mode
		// as the screen closes.
		mBle.mSkipWait= false;
		mBle.removeOnBleListener();
		mPeriodHandler.removeCallbacks(mSecondTicker);
		mBle.setDevRunMode((byte) cImRunMode.RUN_STATE_RF, (byte) cImRunMode.RUN_MODE_AUTO, null, 0);
	}
	
	
    public void TxDatas(){
    	// Sends the current instant state, built from mBle.mUi, as a single command.
    	mBle.exe_Cmd(cImDef.IMHID_STATE_INSTANT, null);
    }
	private View.OnTouchListener viewObjListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
		     int px = (int) event.getX();
			 int py = (int) event.getY();

			 switch (event.getAction()) {
	         	case MotionEvent.ACTION_DOWN:
	         		final int ret= inside_M0x(px, py);
	         		// Returning true on ACTION_DOWN is what makes the view receive the later
	         		// ACTION_UP; a press outside every button returns false and clears selM.
	         		if(ret>=0){
	         			selM= ret;
	         			return true;
	         		}
	         		else
	         			selM= -1;
			 	break;
	         	case MotionEvent.ACTION_UP:
	         		final int currentSel= inside_M0x(px, py);
	         		// Pressing module 2 and lifting on module 3 toggles nothing; only a press and
	         		// release on the same button flips its bit and repaints.
	         		if(currentSel>=0 && selM==currentSel){
	         			BtnM0x_setCheck(selM, !BtnM0x_getCheck(selM));
	         			mView.invalidate();
	         			return true;
	         		}
		 		break;
			 }

			 return false;
		}
	};
	private class DrawView extends View {
		public DrawView(Context context) {
		    super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int sel_no= mBle.mUi.InstantS_SelNo;
			Paint paint = new Paint();
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			// Digits are 40% of the button height, so a 92-pixel button gets 36-pixel text after
			// the int cast.
			final int TEXT_HEIGHT= (int)(rectBtnM0x[0].height()*0.4);
			paint.setColor(Color.WHITE);
			paint.setTextSize(TEXT_HEIGHT);
	        // ascent is negative, so subtracting half of ascent+descent moves the baseline down
	        // and centres the digit vertically in its button.
	        final int TEXT_HEIGHT_OFFSET= (int) (( paint.ascent() + paint.descent() ) / 2);

			final int mask = mBle.mUi.InstantS_MaskModule[sel_no];
			// Each button shows the selected or unselected bitmap from its mask bit and is
			// labelled 1 to 6, one more than its bit index.
			for(int module=0; module<6; module++){
				if(((1<<module)&mask)!=0)
					canvas.drawBitmap(bmpMSel_yes, null, rectBtnM0x[module], paint);
				else
					canvas.drawBitmap(bmpMSel_no, null, rectBtnM0x[module], paint);
			
				canvas.drawText(String.format("%d", module+1),
						((rectBtnM0x[module].left+rectBtnM0x[module].right)/2),
						((rectBtnM0x[module].top+rectBtnM0x[module].bottom)/2) - TEXT_HEIGHT_OFFSET,
						paint);
			}
		}
	}
	
}
