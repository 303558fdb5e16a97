/*
 * Displays point-of-interest results as rows showing the name, address, direction and distance,
 * laid out the same way as the around-search list. Each row also carries three action views, for
 * around, route and map. These hand that row's POIDesc to a SeachResultListener. The caller
 * supplies the data through setDataList and the listener through setListener. Row views are
 * recycled through cached view holders.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.LonLat;
import com.bhc.mapper.R;

import java.util.List;

public class SearchResultItemAdapter extends BaseAdapter{
	/**
	 * Should be set before rows are bound, because getView attaches the action handlers only when
	 * a listener exists at bind time.
	 */
	SeachResultListener listener;
	Context mContext = null;
	private List<POIDesc> mPois = null; // 查询到的兴趣点

	public SearchResultItemAdapter(Context context){
		this.mContext = context;
	}
	/**
	 * 设置API查询到的数据
	 * @param pois 数据对象
	 */
	public void setDataList(List<POIDesc> pois){
		this.mPois = pois;
	}

	/**
	 * 清空所有数据
	 */
	public void clear(){
		// Empties the caller's list in place; with a null list nothing happens, and getCount
		// already returns 0.
		if(mPois != null){
			mPois.clear();
		}
	}

	@Override
	public int getCount() {
		if(mPois == null){
			return 0;
		}
		return mPois.size();
	}

	@Override
	public Object getItem(int pos) {
		if(mPois == null){
			return null;
		}
		return mPois.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_name2;
		TextView tv_addr;
		TextView tv_direct;
		TextView tv_distance;
		TextView tv_around;
		TextView tv_route;
		TextView tv_map;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext, R.layout.adapter_searchresult_item, null);
			holder = new ViewHolder();
			holder.tv_addr = (TextView) convertView.findViewById(R.id.aroundsearch_addr);
			holder.tv_name = (TextView) convertView.findViewById(R.id.aroundsearch_name);
			holder.tv_name2 = (TextView) convertView.findViewById(R.id.aroundsearch_name2);
			holder.tv_direct = (TextView) convertView.findViewById(R.id.aroundsearch_direct);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.aroundsearch_distance);
			holder.tv_around = (TextView) convertView.findViewById(R.id.poi_info_around);
			holder.tv_route = (TextView) convertView.findViewById(R.id.poi_info_route);
			holder.tv_map = (TextView) convertView.findViewById(R.id.poi_info_map);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final POIDesc poi =  mPois.get(pos);

		// A name such as "Name\nBranch" fills two lines and any third segment is dropped; without
		// a newline the second line is hidden.
		String[] names = poi.name.split("\n");
		if(names.length > 1){
			holder.tv_name.setText(names[0]);
			holder.tv_name2.setText(names[1]);
			holder.tv_name2.setVisibility(View.VISIBLE);
		} else {
			holder.tv_name.setText(poi.name);
			holder.tv_name2.setVisibility(View.GONE);
		}
		
		// 详细地址
		if(poi.addr != null && poi.addr.length() > 1){
			holder.tv_addr.setText(poi.addr);
			holder.tv_addr.setVisibility(View.VISIBLE);
		} else {
			holder.tv_addr.setVisibility(View.GONE);
		}

		// 方向、距离
		holder.tv_direct.setText(poi.direct);
		holder.tv_distance.setText(poi.distance);

		// Each handler captures the final poi, so a click always reports the entry this row was
		// bound to, not the current position.
		if (listener != null) {
			holder.tv_around.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					listener.onAround(poi);
				}
			});

			holder.tv_route.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					listener.onRoute(poi);
				}
			});

			holder.tv_map.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					listener.onMap(poi);
				}
			});
		}

		return convertView;
	}

	public void setListener(SeachResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 兴趣点的描述信息
	 */
	public static class  POIDesc{
		public boolean showIcon = false;
		public int index;
		public String name;
		public String owner;
		public String addr;
		public LonLat pos;
		public String direct;
		public String distance;
		public String phone;
	}

	/**
	 * Each callback receives the POIDesc of the row whose action view was tapped.
	 */
	public interface SeachResultListener{
		void onAround(POIDesc poiDesc);
		void onRoute(POIDesc poiDesc);
		void onMap(POIDesc poiDesc);
	}
}
