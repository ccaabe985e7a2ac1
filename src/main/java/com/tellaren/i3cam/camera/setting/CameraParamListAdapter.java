/*
 * Backs a settings drop-down list of DropDownListItem rows, each with a title, an optional value
 * and a mask flag, plus one highlighted position. getView inflates a row layout or reuses one
 * through its ViewHolder tag, then sets text, value visibility, background and colors for the row
 * at that position. addItem, removeItem, setMask and setValue change the list and call
 * notifyDataSetChanged; setItems and setSelectedPosition do not notify, so the caller must refresh
 * the view.
 */
package com.tellaren.i3cam.camera.setting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellaren.i3cam.R;
import com.tellaren.i3cam.common.TokTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 카메라 드랍 다운 박스 인포 정보를 보여주는 ListAdapter클래스
 *
 */
public class CameraParamListAdapter extends BaseAdapter {
    
    /**
     * The constructor replaces this list with the caller's, so changes made here are seen in the
     * caller's list too.
     */
    private List<DropDownListItem> items = new ArrayList<DropDownListItem>();
    private Context context;
    
    /**
     * Reassigned on every getView call and used only within that call.
     */
    ViewHolder holder;
    /**
     * The row with this index gets the blue background; a value matching no row, such as -1,
     * highlights none.
     */
    private int selectedPosition;
    
    public CameraParamListAdapter(Context context,  List<DropDownListItem> allItems, int selectedPosition) {
        this.context = context;
        this.items = allItems;
        this.selectedPosition = selectedPosition;
    }

    
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks getView for no rows.
        if (items == null){
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public DropDownListItem getItem(int position) {
        if (items == null){
            return null;
        } else {
            return items.get(position);
        }
    }
    
	@Override
    public long getItemId(int position) {
		if (items == null){
            return 0;
        } else {
            return position;
        }
    }


    /**
     * position may range from 0 to the current size; rows from that index on move down by one.
     */
    public void addItem(DropDownListItem item, int position) {
    	if (items != null){
            items.add(position, item);
            notifyDataSetChanged();
    	}
    }
    
    public void removeItem(int position) {
    	if (items != null){
    		// The int overload removes by index; later rows move up, while selectedPosition is
    		// left unchanged, so the highlight stays on the same index.
    		items.remove(position);
    		notifyDataSetChanged();
    	}    	
    }    
    
    public void setMask(int position, boolean maskFlag){
    	if (items != null){
            items.get(position).setMask(maskFlag);
            notifyDataSetChanged();
    	}
    }
    
    public void setItems(List<DropDownListItem> items) {
        this.items = items;
    }
    
    public void setValue(int position, String value){
    	if (items != null){
            items.get(position).setValue(value);
            notifyDataSetChanged();
    	}
    }    
 
    // 뷰 재활용
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
       DropDownListItem item = items.get(position);
        
       if(convertView == null){
          // context must be an Activity, otherwise this cast throws ClassCastException.
          LayoutInflater mInflater = ((Activity)context).getLayoutInflater();
    	  convertView = mInflater.inflate(R.layout.list_item_popup_setting, null);
          
          holder = new ViewHolder();
          holder.item_text = (TextView)convertView.findViewById(R.id.item_text);
          holder.item_value = (TextView)convertView.findViewById(R.id.item_value);
          holder.layout_item = (LinearLayout)convertView.findViewById(R.id.layout_item);
          
          // The holder is stored as the tag so a recycled row can skip the findViewById lookups.
          convertView.setTag(holder);
       }else{
          holder = (ViewHolder)convertView.getTag();
       }
            
       holder.item_text.setText((item.getTitle()));
       // The value view is set to GONE rather than left blank; the else branch must set VISIBLE
       // again because a recycled row may still be GONE.
       if (TokTools.isNull(item.getValue())){
    	   holder.item_value.setVisibility(View.GONE);
       } else {
    	   holder.item_value.setVisibility(View.VISIBLE);
    	   holder.item_value.setText((item.getValue()));
       }

       // Both branches set the background so a recycled row never keeps another row's highlight.
       if(selectedPosition == position){    	   
           
     	   
     	   int color = context.getResources().getColor(R.color.btn_blue);
     	   holder.layout_item.setBackgroundColor(color);  
     	   
        }else {
 		   
        	holder.layout_item.setBackgroundResource(R.drawable.selector_list_row);		     
 		   
        }

       // Colors are set in both branches for the same reason: a recycled row may come from a
       // masked or an unmasked item.
       if (item.isMask()){
    	   holder.item_value.setTextColor(context.getResources().getColor(R.color.gray));
    	   holder.item_text.setTextColor(context.getResources().getColor(R.color.gray));    	   
    	   
       } else {
    	   holder.item_value.setTextColor(context.getResources().getColor(R.color.Aqua));
    	   holder.item_text.setTextColor(context.getResources().getColor(R.color.white));       
       } 
       return convertView;
    }
    
    private class ViewHolder{
        private LinearLayout layout_item;
    	private TextView item_text;
        private TextView item_value;
    }

    public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
}
