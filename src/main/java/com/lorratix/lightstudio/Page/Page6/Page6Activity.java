/*
 * Shows the weather-effect settings page. Two checkboxes toggle flags in mBle.mUi.Weather_Mode,
 * and a radio-style pair picks Weather_Cloud; both are drawn from that shared state in onCreate
 * and again on every tap. Play sends cloud and lightning commands for whichever flags are set.
 * Update sends a write command and feeds its progress through mHandler into a progress dialog,
 * while Save asks the application to store the settings. onCreate must run initBoundary before
 * onWindowFocusChanged lays the buttons out, and must look the buttons up before their images are
 * set.
 */
package com.lorratix.lightstudio.Page.Page6;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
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
import com.lorratix.lightstudio.Im.cImDevWeather;
import com.lorratix.lightstudio.ImDialog;
import com.lorratix.lightstudio.LightStudioApp;
import com.lorratix.lightstudio.R;
import com.lorratix.lightstudio.ScrScale;

public class Page6Activity extends Activity {

	private static final String TAG = Page6Activity.class.getSimpleName();
	
    /**
     * Application object shared by every activity of the process; its mUi fields hold the weather
     * settings this page reads and changes, and it sends the device commands.
     */
    private LightStudioApp mBle;
	private ScrScale mScale;	
	private ImageView page6;

	private AbsoluteLayout mLayout;
	/**
	 * View with an empty onDraw, added to the layout to carry viewObjListener.
	 */
	private DrawView mView;
		
	private int mPlayState = 0;
	private ImageButton BtnReturn;
	private ImageButton BtnPlay;		
	private ImageButton BtnUpdate;
	private ImageButton BtnSave;
	private ImageButton BtnShiftingCloud;
	private ImageButton BtnLightning;
	private ImageButton BtnCloudMode1;
	private ImageButton BtnCloudMode2;
      
    /**
     * Created anew by set_progressDialog on each Update tap and null until the first one, hence
     * the null check in onDestroy.
     */
    private ImDialog dlgProgress;
    
	
    private Rect rectBtn_Play; 
	private Rect rectBtn_Update;	
	private Rect rectBtn_Save;	
	private Rect rectBtn_shifting_cloud;
	private Rect rectBtn_lightning;
	private Rect rectBtn_cloud_mode1;
	private Rect rectBtn_cloud_mode2;
	
	/**
	 * Each button position is four values in design coordinates, scaled to the screen in
	 * initBoundary.
	 */
	private int[] _posBtn_Play               = {194,866,298,906};
	private int[] _posBtn_Update             = {315,866,420,906};
	private int[] _posBtn_Save               = {435,866,539,906};	
	
	private int[] _posBtn_shifting_cloud     = {30,119,73,162};
	private int[] _posBtn_lightning         = {30,555,73,599};
	private int[] _posBtn_cloud_mode1        = {54,254,89,290};
	private int[] _posBtn_cloud_mode2        = {341,254,377,290};
	
	
	
  	/**
  	 * Builds the scaler and converts every design position into a Rect once. onWindowFocusChanged
  	 * reuses these Rects and mScale, so this must run in onCreate before the window gains focus.
  	 */
  	void initBoundary(){
      mScale = new ScrScale(this);
      mScale.getDisplayArea();
      this.rectBtn_Play = mScale.translateRect(_posBtn_Play);
      this.rectBtn_Update = mScale.translateRect(_posBtn_Update);
      this.rectBtn_Save = mScale.translateRect(_posBtn_Save);
      this.rectBtn_shifting_cloud = mScale.translateRect(_posBtn_shifting_cloud);
      this.rectBtn_lightning = mScale.translateRect(_posBtn_lightning);
      this.rectBtn_cloud_mode1 = mScale.translateRect(_posBtn_cloud_mode1);
      this.rectBtn_cloud_mode2 = mScale.translateRect(_posBtn_cloud_mode2);    
  }
    
