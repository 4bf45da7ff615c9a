/*
 * Runs an editing screen for eight programs (P01 to P08), each with six M0x slots and three
 * channels, drawn by a private DrawView while a RadarGraphView in the center edits the values.
 * initBoundary scales all layout boxes and selector polygons to the screen once, and both the
 * touch listener and onDraw work from those scaled shapes. Selection state lives in the
 * application object's mUi tables, indexed by the current program id. Program, slot and copy
 * changes first call getProgram to write the radar view's edits into the program buffer, then
 * setProgramToRadarView reloads the view. The Update button saves settings and starts a
 * program-write command, and progress for it arrives as messages to mHandler, shown in a progress
 * dialog.
 */
package com.lorratix.lightstudio.Page.Page3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorratix.lightstudio.Im.cImDef;
import com.lorratix.lightstudio.ImDialog;
import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.R;
import com.lorratix.lightstudio.ScrScale;

public class Page3Activity extends Activity {

	private static final String TAG = Page3Activity.class.getSimpleName();

	public ImageButton BtnReturn;
	public ImageButton BtnUpdate;
	public ImageButton BtnSave;
	public ImageButton BtnZero;
	
	/**
	 * Created in initBoundary and reused in onWindowFocusChanged, so the focus callback depends on
	 * onCreate having run first.
	 */
	private ScrScale mScale;
    private AbsoluteLayout mLayout;
    private AbsoluteLayout mRadarLayout;
    private RadarGraphView mRadarView;
    /**
     * Application object whose mUi tables and mProg buffer hold all selection and program data
     * read and written here.
     */
    private LightStudioApp mBle;
    /**
     * Stays null until Update is first pressed, which is why onDestroy checks it before
     * dismissing.
     */
    private ImDialog dlgProgress;

	private DrawView mView;
	private ImageView page3;
	private Bitmap bmpProg_yes,bmpProg_no;
	
	private Bitmap 	bmpZeroA,bmpZeroB,bmpZeroC;
	
	private Bitmap bmpShowAll_yes,bmpShowAll_no;
	private Bitmap bmpA_yes,bmpB_yes,bmpC_yes;
	private Bitmap bmpA_no,bmpB_no,bmpC_no;
	private Bitmap bmpMSel_yes,bmpMSel_no;
	
	/**
	 * Equal to the size of each _posP0x box: 110-36=74 wide, 148-116=32 high.
	 */
	private final int 		PROG_BOX_W = 74;
	private final int 		PROG_BOX_H = 32;
	
	/**
	 * Boxes as {left, top, right, bottom} in layout coordinates, turned into screen rects by
	 * translateRect in initBoundary. Eight program buttons, two columns of four.
	 */
	private final int[][]	_posP0x = {{36, 116,110,148},{36, 156,110,188},{36, 196,110,228},{36, 236,110,268},
			                           {124,116,198,148},{124,156,198,188},{124,196,198,228},{124,236,198,268}};

	/**
	 * Six 68x68 slot boxes for M01 to M06; the top row runs left to right and indices 3 to 5 run
	 * right to left along the lower row.
	 */
	private final int[][]	_posM0x = {{245,116,313,184},{333,116,401,184},{421,116,489,184},
	                                   {421,196,489,264},{333,196,401,264},{245,196,313,264}};

	/**
	 * Area that onWindowFocusChanged gives to the radar graph layout.
	 */
	private final int[]		_posCenter = {0,270,580,850};
	
	/**
	 * Five vertices per selector polygon in layout coordinates; every vertex of the A, B, C and
	 * All polygons lies inside _posSel, the box the composed selector image is stretched over.
	 */
	private final int[][]	_posSelA = {{10,793}, {45,799}, {75,811},  {42,866}, {10,859}};
	private final int[][]	_posSelB = {{80,813}, {106,834}, {126,860},  {71,891}, {48,869}};
	private final int[][]	_posSelC = {{129,864}, {142,899}, {145,928},  {81,929}, {72,896}};
	private final int[][]	_posSelAll = {{11,864}, {45,874}, {69,901},  {76,929}, {11,929}};
	private final int[]		_posSel = {6, 789, 151,934};
	private final int[]		_posBtnUpdate = {318,867,421,906};
	private final int[]		_posBtnSave = {438,867,541,906};
	private final int[]		_posBtnZero = {481,303, 574,343};
	/**
	 * Screen-space copies of the layout boxes, filled by initBoundary; the array lengths must
	 * match the loop bounds 8 and 6 used in inside_P0x, inside_M0x and onDraw.
	 */
	private Rect[] 			rectP0x = new Rect[8]; 
	private Rect[] 			rectM0x = new Rect[6];
	
