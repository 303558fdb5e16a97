/*
 * Displays point-of-interest results held as POIDesc objects, one row each. The caller supplies
 * them through setDataList, and view holders are cached on recycled rows. Each row shows a one- or
 * two-line name, an optional address, and the direction and distance strings exactly as given. The
 * adapter attaches no click handling and only reflects the list it holds.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.LonLat;
import com.bhc.mapper.R;

import java.util.List;

public class SearchAroundItemAdapter extends BaseAdapter{
	Context mContext = null;
	private List<POIDesc> mPois = null; // 查询到的兴趣点

	public SearchAroundItemAdapter(Context context){
		this.mContext = context;
	}
	/**
	 * 设置API查询到的数据
	 * @param pois 数据对象
	 */
	public void setDataList(List<POIDesc> pois){
		// Kept by reference, so later edits by the caller, or by clear(), change the same list the
		// rows read.
		this.mPois = pois;
	}

	/**
	 * 清空所有数据
	 */
	public void clear(){
		// Empties the caller's list in place; a null list is left as it is, and getCount returns 0
		// in both cases.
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
		ImageView iv_image;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext, R.layout.adapter_aroundsearch_item, null);
			holder = new ViewHolder();
			holder.tv_addr = (TextView) convertView.findViewById(R.id.aroundsearch_addr);
			holder.tv_name = (TextView) convertView.findViewById(R.id.aroundsearch_name);
			holder.tv_name2 = (TextView) convertView.findViewById(R.id.aroundsearch_name2);
			holder.tv_direct = (TextView) convertView.findViewById(R.id.aroundsearch_direct);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.aroundsearch_distance);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		POIDesc poi =  mPois.get(pos);

		// 地点图标
		if(poi.showIcon){
			holder.iv_image.setVisibility(View.VISIBLE);
		} else {
			holder.iv_image.setVisibility(View.GONE);
		}

		// A name such as "Name\nBranch" fills two lines; anything after a second newline is
		// dropped, and without a newline the second line is hidden. The name must not be null.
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

		return convertView;
	}

	/**
	 * 兴趣点的描述信息
	 */
	public static class  POIDesc{
		public boolean showIcon = false;
		public int index;
		public String name;
		public String addr;
		public LonLat pos;
		public String direct;
		public String distance;
		public String phone;
	}
}
