/*
 * Shows a full-screen welcome image and starts DeviceScanActivity when the content view is
 * clicked. The welcome activity is not finished, so it stays on the back stack behind the scan
 * screen.
 */
package com.lorratix.lightstudio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lorratix.lightstudio.BLE.DeviceScanActivity;

/**
 * Welcome screen; a tap anywhere opens the device scan.
 */
public class WelcomeActivity extends Activity {
	private ImageView imageView_welcome;
	
    private View mContentView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
 
        mContentView = findViewById(R.id.fullscreen_content);
 
        imageView_welcome = (ImageView)findViewById(R.id.imageView_welcome);
        imageView_welcome.setImageResource(R.drawable.page_welcome);        

        // The listener sits on the whole content view rather than the image, so a click anywhere
        // inside it counts.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				Intent intent = new Intent(WelcomeActivity.this, DeviceScanActivity.class);
				WelcomeActivity.this.startActivity(intent);
            }
        });
   }
}
