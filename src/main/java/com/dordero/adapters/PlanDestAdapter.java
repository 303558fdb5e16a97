/*
 * Shows the route plan's start point, each stored destination, and an add row while there is still
 * room, all read on each call from the shared RoutePlanDataHandle. Each row has an action button
 * that adds, deletes or switches, and tapping its text asks to change that point. The adapter only
 * reports these to a DestItemListener and never changes the plan itself.
 */
package com.dordero.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.HistoryData;
import com.dordero.model.RoutePlanDataHandle;
import com.bhc.mapper.R;

public class PlanDestAdapter extends BaseAdapter {

	Context mContext = null;
	
	public PlanDestAdapter(Context _context){
		mContext = _context;
	}
	
	/**
	 * The add row stops appearing once this many destinations are stored.
	 */
	public static final int MAX_DEST_COUNT = 8;
	
	/**
	 * For example, 3 destinations give 5 rows: the start, 3 destinations and one add row. At 8
	 * destinations there are 9 rows and no add row.
	 */
	@Override
	public int getCount() {
		// 起点 + 目的地，未满时多一行用于添加
		int count = RoutePlanDataHandle.getInstance().getDests().size();
		if(count>=MAX_DEST_COUNT){
			return 1+count;
		}else{
			return 2+count;
		}
	}
	
	private int getDestCount(){
		return RoutePlanDataHandle.getInstance().getDests().size();
	}

	@Override
	public Object getItem(int position) {
		if(position==0){
			return RoutePlanDataHandle.getInstance().getStart();
		}else if(position>getDestCount()){
			return new HistoryData();
		}
		return RoutePlanDataHandle.getInstance().getDests().get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public interface DestItemListener{
		public void onAdd();
		public void onDel(int index);
		public void onSwitch();
		public void onChangeStart();
		public void onChangeDest(int index);
		public void onSoundInput();
	}
	DestItemListener mListener = null;
	public void setListener(DestItemListener _listener){
		mListener = _listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LinearLayout.inflate(mContext, R.layout.adapter_routeplan_dest, null);
			holder = new ViewHolder();
			holder.action = (ImageButton) convertView.findViewById(R.id.route_dest_action);		
			holder.text = (TextView) convertView.findViewById(R.id.route_dest_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		int count = getDestCount();
		boolean bAddMode = false;
		HistoryData activeData = (HistoryData) getItem(position);
		// Only the last row can be the add row, and only while the count is below the maximum.
		if(position==count+1){
			if(MAX_DEST_COUNT!=count) bAddMode = true;
		}
		if(position==0){
			Drawable dStart = mContext.getResources().getDrawable(R.drawable.point_start);
			dStart.setBounds(0, 0, dStart.getMinimumWidth(), dStart.getMinimumHeight());
			holder.text.setCompoundDrawables(dStart, null, null, null);
			holder.text.setTextColor(0xff3b90df);
			holder.text.setText(activeData.getName());
			// The switch button is shown only when there is at most one destination. With more, it
			// is hidden but still takes up space, and its earlier click listener is kept.
			if(count>1){
				holder.action.setVisibility(View.INVISIBLE);
			}else{
				holder.action.setBackgroundResource(R.drawable.selector_btn_route_change);
				holder.action.setVisibility(View.VISIBLE);
				holder.action.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						if(mListener!=null) mListener.onSwitch();
					}
				});
			}

		}else{
			Drawable dEnd = mContext.getResources().getDrawable(R.drawable.point_end);
			dEnd.setBounds(0, 0, dEnd.getMinimumWidth(), dEnd.getMinimumHeight());
			holder.text.setCompoundDrawables(dEnd, null, null, null);
			holder.text.setTextColor(0xff303030);
			holder.text.setText(activeData.getName());
			holder.action.setVisibility(View.VISIBLE);
			if(bAddMode){
				holder.action.setBackgroundResource(R.drawable.selector_btn_route_add);
				holder.action.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						if(mListener!=null) mListener.onAdd();
					}
				});			
			}else{
				// Converts the row position to an index into the destinations, so row 1 deletes
				// destination 0.
				final int pos = position-1;
				holder.action.setBackgroundResource(R.drawable.selector_btn_route_delete);
				holder.action.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						if(mListener!=null) mListener.onDel(pos);
					}
				});
			}
		}
		
		final boolean bAdd = bAddMode;
		// -1 marks the start row, so tapping its text reports onChangeStart and not onChangeDest.
		final int pos =  position-1;
		
		holder.text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener!=null) {
					if(bAdd){
						mListener.onAdd();
					}else{
						if(pos==-1){
							mListener.onChangeStart();
						}else{
							mListener.onChangeDest(pos);
						}
					}
				}
			}
		});
		
		return convertView;
	}

	static class ViewHolder{
		TextView text;
		ImageButton action;
		ImageButton soundInput;
	}

}
