/*
 * Lists saved route plans by name and date, with edit and delete buttons that report a row
 * position to a PoiItemListener. The caller sets the list with setData. setIsLoadPath switches the
 * list to a mode that hides the buttons, for choosing a route to load.
 */
package com.dordero.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.RoutePlanIndex;
import com.dordero.util.Utils;
import com.bhc.mapper.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyRoutePathItemAdapter extends BaseAdapter{
	private ArrayList<RoutePlanIndex> mItemDatas;
	private Context context = null;
	private int mSelectPos = -1;
	/**
	 * When true, getView hides both buttons on every row it builds.
	 */
	private boolean mIsLoadPath = false;
	public MyRoutePathItemAdapter(Context _context){
		context = _context;
	}
	private PoiItemListener listener = null;
	public void setListener(PoiItemListener _listener){
		listener = _listener;
	}
	
	public void setIsLoadPath(boolean isLoadPath) {
		mIsLoadPath = isLoadPath;
	}
	
	public void setData(ArrayList<RoutePlanIndex> datas) {
		mItemDatas = datas;
	}
	
	public void setSelectPos(int pos){
		mSelectPos = pos;
	}
		
	@Override
	public int getCount() {
		if(mItemDatas!=null)
			return mItemDatas.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions at or past the end of the list instead of throwing.
		if(mItemDatas!=null && mItemDatas.size()>position)
			return mItemDatas.get(position);
		return null;
	}
	
	public RoutePlanIndex getData(int position){
		RoutePlanIndex data = new RoutePlanIndex();
		// Out-of-range positions get a new empty RoutePlanIndex rather than null, so callers can
		// read fields from the result without a null check.
		if(mItemDatas!=null && mItemDatas.size()>position &&position>=0 ){
			data = mItemDatas.get(position);
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (position >= 0 && mItemDatas.size() > 0 && position < mItemDatas.size()) {
			Log.d("THZ", "MyRoutePathItemAdapter getView:" + position);
			
			if(convertView==null){
				convertView=LinearLayout.inflate(context, R.layout.adapter_myroutepath_listview_item, null);
				holder=new ViewHolder();
				holder.tv_name=(TextView) convertView.findViewById(R.id.tv_item_name);
				holder.tv_time=(TextView) convertView.findViewById(R.id.tv_item_time);
				
				holder.btn_edit=(Button)convertView.findViewById(R.id.btn_edit);
				holder.btn_delete=(Button)convertView.findViewById(R.id.btn_delete);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			RoutePlanIndex item = mItemDatas.get(position);
			if(item!=null){
				// The timestamp is used directly as milliseconds for Date, and only the date part
				// is shown, in yyyy-MM-dd form.
				Date d = new Date(item.getTimeStamp());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
				// trim removes surrounding whitespace from the stored name before it is shown.
				holder.tv_name.setText(item.getName().trim());
				holder.tv_time.setText(df.format(d));
			}
			
			if (mIsLoadPath) {
				holder.btn_edit.setVisibility(View.GONE);
				holder.btn_delete.setVisibility(View.GONE);
			}
			
			// Set on every call because recycled views would otherwise keep a listener for an
			// earlier row's position. Fast repeated taps are ignored.
			holder.btn_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Utils.isFastDoubleClick()) {
						return;
					}
					if(listener!=null) listener.onEditinfo(position);	
				}
			});
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Utils.isFastDoubleClick()) {
						return;
					}
					if(listener!=null) listener.onDelete(position);	

				}
			});
			
			return convertView;
		} else {
			// Positions outside the list return null in place of a view.
			return null;
		}
		
	}

	static class ViewHolder{
		TextView tv_name;
		TextView tv_time;
		Button btn_edit;
		Button btn_delete;
	}
	
	public interface PoiItemListener{
		public void onEditinfo(int pos);
		public void onDelete(int pos);
	}
		
}
