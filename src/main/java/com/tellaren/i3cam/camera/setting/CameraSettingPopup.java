/*
 * Shows a caller-supplied RotateLayout as a popup. The constructor sets it as content and
 * registers a layout listener that applies the initial rotation after the first layout and then
 * removes itself. show runs preShow, then places the window: when both coordinates are zero it
 * computes a point below the anchor, centered on it, otherwise it uses the given coordinates; in
 * both cases the y passed to the window is lowered by half the measured width of the layout.
 */
package com.tellaren.i3cam.camera.setting;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tellaren.i3cam.R;
import com.tellaren.i3cam.camera.ui.RotateLayout;
import com.tellaren.i3cam.common.AndroidUtil;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.core.PopupWindows;

/**
 * 카메라 설정 팝업 클래스.
 *
 */
public class CameraSettingPopup extends PopupWindows {

	private final TokLog logger = new TokLog(CameraSettingPopup.class);
	
	private Context context;
	private RotateLayout rootView;
	
	
	public CameraSettingPopup(final Context context, final RotateLayout rootView, final int rotation) {
        super(context);        
        this.context = context;
        this.rootView = rootView;
        
        setContentView(rootView);  
        
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {			
					@Override
					public void onGlobalLayout() {
						setOrientation(rotation);
						// Removing the listener makes it run once; later rotations go through
						// setOrientation.
						AndroidUtil.removeOnGlobalLayoutListener(rootView, this);
					}
					
				}			
    	);
    }
	
	/**
	 * 앵커 포지션에 따른 위치에 팝업 메뉴 창을 연다.
	 * @param anchor
	 * @param xPos
	 * @param yPos
	 */
	public void show(View anchor, int xPos, int yPos) {
		preShow();
		
		// Only the pair (0, 0) selects automatic placement, so an explicit position at the screen
		// origin cannot be requested.
		if (xPos == 0 && yPos == 0){
			
			int[] location = new int[2];
			
			anchor.getLocationOnScreen(location);		
			
			Rect anchorRect = new Rect(location[0], location[1], location[0] 
					+ anchor.getWidth(), location[1] + anchor.getHeight());		    
	
			int xPadding = anchor.getContext().getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width) / 2;
			int yPadding = anchor.getContext().getResources().getDimensionPixelSize(R.dimen.camera_setting_layer_padding);
			// For an anchor at x 100 with width 40 and a popup width dimension of 200: xPadding is
			// 100 and xPos = 140 - 20 - 100 = 20, centering the popup on the anchor's middle at
			// 120.
			xPos = anchorRect.right - anchor.getWidth()/2 - xPadding;
			yPos = anchorRect.bottom + yPadding;
		}
		
		// Measuring with UNSPECIFIED gives the layout's natural size even before the window has
		// laid it out.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		rootView.measure(spec, spec);
		
		// For a measured width of 300 the window is placed 150 pixels above yPos.
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos-rootView.getMeasuredWidth()/2);
	}
	 
	
	/**
	 * 현재의 방향정보를 세팅한다.
	 * @param rotation
	 */
	public void setOrientation(int rotation){
		rootView.setOrientation(rotation);
	}

}