	/**
	 * Screen-space vertices written by translatePoint, so ptInPoly compares touch pixels against
	 * scaled shapes.
	 */
	private int posSelA[][] = new int[5][2];
	private int posSelB[][] = new int[5][2];
	private int posSelC[][] = new int[5][2];
	private int posSelAll[][] = new int[5][2];
	private Rect rectSel,rectUpdate,rectSave,rectCenter,rectZero;
	
	// Point-in-convex-polygon test: the point must lie on the same side of every edge
	boolean ptInPoly(int px,int py,int[][]pt,int ptCnt)
	{
		// Stays false unless every edge agrees, so a polygon with zero points also reports
		// outside.
		boolean inside=false;
		int x = pt[ptCnt - 1][0];
		int y = pt[ptCnt - 1][1];
		int temp = -1;
		
		for (int i = 0; i < ptCnt; i++) {
			int x1 = pt[i][0];
			int y1 = pt[i][1];
			// Sign of the cross product of the edge (x,y)->(x1,y1) with the vector to the point;
			// points exactly on an edge get side 1. For square (0,0),(10,0),(10,10),(0,10), point
			// (5,5) gives 0 on all four edges, so it is inside; point (15,5) gives 0, 0, then 1 on
			// edge (10,0)->(10,10), and the method returns false at once.
			int temp2 = ((py - y) * (x1 - x) <= (px - x) * (y1 - y)) ? 1 : 0;
			if ((temp != -1) && (temp != temp2))
				return(inside);
			temp = temp2;
			x = x1;
			y = y1;
		}
			
		if (temp != -1)
			inside = true;
		 
		return(inside);
	}
	
	void initBoundary(){
	    // getDisplayArea runs before any translate call, since the conversions below scale by the
	    // display area it measures.
	    mScale = new ScrScale(this);
	    mScale.getDisplayArea();
	    int m;
	    for(m=0;m<8;m++) rectP0x[m] = mScale.translateRect(_posP0x[m]);
	    
	    for(m=0;m<6;m++) rectM0x[m] = mScale.translateRect(_posM0x[m]);

	    rectUpdate = mScale.translateRect(_posBtnUpdate);
	    rectSave = mScale.translateRect(_posBtnSave);
	    rectCenter = mScale.translateRect(_posCenter);
	    rectZero = mScale.translateRect(_posBtnZero);
	    
	    for(m=0;m<5;m++) mScale.translatePoint(_posSelA[m],posSelA[m]);
	    for(m=0;m<5;m++) mScale.translatePoint(_posSelB[m],posSelB[m]);
	    for(m=0;m<5;m++) mScale.translatePoint(_posSelC[m],posSelC[m]);
	    for(m=0;m<5;m++) mScale.translatePoint(_posSelAll[m],posSelAll[m]);
	    rectSel = mScale.translateRect(_posSel);
	}

	/**
	 * Last finger position during a long-press drag; onDraw centers the floating slot box on it.
	 */
	private int mouseLongKeyPosX,mouseLongKeyPosY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Must come before setContentView, since Android rejects window feature requests once
	    // content has been added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page3);

		page3 = (ImageView)findViewById(R.id.page3);
	    page3.setImageResource(R.drawable.page3);

	    
	    mLayout = (AbsoluteLayout) findViewById(R.id.page3_layout);
	    // The draw view takes the touch listener, so all hit tests use coordinates relative to
	    // this view.
	    mView = new DrawView(this);
	    mLayout.addView(mView);

        mView.setOnTouchListener(viewObjListener);
        
	    mRadarLayout = (AbsoluteLayout) findViewById(R.id.page3_graph_layout);
	    mRadarView = new RadarGraphView(this,null);
	    mRadarLayout.addView(mRadarView);