	/**
	 * Created while the activity is constructed on the UI thread, so reports posted by a transfer
	 * are handled on that thread, where the dialog can be touched.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				// progress report of a running transfer
				case 170:
					// Each report carries the text, the total and the current step, plus stop: 1
					// ends the transfer, 2 marks a failure, and anything else is an update. For
					// example, total 200 and now 50 draws the bar a quarter full.
					Bundle b = msg.getData();
					String s = b.getString("msg");
					int t    = b.getInt("total");
					int n    = b.getInt("now");
					int stop = b.getInt("stop");
					
					// clr_bar1_handle pairs with the set_bar1_handle call made by the Update tap.
					if(stop == 1){
						dlgProgress.dismiss();
				        mBle.clr_bar1_handle();
					}
					else if(stop == 2){
						// On failure the dialog stays on screen showing Error, and becoming
						// cancelable lets the back key close it.
						dlgProgress.setMessage("Error");
						dlgProgress.setCancelable(true);
						mBle.clr_bar1_handle();					
					}
					else{
						dlgProgress.setMessage(s);
						dlgProgress.setMax(t);
						dlgProgress.setProgress(n);
					}
					break;					
				default :					
					break;
			}						
		}
	};
	
	/**
	 * Returning false leaves the touch unconsumed, so it falls through to the view's own handling.
	 */
	private View.OnTouchListener viewObjListener = new View.OnTouchListener(){
		public boolean onTouch(View view, MotionEvent event){
			int x = (int)event.getX();
			int y = (int)event.getY();		
			int action = event.getAction();
			 
			return false;
		}		
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds content, since
		// requesting it afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page6);
		
		mLayout = (AbsoluteLayout)findViewById(R.id.page6_layout);
		mView = new DrawView(this);
		mLayout.addView(mView);		
		mView.setOnTouchListener(viewObjListener);	
				
		page6 = (ImageView)findViewById(R.id.page6);
        page6.setImageResource(R.drawable.page6);    					
        
        mBle = (LightStudioApp)getApplication();
   
        // The scaler and Rects must exist before focus changes, and the buttons must be found
        // before their checkbox images are set below.
        initBoundary();
        addListenerOnButton();   
        
        // Each flag is tested alone through its mask, so the two checkboxes show independent parts
        // of Weather_Mode.
        if( (mBle.mUi.Weather_Mode&cImDevWeather.WEATHER_SHIFTING_CLOUDS) != 0)
        	BtnShiftingCloud.setImageResource(R.drawable.checkbox_yes);
        else
        	BtnShiftingCloud.setImageResource(R.drawable.checkbox_no);
        
        if( (mBle.mUi.Weather_Mode&cImDevWeather.WEATHER_LIGHTNING) != 0)
        	BtnLightning.setImageResource(R.drawable.checkbox_yes);
        else
        	BtnLightning.setImageResource(R.drawable.checkbox_no);
        
        // Any Weather_Cloud value other than mode 1 shows mode 2 as selected.
        if(mBle.mUi.Weather_Cloud == cImDevWeather.SHIFTING_CLOUDS_MODE1){
        	BtnCloudMode1.setImageResource(R.drawable.checkbox_yes);
        	BtnCloudMode2.setImageResource(R.drawable.checkbox_no);
        }else{
        	BtnCloudMode1.setImageResource(R.drawable.checkbox_no);
        	BtnCloudMode2.setImageResource(R.drawable.checkbox_yes);
        }         
	}
    

