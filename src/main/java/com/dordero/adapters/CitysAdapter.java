/*
 * Feeds a list view with one text row per POIDescription, taken either from a ready list or built
 * from bare name strings. The caller supplies data through setCityDatas or setNameDatas, can mark
 * one row with setSelectedPosition, and then asks the view to refresh. isRevertBk picks between
 * two row layouts.
 */
package com.dordero.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.NavFrameSDK;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.List;

public class CitysAdapter extends BaseAdapter {

	
	/**
	 * Read only when a new row view is inflated, so changing it does not affect rows the list has
	 * already created and recycles.
	 */
	public boolean isRevertBk = false;
	protected List<NavFrameSDK.POIDescription> mCityList;
	protected Context mContext;
	
	public CitysAdapter(Context _context){
		mContext = _context;
	}
	
	public void setCityDatas(List<NavFrameSDK.POIDescription> _list){
		mCityList = _list;
	}
	
	/**
	 * A null list leaves the current data unchanged. Otherwise each string becomes a
	 * POIDescription whose only set field is name, replacing any earlier list.
	 */
	public void setNameDatas(List<String> _names){
		if(_names == null) return;
		mCityList = new ArrayList<NavFrameSDK.POIDescription>();
		int i;
		for(i=0; i<_names.size(); i++){
			NavFrameSDK.POIDescription item = NavFrameSDK.getInstance().new POIDescription();
			item.name = _names.get(i);
			mCityList.add(item);
		}
	}
	
	@Override
	public int getCount() {
		if(mCityList!=null) return mCityList.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(mCityList!=null) return mCityList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			if(isRevertBk){
				convertView = LinearLayout.inflate(mContext, R.layout.lista2, null);	
			}else{
				convertView = LinearLayout.inflate(mContext, R.layout.lista, null);
			}			
			
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.listAText);
			convertView.setTag(holder);			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		String szName = "";
		if(mCityList!=null){
			NavFrameSDK.POIDescription item = mCityList.get(position);
			
			// 名称为两行时只显示第二行
			szName = item.name;
			// A name such as "A\nB" becomes "B". A name with one line, or with three or more
			// lines, is shown in full.
			String[] szList = szName.split("\n");
			if(szList.length==2){
				szName = szList[1];
			}
		}
		holder.text.setText(szName);
		// Both branches set every state, because a recycled row can still carry the white
		// highlight from the row it showed before.
		if(selectedPosition==position){
			holder.text.setSelected(true);
			holder.text.setPressed(true);
			holder.text.setBackgroundColor(Color.WHITE);
		}else{
			holder.text.setSelected(false);
			holder.text.setPressed(false);
			holder.text.setBackgroundColor(0);
		}
		return convertView;
	}
	static class ViewHolder{
		TextView text;
	}
	
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;// 选中的位置  
	public void setSelectedPosition(int position) {  
        selectedPosition = position;  
    } 
	
	
}