        // Bitmaps are decoded once here and reused for every onDraw.
        mBle = (LightStudioApp) this.getApplication();
	    bmpA_yes = BitmapFactory.decodeResource(this.getResources(), R.drawable.page3_ch_sel_a_yes);
	    bmpA_no = BitmapFactory.decodeResource(this.getResources(), R.drawable.page3_ch_sel_a_no);
	    bmpB_yes = BitmapFactory.decodeResource(this.getResources(), R.drawable.page3_ch_sel_b_yes);
	    bmpB_no = BitmapFactory.decodeResource(this.getResources(), R.drawable.page3_ch_sel_b_no);
	    bmpC_yes = BitmapFactory.decodeResource(this.getResources(), R.drawable.page3_ch_sel_c_yes);
	    bmpC_no = BitmapFactory.decodeResource(this.getResources(), R.drawable.page3_ch_sel_c_no);
	    bmpShowAll_yes = BitmapFactory.decodeResource(this.getResources(), R.drawable.page3_ch_show_all_yes);
	    bmpShowAll_no = BitmapFactory.decodeResource(this.getResources(), R.drawable.page3_ch_show_all_no);
	    bmpProg_yes = BitmapFactory.decodeResource(this.getResources(), R.drawable.page3_prog_yes);
	    bmpProg_no = BitmapFactory.decodeResource(this.getResources(), R.drawable.page3_prog_no);
	    bmpMSel_yes = BitmapFactory.decodeResource(this.getResources(), R.drawable.pagex_msel_yes);
	    bmpMSel_no = BitmapFactory.decodeResource(this.getResources(), R.drawable.pagex_msel_no);

	    
	    bmpZeroA = BitmapFactory.decodeResource(this.getResources(), R.drawable.page3_zero_a);
	    bmpZeroB = BitmapFactory.decodeResource(this.getResources(), R.drawable.page3_zero_b);
	    bmpZeroC = BitmapFactory.decodeResource(this.getResources(), R.drawable.page3_zero_c);

	    
	    // Has to run before setZeroBitmap below, which uses BtnZero assigned inside it.
	    addListenerOnButton();

	    initBoundary();
		mHandlerMouseLongPress = new Handler();
		
	    updateVar();
		// Loads the program currently selected in mUi into the radar view, which also sets ch_sel
		// used on the next line.
		setProgramToRadarView(mBle.mUi.ProgTbl_Pid);
		setZeroBitmap(mRadarView.ch_sel);
		
