/*
 * Shows a full-screen main page image and treats touches on it as buttons defined in a 580x940
 * design grid that ScrScale scales to the real screen. On touch release, the top banner opens a
 * web page and each of six tiles starts one of six page activities. The device name and address
 * taken from the launching intent are passed on to those pages and to the application object,
 * which gets Create and Resume here and Destroy when the activity is destroyed. initBoundary must
 * run before any touch is handled, because onTouchEvent reads the scaled rectangles and the status
 * bar height.
 */
package com.lorratix.lightstudio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.lorratix.lightstudio.Page.Page1.Page1Activity;
import com.lorratix.lightstudio.Page.Page2.Page2Activity;
import com.lorratix.lightstudio.Page.Page3.Page3Activity;
import com.lorratix.lightstudio.Page.Page4.Page4Activity;
import com.lorratix.lightstudio.Page.Page5.Page5Activity;
import com.lorratix.lightstudio.Page.Page6.Page6Activity;

public class MainActivity extends Activity {
    private final static String TAG = MainActivity.class.getSimpleName();
    
    private String deviceName;
    private String deviceAddress;

    private ImageView page_main;
    
    private ScrScale mScale;
    
    //////////////// BLE
    LightStudioApp mBle;

    
    //////////////// Screen Position Define
    private int[] _PosBtn_LightStudio = {181, 18, 400, 65};
    private Rect RectBtn_LightStudio;

    /**
     * Six tiles in design units as {left, top, right, bottom}, two columns by three rows; array
     * order (left to right, then top to bottom) is the order mapped to Page1 through Page6 below.
     */
    private int[][] _PosBtn_page = { {19, 89, 279, 347},
    								 {304, 89, 564, 347},
    								 {19, 373, 279, 631},
    								 {304, 373, 564, 631},
    								 {19, 656, 279, 914},
    								 {304, 656, 564, 914} };
    private Rect RectBtn_page[] = new Rect[6];
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // Main Process
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    void initBoundary(){
		// getDisplayArea must come before translateRect, since both ratios stay 0 until it runs
		// and every rectangle would collapse to zero size.
		mScale = new ScrScale(this); 
		mScale.getDisplayArea();
		RectBtn_LightStudio = mScale.translateRect(_PosBtn_LightStudio);
		for(int m=0;m<6;m++){
			RectBtn_page[m] = mScale.translateRect(_PosBtn_page[m]);
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        final Intent intent = getIntent();
        deviceName = intent.getStringExtra("DEVICE_NAME");
        deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");

        page_main = (ImageView)findViewById(R.id.page_main);

        page_main.setImageResource(R.drawable.page_main);
        
        initBoundary();
        
        mBle = (LightStudioApp)getApplication();
        mBle.Create(deviceName, deviceAddress);
        mBle.Resume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBle.Destroy();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	float x, y;
        int action;

        int i;
    	
        action = event.getActionMasked();
        x = event.getX();
        // The status bar height is subtracted because ScrScale maps the design grid onto the
        // screen height below the status bar.
        y = event.getY()-mScale.status_bar_height;

        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
            	break;
            case MotionEvent.ACTION_UP:
                // Example on a 1080-pixel-wide screen: ratioX is 1080/580 ≈ 1.862, so the banner's
                // x range 181..400 becomes 337..744 pixels.
                if(RectBtn_LightStudio.contains((int)x, (int)y)){
					Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
					myWebLink.setData(Uri.parse("http://www.vendor-site.example/"));
					startActivity(myWebLink);
                }else{
	            	// If no tile contains the point, the loop ends with i equal to 6 and the i<=5
	            	// test below ignores the touch.
	            	for(i=0;i<6;i++){
	            		if(RectBtn_page[i].contains((int)x, (int)y)) {
	            			break;
	            		}
	            	}

	            	if(i<=5){
	            		Class<?> page_class;
	            		if     (i==0) page_class = Page1Activity.class;
	            		else if(i==1) page_class = Page2Activity.class;
	            		else if(i==2) page_class = Page3Activity.class;
	            		else if(i==3) page_class = Page4Activity.class;
	            		else if(i==4) page_class = Page5Activity.class;
	            		else          page_class = Page6Activity.class;
	            		
	        			Intent intent = new Intent(this, page_class);
	        			intent.putExtra("DEVICE_NAME", deviceName);
	        			intent.putExtra("DEVICE_ADDRESS", deviceAddress);
	        			startActivityForResult(intent, 1);           			
	            	}            		
                }
            	break;
            default:
            	break;
        }
        
        return super.onTouchEvent(event);
    }
    
}