	@Override
	protected void onDestroy() {
        super.onDestroy();
	    // Unregisters the progress handler, so a running transfer stops reporting to this
	    // destroyed activity, and closes its dialog with it.
	    mBle.clr_bar1_handle();
	    if (dlgProgress != null) dlgProgress.dismiss();
	}
	
   
	/**
	 * Not cancelable, so the back key cannot hide the dialog while a transfer runs; the Cancel
	 * button instead sets mStopTransfer for the transfer to notice. Max 100 is only a starting
	 * value, which the first report replaces with its total.
	 */
	public void set_progressDialog(){ 	 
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
 	       public void onClick(DialogInterface dialog, int  whichButton){
 	    	  mBle.mStopTransfer = true;	       
 	       }
 	   });        
	   dlgProgress.show();
    }
     
	/**
	 * Runs on both gaining and losing focus, so the scaled positions are applied again each time.
	 */
	@Override    	
  	public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      mScale.reLayout(BtnPlay, rectBtn_Play);
      mScale.reLayout(BtnUpdate, rectBtn_Update);
      mScale.reLayout(BtnSave, rectBtn_Save);
      
      mScale.reLayout(BtnShiftingCloud, rectBtn_shifting_cloud);
      mScale.reLayout(BtnLightning, rectBtn_lightning);
      mScale.reLayout(BtnCloudMode1, rectBtn_cloud_mode1);
      mScale.reLayout(BtnCloudMode2, rectBtn_cloud_mode2);
  	}
      
    /**
     * Blocks the calling thread for tm milliseconds. An interrupt cuts the wait short and is only
     * printed, and catching it clears the thread's interrupt flag.
     */
    public void delay(int tm){
    	try {
			Thread.sleep(tm);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

    public void addListenerOnButton(){  	
        BtnReturn = (ImageButton)findViewById(R.id.page6_btn_return);
        BtnPlay = (ImageButton)findViewById(R.id.page6_btn_play);  
        BtnUpdate = (ImageButton)findViewById(R.id.page6_btn_update);
        BtnSave = (ImageButton)findViewById(R.id.page6_btn_save); 
        
        BtnShiftingCloud  = (ImageButton)findViewById(R.id.page6_btn_shifting_cloud);
        BtnLightning = (ImageButton)findViewById(R.id.page6_btn_lightening);
        BtnCloudMode1 = (ImageButton)findViewById(R.id.page6_btn_cloud_mode1);
        BtnCloudMode2 = (ImageButton)findViewById(R.id.page6_btn_cloud_mode2);
        
		BtnReturn.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v){	
	        	finish();	
	        }
      });	        
      
        BtnPlay.setOnClickListener(new View.OnClickListener(){
	 	      @Override
		      public void onClick(View arg0){
	 	    	  // One 8-byte buffer serves both commands: the lightning step overwrites bytes 0
	 	    	  // and 1, and the other six stay zero. With neither flag set nothing is sent, and
	 	    	  // with only lightning set there is no wait.
	 	    	  byte[] b = new byte[8];
	 	    	  // shifting cloud enabled
	 	    	  if( (mBle.mUi.Weather_Mode&cImDevWeather.WEATHER_SHIFTING_CLOUDS)!=0 ){
	 	    		  b[0] = 0x01; b[1] = 0x00;	 
	 	    		  mBle.exe_Cmd(cImDef.IMHID_STATE_CLOUD, b);
	 	    		  // The 2000 ms sleep runs on the UI thread and spaces the lightning command
	 	    		  // after the cloud command.
	 	    		  delay(2000);
	 	    	  }
	 	    	  
	 	    	  // lightning enabled
	 	    	  if( (mBle.mUi.Weather_Mode&cImDevWeather.WEATHER_LIGHTNING)!=0 ){
	 	    		  b[0] = (byte)0xFF; b[1] = 0x01;	 
	 	    		  mBle.exe_Cmd(cImDef.IMHID_STATE_LIGHTNING, b);
	 	    	  }
	 	    	  
		      }
        });            

        
        BtnUpdate.setOnClickListener(new View.OnClickListener(){
	 	      @Override
		      public void onClick(View arg0){
	 	    	  // The handler is registered and the dialog shown before the write command goes
	 	    	  // out. Reports are queued to this UI thread and run only after this click
	 	    	  // returns, so dlgProgress exists when case 170 handles them.
	 	    	  mBle.set_bar1_handle(mHandler);
	 	    	  set_progressDialog(); 	 
	 	    	  byte[] b = new byte[8];
	 	    	  b[0] = 0x01; 	 
	 	    	  mBle.exe_Cmd(cImDef.IMHID_STATE_DEV_DEF_WR, b);	    
		      }
         }); 
        
        BtnSave.setOnClickListener(new View.OnClickListener(){
 	      @Override
	      public void onClick(View arg0){
 	    	 mBle.SaveSetting();
 	    	 Toast.makeText(Page6Activity.this, "Save Setting", Toast.LENGTH_SHORT).show();
	      }
         });                
        
        BtnShiftingCloud.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
        		// XOR flips only bit 0 (shifting cloud) and leaves bit 1 (lightning) untouched.
        		mBle.mUi.Weather_Mode ^= cImDevWeather.WEATHER_SHIFTING_CLOUDS;      
        		if( (mBle.mUi.Weather_Mode&cImDevWeather.WEATHER_SHIFTING_CLOUDS)!=0 )
        			BtnShiftingCloud.setImageResource(R.drawable.checkbox_yes);
        		else
        			BtnShiftingCloud.setImageResource(R.drawable.checkbox_no);      		       	
        	}        	
        });
        
        BtnLightning.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
        		// Same toggle as the shifting-cloud box, applied to the lightning flag alone; with
        		// both flags set, a tap turns lightning off and keeps clouds on.
        		mBle.mUi.Weather_Mode ^= cImDevWeather.WEATHER_LIGHTNING;      
        		if( (mBle.mUi.Weather_Mode&cImDevWeather.WEATHER_LIGHTNING)!=0 )
        			BtnLightning.setImageResource(R.drawable.checkbox_yes);
        		else
        			BtnLightning.setImageResource(R.drawable.checkbox_no);      		       	
        	}        	
        });  
        
        BtnCloudMode1.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
        		// The two mode buttons work as a radio pair: each tap stores one mode and checks
        		// only its own box, so tapping the mode already selected changes nothing.
        		mBle.mUi.Weather_Cloud = cImDevWeather.SHIFTING_CLOUDS_MODE1;         		
     
        		BtnCloudMode1.setImageResource(R.drawable.checkbox_yes);     		        
        		BtnCloudMode2.setImageResource(R.drawable.checkbox_no);  

        	}        	
        });     
        
        BtnCloudMode2.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
        		mBle.mUi.Weather_Cloud = cImDevWeather.SHIFTING_CLOUDS_MODE2;         		
     
        		BtnCloudMode1.setImageResource(R.drawable.checkbox_no);      		        
        		BtnCloudMode2.setImageResource(R.drawable.checkbox_yes);  

        	}        	
        });                              
    } 
    
	/**
	 * Draws nothing; it is only there to receive the touch listener set in onCreate.
	 */
	private class DrawView extends View {
		
		public DrawView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {		
		}
	}
}