		mView.invalidate();
		mRadarView.invalidate();
	}
	
	private void updateVar(){
		
	}
	/**
	 * Only ProgTbl_Pid is ever passed in, so the channel state read from ProgTbl_Pid and the data
	 * read from sel_pid describe the same program.
	 */
	private void setProgramToRadarView(int sel_pid){
		mRadarView.ch_sel = mBle.mUi.ProgTbl_EditCh[mBle.mUi.ProgTbl_Pid];
		// Any nonzero table value counts as checked.
		mRadarView.ch_check_all = (mBle.mUi.ProgTbl_AllCh[mBle.mUi.ProgTbl_Pid]==0)?false:true;
		mRadarView.setProgram(mBle.mProg.RF[sel_pid],mBle.mUi.ProgTbl_Mid[sel_pid]);
	}
	
	/**
	 * Values outside 0 to 2 leave the button image unchanged.
	 */
	private void setZeroBitmap(int sel){
		if (sel == 0){
			BtnZero.setImageResource(R.drawable.page3_zero_a);
		}
		else if (sel == 1){
			BtnZero.setImageResource(R.drawable.page3_zero_b);
		}
		else if (sel == 2){
			BtnZero.setImageResource(R.drawable.page3_zero_c);
		}
	}

	/**
	 * Returns the first box whose Rect holds the point (left and top inclusive, right and bottom
	 * exclusive), or -1 when none does.
	 */
	private int inside_P0x(int px,int py)
	{
		for (int m = 0; m < 8;m++)
			if (rectP0x[m].contains(px, py) == true) return(m);
		return (-1);
	}
	private int inside_M0x(int px,int py)
	{
		for (int m = 0; m < 6;m++)
			if (rectM0x[m].contains(px, py) == true) return(m);
		return (-1);
	}
	/**
	 * Index 0 to 2 tests channel polygons A, B, C and 3 the show-all polygon; any other index is
	 * false.
	 */
	private boolean inside_SelX(int selx,int px,int py){
		boolean flag = false;
		switch (selx) {
			case 0:
				flag = ptInPoly(px,py,posSelA,5);
				break;
			case 1:
				flag = ptInPoly(px,py,posSelB,5);
				break;
			case 2:
				flag = ptInPoly(px,py,posSelC,5);
				break;
			case 3:
				flag = ptInPoly(px,py,posSelAll,5);
				break;
		}
		return(flag);
	}

	// Touched item: 0x100 + program index, 0x200 + M0x index, -1 for none
	private int PMS_sel = -1;
	/**
	 * Armed on a DOWN that hits something; the delayed runnable only promotes the state while it
	 * is still armed.
	 */
	private boolean mouseLongKeyPress_start_check = false;
	/**
	 * 0 idle, 1 after the press has been held for 1000 ms, 2 once a move confirms a drag; onDraw
	 * shows the floating box from state 1 on.
	 */
	private int mouseLongKeyPressState = 0;
	private Handler mHandlerMouseLongPress;
	private final Runnable mHandlerMouseLongPressProc = new Runnable() {
		@Override
		public void run() {
			if (mouseLongKeyPress_start_check == true)
			{
				mouseLongKeyPressState = 1;				
			}
		}
	};

    /**
     * Encodes the pressed item in PMS_sel on DOWN, tracks long-press drags on MOVE, and acts on UP
     * only when the release matches what DOWN recorded.
     */
    private View.OnTouchListener viewObjListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

	        int x = (int) event.getX();
	        int y = (int) event.getY();
	        int in;
	        
	        switch (event.getAction()) {
	            
	        case MotionEvent.ACTION_DOWN:
	        	// Cleared on each new DOWN so a stale target from an earlier gesture cannot match
	        	// this release.
	        	PMS_sel = -1;
	        	in = inside_P0x(x,y);
	        	if (in >= 0) {
	        		PMS_sel = in + 0x100;
	        	}
	        	else{
	        		in = inside_M0x(x,y);
	        		if (in < 0) {
	        			// A polygon hit must also leave PMS_sel non-negative; otherwise DOWN
	        			// returns false and the UP that switches channel would not reach this
	        			// listener.
	        			for (int m = 0;m < 4;m++) {
	   	        			if (inside_SelX(m,x,y)==true) {
	   	        				PMS_sel = in + 0x200;
	   	        				break;
	   	        			}	   	        			
	        			}
		        	}
	        		else{
		        		PMS_sel = in + 0x200;
	        		}
	        	}
				mouseLongKeyPressState = 0;
				// Returning true claims the gesture so the following MOVE and UP events come to
				// this listener; the 1000 ms timer starts the long-press check.
				if (PMS_sel >= 0) {
					mouseLongKeyPress_start_check = true;
					mHandlerMouseLongPress.postDelayed(mHandlerMouseLongPressProc, 1000);
					return (true);
				}
				else mouseLongKeyPress_start_check = false;
	            break;

	            
	        case MotionEvent.ACTION_MOVE:
	        	in = inside_M0x(x,y);
			   	// The first move after the timer must lie in the M0x box whose index equals the
			   	// low byte of PMS_sel, or the long press is dropped back to state 0.
			   	if (mouseLongKeyPressState == 1) {
	        		if ((PMS_sel < 0) || (in != (PMS_sel&0xff))) {
	        			mouseLongKeyPressState = 0;
	        			break;
	        		}
	        		mouseLongKeyPressState = 2;
			   	}
			   	// While dragging, each move stores the position and redraws both views so the
			   	// floating box follows the finger.
			   	if (mouseLongKeyPressState >= 2)
			   	{
	        		mouseLongKeyPosX = x;
	        		mouseLongKeyPosY = y;
					mView.invalidate();
					mRadarView.invalidate();
	        	}
	            break;
		            
	        case MotionEvent.ACTION_UP: 
	        {
	        	 boolean process_done = false;
	        	 in = inside_P0x(x,y);
	        	 // A program switch needs the release in the same P0x box as the press; the
	        	 // current radar edits are saved into the old program before ProgTbl_Pid changes.
	        	 if ((in>=0) && (in == (PMS_sel&0xff))){
	        		 mRadarView.getProgram(mBle.mProg.RF[mBle.mUi.ProgTbl_Pid],mBle.mUi.ProgTbl_Mid[mBle.mUi.ProgTbl_Pid]);
	        		 mBle.mUi.ProgTbl_Pid = (byte) in;
	        		 setProgramToRadarView(mBle.mUi.ProgTbl_Pid);
	        		 process_done = true;
	        	 }
	        	 if (process_done == false){
	        		 in = inside_M0x(x,y);
	        		 if (in >= 0){
	        			 if (mouseLongKeyPressState == 2) {
	        				 // Dragged after a long press: copy one M0x slot onto another
	        				 if (in >= 0) {
	        					 // The copy only happens when the drop box differs from the source
	        					 // slot; dropping back on the same box does nothing.
	        					 if ((PMS_sel&0xff) != in){
	        						 String s;
	        						 s = String.format("Copy M0%d to M0%d", (PMS_sel&0xff)+1,in+1);
	        						 Toast.makeText(Page3Activity.this, s, Toast.LENGTH_SHORT).show();
	   		        				// Flushes pending radar edits first so the copy reads the
	   		        				// values currently shown.
	   		        				mRadarView.getProgram(mBle.mProg.RF[mBle.mUi.ProgTbl_Pid],mBle.mUi.ProgTbl_Mid[mBle.mUi.ProgTbl_Pid]);
		        				    int src = (PMS_sel&0xff);
		        				    int dst = in;
	    				            // Copies all 24 hours of the three channel values; slot s uses
	    				            // indices s*3 to s*3+2, so dragging M02 onto M05 copies
	    				            // v[3..5] into v[12..14].
	    				            for (byte hr = 0; hr < 24; hr++){
	        						   for (int ch = 0; ch < 3; ch++) {
	        							   mBle.mProg.RF[mBle.mUi.ProgTbl_Pid].hour[hr].v[(dst*3)+ch] = mBle.mProg.RF[mBle.mUi.ProgTbl_Pid].hour[hr].v[(src*3)+ch]; 
	        						   }
	        					   }
		        				   // Reloads the radar view so it shows the copied values.
		        				   setProgramToRadarView(mBle.mUi.ProgTbl_Pid);
	        					 }
		        			 }
	        			 }
	        			 else if (in == (PMS_sel&0xff)){
	        				 mRadarView.getProgram(mBle.mProg.RF[mBle.mUi.ProgTbl_Pid],mBle.mUi.ProgTbl_Mid[mBle.mUi.ProgTbl_Pid]);
	        				    mBle.mUi.ProgTbl_Mid[mBle.mUi.ProgTbl_Pid] = (byte) in;
	        				    setProgramToRadarView(mBle.mUi.ProgTbl_Pid);
	        				 process_done = true;
	        			 }
	        		 }
	        	 }
	        	 if (process_done == false){
	        		 // Channel A, B or C is stored per program in ProgTbl_EditCh, and the zero
	        		 // button image follows the selected channel.
	        		 for (in = 0; in < 3;in++){
	        			 if (inside_SelX(in,x,y)==true) {
	        					mRadarView.ch_sel = (byte) in;
	        					mBle.mUi.ProgTbl_EditCh[mBle.mUi.ProgTbl_Pid] = (byte) in;
	   	        				setZeroBitmap(mRadarView.ch_sel);
	   	        				process_done = true;
	   	        				break;
	        			 }
	        		 }
	        	 }
	        	 if (process_done == false){
	        		 // The show-all polygon toggles the per-program flag between 0 and 1 and keeps
	        		 // the radar view in step with it.
	        		 if (inside_SelX(3,x,y)==true) {
	        			 
	        			 if (mRadarView.ch_check_all == true){
	        				 mRadarView.ch_check_all = false;
	        				 mBle.mUi.ProgTbl_AllCh[mBle.mUi.ProgTbl_Pid] = 0;
	        			 }
	        			 else{
	        				 mRadarView.ch_check_all = true;
	        				 mBle.mUi.ProgTbl_AllCh[mBle.mUi.ProgTbl_Pid] = 1;
	        			 }
	        			 process_done = true;
    				 }
	        	 }
  					// Runs for every release, handled or not, so no drag state or pending long
  					// press outlives the gesture.
  					mouseLongKeyPressState = 0;
  					mHandlerMouseLongPress.removeCallbacks(mHandlerMouseLongPressProc);
  					// Set on each release, whether or not the gesture was handled.
  					mRadarView.enable = true;
  					mView.invalidate();
  					mRadarView.invalidate();
 					if (process_done) {
						return (true);
					}
	        }
	       	break;
	        }
	        return (false);
        }
      };

      @Override
      public boolean onTouchEvent(MotionEvent event) {
          // Every action falls through to the default branch, so all events go to the base class.
          switch (event.getAction()) {
              default:
              return super.onTouchEvent(event);
          }
      }
	  private class DrawView extends View {

	        public DrawView(Context context) {
	            super(context);
	        }
	        @Override
	        protected void onDraw(Canvas canvas) {
	        // Reads selection from mUi on every draw, so touch handlers only need to update the
	        // tables and invalidate.
	        int sel_pid = mBle.mUi.ProgTbl_Pid;
	        int sel_mid = mBle.mUi.ProgTbl_Mid[sel_pid];
	        int sel_ch = mBle.mUi.ProgTbl_EditCh[sel_pid];
	        boolean sel_ch_all = (mBle.mUi.ProgTbl_AllCh[sel_pid]==0)?false:true;

	        Paint paint = new Paint();
	        paint.setColor(0xffcccccc);
	        // Program labels are 70% of a program box height.
	        int TEXT_HEIGHT = (int) (rectP0x[0].height()*0.7);
	        paint.setTextSize(TEXT_HEIGHT);
	        paint.setTextAlign(Paint.Align.CENTER);
	        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        	// ascent is negative, so half of ascent plus descent is the offset that centers text
        	// on a box; with ascent -20 and descent 5 the offset is -7 and the baseline sits 7
        	// pixels below the box center.
        	int TEXT_HEIGHT_OFFSET =  (int) ((paint.ascent() + paint.descent()) / 2);
	        int m;

	        for(m=0;m<8;m++) {
	            if (m == (sel_pid)) canvas.drawBitmap(bmpProg_yes,null,rectP0x[m],paint);
	            else canvas.drawBitmap(bmpProg_no,null,rectP0x[m],paint);

	            paint.setColor(0xff000000);
            	canvas.drawText("P0"+(m+1), (rectP0x[m].left+rectP0x[m].right)/ 2, (rectP0x[m].top+rectP0x[m].bottom) / 2 - TEXT_HEIGHT_OFFSET, paint);	            	
	        }
	        int TEXT_HEIGHT1;

	        TEXT_HEIGHT1 = (int) (rectM0x[0].height()*0.4);
	        paint.setColor(0xffffffff);
	        paint.setTextSize(TEXT_HEIGHT1);
        	int TEXT_HEIGHT_OFFSET1 =  (int) ((paint.ascent() + paint.descent()) / 2);
	        
	        for(m=0;m<6;m++) {
	            if (m == (sel_mid)) canvas.drawBitmap(bmpMSel_yes,null,rectM0x[m],paint);
	            else canvas.drawBitmap(bmpMSel_no,null,rectM0x[m],paint);
            	canvas.drawText(String.format("%d",m+1), (rectM0x[m].left+rectM0x[m].right)/ 2, (rectM0x[m].top+rectM0x[m].bottom) / 2 - TEXT_HEIGHT_OFFSET1, paint);	            	
	        }

			// Box following the finger while a long-press drag is active
			if (mouseLongKeyPressState >= 1) {
				// A 300x300 pixel box centered on the finger, with no screen scaling applied.
				Rect rect = new Rect(mouseLongKeyPosX-150, mouseLongKeyPosY-150,
						mouseLongKeyPosX+150, mouseLongKeyPosY+150);
				canvas.drawBitmap(bmpMSel_yes, null, rect, paint);
			}

	        final int CHECK_NO = 0;
	        final int CHECK_YES = 1;

	        // One flag per selector image: 0 to 2 for channels A to C and 3 for show-all; sel_ch
	        // must be 0 to 3 or indexing throws.
	        int[] flag = new int[4];
	        flag[0] = CHECK_NO;
	        flag[1] = CHECK_NO;
	        flag[2] = CHECK_NO;
	        flag[3] = CHECK_NO;
	        flag[sel_ch] = CHECK_YES;
	        if (sel_ch_all == true) flag[3] = CHECK_YES;	        

	        // The four selector images are drawn at 0,0 on this buffer, which assumes they share
	        // bmpA_yes's size.
	        Bitmap bmpT = Bitmap.createBitmap(bmpA_yes.getWidth(), bmpA_yes.getHeight(), bmpA_yes.getConfig());
	        Canvas canT = new Canvas(bmpT);
	        // DST_OVER puts each new bitmap behind what is already drawn, so A ends up on top,
	        // then B, C and show-all.
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

	        Bitmap bmp;
	        if (flag[0] == CHECK_YES) bmp = bmpA_yes;
	        else bmp = bmpA_no;
	        canT.drawBitmap(bmp, 0,0, paint);

	        if (flag[1] == CHECK_YES) bmp = bmpB_yes;
	        else bmp = bmpB_no;
	        canT.drawBitmap(bmp, 0,0, paint);

	        if (flag[2] == CHECK_YES) bmp = bmpC_yes;
	        else bmp = bmpC_no;
	        canT.drawBitmap(bmp, 0,0, paint);

	        if (flag[3] == CHECK_YES) bmp = bmpShowAll_yes;
	        else bmp = bmpShowAll_no;
	        canT.drawBitmap(bmp, 0,0, paint);
	        
			// Scales the composed image to fit rectSel exactly, stretching each axis on its own.
			Matrix matrix = new Matrix();
	        matrix.postScale( ((float)rectSel.width())/((float)bmpA_yes.getWidth()),
	        		((float)rectSel.height())/((float)bmpA_yes.getHeight()));			
	        Bitmap bmpDst = Bitmap.createBitmap(
	        bmpT, 0, 0, bmpT.getWidth(), bmpT.getHeight(),
	        matrix, true);

	        canvas.drawBitmap(bmpDst, rectSel.left, rectSel.top, null);
	        
	        return;
	        }   
	    }
      @Override
      protected void onPause() {
        super.onPause();    
      	// Writes the radar view's edits into the program buffer when the screen leaves the
      	// foreground; settings are only saved by Save or Update.
      	mRadarView.getProgram(mBle.mProg.RF[mBle.mUi.ProgTbl_Pid],mBle.mUi.ProgTbl_Mid[mBle.mUi.ProgTbl_Pid]);
      }
        
      @Override
      protected void onResume() {
        super.onResume();
      }

  	@Override
  	protected void onDestroy() {
        super.onDestroy();
  		// Unregisters mHandler so progress messages stop arriving for a destroyed activity.
  		mBle.clr_bar1_handle();
  		if (dlgProgress != null) dlgProgress.dismiss();
        mRadarView.onDestroy();
        // Drops a pending long-press runnable so it cannot run after the activity is gone.
        mHandlerMouseLongPress.removeCallbacks(mHandlerMouseLongPressProc);
      
  	}
    @Override
     public void onWindowFocusChanged(boolean hasFocus) {
         super.onWindowFocusChanged(hasFocus);

         // Views are positioned only once the window has focus, and again each time focus returns.
         if (hasFocus) {
   		    mScale.reLayout(BtnUpdate,rectUpdate);
   		    mScale.reLayout(BtnSave,rectSave);
   		    mScale.reLayout(BtnZero,rectZero);
   		    
   		    mScale.reLayout(mRadarLayout,rectCenter);
         }
           
     }
    /**
     * Creates a new dialog on each call with a horizontal bar from 0 to 100; the Back key cannot
     * close it, and only the Cancel button sets the application's stop flag.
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
              /* User clicked Cancel */
        	  mBle.mStopTransfer = true;
          }
      });
        dlgProgress.show();
    }

  	  public Handler mHandler = new Handler() {
  		  @Override
  		  public void handleMessage(Message msg) {
  			  // Defaults apply only to what values other than 170, which are ignored.
  			  int stop = 0;
  			  int now = 0;
  			  int total = 1;
  			  String msgTxt = "Processing";

  			  switch (msg.what) {
  	      		// Progress message with "msg", "total", "now" and "stop" in its bundle; for total
  	      		// 40 and now 10 the bar shows a quarter.
  	      		case 170:
  	      		  Bundle bundle = msg.getData();

  	      		  msgTxt = bundle.getString("msg");
  	      		  total = bundle.getInt("total");
  	      		  now = bundle.getInt("now");
  	      		  stop = bundle.getInt("stop");
  	      		  // stop 1 ends the transfer: the dialog closes and the handler is unregistered.
  	      		  if (stop == 1) {
  	      			  dlgProgress.dismiss();
  	      			  mBle.clr_bar1_handle();
  	      		  }
  	      		  else if (stop == 2) {
  	      			  dlgProgress.setMessage("Error");
  	      			  dlgProgress.setCancelable(true);
  	      			  mBle.clr_bar1_handle();
  	      		  }
  	      		  else {
  	      			  dlgProgress.setMessage(msgTxt);
  	      			  dlgProgress.setMax(total);
  	      			  dlgProgress.setProgress(now);
  	      		  
  	      		  }
  	      		break;
  	      	  }
  		 }
  	  };

	  /**
	   * Binds the four buttons; BtnZero and BtnUpdate must be set before onCreate calls
	   * setZeroBitmap and before onWindowFocusChanged positions them.
	   */
	  public void addListenerOnButton(){
	    	BtnReturn = (ImageButton) findViewById(R.id.page3_return);
	    	BtnUpdate = (ImageButton) findViewById(R.id.page3_update);
	    	BtnSave = (ImageButton) findViewById(R.id.page3_save);
	    	BtnZero = (ImageButton) findViewById(R.id.page3_zero);
	    	
	    	BtnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			    public void onClick(View view) {
				finish();
			}

		    });
	    	
	    	BtnZero.setOnClickListener(new View.OnClickListener() {
				@Override
				    public void onClick(View view) {
	    			// Clears the selected channel in the radar view, then writes the result into
	    			// the program buffer.
	    			mRadarView.clrProgram(mRadarView.ch_sel);
					mRadarView.getProgram(mBle.mProg.RF[mBle.mUi.ProgTbl_Pid],mBle.mUi.ProgTbl_Mid[mBle.mUi.ProgTbl_Pid]);
					mRadarView.invalidate();
				}
		    });

	    	BtnUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				    public void onClick(View view) {
	    			//getProgram
					mRadarView.getProgram(mBle.mProg.RF[mBle.mUi.ProgTbl_Pid],mBle.mUi.ProgTbl_Mid[mBle.mUi.ProgTbl_Pid]);
	    			mBle.SaveSetting();

	    			// Handler and dialog are in place before exe_Cmd, so the first progress
	    			// message has somewhere to go.
	    			mBle.set_bar1_handle(mHandler);
	    			set_progressDialog();
	    			// Only the first byte is filled with the program id; the second stays 0.
	    			byte[] param = new byte[2];
	    			param[0] = mBle.mUi.ProgTbl_Pid;
	    			mBle.exe_Cmd(cImDef.IMHID_STATE_PROGRAM_WR,param);
				}
		    });
	    	
	    	BtnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				    public void onClick(View view) {
		            Toast.makeText(Page3Activity.this,"Save Setting",Toast.LENGTH_SHORT).show();
	    			mRadarView.getProgram(mBle.mProg.RF[mBle.mUi.ProgTbl_Pid],mBle.mUi.ProgTbl_Mid[mBle.mUi.ProgTbl_Pid]); //update radarview program into buffer
	    			
	    			mBle.SaveSetting();
				}
		    });


	    }
}
