/*
 * Converts positions from a fixed 580x940 design grid to screen pixels and applies them to views
 * placed in an AbsoluteLayout. getDisplayArea must be called first, since it reads the display
 * size and status bar height and sets ratioX and ratioY; until then both ratios are 0 and every
 * translation gives zero. The translate methods scale each coordinate and truncate it toward zero.
 * The reLayout overloads write a position, and for Rect forms also a size, into the view's
 * AbsoluteLayout.LayoutParams, so each view's parent must be an AbsoluteLayout or the cast fails.
 */
package com.lorratix.lightstudio;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class ScrScale {
	public double ratioX, ratioY;
	public int status_bar_height;
	/**
	 * Design page width and height that all hard-coded coordinates are measured in.
	 */
	private int[] PosPage = {580, 940};
	
	private Activity mActivity;
	
	public ScrScale(Activity activity) {
		mActivity = activity;
	}

	public void getDisplayArea(){
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  // 宽度（PX）
		int height = metric.heightPixels;  // 高度（PX）
		
		// Looks up the platform dimension by name; if it is absent the id is 0, status_bar_height
		// stays 0 and the full display height is used.
		int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			status_bar_height = mActivity.getResources().getDimensionPixelSize(resourceId);
		}
	
		// The float cast avoids integer division. Example: a 1080x1920 display with a 72-pixel
		// status bar gives ratioX = 1080/580 ≈ 1.862 and ratioY = 1848/940 ≈ 1.966.
		ratioX = (float)width / PosPage[0];
		ratioY = (float)(height-status_bar_height) / PosPage[1];		
	}
	
	public void translatePoint(int pos_src[], int pos_dst[]){
		// Writes into the caller's array, so pos_dst needs at least two elements.
		pos_dst[0] = (int)(pos_src[0]*ratioX);
		pos_dst[1] = (int)(pos_src[1]*ratioY);
	}
	
	/**
	 * Takes a top-left corner plus a size in design units; right and bottom are scaled from the
	 * sums, the same way translateRect scales its edges.
	 */
	public Rect translatePoint(int pos_src[], int width, int height){
		Rect rect_dst = new Rect((int)( pos_src[0]        *ratioX),
								 (int)( pos_src[1]        *ratioY),
								 (int)((pos_src[0]+width) *ratioX),
								 (int)((pos_src[1]+height)*ratioY));
		return rect_dst;
	}

	public Rect translateRect(int pos_src[]){
		// Expects {left, top, right, bottom}; each edge is truncated on its own, so the pixel
		// width can differ by one from the design width times the ratio.
		Rect rect_dst = new Rect((int)(pos_src[0]*ratioX),
								 (int)(pos_src[1]*ratioY),
								 (int)(pos_src[2]*ratioX),
								 (int)(pos_src[3]*ratioY));
		return rect_dst;
	}

	public Rect translateRect(int left, int top, int right, int bottom){
		Rect rect_dst = new Rect((int)(left  *ratioX),
								 (int)(top   *ratioY),
								 (int)(right *ratioX),
								 (int)(bottom*ratioY));
		return rect_dst;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
    // Re-Layout
    /////////////////////////////////////////////////////////////////////////////////////////
	public void reLayout(ImageButton btn, int x, int y){
		// Only the position changes; width and height keep their current layout values.
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)btn.getLayoutParams();
        params.x = x;
        params.y = y;
        btn.setLayoutParams(params);
	}
	
	public void reLayout(ImageButton btn, int pos[]){
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)btn.getLayoutParams();
        params.x = pos[0];
        params.y = pos[1];
        btn.setLayoutParams(params);
	}
	
	public void reLayout(ImageButton btn, Rect rect){
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)btn.getLayoutParams();
        params.x = rect.left;
        params.y = rect.top;
        params.width  = rect.width();
        params.height = rect.height();
        btn.setLayoutParams(params);
	}

	public void reLayout(TextView txt_view, int x, int y){
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)txt_view.getLayoutParams();
		params.x = x;
		params.y = y;
		txt_view.setLayoutParams(params);
	}

	public void reLayout(TextView txt_view, Rect rect){
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)txt_view.getLayoutParams();
		params.x = rect.left;
		params.y = rect.top;
		params.width  = rect.width();
		params.height = rect.height();
		txt_view.setLayoutParams(params);
	}

	public void reLayout(SeekBar seek_bar, Rect rect, int padding_distance){
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)seek_bar.getLayoutParams();
		params.x = rect.left;
        params.y = rect.top;
		params.width  = rect.width();
		params.height = rect.height();
		// Padding is applied in raw pixels and is not scaled by the ratios.
		seek_bar.setPadding(padding_distance, 0, padding_distance, 0);
		seek_bar.setLayoutParams(params);
	}

	public void reLayout(Spinner spinner, Rect rect){
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)spinner.getLayoutParams();
		params.x = rect.left;
		params.y = rect.top;
		params.width  = rect.width();
		params.height = rect.height();
		spinner.setLayoutParams(params);
	}

	public void reLayout(AbsoluteLayout layout, Rect rect){
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)layout.getLayoutParams();
		params.x = rect.left;
		params.y = rect.top;
		params.width  = rect.width();
		params.height = rect.height();
		layout.setLayoutParams(params);
	}
}
