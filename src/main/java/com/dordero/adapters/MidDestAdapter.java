/*
 * Shows a fixed two- or three-row route form: the start, then either a destination, or a waypoint
 * followed by a destination. Entries are read on each call from the shared RoutePlanDataHandle.
 * Only the start row has an action button, and it reports a switch request to the listener.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.HistoryData;
import com.dordero.model.RoutePlanDataHandle;
import com.bhc.mapper.R;

public class MidDestAdapter extends BaseAdapter {

	boolean hasMid = false;
	Context mContext = null;
	
	public MidDestAdapter(Context _context){
		mContext = _context;
	}

	public void setHasMid(boolean b) {
		hasMid = b;
	}
	
	@Override
	public int getCount() {
		// The row count ignores how many destinations are stored and depends only on hasMid. Call
		// notifyDataSetChanged after setHasMid so the list shows the new count.
		if(!hasMid){
			return 2;
		}
		return 3;
	}
	
	private int getDestCount(){
		return RoutePlanDataHandle.getInstance().getDests().size();
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the start, and position p maps to destination p-1. For example, with
		// hasMid true and one destination, position 2 is greater than 1 and gets a blank
		// HistoryData, so its row shows the hint.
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

	public interface MidSwitchDestListener{
		public void onSwitch();
	}
	MidSwitchDestListener mListener = null;
	public void setListener(MidSwitchDestListener mListener) {
		this.mListener = mListener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LinearLayout.inflate(mContext, R.layout.adapter_routeplan_middest, null);
			holder = new ViewHolder();
			holder.action = (ImageButton) convertView.findViewById(R.id.route_dest_action);		
			holder.text = (TextView) convertView.findViewById(R.id.route_dest_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryData activeData = (HistoryData) getItem(position);
		// Every branch sets colour, hint, text and button visibility, so a recycled view carries
		// nothing over from another position.
		if(position==0){
			holder.text.setTextColor(0xff3b90df);
			holder.text.setText(activeData.getName());
			holder.action.setVisibility(View.VISIBLE);
			holder.action.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(mListener!=null) mListener.onSwitch();
				}
			});
		}else if(position==1){
			holder.text.setTextColor(0xff303030);
			if(hasMid){
				// The second row is labelled as a waypoint or as the end point, depending on
				// hasMid.
				holder.text.setHint("请输入中途点");
			}else{
				holder.text.setHint("请输入终点");
			}
			holder.text.setText(activeData.getName());
			holder.action.setVisibility(View.GONE);
		}else{
			holder.text.setTextColor(0xff303030);
			holder.text.setHint("请输入终点");
			holder.text.setText(activeData.getName());
			holder.action.setVisibility(View.GONE);
		
		}
				
		return convertView;
	}

	static class ViewHolder{
		TextView text;
		ImageButton action;
	}
}
