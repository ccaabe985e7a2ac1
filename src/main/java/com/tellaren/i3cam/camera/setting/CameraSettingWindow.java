/*
 * Popup holding a titled list of camera settings. The constructor inflates camera_setting_list
 * into a RotateLayout, sets the title from a string id, attaches a CameraParamListAdapter with the
 * selected row and the click listener, scrolls to that row, sets the dark drop-down frame
 * background and the content, and registers a layout listener that applies the initial rotation
 * once. The item methods forward to the adapter by position. show places the window below its
 * anchor or at given coordinates, getNextAnchorPosition gives the right-middle point of the shown
 * list, and resizeListView sets the list height for the current orientation.
 */
package com.tellaren.i3cam.camera.setting;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellaren.i3cam.R;
import com.tellaren.i3cam.camera.ui.RotateLayout;
import com.tellaren.i3cam.common.AndroidUtil;
import com.tellaren.i3cam.common.Common;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.core.PopupWindows;

import java.util.List;

/**
 * 카메라 설정창 클래스
 *
 */
public class CameraSettingWindow extends PopupWindows {

	private final TokLog logger = new TokLog(CameraSettingWindow.class);
	
	private Context context;
	private RotateLayout rootView;

	private ListView listView;
	private CameraParamListAdapter adapter;

	/**
	 * selectedItem is both the highlighted row index and the row scrolled into view.
	 */
	public CameraSettingWindow(final Context context, List<DropDownListItem> paramlist, AdapterView.OnItemClickListener listener, int selectedItem, int titleId, final int initRotate)
    {
        super(context);        
        this.context = context;
        
        LayoutInflater inflater 	= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (RotateLayout)inflater.inflate(R.layout.camera_setting_list, null);
        
        TextView textTitle = (TextView) rootView.findViewById(R.id.text_title);
        textTitle.setText(context.getResources().getString(titleId));
        
        listView = (ListView) rootView.findViewById(R.id.list_view);
        adapter = new CameraParamListAdapter(context, paramlist, selectedItem);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        // Scrolls the list so the selected row is visible when the window opens.
        listView.setSelection(selectedItem); 

		setBackgroundDrawable(context.getResources().getDrawable(
				android.R.drawable.editbox_dropdown_dark_frame));

        setContentView(rootView);  
        
        // Runs once after the first layout to apply initRotate, then removes itself.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {			
					@Override
					public void onGlobalLayout() {
						setOrientation(initRotate);
						AndroidUtil.removeOnGlobalLayoutListener(rootView, this);
					}
					
				}			
    	);
    }
	
	/**
	 * 앵커 포지션에 따른 위치에 윈도우를 팝업한다.
	 * @param anchor
	 * @param xPos
	 * @param yPos
	 */
	public void show(View anchor, int xPos, int yPos) {
		preShow();
		
		// Same placement as CameraSettingPopup: for an anchor at x 100 with width 40 and a popup
		// width dimension of 200, xPos = 140 - 20 - 100 = 20.
		if (xPos == 0 && yPos == 0){
			
			int[] location = new int[2];
			
			anchor.getLocationOnScreen(location);		
			
			Rect anchorRect = new Rect(location[0], location[1], location[0] 
					+ anchor.getWidth(), location[1] + anchor.getHeight());		    
	
			int xPadding = anchor.getContext().getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width) / 2;
			int yPadding = anchor.getContext().getResources().getDimensionPixelSize(R.dimen.camera_setting_layer_padding);
			xPos = anchorRect.right - anchor.getWidth()/2 - xPadding;
			yPos = anchorRect.bottom + yPadding;
		}
		
		// Unlike CameraSettingPopup, yPos is used without a shift by the measured size.
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
	 
	/**
	 * 리스트 윈도우 오른쪽 가운데의 다음 anchor 위치를 갖고온다.
	 * @return
	 */
	public Point getNextAnchorPosition(){
		// Uses the content view's screen location, so the result is only meaningful while the
		// window is shown and laid out; content at (50, 200) sized 300x400 gives (350, 400).
		Point pt = new Point();
		int[] location = new int[2];
		mWindow.getContentView().getLocationOnScreen(location);
		
		pt.x = location[0] + mWindow.getContentView().getWidth(); 
		pt.y = location[1] + mWindow.getContentView().getHeight() / 2;
		return pt;
	}
	
	/**
	 * 각 아이템의 value 값을 설정한다.
	 * @param pos
	 * @param value
	 */
	public void setValue(int pos, String value){
		adapter.setValue(pos, value);
	}
	
	/**
     * 전체 아이템을 다시 세팅한다.
     * @param items
     */
    public void setItems(List<DropDownListItem> items) {
    	// The adapter is created in the constructor; notifyDataSetChanged is needed here because
    	// adapter.setItems does not notify.
    	if (adapter != null){
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * 아이템을 삭제한다.
     * @param position
     */
    public void removeItem(int position){
    	// Later rows move up by one, while the highlighted index stays the same.
    	adapter.removeItem(position);
    }
    
    /**
     * 아이템을 추가한다.
     * @param item
     * @param position
     */
    public void addItem(DropDownListItem item, int position){
    	adapter.addItem(item, position);
    }
    
    /**
     * 각 아이템 목록에 대해 마스킹 처리를 한다.
     * @param position
     * @param isMask
     */
    public void setMask(int position, boolean isMask){
    	// A masked row draws its title and value in gray.
    	adapter.setMask(position, isMask);
    }
    
    /**
     * 리스트 뷰를 리사이징한다.
     */
    public void resizeListView(){
    	
    	ViewGroup.LayoutParams layoutParam = listView.getLayoutParams();
    	
    	// The height comes from the portrait dimension when Common.isPortraitMode is true,
    	// otherwise from the landscape one; call this again after the orientation changes.
    	layoutParam.height = (Common.isPortraitMode(context)) ? context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height_portait) : 
    		context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height);
    	
    	listView.setLayoutParams(layoutParam);
    	
    }
    
    /**
	 * 현재의 방향정보를 세팅한다.
	 * @param rotation
	 */
	public void setOrientation(int rotation){
		// The rotation is handed to the RotateLayout root, which turns the whole list including
		// its title.
		rootView.setOrientation(rotation);
	}
}
